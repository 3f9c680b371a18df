/*
 * Callback that returns a String for a target, name and source.
 */
package app.sdk.util;

/** A name filter. */
public interface NameFilter {
    String process(Object target, String name, Object dataSource);
}
