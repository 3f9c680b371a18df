/*
 * Returns a yes-or-no answer for each target, name and source.
 */
package app.sdk.util;

/** A filter that a value must pass. */
public interface PropertyFilter {
    boolean apply(Object target, String name, Object dataSource);
}
