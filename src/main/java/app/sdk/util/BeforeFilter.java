/*
 * Each thread gets its own handler and separator slot from these static ThreadLocals, distinct
 * from AfterFilter's; subclasses supply writeBefore.
 */
package app.sdk.util;

/**
 * A char filter: reads the handler and the separator from its thread locals and may change the
 * separator.
 */
public abstract class BeforeFilter {
    public static final ThreadLocal<SerializeFilters> handlerLocal = new ThreadLocal<>();
    public static final ThreadLocal<Character> separatorLocal = new ThreadLocal<>();

    public abstract void writeBefore(Object target);
}
