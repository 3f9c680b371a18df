/*
 * Static ThreadLocals give each thread its own handler and separator slot, separate from
 * BeforeFilter's; subclasses supply writeAfter.
 */
package app.sdk.util;

/**
 * A char handler: reads the handler and the separator from its thread locals and may change the
 * separator.
 */
public abstract class AfterFilter {
    public static final ThreadLocal<SerializeFilters> handlerLocal = new ThreadLocal<>();
    public static final ThreadLocal<Character> separatorLocal = new ThreadLocal<>();

    public abstract void writeAfter(Object target);
}
