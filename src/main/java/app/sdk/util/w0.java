package app.sdk.util;

/** A check that a handler's attribute must pass. */
public interface w0 {
    boolean a(h0 handler, Object target, String name);
}
