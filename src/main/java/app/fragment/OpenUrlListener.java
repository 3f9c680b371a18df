/*
 * Click listener that opens the SDK's official website in whichever app handles a view intent.
 */
package app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quarerel.westwu.AgHySDK;

public class OpenUrlListener implements View.OnClickListener {

	public final LoginFragment host;

	public OpenUrlListener(LoginFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse(AgHySDK.instance.officialWebsite);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// The intent is started through the host fragment. If no installed app can handle the URI,
		// startActivity throws ActivityNotFoundException.
		host.startActivity(intent);
	}

}
