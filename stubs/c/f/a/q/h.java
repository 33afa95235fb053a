/*
 * Stand-in for the consent dialog library's preparation data, which this stand-in never hands on.
 */
package c.f.a.q;

public class h {
}
