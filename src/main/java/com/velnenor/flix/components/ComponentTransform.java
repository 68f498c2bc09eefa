package com.velnenor.flix.components;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Geometry of components as they are drawn.
 */
public final class ComponentTransform {

    /**
     * One matrix per thread, so calls from different threads never share it.
     */
    private static final ThreadLocal<Matrix> sMatrix = new ThreadLocal<Matrix>() {
        @Override
        protected Matrix initialValue() {
            return new Matrix();
        }
    };

    private ComponentTransform() {
    }

    /**
     * Calculate the axis-aligned bounds of a component as its root draws it, counting the
     * positions and plane rotations of the component and its ancestors.
     * @param out receives the bounds.
     */
    public static void calculateComponentBoundingRectOnScreen(Component component, RectF out) {
        Matrix matrix = sMatrix.get();
        matrix.reset();
        // The post operations run from the component outward, so its own rotation about its pivot
        // comes before its translation and before each ancestor's. Rotations about x and y are
        // ignored.
        for (Component c = component; c != null; c = c.getParent()) {
            matrix.postRotate(-c.getRotation());
            matrix.postTranslate(c.getX(), c.getY());
        }
        float left = component.getPointX(0);
        float top = component.getPointY(0);
        out.set(left, top, left + component.getWidth(), top + component.getHeight());
        matrix.mapRect(out);
    }
}
