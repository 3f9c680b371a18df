package app.sdk.util;

/** A value filter. */
public interface g1 {
    Object a(Object target, String name, Object dataSource);
}
