/*
 * An order-verification reply that adds VerifyData to the base fields. OrderVerifyCallback reads
 * code, nationalAmount and currencyFlag from it.
 */
package app.model;

public class VerifyResult extends BaseResult {
    public VerifyData verifyData;

    @Override
    public String toString() {
        // verifyData.toString is called directly, so verifyData must be non-null before printing.
        return "VerifyResult{" +
                super.toString() +
                ",verifyData=" + verifyData.toString() +
                '}';
    }

    public static class VerifyData {
        public String nationalAmount;
        public String currencyFlag;
        public int firstVerify;

        @Override
        public String toString() {
            return "VerifyData{" +
                    "nationalAmount='" + nationalAmount + '\'' +
                    ", currencyFlag='" + currencyFlag + '\'' +
                    ", firstVerify=" + firstVerify +
                    '}';
        }
    }
}
