/*
 * Local record of an account. fromUserInfo copies the six fields of a UserInfoResult's userData
 * into it as text. The remaining fields keep their defaults until set elsewhere. toString prints
 * every field.
 */
package app.model;

public class LocalAccountInfo {
    public int indexNum;
    public String account;
    public String password;
    public int isAuto;
    public String vipLevel;
    public String userId;
    public String openId;
    public String needUpgrade;
    public String upgradedAccount;
    public String sign;
    public String thrUserName;
    public String bStatus;
    public String phoneNum;

    /**
     * When userData is null, the result has all String fields null and the int fields 0. Otherwise
     * String.valueOf turns a null String into the text "null" and an int into its digits. For
     * example, touristFlag 1 makes needUpgrade "1", and userId 42 becomes "42".
     */
    public static LocalAccountInfo fromUserInfo(UserInfoResult userInfoResult) {
        LocalAccountInfo remoteUserResult = new LocalAccountInfo();
        if (userInfoResult.userData != null) {
            remoteUserResult.userId = String.valueOf(userInfoResult.userData.userId);
            remoteUserResult.openId = String.valueOf(userInfoResult.userData.openId);
            remoteUserResult.sign = String.valueOf(userInfoResult.userData.sign);
            remoteUserResult.account = String.valueOf(userInfoResult.userData.account);
            remoteUserResult.password = String.valueOf(userInfoResult.userData.pwd);
            remoteUserResult.needUpgrade = String.valueOf(userInfoResult.userData.touristFlag);
        }
        return remoteUserResult;
    }

    @Override
    public String toString() {
        // password prints under the label "psd" and vipLevel under "vip_level".
        return "LocalAccountInfo{" +
                "indexNum=" + indexNum +
                ", account='" + account + '\'' +
                ", psd='" + password + '\'' +
                ", isAuto=" + isAuto +
                ", vip_level='" + vipLevel + '\'' +
                ", userId='" + userId + '\'' +
                ", openId='" + openId + '\'' +
                ", needUpgrade='" + needUpgrade + '\'' +
                ", upgradedAccount='" + upgradedAccount + '\'' +
                ", sign='" + sign + '\'' +
                ", thrUserName='" + thrUserName + '\'' +
                ", bStatus='" + bStatus + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                '}';
    }
}
