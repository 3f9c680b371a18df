package app.model;

import java.util.List;

public class StringListHolder {
    /**
     * The reply's code, 0 when the reply succeeded.
     */
    public int code;
    public List<String> items;
}
