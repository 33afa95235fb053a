/*
 * Stand-in for the consent dialog library's network: a name, a privacy link, what it does, and
 * its subnetworks.
 */
package c.f.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class k {
    final String name;
    final String link;
    final String type;
    final List<m> subnetworks = new ArrayList<>();

    public k(Context context, String name, String link, int typeResource, boolean isAdNetwork) {
        this(name, link, context.getString(typeResource));
    }

    k(String name, String link, String type) {
        this.name = name;
        this.link = link;
        this.type = type;
    }

    /**
     * A copy, with the same subnetworks.
     */
    public k g() {
        k copy = new k(name, link, type);
        copy.subnetworks.addAll(subnetworks);
        return copy;
    }

    /**
     * Adds subnetworks.
     */
    public k a(List<m> more) {
        subnetworks.addAll(more);
        return this;
    }
}
