/*
 * Like PropertyFilter, but receives the SerializeFilters handler instead of a source.
 */
package app.sdk.util;

/** A check that a handler's attribute must pass. */
public interface PropertyPreFilter {
    boolean apply(SerializeFilters handler, Object target, String name);
}
