/*
 * A user-info reply that adds a UserData block to the base reply fields.
 * LocalAccountInfo.fromUserInfo converts that block into a local account record.
 */
package app.model;

public class UserInfoResult extends BaseResult {
    public UserData userData;

    @Override
    public String toString() {
        // The base fields are printed here directly rather than through super.toString, with
        // userData first. userData must be non-null, since its toString is called directly.
        return "UserInfoResult{" +
                "userData=" + userData.toString() +
                ", code=" + code +
                ", tips=" + tips +
                ", protocol=" + protocol +
                ", msg='" + msg + '\'' +
                '}';
    }

    public static class UserData {
        public int userId;
        public int touristFlag;
        public String openId;
        public String sign;
        public String account;
        public String pwd;

        @Override
        public String toString() {
            return "UserData{" +
                    "userId=" + userId +
                    ", touristFlag=" + touristFlag +
                    ", openId='" + openId + '\'' +
                    ", sign='" + sign + '\'' +
                    ", account='" + account + '\'' +
                    ", pwd='" + pwd + '\'' +
                    '}';
        }
    }


}
