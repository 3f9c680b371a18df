/*
 * Callback that returns a replacement Object for a target, name and source.
 */
package app.sdk.util;

/** A value filter. */
public interface ValueFilter {
    Object process(Object target, String name, Object dataSource);
}
