/*
 * Stand-in for the consent dialog library's user location.
 */
package c.f.a;

public enum i {
    IN_EAA_OR_UNKNOWN
}
