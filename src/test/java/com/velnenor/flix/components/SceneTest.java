/*
 * Exercises the Scene component tree in three ways: it draws a scene into a bitmap and checks
 * pixels, watches hierarchy listeners as children are added and cleared, and checks how positions,
 * pivots and Layouter envelopes resolve into coordinates. Each test builds its own scene with the
 * helper, whose position puts the scene's centre at the middle of a w by h canvas, so a child left
 * at position zero sits at that centre.
 */
package com.velnenor.flix.components;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.velnenor.flix.components.util.Layouter;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest {

    private static Scene scene(int w, int h) {
        Scene scene = new Scene();
        scene.setSize(w, h);
        scene.setPosition(w / 2, h / 2);
        return scene;
    }

    @Test
    public void drawsImageLabelAndRotatedChildWhereLayouterPutsThem() throws Exception {
        Scene scene = scene(200, 200);
        scene.setBackgroundColor(Color.BLACK);
        Bitmap white = Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        Image image = new Image(scene, white);
        // SRC_IN keeps the white bitmap's alpha but replaces its colour with blue, so the
        // stretched image draws as a solid blue rectangle.
        image.getPaint().setColorFilter(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN));
        image.setSize(100, 40);
        image.setAlpha(0.5f);
        scene.addChild(image);
        Layouter.place(image, Layouter.LEFT, Layouter.TOP, scene, Layouter.LEFT, Layouter.TOP);
        Label label = new Label(scene);
        label.setTextSize(40);
        label.setText("Flix");
        scene.addChild(label);
        Layouter.place(label, Layouter.RIGHT, Layouter.BOTTOM, scene, Layouter.RIGHT, Layouter.BOTTOM);
        Component hand = new Component(scene);
        hand.setSize(10, 60);
        hand.setPivotPoint(0.5f, 1f);
        hand.setBackgroundColor(Color.RED);
        scene.addChild(hand);
        // The hand's pivot, its bottom centre, sits at the scene's centre (100, 100); upright it
        // covers x 95..105, y 40..100, and after -90 degrees it covers x 100..160, y 95..105.
        hand.setRotation(-90);

        Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        scene.draw(new Canvas(out));
        // The rendering is also saved as a PNG under target for viewing; the test throws if that
        // file cannot be opened.
        try (FileOutputStream png = new FileOutputStream("target/flix-scene.png")) {
            out.compress(Bitmap.CompressFormat.PNG, 100, png);
        }

        // The tinted image, stretched to 100 x 40 at the top-left, at half alpha over black.
        assertEquals(0, Color.red(out.getPixel(95, 35)));
        // Half of 255 over black is 127.5, so the blue channel may round either way; the tolerance
        // of 2 covers that.
        assertEquals(128, Color.blue(out.getPixel(95, 35)), 2);
        assertEquals(Color.BLACK, out.getPixel(105, 35));
        // The hand turned clockwise about its bottom pivot at the centre: it points right.
        assertEquals(Color.RED, out.getPixel(150, 100));
        // The spot where the upright hand's tip was, and its mirror point to the left, both stay
        // black.
        assertEquals(Color.BLACK, out.getPixel(100, 60));
        assertEquals(Color.BLACK, out.getPixel(50, 100));
        // The white text lies inside the label's box at the bottom-right corner.
        int textPixels = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // A green channel above 200 singles out the white text, since the blue image, red
                // hand and black background all have green 0.
                if (Color.green(out.getPixel(x, y)) > 200) {
                    assertTrue(x >= 200 - label.getWidth() && y >= 200 - label.getHeight());
                    textPixels++;
                }
            }
        }
        assertTrue(textPixels > 100);
    }

    @Test
    public void hierarchyListenersHearAddsAndRemovesOfTheirTree() {
        Scene scene = scene(100, 100);
        List<Component> heard = new ArrayList<Component>();
        List<Component> direct = new ArrayList<Component>();
        Component holder = new Component(scene);
        scene.addChild(holder);
        scene.getListeners().addListener(new ComponentListeners.HierarchyChangeListener.Recursive() {
            @Override
            public void onComponentAdded(Component component, Component parent) {
                heard.add(component);
            }

            @Override
            public void onComponentRemoved(Component component, Component parent) {
                heard.remove(component);
            }
        });
        holder.getListeners().addListener(new ComponentListeners.HierarchyChangeListener() {
            @Override
            public void onComponentAdded(Component component, Component parent) {
                direct.add(component);
            }

            @Override
            public void onComponentRemoved(Component component, Component parent) {
            }
        });
        Scene other = scene(10, 10);
        Component group = new Component(other);
        Component child = new Component(other);
        group.addChild(child);

        holder.addChild(group);
        Component first = new Component(scene);
        holder.addChildFirst(first);

        // The recursive listener on the scene also hears child, which arrived inside group, and
        // hears it after group; the plain listener on holder hears only holder's direct children.
        assertEquals(asList(group, child, first), heard);
        assertEquals(asList(group, first), direct);
        // Moving group out of the other scene hands its whole subtree to this scene.
        assertSame(scene, child.getScene());
        assertSame(first, holder.getChild(0));
        assertTrue(child.isDescendantOf(scene));
        scene.clearAllDescendants();
        assertTrue(heard.isEmpty());
        assertEquals(0, scene.getNbrChildren());
    }

    @Test
    public void positionsArePivotsInTheParentsSpace() {
        Scene scene = scene(200, 100);
        Component group = new Component(scene);
        scene.addChild(group);
        group.setPosition(10, -5);
        Component a = new Component(scene);
        a.setSize(40, 20);
        a.setPivotPoint(0.25f, 1f);
        group.addChild(a);
        a.setPosition(-50, 0);
        Component b = new Component(scene);
        b.setSize(30, 10);
        group.addChild(b);
        b.setPosition(20, 40);

        // World x is the scene's pivot 100 plus group's 10 plus a's -50, and world y is 50 - 5 + 0
        // = 45.
        assertEquals(60, a.getWorldX(), 0);
        assertEquals(45, a.getWorldY(), 0);
        // With pivot (0.25, 1) on a 40 x 20 box the left edge is 0.25 * 40 = 10 left of the pivot,
        // the right edge 30 right of it, and the top 20 above it.
        assertEquals(-10, a.getPointX(Layouter.LEFT), 0);
        assertEquals(30, a.getPointX(Layouter.RIGHT, Layouter.EDGE_OWN), 0);
        assertEquals(-20, a.getPointY(Layouter.TOP, Layouter.EDGE_INNER), 0);
        // a spans x -60..-20, y -20..0 and b x 5..35, y 35..45 in the group's space.
        Layouter.envelopDescendants(group);
        // The union of both children spans x -60..35 and y -20..45, giving 95 by 65 with its
        // centre at (-12.5, 12.5).
        assertEquals(95, group.getWidth(), 0);
        assertEquals(65, group.getHeight(), 0);
        // The children moved so that their bounds are centred on the group's pivot.
        assertEquals(-47.5f, a.getX() + a.getPointX(Layouter.LEFT), 0);
        assertEquals(-32.5f, a.getY() + a.getPointY(Layouter.TOP), 0);
        Component plate = new Component(scene);
        group.addChild(plate);
        // setSizeToParent copies the group's size as set by envelopDescendants.
        plate.setSizeToParent();
        assertEquals(95, plate.getWidth(), 0);
    }
}
