/*
 * Drives a Scheduler by hand with explicit times to check when delayed, repeating and tagged tasks
 * run, that a task returning false is dropped, and that adding a task twice or removing null both
 * return false.
 */
package com.velnenor.flix.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

    @Test
    public void runsTasksWhenDueAndDropsThoseThatFinish() {
        Scheduler scheduler = new Scheduler();
        long now = SystemClock.uptimeMillis();
        List<String> runs = new ArrayList<String>();
        Scheduler.Task once = t -> runs.add("once") && false;
        Scheduler.Task repeat = t -> runs.add("repeat");
        Scheduler.Task tagged = t -> runs.add("tagged");
        scheduler.addDelayedTask(once, 100);
        scheduler.addDelayedTask(repeat, 50, 200);
        scheduler.addTask("id", tagged);
        assertFalse(scheduler.addTask(tagged));

        // At +60 the repeat (due at 50) and the tagged task run; at +120 the once task runs and is
        // dropped for returning false, and tagged runs again; nothing is due at +200, and the
        // repeat's next run at +250 happens at +260.
        scheduler.update(now + 60);
        scheduler.update(now + 120);
        assertFalse(scheduler.hasTask(once));
        assertTrue(scheduler.removeTasks("id"));
        assertFalse(scheduler.hasRegularTasks());
        scheduler.update(now + 200);
        scheduler.update(now + 260);
        assertEquals(asList("repeat", "tagged", "once", "tagged", "repeat"), runs);
        assertFalse(scheduler.removeTask(null));
    }
}
