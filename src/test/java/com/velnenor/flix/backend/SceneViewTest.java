/*
 * Checks that a SceneView shown as an activity's content sizes its Scene to the view's laid-out
 * size and paints the scene's content when drawn, by rendering the view into a bitmap and sampling
 * pixels.
 */
package com.velnenor.flix.backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneViewTest {

    @Test
    public void drawsItsSceneSizedToTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneView view = new SceneView(activity);
        Component content = new Component(view.getScene());
        content.setSize(20, 20);
        content.setBackgroundColor(Color.GREEN);
        view.setContentComponent(content);
        activity.setContentView(view);
        // Idling the main looper lets the pending layout pass run, so the view and its scene have
        // their sizes before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        Scene scene = view.getScene();
        assertEquals(view.getWidth(), scene.getWidth(), 0);
        assertEquals(view.getHeight(), scene.getHeight(), 0);
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        assertEquals(Color.GREEN, out.getPixel(view.getWidth() / 2, view.getHeight() / 2));
        // The 20 x 20 square is centred, covering 10 pixels either side of the middle, so 12
        // pixels left of centre is outside it and stays transparent.
        assertEquals(Color.TRANSPARENT, out.getPixel(view.getWidth() / 2 - 12, view.getHeight() / 2));
    }
}
