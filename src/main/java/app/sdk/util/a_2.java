package app.sdk.util;

/**
 * A char handler: reads the handler and the separator from its thread locals and may change the
 * separator.
 */
public abstract class a_2 {
    public static final ThreadLocal<h0> a = new ThreadLocal<>();
    public static final ThreadLocal<Character> b = new ThreadLocal<>();

    public abstract void a(Object target);
}
