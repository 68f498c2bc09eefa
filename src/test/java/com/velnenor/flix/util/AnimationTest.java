/*
 * Checks that an animation added as a task to a scene shown in a SceneView is advanced as the main
 * looper's clock moves, ends at its target value and then leaves the scene's task list.
 */
package com.velnenor.flix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velnenor.flix.backend.SceneView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.wearable.watchface2.components.FadeComponentAnimation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

    @Test
    public void addedAnimationRunsToItsEndOnTheSceneAndIsDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneView view = new SceneView(activity);
        activity.setContentView(view);
        Scene scene = view.getScene();
        Component component = new Component(scene);
        scene.addChild(component);
        FadeComponentAnimation fade = new FadeComponentAnimation(component, 0f, 300);

        List<Float> seen = new ArrayList<Float>();
        scene.addTask(fade);
        // This watcher records the alpha on each run and returns whether the fade is still
        // scheduled, so it sees midway values and drops itself once the fade has gone.
        scene.addTask(t -> seen.add(component.getAlpha()) && scene.hasTask(fade));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(0f, component.getAlpha(), 0);
        assertTrue(seen.stream().anyMatch(alpha -> alpha > 0.2f && alpha < 0.8f));
        assertFalse(scene.hasTasks());
    }
}
