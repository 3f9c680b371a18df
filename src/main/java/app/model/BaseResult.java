/*
 * Base reply fields code, msg, protocol and tips, filled by the response parsers. toString prints
 * all four.
 */
package app.model;

public class BaseResult {
    public int code;
    public String msg;
    public int protocol;
    public int tips;

    public BaseResult() {

    }
    @Override
    public String toString() {
        return "code=" + code +
                ", tips=" + tips +
                ", protocol=" + protocol +
                ", msg='" + msg + '\'';
    }
}
