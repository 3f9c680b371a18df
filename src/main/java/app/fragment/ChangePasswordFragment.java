/*
 * Shows the change-password form for the current account and checks what the user typed. It then
 * sends the old and new passwords, each as an MD5 form, in one JSON request, and
 * ChangePasswordCallback handles the reply. The "checkBind" argument decides whether the user must
 * type the old password or whether the one stored on the current account is used. The form is set
 * up on the first onResume. goback() is the single exit, used by the back button, the back key and
 * the callback after a successful change.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.billing.callback.PostRequest;
import app.internal.ProtocolResponseParser;

import com.blackcat.championsdk.R;
import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.ui.activity.GaFaceActivity;
import com.quarerel.westwu.utils.NormalUtil;
import com.quarerel.westwu.utils.Rsa;

import org.json.JSONObject;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener, GaFaceActivity.KeyEventHandler {

    public EditText newPsdEdit, confirmPsdEdit, oldPsdEdit, accountEdit;
    public Button submitButton;
    public ImageView backButton, closeButton, showNewPsdButton,
            showConfirmPsdButton, showOldPsdButton;
    /**
     * onResume runs every time the fragment returns to the foreground, and this flag makes the
     * setup run once. Without it, each resume would add another set of text watchers to the same
     * fields.
     */
    public boolean initialized = false;
    public String account, oldPsd, newPsd, confirmPsd;
    /**
     * Stays false unless the fragment arguments set "checkBind". When it is false, the
     * old-password row is hidden and the stored password is used instead of a typed one.
     */
    public boolean checkBind = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deb_uptate_psd,
                container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (initialized) {
            return;
        }
        backButton = findViewById(R.id.back);
        closeButton = findViewById(R.id.close);
        oldPsdEdit = findViewById(R.id.et_change_psd_old);
        newPsdEdit = findViewById(R.id.et_change_psd_new_psd);
        confirmPsdEdit = findViewById(R.id.et_change_psd_confirm);
        showOldPsdButton = findViewById(R.id.login_showpsd_iv1);
        showNewPsdButton = findViewById(R.id.login_showpsd_iv2);
        showConfirmPsdButton = findViewById(R.id.login_showpsd_iv3);
        submitButton = findViewById(R.id.changpsd_submit_bt);
        accountEdit = findViewById(R.id.changpsd_account_edx);

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The show-password buttons and the close button are hidden, but their click listeners are
        // still attached.
        showOldPsdButton.setVisibility(View.GONE);
        showNewPsdButton.setVisibility(View.GONE);
        showConfirmPsdButton.setVisibility(View.GONE);
        showOldPsdButton.setOnClickListener(this);
        showNewPsdButton.setOnClickListener(this);
        showConfirmPsdButton.setOnClickListener(this);
        closeButton.setVisibility(View.GONE);

        // The account field is filled from the current account and cannot be edited, so the
        // account check in onClick compares against a value taken from that same account.
        account = sdk.currentAccount.account;
        accountEdit.setText(account);
        accountEdit.setEnabled(false);
        //密码
        oldPsdEdit.addTextChangedListener(new OldPasswordWatcher(this));
        confirmPsdEdit.addTextChangedListener(new ConfirmPasswordWatcher(this));
        newPsdEdit.addTextChangedListener(new NewPasswordWatcher(this));

        LinearLayout lin = findViewById(R.id.cc_line);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "checkBind" key keeps the field's current value, which is false because
            // the fragment is set up only once.
            checkBind = bundle.getBoolean("checkBind", checkBind);
        } else {
            checkBind = false;
        }
        if (!checkBind) {
            lin.setVisibility(View.GONE);
        }
        initialized = true;
    }

    /**
     * Replaces this fragment with a new AccountManagementFragment. Nothing is passed back to it.
     */
    public final void goback() {
        startFragment(new AccountManagementFragment());
    }

    @Override
    public void onClick(View v) {
        // Submit runs its checks in order and stops at the first one that fails, showing a toast.
        // Once they all pass, the request is sent asynchronously and the reply arrives in
        // ChangePasswordCallback.
        if (v.getId() == R.id.changpsd_submit_bt) { //提交按钮
            // Only in the checkBind case are the account field and the old password checked. The
            // account must not be empty and must be at least 6 characters long.
            if (checkBind) {
                oldPsd = oldPsdEdit.getText().toString().trim();
                if (accountEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(activity, activity.getString(R.string.account_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (accountEdit.getText().toString().trim().length() < 6) {
                    Toast.makeText(activity, activity.getString(R.string.account_num), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (oldPsd.trim().length() == 0) {
                    Toast.makeText(activity, activity.getString(R.string.changepsd_psd_et_str0), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            } else {
                // The stored password is the 32-character form that ChangePasswordCallback saves,
                // so the hashing step below passes it through unchanged.
                oldPsd = sdk.currentAccount.password;
            }
            // newPsd is read from confirmPsdEdit and confirmPsd from newPsdEdit. Each must be
            // non-empty and at least 6 characters long, and the two must match exactly. For
            // example, "abc12" fails the length check.
            newPsd = confirmPsdEdit.getText().toString().trim();
            if (newPsd.trim().length() == 0) {
                Toast.makeText(activity, activity.getString(R.string.changepsd_psd_et_str2), Toast.LENGTH_SHORT).show();
                return;
            }
            if (newPsd.trim().length() < 6) {
                Toast.makeText(activity, activity.getString(R.string.regist_commit_notice2), Toast.LENGTH_SHORT).show();
                return;
            }
            confirmPsd = newPsdEdit.getText().toString().trim();
            if (confirmPsd.trim().length() == 0) {
                Toast.makeText(activity, activity.getString(R.string.changepsd_psd_et_str2), Toast.LENGTH_SHORT).show();
                return;
            }
            if (confirmPsd.trim().length() < 6) {
                Toast.makeText(activity, activity.getString(R.string.regist_commit_notice2), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!newPsd.equals(confirmPsd)) {
                Toast.makeText(activity, activity.getString(R.string.changepsd_psd_et_str3), Toast.LENGTH_SHORT).show();
                return;
            }

            // The fields are copied into locals before the account check and the request. The
            // account check fails only if the current account's account, upgradedAccount and
            // thrUserName all differ from the name captured in onResume.
            final String account = this.account;
            final String oldPwd = this.oldPsd;
            final String newPwd = this.newPsd;
            //检查账号
            if (account.equals(sdk.currentAccount.account)
                    || account.equals(sdk.currentAccount.upgradedAccount)
                    || account.equals(sdk.currentAccount.thrUserName)) {
            } else {
                Toast.makeText(activity, activity.getString(R.string.account_mismatch), Toast.LENGTH_SHORT).show();
                return;
            }
            // a 32 character value is already an MD5 digest
            String oldPwdMd5 = oldPwd.length() == 32 ? oldPwd : Rsa.getMD5(oldPwd);
            // Hashing happens only when a value is not exactly 32 characters long. A typed
            // password of exactly 32 characters is therefore sent without hashing.
            String newPwdMd5 = newPwd.length() == 32 ? newPwd : Rsa.getMD5(newPwd);
            ChangePasswordCallback callback = new ChangePasswordCallback(this, newPwd);
            // If the SDK has not been initialized, the request is not built. A toast is shown
            // using the SDK's own context.
            if (!AgHySDK.initialized) {
                Context context = sdk.context;
                Toast.makeText(context, context.getString(R.string.init_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject json = new JSONObject();
                // The protocol number, session, device and game identifiers go in the same body as
                // the user id and both password forms. All of it is posted as one JSON string.
                json.put("protocol", 100009);
                json.put("localSessionId", sdk.getLocalSessionId());
                json.put("gameId", AgHySDK.gameId);
                json.put("deviceId", AgHySDK.instance.deviceId);
                json.put("packetId", AgHySDK.packetId);
                json.put("gameVersion", AgHySDK.gameVersion);
                json.put("sdkVersion", "2.0.0");
                json.put("androidId", AgHySDK.instance.androidId);
                json.put("language", NormalUtil.getLanguage());
                json.put("userId", AgHySDK.instance.currentAccount.userId);
                json.put("password", oldPwdMd5);
                json.put("newPassword", newPwdMd5);
                // The request is posted to sdk.loginUrl with the SDK's API key and secret.
                // ProtocolResponseParser turns the reply into the result object that
                // ChangePasswordCallback casts to BaseResult.
                new PostRequest<>(activity, callback, new ProtocolResponseParser(sdk), true,
                        sdk.apiKey, sdk.apiSecret).post(sdk.loginUrl, json.toString());
            } catch (Exception e) {
                // Any exception from building the JSON or starting the post is shown to the user
                // as its message. No request is retried.
                Toast.makeText(sdk.context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.back) {
            goback();
        } else if (v.getId() == R.id.login_showpsd_iv1) {
            // 判断旧密码是否可见
            if (oldPsdEdit.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                // Each eye button toggles only between plain and masked text and swaps its icon to
                // match. If a field has some other transformation method, clicking its button
                // changes nothing.
                oldPsdEdit.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                showOldPsdButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.m_lkktyyoud));
            } else if (oldPsdEdit.getTransformationMethod() instanceof PasswordTransformationMethod) {
                oldPsdEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                showOldPsdButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.m_kklkjnn));
            }
        } else if (v.getId() == R.id.login_showpsd_iv2) {
            // 判断新密码是否可见
            if (newPsdEdit.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                newPsdEdit.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                showNewPsdButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.m_lkktyyoud));
            } else if (newPsdEdit.getTransformationMethod() instanceof PasswordTransformationMethod) {
                newPsdEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                showNewPsdButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.m_kklkjnn));
            }
        } else if (v.getId() == R.id.login_showpsd_iv3) {
            // 判断确认密码是否可见
            if (confirmPsdEdit.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                confirmPsdEdit.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                showConfirmPsdButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.m_lkktyyoud));
            } else if (confirmPsdEdit.getTransformationMethod() instanceof PasswordTransformationMethod) {
                confirmPsdEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                showConfirmPsdButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.m_kklkjnn));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always leaves for account management. The method returns false for every
        // key, including back, so the event is never reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
        }
        return false;
    }

}
