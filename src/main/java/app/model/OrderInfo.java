/*
 * Plain holder with public, mutable fields and no logic; every field except orderId starts null.
 */
package app.model;

/**
 * A store purchase as it is sent for verification. orderId stays "" when the purchase carries
 * none.
 */
public class OrderInfo {
    public String packageName;
    public String productId;
    public String purchaseTime;
    public String purchaseState;
    public String purchaseToken;
    public String orderId = "";
    public String signature;
}
