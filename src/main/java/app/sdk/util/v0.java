package app.sdk.util;

/** A filter that a value must pass. */
public interface v0 {
    boolean a(Object target, String name, Object dataSource);
}
