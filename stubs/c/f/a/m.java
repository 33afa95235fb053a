/*
 * Stand-in for the consent dialog library's subnetwork: a name and a privacy link, equal when
 * both are.
 */
package c.f.a;

import java.util.Objects;

public class m {
    final String name;
    final String link;

    public m(String name, String link) {
        this.name = name;
        this.link = link;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof m && Objects.equals(name, ((m) other).name) && Objects.equals(link, ((m) other).link);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, link);
    }
}
