package com.velnenor.flix.components.util;

import android.graphics.RectF;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.debug.FlixUsageWarnings;

/**
 * A utility to layout component trees. It provides methods for positioning,
 * adjusting size and various other operations.
 */
public class Layouter {
    /**
     * Align left edge or top of a component.
     */
    public static final float LEFT = 0;
    /**
     * Align right edge or bottom of a component.
     */
    public static final float RIGHT = 1;
    /**
     * Same as <code>RIGHT</code>.
     */
    public static final float BOTTOM = RIGHT;
    /**
     * Same as <code>LEFT</code>.
     */
    public static final float TOP = 0;
    /**
     * Align center of a component.
     */
    public static final float CENTER = 0.5f;
    /**
     * The outer edge of a component. Default edge value.
     */
    public static final int EDGE_OUTER = 0;
    /**
     * The own edge of a component.
     */
    public static final int EDGE_OWN = 1;
    /**
     * The inner edge of a component.
     */
    public static final int EDGE_INNER = 2;
    /**
     * Default edge of a component. Currently this value is same as <code>EDGE_OUTER</code>.
     */
    public static final int EDGE_DEFAULT = EDGE_OUTER;
    /**
     * Set the alignment to remain unchanged. Only applied to alignment values.
     */
    public static final float UNCHANGED = Float.MIN_VALUE;

    /**
     * Do not instantiate this utility class.
     */
    private Layouter() {}

    /**
     * Move and align the component to another component. Neither components position will be changed by this method, only
     * the position of the component you are moving.
     * @param myComponent The component to move, align.
     * @param against The component to align against.
     * @param againstPointX A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param againstPointY A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @throws IllegalArgumentException if <code>against</code> is <code>null</code>.
     */
    public static void place(final Component myComponent, final Component against, final float againstPointX, final float againstPointY) {
        place(myComponent,
                myComponent.getPivotPointX(), myComponent.getPivotPointY(), EDGE_DEFAULT,
                against, againstPointX, againstPointY, EDGE_DEFAULT);
    }

    /**
     * Move and align the component to another component. Neither components position will be changed by this method, only
     * the position of the component you are moving.
     * @param myComponent The component to move, align.
     * @param against The component to align against.
     * @param againstPointX A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param againstPointY A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param againstEdge Specify the edge location which is being rendered (showing outer edge rendered is the default).
     *            Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and <code>EDGE_INNER</code>.
     *            Default value is <code>EDGE_OUTER</code>.
     * @throws IllegalArgumentException if <code>against</code> is <code>null</code>.
     */
    public static void place(final Component myComponent,
            final Component against, final float againstPointX, final float againstPointY,
            final int againstEdge) {
        place(myComponent,
                myComponent.getPivotPointX(), myComponent.getPivotPointY(), EDGE_DEFAULT,
                against, againstPointX, againstPointY, againstEdge);
    }

    /**
     * Move and align the component to another component. Neither components position will be changed by this method, only
     * the position of the component you are moving.
     * @param myComponent The component to move, align.
     * @param myPointX A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param myPointY A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param against The component to align against.
     * @param againstPointX A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param againstPointY A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @throws IllegalArgumentException if <code>myComponent</code> or <code>against</code> are <code>null</code>.
     */
    public static void place(final Component myComponent,
            final float myPointX, final float myPointY,
            final Component against, final float againstPointX, final float againstPointY) {
        place(myComponent,
                myPointX, myPointY, EDGE_DEFAULT,
                against, againstPointX, againstPointY, EDGE_DEFAULT);
    }

    /**
     * Move and align the component to another component. Neither components position will be changed by this method, only
     * the position of the component you are moving.
     * @param myComponent The component to move, align.
     * @param myPointX A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param myPointY A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param myEdge Specify the edge location which is being rendered (showing outer edge rendered is the default).
     *            Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and <code>EDGE_INNER</code>.
     *            Default value is <code>EDGE_OUTER</code>.
     * @param against The component to align against.
     * @param againstPointX A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param againstPointY A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @throws IllegalArgumentException if <code>myComponent</code> or <code>against</code> are <code>null</code>.
     */
    public static void place(final Component myComponent,
            final float myPointX, final float myPointY, final int myEdge,
            final Component against, final float againstPointX, final float againstPointY) {
        place(myComponent,
                myPointX, myPointY, myEdge,
                against, againstPointX, againstPointY, EDGE_DEFAULT);
    }

    /**
     * Move and align the component to another component. Neither components position will be changed by this method, only
     * the position of the component you are moving.
     * @param myComponent The component to move, align.
     * @param myPointX A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param myPointY A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param against The component to align against.
     * @param againstPointX A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param againstPointY A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param againstEdge Specify the edge location which is being rendered (showing outer edge rendered is the default).
     *            Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and <code>EDGE_INNER</code>.
     *            Default value is <code>EDGE_OUTER</code>.
     * @throws IllegalArgumentException if <code>myComponent</code> or <code>against</code> are <code>null</code>.
     */
    public static void place(final Component myComponent,
            final float myPointX, final float myPointY,
            final Component against, final float againstPointX, final float againstPointY,
            final int againstEdge) {
        place(myComponent,
                myPointX, myPointY, EDGE_DEFAULT,
                against, againstPointX, againstPointY, againstEdge);
    }

    /**
     * Move and align the component to another component. Neither components position will be changed by this method, only
     * the position of the component you are moving.
     * @param myComponent The component to move, align.
     * @param myPointX A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param myPointY A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param myEdge Specify the edge location which is being rendered (showing outer edge rendered is the default).
     *            Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and <code>EDGE_INNER</code>.
     *            Default value is <code>EDGE_OUTER</code>.
     * @param against The component to align against.
     * @param againstPointX A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param againstPointY A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     * @param againstEdge Specify the edge location which is being rendered (showing outer edge rendered is the default).
     *            Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and <code>EDGE_INNER</code>.
     *            Default value is <code>EDGE_OUTER</code>.
     * @throws IllegalArgumentException if <code>myComponent</code> or <code>against</code> are <code>null</code>.
     */
    public static void place(final Component myComponent,
            final float myPointX, final float myPointY, final int myEdge,
            final Component against, final float againstPointX, final float againstPointY, final int againstEdge) {
        if (myComponent == null) {
            throw new IllegalArgumentException("Component to place must not be null.");
        }
        if (against == null) {
            throw new IllegalArgumentException("Component to place against must not be null.");
        }
        float x, y;
        // UNCHANGED on either side marks the axis as unchanged. It is passed on to placeAt,
        // which then keeps the component's current coordinate on that axis. The placeX and placeY
        // overloads rely on this to move only one axis.
        if (againstPointX == UNCHANGED || myPointX == UNCHANGED) {
            x = UNCHANGED;
        } else {
            // The target is expressed in world coordinates, the world position of against plus the
            // offset of the chosen point on it. This allows against to sit in a different branch
            // of the tree from myComponent.
            x = against.getWorldX() + against.getPointX(againstPointX, againstEdge);
        }
        if (againstPointY == UNCHANGED || myPointY == UNCHANGED) {
            y = UNCHANGED;
        } else {
            y = against.getWorldY() + against.getPointY(againstPointY, againstEdge);
        }
        placeAt(myComponent, myPointX, myPointY, myEdge, x, y);
    }

    /**
     * Move the aligned point of the component.
     * @param component The component to move.
     * @param x X location to move offset of component to.
     * @param y Y location to move offset of component to.
     * @see Layouter#place(Component, Component, float, float)
     */
    public static void placeAt(final Component component, final float x, final float y) {
        placeAt(component, component.getPivotPointX(), component.getPivotPointY(), EDGE_DEFAULT, x, y);
    }

    /**
     * Move the aligned point of the component.
     * @param component The component to move.
     * @param pointX The horizontal point of the moving component to align with.
     * @param pointY The vertical point of the moving component to align with.
     * @param x X location to move offset of component to.
     * @param y Y location to move offset of component to.
     * @see Layouter#place(Component, Component, float, float)
     */
    public static void placeAt(final Component component,
            final float pointX, final float pointY, final float x, final float y) {
        placeAt(component, pointX, pointY, EDGE_DEFAULT, x, y);
    }

    /**
     * Move the aligned point of the component.
     * @param component The component to move.
     * @param pointX The horizontal point of the moving component to align with.
     * @param pointY The vertical point of the moving component to align with.
     * @param edge If the point would align with left or right, it should align with this edge instead.
     * @param x X location to move offset of component to.
     * @param y Y location to move offset of component to.
     * @see Layouter#place(Component, Component, float, float)
     */
    public static void placeAt(final Component component,
            final float pointX, final float pointY, final int edge, final float x, final float y) {
        if (component == null) {
            throw new IllegalArgumentException("Component to layout must not be null.");
        }
        // Starts from the current local position, so any axis whose value or point is UNCHANGED is
        // kept as it is.
        float x0 = component.getX();
        float y0 = component.getY();
        if (UNCHANGED != x && UNCHANGED != pointX) {
            // The difference between world and local position is the parent's world offset.
            // Subtracting it turns the world target into the local coordinate that setPosition
            // expects. For example, with a world X of 150, a local X of 50, a target of 300 and a
            // point offset of 20, parentWorldX is 100 and x0 is 300 - 100 - 20 = 180.
            float parentWorldX = (component.getWorldX() - component.getX());
            x0 = x - parentWorldX - component.getPointX(pointX, edge);
        }
        if (UNCHANGED != y && UNCHANGED != pointY) {
            float parentWorldY = component.getWorldY() - component.getY();
            y0 = y - parentWorldY - component.getPointY(pointY, edge);
        }
        component.setPosition(x0, y0);
    }

    /**
     * Set the size of the component to make it correctly enclose its children.
     * @param component The component to set size to.
     * @param includeDescendants <code>true</code> to envelope descendants, when <code>false</code>, envelope only direct children.
     */
    public static void envelopChildren(final Component component, final boolean includeDescendants) {
        // The size has to be set first, because the centring below measures the component's new
        // own edge.
        component.setSizeToChildren(includeDescendants);
        placeChildren(CENTER, CENTER, component, CENTER, CENTER, EDGE_OWN, includeDescendants);
    }

    /**
     * Set the size of the component to make it correctly enclose its children and children of those.
     * @param component The component to set the size to enclose its children.
     */
    public static void envelopDescendants(final Component component) {
        envelopChildren(component, true);
    }

    /**
     * Make <code>myComponent</code> envelop <code>other</code> and position them about the same center.
     * @param myComponent The component to set the size to encompass <code>other</code>.
     * @param other The component to envelop.
     */
    public static void envelop(final Component myComponent, final Component other) {
        // After resizing, myComponent is centred on other. If other is inside myComponent, moving
        // myComponent also moved other, so the children are shifted back by the difference between
        // the two world positions to restore other's place.
        myComponent.setSizeTo(other, false);
        place(myComponent, CENTER, CENTER, other, CENTER, CENTER);
        if (other.isDescendantOf(myComponent)) {
            float myWorldX = myComponent.getWorldX();
            float myWorldY = myComponent.getWorldY();
            float otherWorldX = other.getWorldX();
            float otherWorldY = other.getWorldY();
            myComponent.moveChildren(myWorldX - otherWorldX, myWorldY  - otherWorldY);
        }
    }

    /**
     * Snap a component position to corresponding to its actual rendered pixel size. Pay attention to rounding errors
     * leading to double snapping, introducing discrepancy to intended positioning.
     * @param component The component to snap to pixel grid.
     */
    public static void snapToPixel(Component component) {
        float x = component.getWorldX() + component.getPointX(LEFT);
        float y = component.getWorldY() + component.getPointY(TOP);
        // Moves the top-left corner by the rounding error, so it lands on a whole pixel. For
        // example, x = 10.6 gives rx = 0.4 and x = 10.4 gives rx = -0.4. Children move with the
        // component, which is why snapping a parent and then its children can snap them twice.
        float rx = Math.round(x) - x;
        float ry = Math.round(y) - y;
        component.move(rx, ry);
    }

    /**
     * Snap a component position to corresponding to its actual rendered pixel size, aligned with pixel direction.
     * Pay attention to rounding errors leading to double snapping, introducing discrepancy to intended positioning.
     * @param component The component to snap to pixel grid.
     * @param directionX the direction to snap horizontally.
     * @param directionY the direction to snap vertically.
     */
    public static void snapToPixel(Component component, float directionX, float directionY) {
        float x = component.getWorldX() + component.getPointX(LEFT);
        float y = component.getWorldY() + component.getPointY(TOP);
        // The direction biases the rounding. 0 floors, 0.5 rounds to nearest and values near 1
        // ceil. For example, x = 10.3 with direction 1 gives floor(11.3) - 10.3 = 0.7.
        float rx = (float) Math.floor(x + directionX) - x;
        float ry = (float) Math.floor(y + directionY) - y;
        component.move(rx, ry);
    }

    /**
     * Snap to pixel all children and descendants of a component.
     * @param component The component to snap all children and children of those to pixel.
     */
    public static void snapDescendantsToPixel(Component component) {
        // Each parent is snapped before its subtree, so the children are measured in world terms
        // only after their parent has moved.
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            Component child = component.getChild(i);
            snapToPixel(child);
            snapDescendantsToPixel(child);
        }
    }

    /**
     * Meant to transform a component from and to another component's coordinate space. Currently has no effect.
     * @param component The component to adjust.
     * @param from The component whose coordinate system is to transform from.
     * @param to The component whose coordinate system is to transform to.
     */
    public static void changeCoordinateSystem(Component component, Component from, Component to) {
    }

    /**
     * Meant to transform a component from its parent to another component. Currently has no effect.
     * @param component The component to adjust.
     * @param to The component whose coordinate system is to transform to.
     */
    public static void changeCoordinateSystem(Component component, Component to) {
    }

    @SuppressWarnings("deprecation")
	private static void warnPlaceBeforeAddingToParent(Component component) {
        // Warns only when the component has no parent. Its world position then equals its local
        // one, so it would not be placed relative to the tree it is later added to.
        if (component.getParent() == null) {
            FlixUsageWarnings.LayouterWarnings.placeBeforeAddingToParent(component);
        }
    }

    /**
     * Place descendants of this component relative the provided point. Note that this does not change the size of this
     * component, but only the position of its children and nested children.
     * @param descendantsPointX The horizontal point of the component's descendants to align and move.
     * @param myComponent The component to align with.
     * @param myPointX The horizontal point of the aligning component to align to.
     * @param descendantsPointY The vertical point of the component's descendants to align and move.
     * @param myPointY The vertical point of the aligning component to align to.
     */
    public static void placeDescendants(float descendantsPointX, float descendantsPointY, Component myComponent,
            float myPointX, float myPointY) {
        placeDescendants(descendantsPointX, descendantsPointY, myComponent, myPointX, myPointY, EDGE_DEFAULT);
    }
    /**
     * Place children of this component relative the provided point and edge. Note that this does not change the size
     * of this component, but only the position of its direct children.
     * @param descendantsPointX The horizontal point of the component's children to align and move.
     * @param myComponent The component to align with.
     * @param myPointX The horizontal point of the aligning component to align to.
     * @param descendantsPointY The vertical point of the component's children to align and move.
     * @param myPointY The vertical point of the aligning component to align to.
     * @param myEdge Specify the edge location which is being rendered (showing outer edge rendered is the default).
     *            Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and <code>EDGE_INNER</code>.
     *            Default value is <code>EDGE_OUTER</code>.
     */
    public static void placeChildren(float descendantsPointX, float descendantsPointY, Component myComponent,
            float myPointX, float myPointY, int myEdge) {
        placeChildren(descendantsPointX, descendantsPointY, myComponent, myPointX, myPointY, myEdge, false);
    }
    /**
     * Place descendants of this component relative the provided point and edge. Note that this does not change the size
     * of this component, but only the position of its children and nested children.
     * @param descendantsPointX The horizontal point of the component's descendants to align and move.
     * @param myComponent The component to align with.
     * @param myPointX The horizontal point of the aligning component to align to.
     * @param descendantsPointY The vertical point of the component's descendants to align and move.
     * @param myPointY The vertical point of the aligning component to align to.
     * @param myEdge Specify the edge location which is being rendered (showing outer edge rendered is the default).
     *            Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and <code>EDGE_INNER</code>.
     *            Default value is <code>EDGE_OUTER</code>.
     */
    public static void placeDescendants(float descendantsPointX, float descendantsPointY, Component myComponent,
            float myPointX, float myPointY, int myEdge) {
        placeChildren(descendantsPointX, descendantsPointY, myComponent, myPointX, myPointY, myEdge, true);
    }

    private static void placeChildren(float descendantsPointX, float descendantsPointY, Component myComponent,
            float myPointX, float myPointY, int edge, boolean withGchildren) {
        if (myComponent.hasChildren()) {
            // The bounds cover the children, or all descendants when withGchildren is true. They
            // are in this component's space, and the component's own size is left out. When there
            // are no children the method does nothing.
            RectF descendantsBounds = myComponent.measureBounds(false, true, withGchildren);
            float x = 0f;
            if (descendantsPointX != UNCHANGED && myPointX != UNCHANGED) {
                // Moves the chosen point of the children's bounds to the chosen point of
                // myComponent. For example, bounds from 10 to 50 with a descendant point of 0.5
                // give -10 - 20 = -30, which brings the centre to 0 before myComponent's point
                // offset is added. An UNCHANGED point leaves the offset on that axis at 0.
                x = (-descendantsBounds.left) + (-descendantsPointX * descendantsBounds.width());
                x += myComponent.getPointX(myPointX, edge);
            }
            float y = 0f;
            if (descendantsPointY != UNCHANGED && myPointY != UNCHANGED) {
                y = (-descendantsBounds.top) + (-descendantsPointY * descendantsBounds.height());
                y += myComponent.getPointY(myPointY, edge);
            }
            myComponent.moveChildren(x, y);
        }
    }

    /**
     *Measures the horizontal distance between two components, using known selected x-alignment points.
     * @param a The first component to measure from.
     * @param aPointX The horizontal point of the first component to measure from.
     * @param b The second component to measure to.
     * @param bPointX The horizontal point of the second component to measure to.
     * @return the measured relative distance between two components' chosen x-alignment points.
     */
    public static float measureBetweenX(
            final Component a, final float aPointX, final Component b, final float bPointX) {
        return measureBetweenX(a, aPointX, EDGE_DEFAULT, b, bPointX, EDGE_DEFAULT);
    }

    /**
     *Measures the horizontal distance between two components, using known selected x-alignment points.
     * @param a The first component to measure from.
     * @param aPointX The horizontal point of the first component to measure from.
     * @param aEdge Specify the edge location which is being rendered of the first component (showing outer edge rendered
     *            is the default). Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and
     *            <code>EDGE_INNER</code>. Default value is <code>EDGE_OUTER</code>.
     * @param b The second component to measure to.
     * @param bPointX The horizontal point of the second component to measure to.
     * @param bEdge Specify the edge location which is being rendered of the second component (showing outer edge
     *            rendered is the default). Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and
     *            <code>EDGE_INNER</code>. Default value is <code>EDGE_OUTER</code>.
     * @return the measured relative distance between two components' chosen x-alignment points.
     */
        public static float measureBetweenX(final Component a, final float aPointX, final int aEdge,
            final Component b, final float bPointX, final int bEdge) {
        // Both points are taken in world coordinates, so a and b may have different parents. The
        // result is positive when b's point lies to the right of a's.
        float aX = a.getWorldX() + a.getPointX(aPointX, aEdge);
        float bX = b.getWorldX() + b.getPointX(bPointX, bEdge);
        return bX - aX;
    }

    /**
     *Measures the vertical distance between two components, using known selected y-alignment points.
     * @param a The first component to measure from.
     * @param aPointY The vertical point of the first component to measure from.
     * @param b The second component to measure to.
     * @param bPointY The vertical point of the second component to measure to.
     * @return the measured relative distance between two components' chosen y-alignment points.
     */
    public static float measureBetweenY(
            final Component a, final float aPointY, final Component b, final float bPointY) {
        return measureBetweenY(a, aPointY, EDGE_DEFAULT, b, bPointY, EDGE_DEFAULT);
    }

    /**
     *Measures the vertical distance between two components, using known selected y-alignment points.
     * @param a The first component to measure from.
     * @param aPointY The vertical point of the first component to measure from.
     * @param aEdge Specify the edge location which is being rendered of the first component (showing outer edge rendered
     *            is the default). Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and
     *            <code>EDGE_INNER</code>. Default value is <code>EDGE_OUTER</code>.
     * @param b The second component to measure to.
     * @param bPointY The vertical point of the second component to measure to.
     * @param bEdge Specify the edge location which is being rendered of the second component (showing outer edge
     *            rendered is the default). Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and
     *            <code>EDGE_INNER</code>. Default value is <code>EDGE_OUTER</code>.
     * @return the measured relative distance between two components' chosen y-alignment points.
     */
    public static float measureBetweenY(final Component a, final float aPointY, final int aEdge,
            final Component b, final float bPointY, final int bEdge) {
        // Both points are taken in world coordinates. The result is positive when b's point lies
        // below a's.
        float aY = a.getWorldY() + a.getPointY(aPointY, aEdge);
        float bY = b.getWorldY() + b.getPointY(bPointY, bEdge);
        return bY - aY;
    }

    /**
     * Move the component to a location described as a position between two other components.
     * @param positionBetweenAb Specify at what position between the first and second component to place the moving
     *            component by, 0 is at the first component (or to the left or above if negative), 1 at the second (or to
     *            the right or below if greater than one).
     * @param myComponent The component to move.
     * @param myPointX The horizontal point of the moving component to align with.
     * @param a The first component to place the moving component between.
     * @param aPointX The horizontal point of the first component to measure from.
     * @param b The second component to place the moving component between.
     * @param bPointX The horizontal point of the second component to measure to.
     */
    public static void placeBetweenX(float positionBetweenAb, final Component myComponent, final float myPointX,
            final Component a, final float aPointX, final Component b, final float bPointX) {
        placeBetweenX(positionBetweenAb, myComponent, myPointX, EDGE_DEFAULT,
                a, aPointX, EDGE_DEFAULT, b, bPointX, EDGE_DEFAULT);
    }

    /**
     * Move the component to a location described as a position between two other components.
     * @param positionBetweenAb Specify at what position between the first and second component to place the moving
     *            component by, 0 is at the first component (or to the left or above if negative), 1 at the second (or to
     *            the right or below if greater than one).
     * @param myComponent The component to move.
     * @param myPointX The horizontal point of the moving component to align with.
     * @param myEdge Specify the edge location which is being rendered of the moving component (showing outer edge
     *            rendered is the default). Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and
     *            <code>EDGE_INNER</code>. Default value is <code>EDGE_OUTER</code>.
     * @param a The first component to place the moving component between.
     * @param aPointX The horizontal point of the first component to measure from.
     * @param aEdge Specify the edge location which is being rendered of the first component (showing outer edge rendered
     *            is the default). Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and
     *            <code>EDGE_INNER</code>. Default value is <code>EDGE_OUTER</code>.
     * @param b The second component to place the moving component between.
     * @param bPointX The horizontal point of the second component to measure to.
     * @param bEdge Specify the edge location which is being rendered of the second component (showing outer edge
     *            rendered is the default). Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and
     *            <code>EDGE_INNER</code>. Default value is <code>EDGE_OUTER</code>.
     */
    public static void placeBetweenX(float positionBetweenAb,
            final Component myComponent, final float myPointX, final int myEdge,
            final Component a, final float aPointX, final int aEdge,
            final Component b, final float bPointX, final int bEdge) {
        float aX = a.getWorldX() + a.getPointX(aPointX, aEdge);
        float bX = b.getWorldX() + b.getPointX(bPointX, bEdge);
        // Linear interpolation between the two world points. For example, with aX = 100, bX = 300
        // and a position of 0.25, byX is 150. Values outside 0 to 1 extrapolate beyond a or b.
        float byX = aX + (bX - aX) * positionBetweenAb;
        // Passes UNCHANGED for the y point and value, so only the horizontal position changes.
        placeAt(myComponent, myPointX, UNCHANGED, myEdge, byX, UNCHANGED);
    }

    /**
     * Move the component to a location described as a position between two other components.
     * @param positionBetweenAb Specify at what position between the first and second component to place the moving
     *            component by, 0 is at the first component (or to the left or above if negative), 1 at the second (or to
     *            the right or below if greater than one).
     * @param myComponent The component to move.
     * @param myPointY The vertical point of the moving component to align with.
     * @param a The first component to place the moving component between.
     * @param aPointY The vertical point of the first component to measure from.
     * @param b The second component to place the moving component between.
     * @param bPointY The vertical point of the second component to measure to.
     */
    public static void placeBetweenY(float positionBetweenAb, final Component myComponent, final float myPointY,
            final Component a, final float aPointY, final Component b, final float bPointY) {
        placeBetweenY(positionBetweenAb, myComponent, myPointY, EDGE_DEFAULT,
                a, aPointY, EDGE_DEFAULT, b, bPointY, EDGE_DEFAULT);
    }

    /**
     * Move the component to a location described as a position between two other components.
     * @param positionBetweenAb Specify at what position between the first and second component to place the moving
     *            component by, 0 is at the first component (or to the left or above if negative), 1 at the second (or to
     *            the right or below if greater than one).
     * @param myComponent The component to move.
     * @param myPointY The vertical point of the moving component to align with.
     * @param myEdge Specify the edge location which is being rendered of the moving component (showing outer edge
     *            rendered is the default). Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and
     *            <code>EDGE_INNER</code>. Default value is <code>EDGE_OUTER</code>.
     * @param a The first component to place the moving component between.
     * @param aPointY The vertical point of the first component to measure from.
     * @param aEdge Specify the edge location which is being rendered of the first component (showing outer edge rendered
     *            is the default). Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and
     *            <code>EDGE_INNER</code>. Default value is <code>EDGE_OUTER</code>.
     * @param b The second component to place the moving component between.
     * @param bPointY The vertical point of the second component to measure to.
     * @param bEdge Specify the edge location which is being rendered of the second component (showing outer edge
     *            rendered is the default). Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and
     *            <code>EDGE_INNER</code>. Default value is <code>EDGE_OUTER</code>.
     */
    public static void placeBetweenY(float positionBetweenAb,
            final Component myComponent, final float myPointY, final int myEdge,
            final Component a, final float aPointY, final int aEdge,
            final Component b, final float bPointY, final int bEdge) {
        float aY = a.getWorldY() + a.getPointY(aPointY, aEdge);
        float bY = b.getWorldY() + b.getPointY(bPointY, bEdge);
        // Linear interpolation between the two world points. For example, with aY = 0, bY = 80 and
        // a position of 0.5, byY is 40.
        float byY = aY + (bY - aY) * positionBetweenAb;
        // Passes UNCHANGED for the x point and value, so only the vertical position changes.
        placeAt(myComponent, UNCHANGED, myPointY, myEdge, UNCHANGED, byY);
    }

    /**
     * Move the aligned point of the component on the x axis.
     * @param component The component to move.
     * @param pointX The horizontal point of the moving component to align with.
     * @param against The component to align against.
     * @param againstPointX A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     */
    public static void placeX(final Component component,
            final float pointX,
            final Component against, final float againstPointX) {
        placeX(component, pointX, EDGE_DEFAULT, against, againstPointX, EDGE_DEFAULT);
    }

    /**
     * Move a component against another.
     * @param component The component to move.
     * @param pointX The x alignment of the moving component.
     * @param edge If the point would align with left or right, it should align with this edge instead.
     * @param against The component to align against.
     * @param againstPointX The x alignment point of the component to align against.
     */
    public static void placeX(final Component component,
            final float pointX, final int edge,
            final Component against, final float againstPointX) {
        placeX(component, pointX, edge, against, againstPointX, EDGE_DEFAULT);
    }

    /**
     * Move a component against another, aligning its pivot point.
     * @param component The component to move.
     * @param against The component to align against.
     * @param againstPointX The x alignment point of the component to align against.
     */
    public static void placeX(final Component component,
            final Component against, final float againstPointX) {
        placeX(component, component.getPivotPointX(), EDGE_DEFAULT, against, againstPointX, EDGE_DEFAULT);
    }

    /**
     * Move a component against another, aligning its pivot point.
     * @param component The component to move.
     * @param against The component to align against.
     * @param againstPointX The x alignment point of the component to align against.
     * @param againstEdge Specify the edge location which is being rendered of the component to align against.
     *            Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and <code>EDGE_INNER</code>.
     */
    public static void placeX(final Component component,
            final Component against, final float againstPointX, final int againstEdge) {
        placeX(component, component.getPivotPointX(), EDGE_DEFAULT, against, againstPointX, againstEdge);
    }

    /**
     * Move the component horizontally to align with another component.
     * @param component The component to move.
     * @param pointX The x alignment of the moving component.
     * @param against The component to align against.
     * @param againstPointX The x alignment point of the component to align against.
     * @param againstEdge Specify the edge location which is being rendered of the second component (showing outer edge
     *            rendered is the default). Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and
     *            <code>EDGE_INNER</code>. Default value is <code>EDGE_OUTER</code>.
     */
    public static void placeX(final Component component,
            final float pointX,
            final Component against, final float againstPointX, final int againstEdge) {
        placeX(component, pointX, EDGE_DEFAULT, against, againstPointX, againstEdge);
    }

    /**
     * Move the component horizontally to align with another component.
     * @param component The component to move.
     * @param pointX The x alignment of the moving component.
     * @param edge If the point would align with left or right, it should align with this edge instead.
     * @param against The component to align against.
     * @param againstPointX The x alignment point of the component to align against.
     * @param againstEdge Specify the edge location which is being rendered of the second component (showing outer edge
     *            rendered is the default). Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and
     *            <code>EDGE_INNER</code>. Default value is <code>EDGE_OUTER</code>.
     */
    public static void placeX(final Component component,
            final float pointX, final int edge,
            final Component against, final float againstPointX, final int againstEdge) {
        // Passes UNCHANGED for both y points, so place leaves the vertical position
        // untouched.
        place(component, pointX, UNCHANGED, edge,
                against, againstPointX, UNCHANGED, againstEdge);
    }

    /**
     * Move the aligned point of the component on the y axis.
     * @param component The component to move.
     * @param pointY The vertical point of the moving component to align with.
     * @param against The component to align against.
     * @param againstPointY A value between <code>LEFT</code> or <code>TOP</code> and <code>RIGHT</code> or
     *            <code>BOTTOM</code>.
     */
    public static void placeY(final Component component,
            final float pointY,
            final Component against, final float againstPointY) {
        placeY(component, pointY, EDGE_DEFAULT, against, againstPointY, EDGE_DEFAULT);
    }

    /**
     * Move a component against another.
     * @param component The component to move.
     * @param pointY The y alignment of the moving component.
     * @param edge If the point would align with top or bottom, it should align with this edge instead.
     * @param against The component to align against.
     * @param againstPointY The y alignment point of the component to align against.
     */
    public static void placeY(final Component component,
            final float pointY, final int edge, final Component against, final float againstPointY) {
        placeY(component, pointY, edge, against, againstPointY, EDGE_DEFAULT);
    }

    /**
     * Move a component against another, aligning its pivot point.
     * @param component The component to move.
     * @param against The component to align against.
     * @param againstPointY The y alignment point of the component to align against.
     */
    public static void placeY(final Component component,
            final Component against, final float againstPointY) {
        placeY(component, component.getPivotPointY(), EDGE_DEFAULT, against, againstPointY, EDGE_DEFAULT);
    }

    /**
     * Move a component against another, aligning its pivot point.
     * @param component The component to move.
     * @param against The component to align against.
     * @param againstPointY The y alignment point of the component to align against.
     * @param againstEdge Specify the edge location which is being rendered of the component to align against.
     *            Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and <code>EDGE_INNER</code>.
     */
    public static void placeY(final Component component,
            final Component against, final float againstPointY, final int againstEdge) {
        placeY(component, component.getPivotPointY(), EDGE_DEFAULT, against, againstPointY, againstEdge);
    }

    /**
     * Move the component vertically to align with another component.
     * @param component The component to move.
     * @param pointY The y alignment of the moving component.
     * @param against The component to align against.
     * @param againstPointY The y alignment point of the component to align against.
     * @param againstEdge Specify the edge location which is being rendered of the second component (showing outer edge
     *            rendered is the default). Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and
     *            <code>EDGE_INNER</code>. Default value is <code>EDGE_OUTER</code>.
     */
    public static void placeY(final Component component,
            final float pointY,
            final Component against, final float againstPointY, final int againstEdge) {
        placeY(component, pointY, EDGE_DEFAULT, against, againstPointY, againstEdge);
    }

    /**
     * Move the component vertically to align with another component.
     * @param component The component to move.
     * @param pointY The y alignment of the moving component.
     * @param edge If the point would align with top, middle or bottom, it should align with this edge instead.
     * @param against The component to align against.
     * @param againstPointY The y alignment point of the component to align against.
     * @param againstEdge Specify the edge location which is being rendered of the second component (showing outer edge
     *            rendered is the default). Allowed values are <code>EDGE_OUTER</code>, <code>EDGE_OWN</code>, and
     *            <code>EDGE_INNER</code>. Default value is <code>EDGE_OUTER</code>.
     */
    public static void placeY(final Component component,
            final float pointY, final int edge,
            final Component against, final float againstPointY, final int againstEdge) {
        // Passes UNCHANGED for both x points, so place leaves the horizontal position
        // untouched.
        place(component, UNCHANGED, pointY, edge, against, UNCHANGED, againstPointY, againstEdge);
    }

}
