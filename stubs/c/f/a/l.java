/*
 * Stand-in for the consent dialog library's setup: the networks to name and the privacy link.
 * The dialog's options (V, W, a0) are accepted; this stand-in's one dialog does not vary by them.
 */
package c.f.a;

public class l {
    private final k[] networks;
    private String privacyUrl = "";

    public l(k... networks) {
        this.networks = networks;
    }

    /**
     * Sets the privacy policy link.
     */
    public l Y(String url) {
        privacyUrl = url;
        return this;
    }

    public l V(boolean value) {
        return this;
    }

    public l W(boolean value) {
        return this;
    }

    public l a0(boolean value) {
        return this;
    }

    String describe() {
        StringBuilder text = new StringBuilder("We and our partners use your data to show ads:\n");
        for (k network : networks) {
            text.append("\n").append(network.name).append(" (").append(network.type).append(")");
            for (int n = 0; n < network.subnetworks.size(); n++) {
                text.append(n == 0 ? ": " : ", ").append(network.subnetworks.get(n).name);
            }
        }
        return text.append("\n\nPrivacy policy: ").append(privacyUrl).toString();
    }
}
