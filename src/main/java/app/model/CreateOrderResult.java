/*
 * A create-order reply that adds a CreateData block to the base reply fields. toString prints the
 * base fields and then createData.
 */
package app.model;

public class CreateOrderResult extends BaseResult {
    public CreateData createData;

    @Override
    public String toString() {
        return "CreateOrderResult{" +
                super.toString() +
                ",createData=" + createData +
                '}';
    }

    public static class CreateData {
        public String ownOrderId;
        public String payProductId;
        public int vc;
        public int vcb;
        public String rvcl;
        public String packageName;
        public String startActivity;
        public String lastPurchaseToken;

        /**
         * Prints lastPurchaseToken under the label "appl". The other fields appear under their own
         * names.
         */
        @Override
        public String toString() {
            return "CreateData{" +
                    "ownOrderId='" + ownOrderId + '\'' +
                    ", payProductId='" + payProductId + '\'' +
                    ", vc=" + vc +
                    ", vcb=" + vcb +
                    ", rvcl='" + rvcl + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", startActivity='" + startActivity + '\'' +
                    ", appl='" + lastPurchaseToken + '\'' +
                    '}';
        }
    }
}
