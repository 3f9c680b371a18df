/*
 * When the PopupWindow it listens to closes, resets AccountLoginFragment's moreAccountIv image to
 * the m_hf_btn1 drawable.
 */
package app.fragment;

import android.widget.PopupWindow;

import com.blackcat.championsdk.R;

public class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final AccountLoginFragment fragment;

    public PopupDismissListener(AccountLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        fragment.moreAccountIv.setImageDrawable(fragment.activity.getResources().getDrawable(R.drawable.m_hf_btn1));
    }
}
