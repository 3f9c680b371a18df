/*
 * Shows a themed loading dialog inflated from a layout, with an optional tip message. show and
 * dismiss are guarded so they run only while the owning Activity is not finishing. The content
 * view is set up in the constructor, so the dialog is complete before show is called.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blackcat.championsdk.R;

public class LoadingDialog extends Dialog {
    public Context context;

    public LoadingDialog(Context context, int theme, String tipmsg) {
        super(context, theme);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view =  inflater.inflate(R.layout.wait_hdgytr, null);
        setContentView(view);
        // The no-argument ColorDrawable is transparent, so only the inflated layout is visible
        // rather than the theme's window background.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        TextView loading_msg = view.findViewById(R.id.loading_msg);
        // Visibility is changed only for a non-empty tip; with an empty tip the view keeps the
        // visibility its layout gives it.
        if (!TextUtils.isEmpty(tipmsg)){
            loading_msg.setVisibility(View.VISIBLE);
            loading_msg.setText(tipmsg);
        }

    }
    @Override
    public void dismiss() {
        // When context is not an Activity, both dismiss and show are silently skipped.
        if (context instanceof Activity){
            if (!((Activity) context).isFinishing()){
                super.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed cancels only when the dialog is cancelable; the extra dismiss closes
        // it in either case, still subject to the Activity check.
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    @Override
    public void show() {
        if (context instanceof Activity){
            if (!((Activity) context).isFinishing()){
                super.show();
            }
        }
    }
}
