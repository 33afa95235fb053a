/*
 * Stand-in for the consent dialog library's consent state: the consent, the location, when it was
 * given and the version of the dialog it was given in.
 */
package c.f.a;

public class e {
    private final d_2 consent;
    final i location;
    final long date;
    final int version;

    public e(d_2 consent, i location, long date, int version) {
        this.consent = consent;
        this.location = location;
        this.date = date;
        this.version = version;
    }

    /**
     * The consent.
     */
    public d_2 a() {
        return consent;
    }
}
