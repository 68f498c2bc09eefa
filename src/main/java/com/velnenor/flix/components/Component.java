package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velnenor.flix.components.util.Layouter;

import java.util.ArrayList;

/**
 * A node of a scene: a rectangle with a position, a size and a pivot point, which draws itself
 * and then its children.
 * <p>
 * The position places the pivot point in the parent's space, whose origin is the parent's own
 * pivot point; the world position is the sum of the positions up to the root. The pivot point is
 * a fraction of the size, the centre (0.5, 0.5) by default. Rotation, alpha and visibility apply
 * to the component and its children; rotation turns about the pivot point, positive angles
 * counter-clockwise. Children are drawn first to last, so the last one is on top.
 */
public class Component {

    protected Scene mScene;
    protected float mWidth;
    protected float mHeight;
    /**
     * Made by {@link #prepareForDrawing()}. Its alpha is multiplied by the drawn alpha while
     * {@link #onDraw(Canvas)} runs.
     */
    protected Paint mPaint;
    protected boolean mHighQuality;

    /**
     * Read by the scene's touch dispatch: hidden and culled components get no events.
     */
    boolean mSetToVisible = true;
    boolean mCulled;

    float mX;
    float mY;
    private float mPivotX = 0.5f;
    private float mPivotY = 0.5f;
    private float mRotation;
    private float mRotationX;
    private float mRotationY;
    private float mAlpha = 1f;
    private int mBackgroundColor;
    private boolean mCullDescendants;

    private String mName;
    private Component mParent;
    private ArrayList<Component> mChildren;
    private ComponentListeners mListeners;

    /**
     * @param scene the scene the component is made for; may be null (the scene itself passes
     *            null and sets itself afterwards).
     */
    public Component(Scene scene) {
        mScene = scene;
    }

    public Scene getScene() {
        return mScene;
    }

    /**
     * Set a name, shown by {@link #toString()} when debugging.
     */
    public void setName(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName != null ? mName : super.toString();
    }

    /**
     * Called by the scene for each component that enters its tree.
     */
    void addedToScene(Scene scene) {
        mScene = scene;
    }

    /**
     * Called by the scene for each component that leaves its tree. The component keeps its
     * scene, so it may be added again.
     */
    void removedFromScene(Scene scene) {
    }

    /**
     * @return the listeners of this component, made on first use.
     */
    public ComponentListeners getListeners() {
        if (mListeners == null) {
            mListeners = new ComponentListeners();
        }
        return mListeners;
    }

    // TREE

    /**
     * Add a child last, drawn above the other children. A child that has a parent is moved.
     * @return the index of the child.
     */
    public int addChild(Component child) {
        return insertChild(getNbrChildren(), child);
    }

    /**
     * Add a child first, drawn below the other children.
     */
    public void addChildFirst(Component child) {
        insertChild(0, child);
    }

    /**
     * Moving a child that is already in this list shrinks the list by one on detach, so the index
     * is clamped. Example: addChild on the last of 3 children asks for index 3, but only 2 remain,
     * so it goes to 2 and ends last again.
     */
    private int insertChild(int index, Component child) {
        if (child.mParent != null) {
            // The old parent's listeners hear of the removal before anyone hears of the add.
            child.mParent.detachChild(child.mParent.mChildren.indexOf(child));
            index = Math.min(index, getNbrChildren());
        }
        if (mChildren == null) {
            mChildren = new ArrayList<Component>(4);
        }
        mChildren.add(index, child);
        child.mParent = this;
        dispatchHierarchyChange(child, true);
        return index;
    }

    private void detachChild(int index) {
        Component child = mChildren.remove(index);
        child.mParent = null;
        dispatchHierarchyChange(child, false);
    }

    /**
     * Tells the listeners of this component and of its ancestors; recursive ones hear of every
     * component of the child's subtree.
     */
    private void dispatchHierarchyChange(Component child, boolean added) {
        // Walks up to the root, so every ancestor's listeners are asked; only the parent itself
        // counts as direct.
        for (Component c = this; c != null; c = c.mParent) {
            if (c.mListeners != null) {
                c.mListeners.dispatch(child, this, c == this, added);
            }
        }
    }

    /**
     * Remove all children, and with them all descendants.
     */
    public void clearAllDescendants() {
        // Detaches from the end so the indices still to visit do not shift.
        for (int i = getNbrChildren() - 1; i >= 0; i--) {
            detachChild(i);
        }
    }

    public Component getChild(int index) {
        return mChildren.get(index);
    }

    public int getNbrChildren() {
        return mChildren == null ? 0 : mChildren.size();
    }

    public boolean hasChildren() {
        return getNbrChildren() > 0;
    }

    public Component getParent() {
        return mParent;
    }

    public boolean isDescendantOf(Component ancestor) {
        for (Component c = mParent; c != null; c = c.mParent) {
            if (c == ancestor) {
                return true;
            }
        }
        return false;
    }

    // GEOMETRY

    public void setSize(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public void setWidth(float width) {
        setSize(width, mHeight);
    }

    public void setHeight(float height) {
        setSize(mWidth, height);
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    /**
     * Place the pivot point at x, y of the parent's space.
     */
    public void setPosition(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    /**
     * @return the x of the pivot point in the root's space (rotations are not counted).
     */
    public float getWorldX() {
        // The parent positions are summed recursively; rotations, including 3D ones, are not
        // applied.
        return mParent != null ? mParent.getWorldX() + mX : mX;
    }

    public float getWorldY() {
        return mParent != null ? mParent.getWorldY() + mY : mY;
    }

    public void move(float dx, float dy) {
        setPosition(mX + dx, mY + dy);
    }

    /**
     * Move each child (and so all descendants) by dx, dy.
     */
    public void moveChildren(float dx, float dy) {
        for (int i = 0; i < getNbrChildren(); i++) {
            mChildren.get(i).move(dx, dy);
        }
    }

    /**
     * @param fx the pivot x as a fraction of the width.
     * @param fy the pivot y as a fraction of the height.
     */
    public void setPivotPoint(float fx, float fy) {
        mPivotX = fx;
        mPivotY = fy;
    }

    public float getPivotPointX() {
        return mPivotX;
    }

    public float getPivotPointY() {
        return mPivotY;
    }

    /**
     * @return the offset from the position to the point at fraction p of the width.
     */
    public float getPointX(float p) {
        return getPointX(p, Layouter.EDGE_DEFAULT);
    }

    public float getPointY(float p) {
        return getPointY(p, Layouter.EDGE_DEFAULT);
    }

    /**
     * @param edge one of Layouter's EDGE_ values; all three are the component's own rectangle
     *            unless a subclass has an inner one.
     */
    public float getPointX(float p, int edge) {
        // Example: width 100, pivot 0.5, so p 0 gives -50 and p 1 gives 50.
        return (p - mPivotX) * mWidth;
    }

    public float getPointY(float p, int edge) {
        return (p - mPivotY) * mHeight;
    }

    public void setSizeTo(Component other) {
        setSizeTo(other, false);
    }

    /**
     * @param includeDescendants true to take the bounds of other and all its descendants,
     *            false for the size of other alone.
     */
    public void setSizeTo(Component other, boolean includeDescendants) {
        if (includeDescendants) {
            RectF bounds = other.measureBounds(true, true, true);
            setSize(bounds.width(), bounds.height());
        } else {
            setSize(other.mWidth, other.mHeight);
        }
    }

    public void setSizeToParent() {
        // The component must have a parent.
        setSize(mParent.mWidth, mParent.mHeight);
    }

    /**
     * Take the size of the children's bounds (or all descendants'); nothing is moved.
     */
    public void setSizeToChildren(boolean includeDescendants) {
        RectF bounds = measureBounds(false, true, includeDescendants);
        setSize(bounds.width(), bounds.height());
    }

    /**
     * Measure unrotated bounds in this component's space (origin at its pivot point).
     * @return the bounds, empty if nothing was measured.
     */
    public RectF measureBounds(boolean includeSelf, boolean includeChildren,
            boolean includeDescendants) {
        // Starts inverted so the first union sets all four sides. If nothing is added, left stays
        // above right and the rectangle is emptied below.
        RectF bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE,
                -Float.MAX_VALUE);
        if (includeSelf) {
            union(bounds, this, 0, 0);
        }
        if (includeChildren || includeDescendants) {
            unionChildren(bounds, 0, 0, includeDescendants);
        }
        if (bounds.left > bounds.right) {
            bounds.setEmpty();
        }
        return bounds;
    }

    private void unionChildren(RectF bounds, float x, float y, boolean deep) {
        for (int i = 0; i < getNbrChildren(); i++) {
            Component child = mChildren.get(i);
            // x, y accumulate the positions from this component down, so deep bounds stay in this
            // component's space.
            union(bounds, child, x + child.mX, y + child.mY);
            if (deep) {
                child.unionChildren(bounds, x + child.mX, y + child.mY, true);
            }
        }
    }

    private static void union(RectF bounds, Component c, float x, float y) {
        // Example: a width of 100 with pivot 0.5 at x 0 spans -50 to 50.
        float left = x - c.mPivotX * c.mWidth;
        float top = y - c.mPivotY * c.mHeight;
        bounds.left = Math.min(bounds.left, left);
        bounds.top = Math.min(bounds.top, top);
        bounds.right = Math.max(bounds.right, left + c.mWidth);
        bounds.bottom = Math.max(bounds.bottom, top + c.mHeight);
    }

    // APPEARANCE

    /**
     * Make the paint used for drawing.
     */
    public void prepareForDrawing() {
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
    }

    public Paint getPaint() {
        return mPaint;
    }

    /**
     * @param alpha 0 (transparent) to 1 (opaque); multiplies the alpha of the ancestors.
     */
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    /**
     * @param degrees rotation about the pivot point, positive counter-clockwise.
     */
    public void setRotation(float degrees) {
        mRotation = degrees;
    }

    /**
     * @param rx rotation about the x axis, in degrees.
     * @param ry rotation about the y axis, in degrees.
     * @param rz rotation in the plane, as {@link #setRotation(float)}.
     */
    public void setRotation(float rx, float ry, float rz) {
        mRotationX = rx;
        mRotationY = ry;
        mRotation = rz;
    }

    public float getRotation() {
        return mRotation;
    }

    /**
     * Fill the component's rectangle with a colour below its own drawing; 0 for none.
     */
    public void setBackgroundColor(int argb) {
        mBackgroundColor = argb;
    }

    public void setVisible(boolean visible) {
        mSetToVisible = visible;
    }

    public boolean isVisible() {
        return mSetToVisible;
    }

    public void setHighQuality(boolean enabled) {
        mHighQuality = enabled;
    }

    /**
     * Skip drawing descendants without children that lie outside the canvas clip.
     */
    public void setCullDescendants(boolean cull) {
        mCullDescendants = cull;
    }

    // DRAWING

    /**
     * Draw this component and its children with the parent's origin at the canvas origin.
     */
    public void draw(Canvas canvas) {
        draw(canvas, 0, 0, rootDrawingState());
    }

    /**
     * Draw this component with its position at x, y of the canvas.
     */
    public void drawAt(Canvas canvas, float x, float y) {
        // draw adds mX back, so passing x - mX puts the position exactly at x.
        draw(canvas, x - mX, y - mY, rootDrawingState());
    }

    private DrawingState rootDrawingState() {
        // Reuses the scene's state so the camera and paints are not remade each frame; only a
        // component without a scene gets a new one. Alpha and culling are reset because drawing
        // may start mid-tree.
        DrawingState state = mScene != null ? mScene.getDrawingState() : new DrawingState();
        state.mAlpha = 1f;
        state.mCull = false;
        return state;
    }

    /**
     * @param x the x of the parent's origin on the canvas.
     * @param y the y of the parent's origin on the canvas.
     */
    public void draw(Canvas canvas, float x, float y, DrawingState state) {
        // A hidden or fully transparent component skips its children too.
        if (!mSetToVisible || mAlpha <= 0f) {
            return;
        }
        // The state object is shared by all siblings, so the parent's values are kept and restored
        // on the way out.
        float parentAlpha = state.mAlpha;
        boolean parentCull = state.mCull;
        int saveCount = canvas.save();
        canvas.translate(x + mX, y + mY);
        // The camera and matrix are only needed for rotations about x or y. They are made once and
        // kept in the state.
        if (mRotationX != 0 || mRotationY != 0) {
            if (state.mCamera == null) {
                state.mCamera = new Camera();
                state.mMatrix = new Matrix();
            }
            // save and restore keep the camera's rotations from adding up across components.
            state.mCamera.save();
            state.mCamera.rotateX(mRotationX);
            state.mCamera.rotateY(mRotationY);
            state.mCamera.getMatrix(state.mMatrix);
            state.mCamera.restore();
            canvas.concat(state.mMatrix);
        }
        // The canvas turns clockwise for positive angles, the component counter-clockwise.
        canvas.rotate(-mRotation);
        float left = -mPivotX * mWidth;
        float top = -mPivotY * mHeight;
        state.mAlpha = parentAlpha * mAlpha;
        // Only components without children can be culled, and only when an ancestor asked for it.
        // The test runs in the current rotated space, before moving to the top-left corner.
        mCulled = parentCull && !hasChildren()
                && canvas.quickReject(left, top, left + mWidth, top + mHeight, Canvas.EdgeType.AA);
        if (!mCulled) {
            // onDraw works from the top-left corner, while children are placed relative to the
            // pivot point, so the translation is undone afterwards.
            canvas.translate(left, top);
            drawSelf(canvas, state);
            canvas.translate(-left, -top);
            // The culling flag set here applies to descendants only, never to the component that
            // set it.
            state.mCull = parentCull || mCullDescendants;
            for (int i = 0; i < getNbrChildren(); i++) {
                // Children get 0, 0 because the canvas already has this pivot point at its origin.
                mChildren.get(i).draw(canvas, 0, 0, state);
            }
        }
        canvas.restoreToCount(saveCount);
        state.mAlpha = parentAlpha;
        state.mCull = parentCull;
    }

    /**
     * Draw the background colour and {@link #onDraw(Canvas)}, with the canvas origin at the
     * top-left corner.
     */
    private void drawSelf(Canvas canvas, DrawingState state) {
        if (mBackgroundColor != 0) {
            Paint paint = state.mBackgroundPaint;
            paint.setColor(mBackgroundColor);
            // setColor resets the alpha, so the alpha is set afterwards. Example: a colour alpha
            // of 200 drawn at 0.5 gives 100.
            paint.setAlpha(Math.round(Color.alpha(mBackgroundColor) * state.mAlpha));
            canvas.drawRect(0, 0, mWidth, mHeight, paint);
        }
        if (mPaint != null) {
            int alpha = mPaint.getAlpha();
            // The alpha is put back after onDraw so the multiplication does not compound from
            // frame to frame.
            mPaint.setAlpha(Math.round(alpha * state.mAlpha));
            onDraw(canvas);
            mPaint.setAlpha(alpha);
        } else {
            onDraw(canvas);
        }
    }

    /**
     * Draw the component itself, from 0, 0 to its width and height. Draws nothing here.
     */
    public void onDraw(Canvas canvas) {
    }

    /**
     * Render the component and its children into a new bitmap of its size. The component need
     * not be in a scene.
     */
    public Bitmap createBitmap() {
        // Each side is rounded up to fit a fractional size and is at least 1, because
        // Bitmap.createBitmap rejects a zero side.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(mWidth)),
                Math.max(1, (int) Math.ceil(mHeight)), Bitmap.Config.ARGB_8888);
        // Draw then translates by pivot * size and back by the same amount, so the top-left corner
        // lands at 0, 0. A fresh state keeps this independent of the scene's drawing.
        draw(new Canvas(bitmap), mPivotX * mWidth - mX, mPivotY * mHeight - mY,
                new DrawingState());
        return bitmap;
    }

    /**
     * What a drawing pass hands down the tree: the alpha and culling of the ancestors, and
     * objects reused on every frame.
     */
    public static class DrawingState {
        float mAlpha = 1f;
        boolean mCull;
        final Paint mBackgroundPaint = new Paint();
        Camera mCamera;
        Matrix mMatrix;
    }
}
