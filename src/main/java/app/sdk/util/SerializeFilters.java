/*
 * Six public filter lists, none created here, so each stays null until a caller assigns it.
 */
package app.sdk.util;

import java.util.List;

/**
 * The filter lists that SdkUtils' apply and passes helpers run through.
 */
public class SerializeFilters {
    public List<BeforeFilter> beforeFilters;
    public List<AfterFilter> afterFilters;
    public List<PropertyFilter> propertyFilters;
    public List<ValueFilter> valueFilters;
    public List<NameFilter> nameFilters;
    public List<PropertyPreFilter> propertyPreFilters;
}
