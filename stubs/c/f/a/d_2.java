/*
 * Stand-in for the consent dialog library's consent values.
 */
package c.f.a;

public enum d_2 {
    UNKNOWN,
    NO_CONSENT,
    NON_PERSONAL_CONSENT_ONLY,
    PERSONAL_CONSENT,
    AUTOMATIC_PERSONAL_CONSENT
}
