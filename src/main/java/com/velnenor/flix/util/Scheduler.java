package com.velnenor.flix.util;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Runs tasks on each update: regular tasks on every update, delayed tasks once their delay has
 * passed. A task stays while its {@link Task#onUpdate(long)} returns true. Tasks may carry an id,
 * by which they can be looked up and removed together.
 */
public class Scheduler {

    private final ArrayList<Entry> mEntries = new ArrayList<Entry>();

    /**
     * Run the tasks that are due now ({@link SystemClock#uptimeMillis()}).
     */
    public void update() {
        update(SystemClock.uptimeMillis());
    }

    /**
     * Run the tasks that are due at the time stamp; tasks added or removed meanwhile take
     * effect from the next update.
     * @param timeStamp the time in milliseconds.
     */
    public void update(long timeStamp) {
        // A snapshot, so a task may add or remove tasks from onUpdate without disturbing this
        // loop; entries removed meanwhile are skipped through mRemoved.
        Entry[] entries = mEntries.toArray(new Entry[mEntries.size()]);
        for (Entry entry : entries) {
            // A due time of 0 is never later than an uptime stamp, so regular tasks pass this
            // check on every update.
            if (entry.mRemoved || timeStamp < entry.mDueTime) {
                continue;
            }
            if (!entry.mTask.onUpdate(timeStamp)) {
                remove(entry);
            } else {
                // A delayed task without a period runs on every update after its first run.
                entry.mDueTime = entry.mPeriod > 0 ? timeStamp + entry.mPeriod : 0;
            }
        }
    }

    /**
     * Called when a task has been added.
     */
    protected void onTaskAdded(Task task) {
    }

    /**
     * Add a task that runs on every update.
     * @return false if the task was there already.
     */
    public boolean addTask(Task task) {
        return addTask(null, task);
    }

    public boolean addTask(Object id, Task task) {
        return add(id, task, 0, 0);
    }

    /**
     * Add a task that runs on every update once the delay has passed.
     */
    public boolean addDelayedTask(Task task, long delay) {
        return addDelayedTask(null, task, delay);
    }

    public boolean addDelayedTask(Object id, Task task, long delay) {
        return add(id, task, delay, 0);
    }

    /**
     * Add a task that runs first after firstDelay, then every delay.
     */
    public boolean addDelayedTask(Task task, long firstDelay, long delay) {
        return addDelayedTask(null, task, firstDelay, delay);
    }

    public boolean addDelayedTask(Object id, Task task, long firstDelay, long delay) {
        return add(id, task, firstDelay, delay);
    }

    private boolean add(Object id, Task task, long delay, long period) {
        // Tasks are compared by identity: one task cannot be added twice, not even under another
        // id.
        if (hasTask(task)) {
            return false;
        }
        Entry entry = new Entry(id, task);
        // A delay of zero or less makes the task regular from the start; a positive delay counts
        // from now, not from the next update.
        entry.mDueTime = delay > 0 ? SystemClock.uptimeMillis() + delay : 0;
        entry.mPeriod = period;
        mEntries.add(entry);
        if (task instanceof Animation) {
            ((Animation) task).onAddedTo(this);
        }
        onTaskAdded(task);
        return true;
    }

    private void remove(Entry entry) {
        // Marks the entry so an update already looping over a snapshot skips it.
        entry.mRemoved = true;
        mEntries.remove(entry);
    }

    /**
     * @param task a task, or null.
     * @return true if it was removed.
     */
    public boolean removeTask(Task task) {
        // At most one entry holds a task, since add refuses duplicates, so stopping at the first
        // match removes it fully.
        for (int i = 0; i < mEntries.size(); i++) {
            if (mEntries.get(i).mTask == task) {
                remove(mEntries.get(i));
                return true;
            }
        }
        return false;
    }

    /**
     * Remove all tasks added with an id equal to id.
     * @return true if any was removed.
     */
    public boolean removeTasks(Object id) {
        boolean removed = false;
        // Walks backwards so removals do not shift the entries still to check.
        for (int i = mEntries.size() - 1; i >= 0; i--) {
            if (equal(mEntries.get(i).mId, id)) {
                remove(mEntries.get(i));
                removed = true;
            }
        }
        return removed;
    }

    public void clearTasks() {
        for (int i = mEntries.size() - 1; i >= 0; i--) {
            remove(mEntries.get(i));
        }
    }

    public boolean hasTask(Task task) {
        for (int i = 0; i < mEntries.size(); i++) {
            if (mEntries.get(i).mTask == task) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTasks(Object id) {
        for (int i = 0; i < mEntries.size(); i++) {
            if (equal(mEntries.get(i).mId, id)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTasks() {
        return !mEntries.isEmpty();
    }

    /**
     * @return true if a task runs on every update (not waiting for a delay).
     */
    public boolean hasRegularTasks() {
        for (int i = 0; i < mEntries.size(); i++) {
            // Also true for a delayed task without a period after its first run, since its due
            // time is then 0.
            if (mEntries.get(i).mDueTime == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null ids match only null, so removeTasks(null) removes every task added without an id.
     */
    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Work done on scheduler updates.
     */
    public interface Task {
        /**
         * @param timeStamp the update time in milliseconds.
         * @return true to stay in the scheduler, false to be removed.
         */
        boolean onUpdate(long timeStamp);
    }

    private static class Entry {
        final Object mId;
        final Task mTask;
        /**
         * The time of the next run; 0 for every update.
         */
        long mDueTime;
        long mPeriod;
        boolean mRemoved;

        Entry(Object id, Task task) {
            mId = id;
            mTask = task;
        }
    }
}
