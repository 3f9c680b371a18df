/*
 * Shows a form with an account name and two password fields that either registers a new account or
 * binds a name to the current account, chosen by comeFrom. comeFrom arrives as the what of a
 * handler message, and onResume builds the view only once, so that message must be handled before
 * the first resume for the right mode to show. The submit click runs the field checks in onClick,
 * then doRegister or upgradeUsn, which send the hashed password through sdk and act on the
 * ResultCallback. Typed values go to PrefsStore before the protocol pages open and are read back
 * when goToPrivacy is set.
 */
package com.quarerel.westwu.ui.fragment;

import app.billing.callback.ResultCallback;
import app.fragment.BaseFragment;
import app.fragment.ProtocolFragment;
import app.fragment.SaveAccountFragment;
import app.fragment.LoginFragment;
import app.model.BaseResult;
import app.model.LocalAccountInfo;
import app.model.UserInfoResult;
import app.util.Logger;
import app.util.PrefsStore;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.bean.MountainAppEvent;
import com.quarerel.westwu.bean.Row;
import com.quarerel.westwu.network.TipsCode;
import com.quarerel.westwu.ui.activity.GaFaceActivity;
import com.quarerel.westwu.utils.NormalUtil;
import com.quarerel.westwu.utils.Rsa;

public class RegFrag extends BaseFragment implements View.OnClickListener, GaFaceActivity.KeyEventHandler {


    public ImageView back;
    public TextView registerTv;
    /**
     * Mode switch read by initView, onClick and the delete button: 1 means register, and any other
     * value, including the default 0, means bind.
     */
    public int comeFrom;


    public Button regist_bt;
    public EditText usnEt, psdEt, psdEtCopy;
    public ImageView checkBox;
    public TextView txt_services;
    public ImageView showPsd, showPsdCopy;
    public boolean showQueck = true;
    public int showNum = 500;
    /**
     * Preference keys shared by saveAccountPsd and setAccountPsd; both must use the same three
     * keys for a round trip to restore the form.
     */
    public static final String ACCOUNT = "edit_account", PSD = "edit_psd", PSDCOPY = "edit_psd_copy";
    public int initnum = 2;
    public String usn = "", psd = "";
    public int error;
    public ImageView delete;

    /**
     * Trimmed snapshots of the fields taken at submit time; doRegister and its callback read
     * psdStr after the click has returned.
     */
    public String usnStr = null;
    public String psdStr = null;
    public String psdStrCopy = null;
    public ImageView close;
    public boolean needUpgrade = false;
    public int type = 0;
    /**
     * Guards initView so that listeners and spans are attached only once, even though onResume
     * runs on every return to this fragment.
     */
    public boolean isInit = false;
    /**
     * Static, so it outlives this instance; when true, initView refills the fields from
     * preferences instead of starting blank.
     */
    public static boolean goToPrivacy = false;
    @Override
    public View onCreateView(LayoutInflater inflater,
                                ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deb_regist, container, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The message code becomes the mode; a later message changes comeFrom, but the views keep
        // whatever initView set on its single run.
        comeFrom = msg.what;
        Logger.writeLog("KnightSDK","comeFrom:"+comeFrom);
        return super.handleMessage(msg);
    }

    /**
     * 保存账号密码
     */
    public void saveAccountPsd() {
        // Values are trimmed before they are stored, so leading or trailing spaces typed by the
        // user are not restored.
        PrefsStore sharedPreferenceHelper = PrefsStore
                .getInstance(activity);
        sharedPreferenceHelper.putString(ACCOUNT, usnEt
                .getText().toString().trim());
        sharedPreferenceHelper.putString(PSD, psdEt.getText()
                .toString().trim());
        sharedPreferenceHelper.putString(PSDCOPY, psdEtCopy.getText()
                .toString().trim());
    }

    /**
     * 取账号密码
     */
    private void setAccountPsd() {
        PrefsStore sharedPreferenceHelper = PrefsStore
                .getInstance(activity);
        // Missing keys fall back to empty strings, so restoring before anything was saved simply
        // clears all three fields.
        String account = sharedPreferenceHelper.getString(ACCOUNT, "");
        String psd = sharedPreferenceHelper.getString(PSD, "");
        String copy = sharedPreferenceHelper.getString(PSDCOPY, "");
        usnEt.setText(account);
        psdEt.setText(psd);
        psdEtCopy.setText(copy);
    }

    /**
     * 初始化view
     */
    public void initView() {
        usnEt = findViewById(R.id.regist_name_edx);
        psdEt = findViewById(R.id.regist_psd_edx);
        psdEtCopy = findViewById(R.id.regist_psd_edx_copy);
        regist_bt = findViewById(R.id.regist_bt);
        checkBox = findViewById(R.id.checkBox1);
        txt_services = findViewById(R.id.txt_services);
        registerTv = findViewById(R.id.frg_title);
        back = findViewById(R.id.back);
        close = findViewById(R.id.close);
        showPsd = findViewById(R.id.regist_showpsd);
        showPsdCopy = findViewById(R.id.regist_shosdwpsd_copy);
        delete = findViewById(R.id.regist_delete_iv);
        close.setVisibility(View.INVISIBLE);
        // The agreement text carries two links, each found by searching for the services or
        // policies string inside it.
        String text = getString(R.string.r_agree_agreement);
        SpannableString spanStr = new SpannableString(text);
        ClickableSpan click_span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 进入协议页面
                saveAccountPsd();
                BaseFragment frag = new ProtocolFragment();
                // Code 3 is sent here and code 2 for the policies link below, which lets the one
                // ProtocolFragment class tell the two pages apart.
                frag.handler.sendEmptyMessage(3);
                startFragment(frag);
            }
        };
        String path = getString(R.string.r_services);
        // indexOf gives the span start, so this string must occur inside the agreement text for
        // setSpan to get a valid range.
        int start = text.indexOf(path);
        spanStr.setSpan(click_span, start, start + path.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan click_span1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 进入协议页面
                saveAccountPsd();
                BaseFragment frag = new ProtocolFragment();
                frag.handler.sendEmptyMessage(2);
                startFragment(frag);

            }
        };
        String path1 = getString(R.string.r_policies);
        int start1 = text.indexOf(path1);
       spanStr.setSpan(click_span1, start1, start1 + path1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpans would be drawn but would not react to
        // taps.
        txt_services.setMovementMethod(LinkMovementMethod.getInstance());
        txt_services.setText(spanStr);

        if (comeFrom == 1) {
            regist_bt.setText(getString(R.string.register));
            registerTv.setText(getString(R.string.newer_register));

        } else {
            regist_bt.setText(activity.getString(R.string.gobind));
            registerTv.setText(activity.getString(R.string.bind_t));
            // The value "1" marks an account that must be upgraded: its stored password fills both
            // fields and they are locked, so only a name is asked for. upgradeUsn later sets this
            // field to "2".
            if ("1".equals(sdk.currentAccount.needUpgrade)) {
                psdEt.setText(sdk.currentAccount.password);
                psdEtCopy.setText(sdk.currentAccount.password);
                psdEt.setEnabled(false);
                psdEtCopy.setEnabled(false);
                usnEt.setHint(activity.getString(R.string.account_bind_hint));
            } else {
                // Any other value clears and unlocks both password fields, so a fresh password can
                // be entered.
                psdEt.setText("");
                psdEtCopy.setText("");
                psdEt.setEnabled(true);
                psdEtCopy.setEnabled(true);
                usnEt.setHint(activity.getString(R.string.account_hint));
            }
        }
        regist_bt.setOnClickListener(this);
        back.setOnClickListener(this);
        close.setOnClickListener(this);
        showPsd.setOnClickListener(this);
        showPsdCopy.setOnClickListener(this);
        delete.setOnClickListener(this);
        usnEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Runs on the text before the edit, while afterTextChanged checks the result;
                // together they keep the clear icon hidden whenever the name field ends up empty.
                if (TextUtils.isEmpty(usnEt.getText().toString())) {
                    delete.setVisibility(View.GONE);
                } else {
                    delete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(usnEt.getText().toString())) {
                    delete.setVisibility(View.GONE);
                } else {
                    delete.setVisibility(View.VISIBLE);
                }
            }
        });

        psdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Same pattern for the first password: the reveal icon is shown only while that
                // field holds text.
                if (TextUtils.isEmpty(psdEt.getText().toString())) {
                    showPsd.setVisibility(View.GONE);
                } else {
                    showPsd.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (TextUtils.isEmpty(psdEt.getText().toString())) {
                    showPsd.setVisibility(View.GONE);
                } else {
                    showPsd.setVisibility(View.VISIBLE);
                }
            }
        });

        psdEtCopy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Same pattern for the confirm field and its own reveal icon.
                if (TextUtils.isEmpty(psdEtCopy.getText().toString())) {
                    showPsdCopy.setVisibility(View.GONE);
                } else {
                    showPsdCopy.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(psdEtCopy.getText().toString())) {
                    showPsdCopy.setVisibility(View.GONE);
                } else {
                    showPsdCopy.setVisibility(View.VISIBLE);
                }

            }
        });
        // Only when the static flag is set are the saved values put back, overwriting what the
        // mode branch above placed in the fields.
        if(goToPrivacy){
            setAccountPsd();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.regist_bt) {
                // Snapshots are taken before any check, so they are set even when validation stops
                // early.
                usnStr = usnEt.getText().toString().trim();
                psdStr = psdEt.getText().toString().trim();
                psdStrCopy = psdEtCopy.getText().toString().trim();
                // Checks run in a fixed order and stop at the first failure with one toast. For
                // example, a name "abc12" passes the empty check but, being 5 characters long,
                // fails the next one.
                if (usnEt.getText().toString().trim().length() == 0) {
                    Toast.makeText(activity,
                            activity.getString(R.string.account_null),
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (usnEt.getText().toString().trim().length() < 6) {
                    Toast.makeText(activity,
                            activity.getString(R.string.account_num),
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Both password fields are checked for emptiness before either is checked for
                // length, so two blank fields report the first one's empty message.
                if (psdEt.getText().toString().trim().length() == 0) {
                    Toast.makeText(activity,
                            activity.getString(R.string.pass_null),
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (psdEtCopy.getText().toString().trim().length() == 0) {
                    Toast.makeText(activity,
                            activity.getString(R.string.pass_copy_null),
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (psdEt.getText().toString().trim().length() < 6) {
                    Toast.makeText(activity,
                            activity.getString(R.string.pass_num),
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (psdEtCopy.getText().toString().trim().length() < 6) {
                    Toast.makeText(activity,
                            activity.getString(R.string.pass_copy_num),
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The two trimmed passwords must match exactly; "secret1" against "secret2" passes
                // every length check and fails here.
                if (!psdEt.getText().toString().trim()
                        .equals(psdEtCopy.getText().toString().trim())) {
                    Toast.makeText(activity,
                            activity.getString(R.string.pass_no),
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The mode chosen at creation decides whether a new account is created or the
                // current one is bound to the entered name.
                if (comeFrom == 1) {
                    doRegister();
                } else {
                    upgradeUsn(usnStr,psdStr);
                }
        } else if (id == R.id.back) {
                goback();
        } else if (id == R.id.regist_showpsd) {
                changeInputTransMethod(psdEt);
        } else if (id == R.id.regist_shosdwpsd_copy) {
                changeInputTransMethodCopy(psdEtCopy);
        } else if (id == R.id.regist_delete_iv) {
                // In register mode all fields are cleared and masking is restored; in bind mode
                // only the name is cleared, because the password fields may be the locked
                // prefilled ones.
                if (comeFrom == 1) {
                    psdEt.setText("");
                    psdEtCopy.setText("");
                    usnEt.setText("");
                    psdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    psdEtCopy.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    usnEt.setText("");
                }
        }

    }

    /**
     * changeInput
     *
     */
    public void changeInputTransMethod(EditText editText) {

        // Toggles between hidden and plain text by checking the current transformation. If it is
        // neither of the two handled types, nothing changes and the icon keeps its state.
        TransformationMethod methodHide = editText.getTransformationMethod();
        if (methodHide instanceof HideReturnsTransformationMethod) {
            // 当前为明文，改变效果
            editText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            // The icon of the first field is always updated here, so this method is meant for
            // psdEt only.
            showPsd.setImageDrawable(activity.getResources().getDrawable(R.drawable.m_lkktyyoud));
        } else if (methodHide instanceof PasswordTransformationMethod) {
            // 当前为密文，改变效果
            editText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            showPsd.setImageDrawable(activity.getResources().getDrawable(R.drawable.m_kklkjnn));
        }
    }


    /**
     * changeInput
     *
     */
    public void changeInputTransMethodCopy(EditText editText) {

        // Same toggle as changeInputTransMethod, but it updates showPsdCopy, so it is used for the
        // confirm field.
        TransformationMethod methodHide = editText.getTransformationMethod();
        if (methodHide instanceof HideReturnsTransformationMethod) {
            // 当前为明文，改变效果
            editText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            showPsdCopy.setImageDrawable(activity.getResources().getDrawable(R.drawable.m_lkktyyoud));
        } else if (methodHide instanceof PasswordTransformationMethod) {
            // 当前为密文，改变效果
            editText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            showPsdCopy.setImageDrawable(activity.getResources().getDrawable(R.drawable.m_kklkjnn));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView needs the inflated layout and the mode from handleMessage, so it runs on the
        // first resume rather than in onCreateView.
        if (!isInit) {
            initView();
            isInit = true;
        }


    }

    private void doRegister() {
        // A 32-character password is sent unchanged and any other length is first passed through
        // Rsa.getMD5; an 8-character password is hashed, while a 32-character stored value passes
        // through as is.
        sdk.accountRegister(usnStr,
                psdStr.length()==32? psdStr:Rsa.getMD5(psdStr),
                new ResultCallback<UserInfoResult>() {
                    @Override
                    public void onFailure(int i, String s) {
                        // Every failure reports REGISTER_RESP with 0, and success below reports it
                        // with 1 and the user id.
                        NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.REGISTER_RESP.eventName, 0);
                        Toast.makeText(activity, "failure:" + s, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(UserInfoResult result) {
                        Logger.writeLog("KnightSDK", "register-onSuccess--" + result.toString());
                        // A nonzero code is a rejection. The tips value is matched against the
                        // TipsCode entries, and if none matches, no toast is shown, but the
                        // failure event is still reported.
                        if (result.code != 0) {
                            for (TipsCode tipsCode : TipsCode.values()) {
                                if (tipsCode.code == result.tips) {
                                    Toast.makeText(activity,tipsCode.message,Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                            NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.REGISTER_RESP.eventName, 0);
                            return;
                        }
                        AgHySDK.loggedIn = true;
                        LocalAccountInfo info = LocalAccountInfo.fromUserInfo(result);
                        // The new account gets index -1 before being handed to initLocalAccounts.
                        info.indexNum = -1;
                        // If the server result carries no password, the same hash that was sent is
                        // stored, so the local record always has a password value.
                        if(TextUtils.isEmpty(info.password)){
                            info.password = psdStr.length()==32? psdStr:Rsa.getMD5(psdStr);
                        }
                        sdk.initLocalAccounts(info);
                        // The session is marked logged in and listeners are notified before the
                        // activity closes; finish ends the whole flow instead of returning to
                        // login.
                        sdk.notifyLoginSuccess(info.openId,info.sign);
                        NormalUtil.reportChampEvent(activity, MountainAppEvent.EventType.REGISTER_RESP.eventName, 1,
                                sdk.currentAccount != null ? sdk.currentAccount.userId : "");
                        activity.finish();

                    }
                }, activity, 0);
    }

    private void upgradeUsn(final String name,final String psd) {
        // Same 32-character rule as doRegister, written the other way round: only non-32-length
        // input is hashed.
        sdk.bindNewAccount(name, psd.length()!=32? Rsa.getMD5(psd):psd, new ResultCallback<BaseResult>() {
            @Override
            public void onFailure(int i, String s) {
                // Transport failures show the message only; unlike registration, no event is
                // reported.
                Toast.makeText(activity, ":" + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(BaseResult result) {
                if (result.code != 0) {
                    for (TipsCode tipsCode : TipsCode.values()) {
                        if (tipsCode.code == result.tips) {
                            Toast.makeText(activity, tipsCode.message, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    return;
                }
                // The shared current account is changed in place: it records the bound name, and
                // "2" replaces the "1" that locked the password fields in initView.
                LocalAccountInfo info = sdk.currentAccount;
                info.upgradedAccount = name;
                info.needUpgrade = "2";
                sdk.initLocalAccounts(info);
                goback();
            }
        });
    }

    private void save(Row user) {
            startFragment(new SaveAccountFragment());
    }

    public void goback() {
        // Back and cancel always open a new LoginFragment, whatever the mode.
        startFragment(new LoginFragment());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back key press goes to the login page.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goback();
        }
        // Returns false even after handling back, so the key is reported to GaFaceActivity as not
        // consumed.
        return false;
    }
}
