package app.fragment;

import static org.junit.Assert.assertEquals;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.ui.activity.GaFaceActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private Phone phone;
    private GaFaceActivity screen;

    @Before
    public void openLoginScreen() throws Exception {
        phone = new Phone();
        phone.openGame().login();
        screen = phone.next(GaFaceActivity.class);
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        phone.await(() -> true);
    }

    @Test
    public void touristButtonSignsInANewGuest() {
        tap(R.id.intervene_tv);
        tap(R.id.ib_tourist_login);
        phone.await(screen::isFinishing);

        StandInServer.User guest = phone.server.accounts.values().iterator().next();
        assertEquals(1, guest.touristFlag);
        assertEquals(Collections.singletonList("sdkBackLogin 1 {\"uid\": \"" + guest.openId + "\", \"token\": \""
                + guest.sign + "\"}"), phone.gameCalls());
    }
}
