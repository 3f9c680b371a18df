package app.model;

import java.util.List;

public class StringListHolder {
    /**
     * count is stored separately, so nothing keeps it equal to items.size().
     */
    public int count;
    public List<String> items;
}
