package app.sdk.util;

/** A name filter. */
public interface p0 {
    String a(Object target, String name, Object dataSource);
}
