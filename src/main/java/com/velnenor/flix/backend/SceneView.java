package com.velnenor.flix.backend;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.Accessibility;
import com.velnenor.flix.components.viewwrapper.ViewWrappersRoot;
import com.velnenor.flix.test.ProxyViewRoot;

/**
 * Contains information and functionality for Flix scene view that runs a Scene.
 * <p/>
 * Consider using <code>android:hardwareAccelerated="true"</code> on supported devices.
 * <p/>
 * Here is an example xml declaration of your Scene View:<br/>
 * <tt>
 * <pre>
 * &lt;com.velnenor.flix.backend.SceneView
 *     xmlns:android="http://schemas.android.com/apk/res/android"
 *     android:id="@+id/SceneViewExample"
 *     android:layout_width="fill_parent"
 *     android:layout_height="fill_parent" /&gt;
 * </pre>
 * </tt>
 */
public class SceneView extends FrameLayout implements FlixBackend {

    /**
     * Creates a view that runs the given scene.
     */
    public SceneView(Context context, Scene scene) {
        // The given scene is used as is. The other constructors ask newScene() for one.
        super(context);
        init(context, scene);
    }

    public SceneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, null);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public SceneView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, Scene scene) {
        mScene = (scene == null ? newScene() : scene);
        mScene.setContext(context);
        mScene.setBackend(this);

        // A FrameLayout normally skips onDraw. This flag is needed so the scene gets drawn.
        setWillNotDraw(false);
    }

    private Scene mScene;

    private boolean mSceneCreated;

    private Component mContentComponent;

    private int mSceneViewWidth;
    private int mSceneViewHeight;

    private boolean mProxyViewTestingSetup;

    public final void setSceneViewWidth(int width) {
        mSceneViewWidth = width;
        requestLayout();
    }

    public final void setSceneViewHeight(int height) {
        mSceneViewHeight = height;
        requestLayout();
    }

    /**
     * @return the scene for this view
     */
    public final Scene getScene() {
        return mScene;
    }

    public final boolean isSceneCreated() {
        return mSceneCreated;
    }

    /**
     * @param component the content component to set.
     */
    public final void setContentComponent(Component component) {
        mContentComponent = component;
    }

    private int mDrawCount = 0;

    /**
     * Returns the number of times <code>onDraw()</code> of this view has been invoked.
     *
     * @return the number of times <code>onDraw()</code> has been invoked
     */
    public final int getDrawCount() {
        return mDrawCount;
    }

    /**
     * Use this method to setup accessibility.
     * The Accessibility added in this method will be removed when
     * {@link #destroy()} is invoked.
     *
     * @see Accessibility#attachTo
     */
    public final Accessibility setupAccessibility() {
        final Accessibility acc = new Accessibility(getContext());
        mScene.setAccessibility(acc);
        acc.attachTo(this);
        return acc;
    }

    /**
     * @see #setupAccessibility()
     */
    public final void destroyAccessibility() {
        if (mScene.getAccessibility() != null) {
            mScene.getAccessibility().detach();
            mScene.setAccessibility(null);
        }
    }

    /**
     * @return true if accessibility is setup
     */
    public final boolean isAccessibilitySetup() {
        return mScene.getAccessibility() != null;
    }

    /**
     * Use this method to setup view wrappers.
     *
     * @see ViewWrappersRoot#attachTo
     */
    public final ViewWrappersRoot setupViewWrappers() {
        // Any existing wrappers root is detached first, so at most one is ever attached to this
        // view.
        if (isViewWrappersSetup()) {
            destroyViewWrappers();
        }

        ViewWrappersRoot wrappers = new ViewWrappersRoot(getContext());
        wrappers.attachTo(this);
        mScene.setViewWrappersRoot(wrappers);
        return wrappers;
    }

    /**
     * @see #setupViewWrappers()
     */
    public final void destroyViewWrappers() {
        ViewWrappersRoot wrappers = mScene.getViewWrappersRoot();
        if (wrappers != null) {
            wrappers.detach();
            mScene.setViewWrappersRoot(null);
        }
    }

    /**
     * @return true if ViewWrappers is setup
     */
    public final boolean isViewWrappersSetup() {
        return mScene.getViewWrappersRoot() != null;
    }

    /**
     * Setup the scene for usage with flix-testing, see flix-testing for more information.
     */
    public final void setupProxyViewTesting() {
        setupProxyViewTesting(new ProxyViewRoot(getContext(), mScene));
    }

    /**
     * Setup the scene for usage with flix-testing, see flix-testing for more information.
     * This method may be used to setup the scene to make the scene more efficient if special
     * types of components are used.
     *
     * @param componentTypes the component types that will be used
     */
    public final void setupProxyViewTesting(int componentTypes) {
        setupProxyViewTesting(new ProxyViewRoot(getContext(), mScene, componentTypes));
    }

    public final void setupProxyViewTesting(ProxyViewRoot root) {
        addView(root);
        mProxyViewTestingSetup = true;
    }

    public final boolean isProxyViewTestingSetup() {
        return mProxyViewTestingSetup;
    }

    /**
     * Indicates that it is time to do destroy operations.
     * This will remove components from the Scene and destroy
     * accessibility objects if accessibility was setup.
     */
    public void destroy() {
        performDestroy();
    }

    private void performDestroy() {
        // The content component is cleared so a later first size change does not add it to a
        // destroyed scene.
        mContentComponent = null;
        mScene.destroy();
        // Wrappers and accessibility are detached after the scene is destroyed, while the scene
        // still references them.
        destroyViewWrappers();
        destroyAccessibility();
        // We need a scene even if we have been destroyed, since our clients assume that getScene()
        // won't return null.
        mScene = new DummyScene();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measure always runs so that children are measured. Any fixed size then
        // overwrites the measured value for its dimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        if (mSceneViewWidth > 0) {
            measuredWidth = mSceneViewWidth;
        }
        if (mSceneViewHeight > 0) {
            measuredHeight = mSceneViewHeight;
        }

        // Both dimensions are rounded up to an even number, for example 101 becomes 102 and 100
        // stays 100. This keeps the centre position computed from width * 0.5 a whole pixel.
        setMeasuredDimension((measuredWidth + 1) & ~1, (measuredHeight + 1) & ~1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Unlike the wallpaper engine, this path dispatches a size change on every call after the
        // first, even if the scene already had the same size.
        super.onSizeChanged(w, h, oldw, oldh);

        int width  = getWidth();
        int height = getHeight();

        int prevWidth  = (int) mScene.getWidth();
        int prevHeight = (int) mScene.getHeight();

        mScene.setSize(width, height);
        mScene.setPosition((int) (width * 0.5f), (int) (height * 0.5f));

        if (!mSceneCreated) {
            mSceneCreated = true;
            onSceneCreated(mScene, width, height);
            mScene.dispatchSceneCreated(width, height);
            // The content component is added only once, right after creation has been dispatched,
            // so creation listeners run before it becomes a child.
            if (mContentComponent != null) {
                mScene.addChild(mContentComponent);
            }
        } else {
            onSceneSizeChanged(mScene, prevWidth, prevHeight, width, height);
            mScene.dispatchSceneSizeChanged(prevWidth, prevHeight, width, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events with a NaN coordinate are rejected and not consumed. All other events go to the
        // scene after clamping.
        if (clampTouchEvent(event)) {
            return mScene.dispatchTouchEvent(event);
        }
        return false;
    }

    /**
     * Clamps touch points that lie just outside an edge of the view
     * (within an error of one pixel) onto that edge.
     *
     * @param event the touch event
     * @return false if a touch point has a NaN coordinate, true otherwise.
     */
    protected boolean clampTouchEvent(MotionEvent event) {
        // Only points within one pixel outside an edge are moved. Points further out stay
        // untouched and reach the scene as they are. For example, with a width of 480, an x of
        // -0.6 becomes 0 and an x of 479.5 becomes 479.
        final int maxError = 1;
        int nbrOfPointers = event.getPointerCount();
        for (int i = 0; i < nbrOfPointers; i++) {
            boolean hasChangedData = false;
            float tempEventX = event.getX(i);
            float tempEventY = event.getY(i);
            //clamp within error range
            if ((tempEventX < 0) && (tempEventX >= -maxError)) {
                tempEventX = 0;
                hasChangedData = true;
            }
            if ((tempEventY < 0) && (tempEventY >= -maxError)) {
                tempEventY = 0;
                hasChangedData = true;
            }
            //clamp within error range
            if (tempEventX > getWidth() - 1 && tempEventX <= getWidth()) {
                tempEventX = getWidth() - 1;
                hasChangedData = true;
            }
            //clamp within error range
            if (tempEventY > getHeight() - 1 && tempEventY <= getHeight()) {
                tempEventY = getHeight() - 1;
                hasChangedData = true;
            }
            if (hasChangedData && i == 0) {
                // setLocation moves the whole event, not only pointer i, so it is applied only for
                // the first pointer, and the other pointers shift with it.
                event.setLocation(tempEventX, tempEventY);
            }
            // NaN check
            if (tempEventX != tempEventX || tempEventY != tempEventY) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return mScene.dispatchHoverEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mDrawCount++;
        mScene.draw(canvas);
    }

    /**
     * Creates a new scene for this view.
     * Can be overridden to use a specific scene.
     */
    protected Scene newScene() {
        return new Scene();
    }

    /**
     * Called when scene has been created.
     *
     * @param scene the scene
     * @param width the scene witdh
     * @param height the scene height
     */
    protected void onSceneCreated(Scene scene, int width, int height) {}

    /**
     * Called when scene size has been changed.
     *
     * @param scene the scene
     * @param prevWidth previous width
     * @param prevHeight previous height
     * @param width new width
     * @param height new height
     */
    protected void onSceneSizeChanged(Scene scene, int prevWidth, int prevHeight,
            int width, int height) {}

    @Override
    public void invalidate(Scene scene) {
        invalidate();
    }

    @Override
    public void invalidate(Scene scene, int left, int top, int right, int bottom) {
        invalidate(left, top, right, bottom);
    }

    @Override
    public boolean needsInvalidate(Scene scene) {
        return isDirty();
    }

    @Override
    public void post(Scene scene, Runnable runnable) {
        // Posting on the animation timing from API level 16 runs the runnable in step with the
        // next frame. Older devices fall back to an ordinary post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postOnAnimation(runnable);
        } else {
            post(runnable);
        }
    }

    /**
     * A dummy Scene, that makes sure we never return null from getScene.
     * We use this as a placeholder after the SceneView has been destroyed.
     */
    private static class DummyScene extends Scene {
        public DummyScene() {
            setName("Flix dummy scene");
        }
    }
}
