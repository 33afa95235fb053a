/*
 * Stand-in for the Play Core task library (c.d.b.c.a.e in the game's build): the listener told
 * when a task completes.
 */
package c.d.b.c.a.e;

public interface a_2<T> {
    void onComplete(e<T> task);
}
