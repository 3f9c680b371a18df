/*
 * Shows a terms, privacy or agreement web page and handles leaving it. The page type comes from
 * the "initNum" argument or from a handler message. On the first onResume it sets the title,
 * builds a URL from the server's init URL and the device language, loads it in the layout's
 * WebView and wires the back button. Leaving, by the back button or by a back key passed in from
 * the host, goes through goback: type 1 returns to the login screen and any other type opens
 * RegFrag.
 */
package app.fragment;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.ui.activity.GaFaceActivity;
import com.quarerel.westwu.ui.fragment.RegFrag;
import com.quarerel.westwu.ui.view.ProsWebView;
import com.quarerel.westwu.utils.Cons;

import java.util.Locale;

public class ProtocolFragment extends BaseFragment implements GaFaceActivity.KeyEventHandler {
    public ImageView backButton;
    public ImageView closeButton;
    public TextView titleText;
    /**
     * The default page, kept whenever type is not 1, 2 or 3.
     */
    public String url = Cons.SERVER_INIT_URL + "/terms.html";
    /**
     * Guards the one-time setup in onResume, so returning to the fragment does not reload the
     * page.
     */
    public boolean loaded = false;
    /**
     * Types 1 and 2 show the privacy page and type 3 the agreement page; goback also reads this
     * value.
     */
    public int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deb_protocol, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            backButton = findViewById(R.id.back);
            closeButton = findViewById(R.id.close);
            titleText = findViewById(R.id.frg_title);
            Bundle arguments = getArguments();
            if (arguments != null) {
                // getInt returns 0 when "initNum" is missing, which matches no case and keeps the
                // default url. With no arguments at all, type keeps any value set earlier by
                // handleMessage.
                type = arguments.getInt("initNum");
            }
            switch (type) {
                case 1:
                    titleText.setText(activity.getResources().getString(R.string.a_policies));
                    // 获取当前设备的语言
                    Locale locale;
                    getContext();
                    // Reads the system locale rather than the app's own configuration, so an
                    // app-level language change does not affect which page is chosen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        locale =
                                Resources.getSystem().getConfiguration().getLocales().get(0);
                    } else {
                        //noinspection deprecation
                        locale = Resources.getSystem().getConfiguration().locale;
                    }

// 获取域名前缀
                    String prefix = "";
                    String INIT_URL = Cons.SERVER_INIT_URL;
                    if (!TextUtils.isEmpty(INIT_URL)){
                        // Cuts the init URL at "/api/init" to get the site root, e.g. "X/api/init"
                        // becomes "X", so the init URL must contain that path. An empty init URL
                        // leaves url empty.
                        prefix = INIT_URL.substring(0, INIT_URL.indexOf("/api/init"));
                        // zh with country CN maps to cn, any other zh country to tw, ko to ko, and
                        // every other language to en.
                        switch (locale.getLanguage()) {
                            case "zh":
                                if ("CN".equals(locale.getCountry())) {
                                    prefix += "/html/privacy/cn.html";
                                } else {
                                    prefix += "/html/privacy/tw.html";
                                }
                                break;
                            case "ko":
                                prefix += "/html/privacy/ko.html";
                                break;
                            default:
                                prefix += "/html/privacy/en.html";
                                break;
                        }
                    }

                    url = prefix;
                    break;

                case 2:
                    // Same title and privacy pages as case 1; only goback treats types 1 and 2
                    // differently.
                    titleText.setText(activity.getResources().getString(R.string.a_policies));
                    // 获取当前设备的语言
                    Locale locale2;
                    getContext();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        locale2 =
                                Resources.getSystem().getConfiguration().getLocales().get(0);
                    } else {
                        //noinspection deprecation
                        locale2 = Resources.getSystem().getConfiguration().locale;
                    }

                    // 获取域名前缀
                    String prefix2= "";
                    String INIT_URL2= Cons.SERVER_INIT_URL;
                    if (!TextUtils.isEmpty(INIT_URL2)){
                        prefix2= INIT_URL2.substring(0, INIT_URL2.indexOf("/api/init"));
                        switch (locale2.getLanguage()) {
                            case "zh":
                                if ("CN".equals(locale2.getCountry())) {
                                    prefix2 += "/html/privacy/cn.html";
                                } else {
                                    prefix2 += "/html/privacy/tw.html";
                                }
                                break;
                            case "ko":
                                prefix2 += "/html/privacy/ko.html";
                                break;
                            default:
                                prefix2 += "/html/privacy/en.html";
                                break;
                        }
                    }

                    url = prefix2;
                    break;

                case 3:
                    // Services title with the agreement pages, chosen by the same language rules.
                    titleText.setText(activity.getResources().getString(R.string.a_services));
                    // 获取当前设备的语言
                    Locale locale3;
                    getContext();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        locale3 =
                                Resources.getSystem().getConfiguration().getLocales().get(0);
                    } else {
                        //noinspection deprecation
                        locale3 = Resources.getSystem().getConfiguration().locale;
                    }

                    // 获取域名前缀
                    String prefix3= "";
                    String INIT_URL3= Cons.SERVER_INIT_URL;
                    if (!TextUtils.isEmpty(INIT_URL3)){
                        prefix3= INIT_URL3.substring(0, INIT_URL3.indexOf("/api/init"));
                        switch (locale3.getLanguage()) {
                            case "zh":
                                if ("CN".equals(locale3.getCountry())) {
                                    prefix3 += "/html/agreement/cn.html";
                                } else {
                                    prefix3 += "/html/agreement/tw.html";
                                }
                                break;
                            case "ko":
                                prefix3 += "/html/agreement/ko.html";
                                break;
                            default:
                                prefix3 += "/html/agreement/en.html";
                                break;
                        }
                    }

                    url = prefix3;
                    break;
            }
            // The close button is always hidden here, so back is the only way out of this screen.
            closeButton.setVisibility(View.GONE);
            WebView webView = (ProsWebView) findViewById(R.id.webView1);
            webView.loadUrl(url);
            // Links tapped inside the page stay in this WebView through InlineWebViewClient.
            webView.setWebViewClient(new InlineWebViewClient(this));
            backButton.setOnClickListener(new BackClickListener(this));
            loaded = true;
        }
    }

    /**
     * Type 1 returns to LoginFragment. Any other type creates a new RegFrag, queues message 1 on
     * its handler and sets RegFrag.goToPrivacy before switching.
     */
    public final void goback() {
        if (type == 1) {
            startFragment(new LoginFragment());
        } else {
            RegFrag regFrag = new RegFrag();
            regFrag.handler.sendEmptyMessage(1);
            RegFrag.goToPrivacy = true;
            startFragment(regFrag);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only values of what below 100 are taken as a page type; larger values leave type
        // unchanged. A type set before the first onResume decides the page; one set later only
        // changes where goback leads.
        if (msg.what < 100) {
            type = msg.what;
        }
        return super.handleMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goback; false is returned for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
        }
        return false;
    }




}
