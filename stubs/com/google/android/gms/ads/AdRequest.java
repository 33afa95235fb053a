/*
 * Stand-in for the Google Mobile Ads SDK's ad request: it keeps the network extras per adapter
 * class.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Carries only network extras per adapter class; the SDK's request also holds keywords, content
 * URL and other targeting.
 */
public class AdRequest {
    private final Map<Class<?>, Bundle> extras;

    private AdRequest(Map<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return extras.get(adapterClass);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Class<?>, Bundle> entry : extras.entrySet()) {
            text.append(entry.getKey().getSimpleName()).append(' ');
            for (String key : entry.getValue().keySet()) {
                text.append(key).append('=').append(entry.getValue().get(key)).append(' ');
            }
        }
        return text.toString().trim();
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> extras = new LinkedHashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new LinkedHashMap<>(extras));
        }
    }
}
