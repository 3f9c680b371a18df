package com.quarerel.westwu.listener;

/**
 * SDK登录接口
 *
 */
public interface MountainSdkLoginListener {
    /**
     * 登录成功
     * @param openId OpenId
     * @param openKey accessToken
     */
    void onLoginSucess(final String openId, final String openKey);

    /**
     * 登录被取消
     */
    void onLoginCancelled();

}
