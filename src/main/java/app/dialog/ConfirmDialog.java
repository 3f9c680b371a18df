/*
 * Builds a rounded confirmation dialog entirely in code from a Params holder. onCreate assembles
 * an optional title row, then a scrollable body holding either a caller-supplied view or a message
 * with clickable link spans, then an optional row of up to two buttons, and finally sizes the
 * window to a fraction of the screen width. Callers fill Params before passing it to the
 * constructor. Every view is created in the first onCreate, so later changes to params are not
 * reflected once the dialog has been shown. Button, link and dismiss callbacks all receive this
 * dialog as their DialogInterface.
 */
package app.dialog;

import app.sdk.util.SdkUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 *封装弹出框，自定义样式
 */
public class ConfirmDialog extends Dialog {

    /**
     * Views are public and assigned only in onCreate; titleLayout, titleView, messageView,
     * buttonLayout and the buttons stay null when their section is not built.
     */
    public LinearLayout rootLayout;
    public LinearLayout titleLayout;
    public TextView titleView;
    public LinearLayout bodyLayout;
    public TextView messageView;
    public LinearLayout buttonLayout;
    public Button leftButton;
    public Button rightButton;
    public Params params;

    /**
     * Called when the user taps one of Params.links inside the message; url is the matched entry
     * exactly as given in links.
     */
    public interface OnLinkClickListener {
        void onLinkClick(DialogInterface dialog, String url);
    }

    public ConfirmDialog(Context context, Params params) {
        super(context);
        this.params = params;
    }

    /**
     * Runs on first show; requestWindowFeature must come before the setContentView call at the
     * end, as the Dialog API requires.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // The transparent window background lets the rounded corners of rootLayout's own
            // background show instead of a rectangular frame.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setDimAmount(0.2f);
        }
        Context context = getContext();

        rootLayout = new LinearLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable contentGd = new GradientDrawable();
        contentGd.setColor(Color.YELLOW);
        contentGd.setCornerRadius(SdkUtils.dpToPx(10));
        contentGd.setShape(GradientDrawable.RECTANGLE);
        rootLayout.setBackground(contentGd);
        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setColor(Color.parseColor("#DDDDDD"));
        dividerDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        dividerDrawable.setSize(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // The grey divider is drawn only between sections (SHOW_DIVIDER_MIDDLE), so a dialog with
        // only a body shows no divider.
        rootLayout.setDividerDrawable(dividerDrawable);
        rootLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // The title row is added only when title is non-null; an empty string still produces an
        // empty 44dp row.
        if (params.title != null) {
            titleLayout = new LinearLayout(getContext());
            titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            titleLayout.setOrientation(LinearLayout.VERTICAL);
            titleView = new TextView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    SdkUtils.dpToPx(44));
            titleView.setLayoutParams(lp);
            titleView.setGravity(Gravity.CENTER | Gravity.BOTTOM);
            titleView.setTextSize(17);
            titleView.setTextColor(Color.BLACK);
            // A single line with an end ellipsis keeps long titles within the fixed 44dp height.
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            titleView.setText(params.title);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            titleLayout.addView(titleView);
            rootLayout.addView(titleLayout);
        }

        // 内容部分
        bodyLayout = new LinearLayout(getContext());
        // Weight 1 lets the body take the space left by the title and button rows, while the
        // ScrollView inside keeps long content scrollable.
        bodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = SdkUtils.dpToPx(15);
        bodyLayout.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_INSET);

        // A customView takes precedence: message, links and linkClickable are then ignored and
        // messageView stays null.
        View customView = params.customView;
        if (customView != null) {
            scrollView.addView(customView);
        } else {
            messageView = new TextView(getContext());
            messageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            messageView.setMinHeight(SdkUtils.dpToPx(88));
            messageView.setTextSize(15);
            messageView.setTextColor(Color.parseColor("#333333"));

            SpannableStringBuilder spannableString = null;

            String[] linkArray = params.links;

            // Spans are built only when links is set and message is non-empty; otherwise the plain
            // message is shown.
            if (linkArray != null && !TextUtils.isEmpty(params.message)) {
                spannableString = new SpannableStringBuilder(params.message);

                for (String url : linkArray) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (params.linkListener != null) {
                                params.linkListener.onLinkClick(ConfirmDialog.this, url);
                            }
                        }
                    };
                    // Only the first occurrence of each link gets a span, and every entry of links
                    // must appear in message because its index is the span start. Example: message
                    // "see terms" with link "terms" gives a span from 4 to 9.
                    int start = params.message.indexOf(url);
                    int end = start + url.length();
                    spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Without LinkMovementMethod the spans are drawn but taps never reach them, so
            // linkClickable must be true for linkListener to fire.
            if (params.linkClickable) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            messageView.setText(spannableString == null ? params.message : spannableString);
            scrollView.addView(messageView);
        }
        bodyLayout.addView(scrollView);
        rootLayout.addView(bodyLayout);

        // The button row exists when at least one label is non-null. Each button present has
        // weight 1, so one button fills the row and two buttons split it evenly with a 1px divider
        // between them.
        if (params.leftText != null || params.rightText != null) {
            buttonLayout = new LinearLayout(getContext());
            int height = SdkUtils.dpToPx(44);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            buttonLayout.setLayoutParams(buttonLayoutParams);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            GradientDrawable buttonDivider = new GradientDrawable();
            buttonDivider.setColor(Color.parseColor("#DDDDDD"));
            buttonDivider.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            buttonDivider.setSize(1, ViewGroup.LayoutParams.MATCH_PARENT);
            buttonLayout.setDividerDrawable(buttonDivider);
            buttonLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            if (params.leftText != null) {
                leftButton = new Button(getContext());
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                leftButton.setLayoutParams(buttonParams);
                leftButton.setBackground(null);
                leftButton.setMaxLines(2);
                leftButton.setTextSize(15);
                leftButton.setTextColor(Color.BLACK);
                leftButton.setText(params.leftText);
                // With no listener the button does nothing when tapped. Even with a listener,
                // nothing here dismisses the dialog, so the listener must do it.
                if (params.leftListener != null) {
                    leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The left button reports BUTTON_NEGATIVE and the right button reports
                            // BUTTON_POSITIVE, using the standard DialogInterface button ids.
                            params.leftListener.onClick(ConfirmDialog.this, BUTTON_NEGATIVE);
                        }
                    });
                }
                buttonLayout.addView(leftButton);
            }

            if (params.rightText != null) {
                rightButton = new Button(getContext());
                LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                rightButton.setLayoutParams(rightParams);
                rightButton.setBackground(null);
                rightButton.setMaxLines(2);
                rightButton.setText(params.rightText);
                rightButton.setTextSize(15);
                rightButton.setTextColor(Color.BLACK);
                if (params.rightListener != null) {
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            params.rightListener.onClick(ConfirmDialog.this, BUTTON_POSITIVE);
                        }
                    });
                }
                buttonLayout.addView(rightButton);
            }

            rootLayout.addView(buttonLayout);
        }

        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.canceledOnTouchOutside);
        // A null dismissListener clears any dismiss listener set earlier.
        setOnDismissListener(params.dismissListener);

        Resources r = getContext().getResources();
        int width = r.getDisplayMetrics().widthPixels;
        int dialogWidth;
        // 横屏取屏宽的 3/5，竖屏取 4/5
        if (r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: a landscape width of 2340px gives 2340 / 5 * 3 = 1404px.
            dialogWidth = (int) (width * 1.0f / 5 * 3);
        } else {
            // Example: a portrait width of 1080px gives 1080 / 5 * 4 = 864px.
            dialogWidth = (int) (width * 1.0f / 5 * 4);
        }


        // The width is fixed to dialogWidth and the height wraps the content.
        setContentView(rootLayout, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Plain holder filled by the caller before construction. cancelable defaults to true, while
     * canceledOnTouchOutside and linkClickable default to false. A null text field means the
     * matching section is left out.
     */
    public static class Params {
        public Context context;
        public String title;
        public String message;
        public View customView;
        public String leftText;
        public String rightText;
        public OnClickListener leftListener;
        public OnClickListener rightListener;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside;
        public DialogInterface.OnDismissListener dismissListener;
        public String[] links;
        public boolean linkClickable;
        public OnLinkClickListener linkListener;

        public Params(Context context) {
            this.context = context;
        }
    }
}
