/*
 * Shows AccountLoginFragment's show-password icon only while the password field holds text. Both
 * hooks run the same check, and afterTextChanged runs last, so the icon follows the text after
 * each edit.
 */
package app.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

public class LoginPasswordWatcher implements TextWatcher {

	public final AccountLoginFragment fragment;
	
	public LoginPasswordWatcher(AccountLoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		if(TextUtils.isEmpty(fragment.passwordEt.getText().toString())) {
			fragment.showpsdIv.setVisibility(View.GONE);
		}
		else {
			fragment.showpsdIv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Works on the text before the change; the later afterTextChanged call decides the final
	 * visibility.
	 */
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		if(TextUtils.isEmpty(fragment.passwordEt.getText().toString())) {
			fragment.showpsdIv.setVisibility(View.GONE);
		}
		else {
			fragment.showpsdIv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
