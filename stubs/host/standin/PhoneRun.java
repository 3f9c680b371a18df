package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.game.sdk.GameSdkActivity;
import com.quarerel.westwu.ui.activity.GaFaceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app as a phone would, on Robolectric, against the
 * stand-in server. The launcher opens, the splash hands over to the game, the game calls login()
 * as its Lua would, the login screen is drawn to a PNG, and the clock runs until the auto-login
 * has finished. Prints the PNG's path and each call the game hears.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneRun {

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        System.out.println("stand-in server on " + phone.server.base);
        GameSdkActivity game = phone.openGame();
        game.login();
        GaFaceActivity login = phone.next(GaFaceActivity.class);
        System.out.println("login screen: " + screenshot(phone, login.getWindow().getDecorView(),
                new File("target/login-screen.png")).getAbsolutePath());
        phone.runClockUntil(login::isFinishing, Duration.ofSeconds(30));
        phone.runClock(Duration.ofSeconds(1));
        for (String call : phone.gameCalls()) {
            System.out.println("game heard: " + call);
        }
    }

    private static File screenshot(Phone phone, View root, File file) throws Exception {
        phone.await(() -> root.getWidth() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
