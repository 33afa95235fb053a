/*
 * Stand-in for the consent dialog library's network definitions: plain entries, a being AdMob.
 */
package c.f.a;

public class g {
    public static final k a = new k("AdMob", "https://policies.google.com/privacy", "Advertising");
    public static final k b = new k("Network B", "https://example.com/privacy/b", "Advertising");
    public static final k c_4 = new k("Network C", "https://example.com/privacy/c", "Advertising");
    public static final k d = new k("Network D", "https://example.com/privacy/d", "Advertising");
    public static final k e = new k("Network E", "https://example.com/privacy/e", "Advertising");
    public static final k f = new k("Network F", "https://example.com/privacy/f", "Advertising");
    public static final k g = new k("Network G", "https://example.com/privacy/g", "Advertising");
    public static final k h = new k("Network H", "https://example.com/privacy/h", "Advertising");
}
