package app.sdk.util;

import java.util.List;

/**
 * The filter lists that SdkUtils' apply and passes helpers run through.
 */
public class h0 {
    public List<c> c;
    public List<a_2> d;
    public List<v0> e;
    public List<g1> f;
    public List<p0> g;
    public List<w0> h;
}
