/*
 * Runnable that performs automatic login unless the user has stepped in. With a cached account it
 * either reports the cached session as logged in or logs in again with the stored credentials;
 * without one it falls back to a guest login. It reads shared state from the SDK instance held by
 * the fragment and from the static userIntervened flag, which InterveneClickListener sets.
 */
package app.fragment;

import android.text.TextUtils;

import com.quarerel.westwu.AgHySDK;
import com.quarerel.westwu.utils.Rsa;

/**
 * 自动登录任务类，负责在无用户干预时自动执行登录逻辑
 */
public class AutoLoginTask implements Runnable {

    public final LoginFragment fragment;     // 持有登录Fragment的引用，用于操作UI和SDK

    public AutoLoginTask(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public void run() {
        // 用户已介入（手动操作），取消自动登录
        if (LoginFragment.userIntervened) {
            // The flag is checked once, when the task starts; intervening after this point does
            // not stop the login.
            return;
        }

        // currentAccount decides between the cached-account path and the guest login in the else
        // branch.
        if (fragment.sdk.currentAccount != null) {
            // 已有本地账号缓存

            if (AgHySDK.loginCacheValid) {
                // 登录凭证有效，直接通知主游戏登录成功并关闭页面
                fragment.sdk.notifyLoginSuccess(fragment.sdk.currentAccount.openId, fragment.sdk.currentAccount.sign);
                AgHySDK.loggedIn = true;
                // finish closes the login Activity. In the re-login branch below, a stored
                // password of exactly 32 characters is sent as stored, while any other length,
                // e.g. 6, is MD5-hashed first. A non-empty upgradedAccount replaces the plain
                // account name.
                fragment.activity.finish();

            } else {
                // 登录凭证无效，重新发起登录请求

                // 处理密码MD5（若存储的密码未经MD5处理）
                String password = fragment.sdk.currentAccount.password.length() != 32 ?
                        Rsa.getMD5(fragment.sdk.currentAccount.password) :
                        fragment.sdk.currentAccount.password;

                // 优先使用升级后的账号名（若有），否则使用普通账号
                String account = !TextUtils.isEmpty(fragment.sdk.currentAccount.upgradedAccount) ?
                        fragment.sdk.currentAccount.upgradedAccount :
                        fragment.sdk.currentAccount.account;

                // 调用SDK登录接口
                fragment.sdk.accountLogin(account, password, new AutoLoginCallback(fragment), fragment.activity, false);
            }
        } else {
            // 无本地账号缓存，调用游客登录接口
            LoginFragment.touristLogin(fragment);
        }
    }
}
