/*
 * Serializes ad loads. AddQueue appends a task and starts the head at once when nothing is
 * running. The task runs outside the lock, so it may call markCompleted or AddQueue itself without
 * deadlocking.
 */
package com.bratetro.utility.ads;

import android.util.Pair;

import java.util.LinkedList;

/**
 * Runs named ad tasks one at a time. The running entry stays open until markCompleted is called
 * with its name, which starts the next queued task.
 */
class AdsQueueLoader {
    private final LinkedList<Pair<String, Runnable>> queue = new LinkedList<>();
    private String running = null;

    public void AddQueue(String name, Runnable task) {
        synchronized (this) {
            queue.add(new Pair<>(name, task));
        }
        runNext();
    }

    /**
     * A name other than the running entry's is ignored.
     */
    public void markCompleted(String name) {
        synchronized (this) {
            if (running == null || !running.equals(name)) {
                return;
            }
            // Clearing running before runNext lets the next task start. If a task calls
            // markCompleted from inside its own run, the following task starts nested within that
            // call.
            running = null;
        }
        runNext();
    }

    /**
     * A task already running when this clears the queue is left alone, and its later markCompleted
     * is ignored because running is now null.
     */
    public void onDestroy() {
        synchronized (this) {
            queue.clear();
            running = null;
        }
    }

    private void runNext() {
        Pair<String, Runnable> next;
        synchronized (this) {
            if (running != null || queue.isEmpty()) {
                return;
            }
            next = queue.removeFirst();
            running = next.first;
        }
        next.second.run();
    }
}
