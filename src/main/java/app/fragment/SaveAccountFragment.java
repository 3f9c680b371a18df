/*
 * Draws the current account name and stored password into a hidden layout and captures it as a
 * bitmap. It saves the bitmap as a PNG in the public Pictures folder and asks the media scanner to
 * index it. The capture runs from onResume and is guarded by the saved flag, so it happens at most
 * once per fragment unless writing fails.
 */
package app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.ui.activity.GaFaceActivity;

import java.io.File;
import java.io.FileOutputStream;

public class SaveAccountFragment extends BaseFragment implements GaFaceActivity.KeyEventHandler {

	public View contentView;

	public boolean saved = false;
	public String account;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		account = sdk.currentAccount.account;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout and, in onResume, its text views are found by resource name rather than
		// through R fields.
		contentView = inflater.inflate(activity.getResources().getIdentifier("save_usn_psd", "layout",
				activity.getPackageName()), container, false);

		// The view stays GONE, so it never appears on screen. It is measured and laid out by hand
		// in onResume only to be drawn into a bitmap.
		contentView.setVisibility(View.GONE);
		return contentView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press shows the toast, not key repeats. Returning false leaves the
		// event unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Toast.makeText(activity, activity.getString(R.string.save_usn_psd), Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (saved) {
			return;
		}
		// saved becomes true once a file exists, whether it was just written or already there.
		// Until then, every resume builds the image again.
		TextView account_tv = findViewById(activity.getResources().getIdentifier("txt_save_account", "id",
				activity.getPackageName()));
		TextView password_tv = findViewById(activity.getResources().getIdentifier("txt_save_pwd", "id",
				activity.getPackageName()));

		account_tv.setText(account);
		password_tv.setText(sdk.currentAccount.password);
		contentView.setDrawingCacheEnabled(true);
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = 0;
		Bitmap screenBitmap = null; 
		if (contentView != null) {
			// UNSPECIFIED lets the view take its natural size, because a GONE view gets no size
			// from a normal layout pass. Layout at (0, 0) then gives the drawing cache something
			// to draw.
			contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
			contentView.buildDrawingCache();
			screenBitmap = contentView.getDrawingCache();
		}
		if (screenBitmap != null) {
			// statusBarHeight is 0, so the copy covers the whole measured view; for example,
			// 600x400 becomes 600x400. The copy is made before the cache is destroyed so that the
			// image outlives the cache.
			screenBitmap = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight, contentView.getMeasuredWidth(),
					contentView.getMeasuredHeight() - statusBarHeight);
			contentView.destroyDrawingCache();
		}
		if (screenBitmap != null) {
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					account + ".png");
			// An existing file with the account's name is never overwritten. The fragment is still
			// marked saved.
			if (!file.exists()) {
				System.out.println("--------------------" + file.getAbsolutePath());
				try (FileOutputStream o = new FileOutputStream(file)) {
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
					System.out.println("file " + file.getAbsolutePath() + " output done.");
					Toast.makeText(activity, activity.getString(R.string.save_usn_psd), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					// not saved: the user is told, and the next resume tries again
					Toast.makeText(activity, activity.getString(R.string.save_usn_psd_fail), Toast.LENGTH_SHORT).show();
					return;
				}
				// The scan broadcast is sent only after a successful write, so the new file shows
				// up in gallery apps.
				getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			}
		}
		saved = true;
	}
}
