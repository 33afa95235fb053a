/*
 * Stand-in for the consent dialog library (c.f.a in the game's build), which is not served by any
 * registry: the singleton that keeps the consent state in SharedPreferences and shows the consent
 * dialog. The dialog names the setup's networks and privacy link and offers a personalized and a
 * non-personalized choice; the choice is stored and handed to the activity.
 */
package c.f.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class c_2 {
    private static final c_2 instance = new c_2();
    private Context context;

    /**
     * Told the consent state once the user has chosen.
     */
    public interface b_2 {
        void onConsentInfoUpdate(e consentInfo, boolean userPrefersAdFree);
    }

    public static c_2 d() {
        return instance;
    }

    /**
     * Binds the library to the application of the given context.
     */
    public void f(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("consent_dialog", Context.MODE_PRIVATE);
    }

    /**
     * The stored consent state, null until one is stored.
     */
    public e c() {
        SharedPreferences preferences = preferences();
        if (!preferences.contains("consent")) {
            return null;
        }
        return new e(d_2.valueOf(preferences.getString("consent", null)),
                i.valueOf(preferences.getString("location", null)),
                preferences.getLong("date", 0), preferences.getInt("version", 0));
    }

    /**
     * Stores the consent state.
     */
    public void g(e state) {
        preferences().edit()
                .putString("consent", state.a().name())
                .putString("location", state.location.name())
                .putLong("date", state.date)
                .putInt("version", state.version)
                .apply();
    }

    /**
     * Shows the consent dialog over the activity, which must implement b_2.
     */
    public void h(final Activity activity, l setup, final i location) {
        new AlertDialog.Builder(activity)
                .setTitle("Your data and ads")
                .setMessage(setup.describe())
                .setCancelable(false)
                .setPositiveButton("Personalized ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(activity, d_2.PERSONAL_CONSENT, location);
                    }
                })
                .setNegativeButton("Non-personalized ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(activity, d_2.NON_PERSONAL_CONSENT_ONLY, location);
                    }
                })
                .show();
    }

    private void choose(Activity activity, d_2 consent, i location) {
        e state = new e(consent, location, System.currentTimeMillis(), 1);
        g(state);
        ((b_2) activity).onConsentInfoUpdate(state, false);
    }
}
