/*
 * Click listener that passes the back button press to ProtocolFragment.goback, which chooses the
 * next screen from the fragment's type.
 */
package app.fragment;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
    public final ProtocolFragment fragment;

    public BackClickListener(ProtocolFragment protocolFragment) {
        this.fragment = protocolFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.goback();
    }
}
