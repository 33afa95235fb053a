/*
 * Stand-in for the Play Core task library's task: its outcome is known when it is made, and each
 * listener is told once, on the main looper.
 */
package c.d.b.c.a.e;

import android.os.Handler;
import android.os.Looper;

public class e<T> {
    private final boolean successful;
    private final T result;

    public e(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    /**
     * Adds a completion listener.
     */
    public e<T> a(final a_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(e.this);
            }
        });
        return this;
    }

    /**
     * The result of a successful task.
     */
    public T e() {
        return result;
    }

    /**
     * Whether the task succeeded.
     */
    public boolean g() {
        return successful;
    }
}
