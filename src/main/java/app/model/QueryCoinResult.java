/*
 * Adds one int, vcb, to the base reply fields. toString prints the base fields and then vcb.
 */
package app.model;

public class QueryCoinResult extends BaseResult {
    public int vcb;

    @Override
    public String toString() {
        return "QueryCoinResult{" +
                super.toString() +
                ",vcb=" + vcb +
                '}';
    }
}
