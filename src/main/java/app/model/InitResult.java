/*
 * An init reply that adds an InitData block to the base reply fields. InitData holds app and
 * device identifiers, two int settings and a list of protocol numbers.
 */
package app.model;

import java.util.List;

public class InitResult extends BaseResult {
    public InitResult() {
        super();
    }
    public InitData initData;
    @Override
    public String toString() {
        return "InitResult{" +
                super.toString() +
                ",initData=" + initData.toString() +
                '}';
    }

    public static class InitData {
        public String appId;
        public String productId;
        public String appKey;
        public String secretKey;
        public String deviceId;
        public int configValid;
        public int loginCache;
        public List<Integer> protocolList;

        @Override
        public String toString() {
            // Some fields print under labels that differ from their names, for example appId as
            // "al" and protocolList as "ptl".
            return "InitData{" +
                    "al='" + appId + '\'' +
                    ", pl='" + productId + '\'' +
                    ", ak='" + appKey + '\'' +
                    ", sk='" + secretKey + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", configValid=" + configValid +
                    ", loginCache=" + loginCache +
                    ", ptl=" + protocolList +
                    '}';
        }
    }
}
