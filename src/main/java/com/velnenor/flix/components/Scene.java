package com.velnenor.flix.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.flix.backend.FlixBackend;
import com.velnenor.flix.components.accessibility.Accessibility;
import com.velnenor.flix.components.viewwrapper.ViewWrappersRoot;
import com.velnenor.flix.debug.FpsCounter;
import com.velnenor.flix.util.BitmapCache;
import com.velnenor.flix.util.Scheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * Root {@link Component} of a hierarchy of components.
 *
 */
@SuppressLint("WrongCall")
public class Scene extends TouchComponent {

    /**
     * The scene will never autoinvalidate itself.
     */
    public static final int INVALIDATE_NEVER = 0;

    /**
     * The scene will always autoinvalidate itself.
     */
    public static final int INVALIDATE_ALWAYS = 1;

    /**
     * The scene will autoinvalidate itself if there are regular tasks in the scheduler.
     */
    public static final int INVALIDATE_IF_RUNNING_TASKS = 2;

    protected Context mContext;
    protected FlixBackend mBackend;
    protected long mCreationTime;

    protected boolean mQualityChanged;

    protected boolean mNewFrameScheduled;
    protected boolean mNewUpdateScheduled;
    protected boolean mSchedulerPaused;
    protected int mAutoInvalidate;

    protected Component mTouchEventConsumer;
    protected boolean mViewLocationDirty;
    protected int[] mViewLocation;

    protected Scheduler mScheduler;
    protected UpdateRunnable mUpdateRunnable;
    protected Deque<Scheduler.Task> mTasksAfterDraw;

    protected Handler mHandler;

    protected ArrayList<LifeCycleListener> mLifeCycleListeners;
    protected ArrayList<DrawListener> mDrawListeners;
    protected ArrayList<Overlay> mOverlays;

    protected Matrix mRootMatrix;
    protected RectF mTempBoundingRect;
    protected DrawingStateStack mDrawingStateStack;

    protected ViewWrappersRoot mViewWrappersRoot;
    protected Accessibility mAccessibility;
    protected BitmapCache mBitmapCache;
    protected ArrayList<Bitmap> mBitmapsToLoadIntoTextureMemory;
    protected Paint mLoadIntoTextureMemoryPaint;
    protected ArrayList<View> mViewsToBuildDisplayList;

    /**
     * Request the bitmap to be loaded into texture memory by the scene renderer.
     * <p/>
     * Normally a bitmap will be loaded into texture memory when it's first used by the scene
     * renderer. This may cause a noticeable performance spike if many bitmaps must be loaded into
     * texture memory at the same time.
     * This method will add the bitmap to a list of bitmaps to load into texture memory. The renderer
     * will try and load them as soon as possible, but not necessarily during this scene frame.
     * <p/>
     * Note, this does <b>not</b> work if the scene is not rendered to a hardware accelerated view.
     * For that to work, hardware acceleration needs to be enabled on the activity or the view
     * by declaring android:hardwareAccelerated="true" in the manifest file.
     * When hardware acceleration is not enabled, each {@link View} is rendered by itself
     * and bitmap rendering performance is not an issue.
     *
     * @param bitmap bitmap to load into texture memory.
     * @throws IllegalArgumentException if bitmap is null
     */
    public void requestLoadBitmapIntoTextureMemory(Bitmap bitmap) {
        // Storage and the paint are created lazily on the first request.
        if (bitmap == null) {
            throw new IllegalArgumentException("null bitmap not allowed");
        }
        if (mBitmapsToLoadIntoTextureMemory == null) {
            mBitmapsToLoadIntoTextureMemory = new ArrayList<Bitmap>(6);
            mLoadIntoTextureMemoryPaint = new Paint();
        }
        mBitmapsToLoadIntoTextureMemory.add(bitmap);
        invalidate();
    }

    /**
     * Request a view to build it's display lists.
     * <p/>
     * When hardware acceleration is enabled, Android will create display lists for many components in
     * a view hierarchy. The creation of a display list can become costly if done during scene rendering.
     * One example of a component that might trigger creation of a display list is a scrollable view while it
     * is being scrolled.
     * This method will add the view to a list of views to build display lists for. The view hierarchy is
     * traversed and Android creates display lists when needed. This will done as soon as possible, but not
     * necessarily during this scene frame.
     * <p/>
     * Note, this does <b>not</b> work if the scene is not rendered to a hardware accelerated view.
     * For that to work, hardware acceleration needs to be enabled on the activity or the view
     * by declaring android:hardwareAccelerated="true" in the manifest file.
     * When hardware acceleration is not enabled, each {@link View} is rendered by itself and the creation
     * of display lists is not an issue.
     *
     * @param view view to traverse and build display lists for
     * @throws IllegalArgumentException if view is null
     */
    public void requestBuildViewDisplayList(View view) {
        if (view == null) {
            throw new IllegalArgumentException("null view not allowed");
        }
        if (mViewsToBuildDisplayList == null) {
            mViewsToBuildDisplayList = new ArrayList<View>(6);
        }
        mViewsToBuildDisplayList.add(view);
        invalidate();
    }

    public Scene() {
        super(null);
        mScene = this;
        mHandler = new Handler();
        mCreationTime = System.currentTimeMillis();
        mScheduler = createScheduler();
        mUpdateRunnable = new UpdateRunnable();
        mOverlays = new ArrayList<Scene.Overlay>(6);
        mTempBoundingRect = new RectF();
        mDrawingStateStack = new DrawingStateStack();

        // High quality is enabled by default only on Honeycomb or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setHighQuality(true);
        }
        setAutoInvalidation(INVALIDATE_IF_RUNNING_TASKS);
        setCullDescendants(true);
        setConsumeTouchEvents(true);
        // The recursive listener tells every component added or removed anywhere in the hierarchy
        // which scene it now belongs to.
        getListeners().addListener(new ComponentListeners.HierarchyChangeListener.Recursive() {
            @Override
            public void onComponentAdded(Component component, Component addedTo) {
                component.addedToScene(Scene.this);
            }

            @Override
            public void onComponentRemoved(Component component, Component removedFrom) {
                component.removedFromScene(Scene.this);
            }
        });
    }

    /**
     * Get the time when this was created.
     * @return system time in millis.
     */
    public long getCreationTime() {
        return mCreationTime;
    }

    /**
     * Set the {@link Context}.
     * @param context a context.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Get the {@link Context}.
     * @return the context.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Set the backend.
     * @param backend a backend.
     */
    public void setBackend(FlixBackend backend) {
        mBackend = backend;
    }

    /**
     * Get the backend.
     * @return a backend.
     */
    public FlixBackend getBackend() {
        return mBackend;
    }

    /**
     * Get the {@link View} if the backend is a {@link View}.
     * @return a {@link View}, or null if the backend is not a {@link View}.
     */
    public View getView() {
        return mBackend instanceof View ? (View) mBackend : null;
    }

    /**
     * Get a {@link Handler} to the Ui thread.
     * @return the Ui thread handler.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Create a scheduler.
     * This will be called during construction of this Scene, so fields in subclasses
     * are not yet initialized when overriding this method.
     * @return a scheduler.
     */
    public SceneScheduler createScheduler() {
        return new SceneScheduler(this);
    }

    /**
     * Set the scheduler.
     * @param scheduler a scheduler.
     */
    public void setScheduler(Scheduler scheduler) {
        mScheduler = scheduler;
    }

    /**
     * Get the scheduler.
     * @return a scheduler.
     */
    public Scheduler getScheduler() {
        return mScheduler;
    }

    /**
     * Pause the scene scheduler.
     */
    public void pause() {
        mSchedulerPaused = true;
    }

    /**
     * Resume the scene scheduler.
     * <p>
     * This will call {@link #scheduleUpdate()}.
     */
    public void resume() {
        // Only a paused scheduler triggers an update, so repeated resume() calls post nothing
        // extra.
        if (mSchedulerPaused) {
            mSchedulerPaused = false;
            scheduleUpdate();
        }
    }

    /**
     * Schedule an update of the scene.
     * This update is done on the Ui thread.
     * After the update is performed autoInvalidate() will be called.
     * The next update might therefore happen before this scheduled update is called.
     *
     * @see #autoInvalidate()
     */
    public void scheduleUpdate() {
        // At most one update runnable is posted at a time; UpdateRunnable clears the flag before
        // running. Nothing is posted while paused or before a backend is set.
        if (mBackend != null && !mSchedulerPaused && !mNewUpdateScheduled) {
            mNewUpdateScheduled = true;
            mBackend.post(this, mUpdateRunnable);
        }
    }

    /**
     * Set the {@link ViewWrappersRoot} for all view wrappers in this scene.
     * @param viewWrappersRoot
     */
    public void setViewWrappersRoot(ViewWrappersRoot viewWrappersRoot) {
        mViewWrappersRoot = viewWrappersRoot;
    }

    /**
     * Get the {@link ViewWrappersRoot}.
     * @return the viewWrappersRoot or null if not set.
     */
    public ViewWrappersRoot getViewWrappersRoot() {
        return mViewWrappersRoot;
    }

    /**
     * Set the view wrapper {@link Accessibility}.
     * @param accessibility
     */
    public void setAccessibility(Accessibility accessibility) {
        mAccessibility = accessibility;
    }

    /**
     * Get the view wrapper {@link Accessibility}.
     * @return the accessibility
     */
    public Accessibility getAccessibility() {
        return mAccessibility;
    }

    /**
     * Assign a {@link BitmapCache}.
     * ImageView can use this to reuse bitmaps that are taken out of use.
     * @param cache bitmap cache
     */
    public void setBitmapCache(BitmapCache cache){
        mBitmapCache = cache;
    }

    /**
     * Get the {@link BitmapCache}.
     * @return bitmap cache, or null if not set
     */
    public BitmapCache getBitmapCache(){
        return mBitmapCache;
    }

    /**
     * Invalidate this Scene.
     */
    public void invalidate() {
        // A frame already pending is not requested again, unless the backend reports it still
        // needs an invalidate; without a backend this is a no-op.
        if (mBackend != null && (!mNewFrameScheduled || mBackend.needsInvalidate(this))) {
            mNewFrameScheduled = true;
            mBackend.invalidate(this);
        }
    }

    /**
     * Invalidate this Scene.
     * @param rect The rect to schedule invalidation of.
     */
    public void invalidate(Rect rect) {
        invalidate(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Invalidate this Scene.
     * @param rect The rect to schedule invalidation for.
     */
    public void invalidate(RectF rect) {
        // Floats are truncated when cast to ints (for Rect), which may cause missed invalidations
        // because the invalidation region ends up being to small on some edge.
        // So we add (almost) one pixel to the "far" parameters, making sure we at least round up
        // at the edges of the rectangle.
        invalidate((int) rect.left, (int) rect.top, (int) (rect.right + 0.9999999), (int) (rect.bottom + 0.9999999));
    }

    /**
     * Invalidate this Scene. Inherited methods ensures the invalidated area has its start values
     * rounded down.
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void invalidate(float left, float top, float right, float bottom) {
        // Floats are truncated when cast to ints (for Rect), which may cause missed invalidations
        // because the invalidation region ends up being to small on some edge.
        // So we add (almost) one pixel to the "far" parameters, making sure we at least round up
        // at the edges of the rectangle.
        invalidate((int) left, (int) top, (int) (right + 0.9999999), (int) (bottom + 0.9999999));
    }

    /**
     * Invalidate a {@link Component} if it is part of the hierarchy of this Scene.
     * @param component The Component to invalidate.
     */
    public void invalidateComponent(Component component) {
        // Invalidating components is commonly occurring,
        // so we don't want to allocate a new RectF once per invalidation.
        // Therefore we synchronize and allocate a single RectF instead of using ThreadLocal.
        synchronized (mTempBoundingRect) {
            ComponentTransform.calculateComponentBoundingRectOnScreen(component, mTempBoundingRect);
            // Floats are truncated when cast to ints (for Rect), which may cause missed
            // invalidations because the invalidation region ends up being to small on some edge.
            // So we add (almost) one pixel to the "far" parameters, making sure we at least round
            // up at the edges of the rectangle.
            invalidate((int) mTempBoundingRect.left, (int) mTempBoundingRect.top,
                    (int) (mTempBoundingRect.right + 0.9999999),
                    (int) (mTempBoundingRect.bottom + 0.9999999));
        }
    }

    /**
     * Invalidate a {@link Component} if it is part of the hierarchy of this Scene.
     * The resulting invalidated rect will be stored in tempBoundingRect.
     * @param component The Component to invalidate.
     * @param tempBoundingRect Instance in which the resulting rect will be stored.
     */
    public void invalidateComponent(Component component, RectF tempBoundingRect) {
        ComponentTransform.calculateComponentBoundingRectOnScreen(component, tempBoundingRect);
        // Floats are truncated when cast to ints (for Rect), which may cause missed
        // invalidations because the invalidation region ends up being to small on some edge.
        // So we add (almost) one pixel to the "far" parameters, making sure we at least round
        // up at the edges of the rectangle.
        invalidate((int) tempBoundingRect.left, (int) tempBoundingRect.top,
                (int) (tempBoundingRect.right + 0.9999999),
                (int) (tempBoundingRect.bottom + 0.9999999));
    }

    /**
     * Invalidate this Scene.
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void invalidate(int left, int top, int right, int bottom) {
        // Set even without a backend, unlike invalidate(), so a later full invalidate() is skipped
        // until the next draw clears the flag.
        mNewFrameScheduled = true;
        if (mBackend != null) {
            mBackend.invalidate(this, left, top, right, bottom);
        }
    }

    public boolean isNewFrameScheduled() {
        return mNewFrameScheduled;
    }

    public void addTaskAfterDraw(Scheduler.Task task) {
        if (mTasksAfterDraw == null) {
            mTasksAfterDraw = new ArrayDeque<Scheduler.Task>();
        }
        mTasksAfterDraw.add(task);
    }

    public boolean addTask(Scheduler.Task task) {
        return addTask(null, task);
    }

    public boolean addTask(Object id, Scheduler.Task task) {
        return mScheduler.addTask(id, task);
    }

    public boolean addDelayedTask(Scheduler.Task task, long delay) {
        return mScheduler.addDelayedTask(task, delay);
    }

    public boolean addDelayedTask(Object id, Scheduler.Task task, long delay) {
        return mScheduler.addDelayedTask(id, task, delay);
    }

    public boolean addDelayedTask(Scheduler.Task task, long firstDelay, long delay) {
        return mScheduler.addDelayedTask(task, firstDelay, delay);
    }

    public boolean addDelayedTask(Object id, Scheduler.Task task, long firstDelay, long delay) {
        return mScheduler.addDelayedTask(id, task, firstDelay, delay);
    }

    public boolean removeTask(Scheduler.Task task) {
        return mScheduler.removeTask(task);
    }

    public boolean removeTasks(Object id) {
        return mScheduler.removeTasks(id);
    }

    public void clearTasks() {
        mScheduler.clearTasks();
    }

    public boolean hasTask(Scheduler.Task task) {
        return mScheduler.hasTask(task);
    }

    public boolean hasTasks(Object id) {
        return mScheduler.hasTasks(id);
    }

    public boolean hasTasks() {
        return mScheduler.hasTasks();
    }

    /**
     * Add an overlay to this scene.
     * @param overlay
     */
    public void addOverlay(Overlay overlay) {
        if (overlay == null) {
            throw new IllegalArgumentException("Overlay must not be null.");
        }
        synchronized (mOverlays) {
            mOverlays.add(overlay);
        }
    }

    /**
     * Remove an overlay from this scene.
     * @param overlay
     */
    public void removeOverlay(Overlay overlay) {
        synchronized (mOverlays) {
            mOverlays.remove(overlay);
        }
    }

    /**
     * Get a matrix of the current root transform.
     * These are the transformations done by the backend.
     * The returned matrix must not be modified or stored.
     * @return a matrix.
     */
    public Matrix getRootMatrix() {
        // The matrix and location array are allocated once and reused; callers get the same
        // instance each time, so it must not be modified or stored.
        if (mRootMatrix == null) {
            mRootMatrix = new Matrix();
            mViewLocation = new int[2];
        }
        // Only a View backend has a screen location; for other backends the matrix stays at its
        // last value, which starts out as identity.
        if (mViewLocationDirty && mBackend instanceof View) {
            ((View) mBackend).getLocationOnScreen(mViewLocation);
            mRootMatrix.setTranslate(mViewLocation[0], mViewLocation[1]);
            mViewLocationDirty = false;
        }
        return mRootMatrix;
    }

    /**
     * Get the average size of this scene.
     * The average size is calculated as the square root of area.
     * @return average size
     */
    public float getAverageSize() {
        // For a 400 x 100 scene the average size is sqrt(40000) = 200.
        return (float) Math.sqrt(mWidth * mHeight);
    }

    @Override
    public void setHighQuality(boolean enabled){
        super.setHighQuality(enabled);
        mQualityChanged = true;
    }

    public void setAutoInvalidation(int mode){
        mAutoInvalidate = mode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Overlays get each touch event before the components, in the order they were added; the
        // first one that consumes it stops all further dispatch.
        synchronized (mOverlays) {
            int N = mOverlays.size();
            for (int i = 0; i < N; i++) {
                System.out.println("### [" + Thread.currentThread().getName() + "] Scene.dispatchTouchEvent(): "
                        + i + ". " + mOverlays.get(i));
                if (mOverlays.get(i).onTouchEvent(event)) {
                    return true;
                }
            }
        }
        // Reset before each normal dispatch so the consumer recorded below belongs to this event
        // only.
        mTouchEventConsumer = null;
        return super.dispatchTouchEvent(event);
    }

    /**
     * Unused.
     */
    private boolean hasReleasedTouch(MotionEvent event, int action) {
        return action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP
                || event.getActionIndex() == 0;
    }

    /**
     * Children are tried from last to first, so components added later, drawn on top, get the
     * event first. Invisible or culled children are skipped.
     */
    public boolean dispatchTouchEventTo(Component component, MotionEvent event) {
        if (component instanceof TouchDispatcher) {
            // A TouchDispatcher takes over dispatch for its whole subtree; its children and its
            // own Touchable handler are not called here.
            return ((TouchDispatcher) component).onDispatchTouchEvent(event);
        }
        int n = component.getNbrChildren();
        for (int i = n - 1; i >= 0; i--) {
            Component child = component.getChild(i);
            if (child.mSetToVisible && !child.mCulled && dispatchTouchEventTo(child, event)) {
                // The recursion unwinds from the deepest consumer outward, so only the first,
                // innermost child that accepted the event is recorded; dispatchTouchEvent resets
                // it to null for each event.
                if (mTouchEventConsumer == null) {
                    mTouchEventConsumer = child;
                }
                return true;
            }
        }
        // A component gets the event itself only when no child consumed it.
        return component instanceof Touchable ? ((Touchable) component).onTouchEvent(event) : false;
    }

    public boolean dispatchTouchEventToChildren(Component component, MotionEvent event) {
        int n = component.getNbrChildren();
        for (int i = n - 1; i >= 0; i--) {
            Component child = component.getChild(i);
            if (child.mSetToVisible && !child.mCulled && dispatchTouchEventTo(child, event)) {
                return true;
            }
        }
        return false;
    }

    public boolean dispatchTouchEventToSelf(Component component, MotionEvent event) {
        return component instanceof Touchable ? ((Touchable) component).onTouchEvent(event) : false;
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        return super.dispatchHoverEvent(event);
    }

    public boolean dispatchHoverEventTo(Component component, MotionEvent event) {
        // Unlike touch, a TouchDispatcher that returns false still lets the component handle the
        // hover event itself below, but its children are not visited.
        if (component instanceof TouchDispatcher) {
            if (((TouchDispatcher) component).onDispatchHoverEvent(event)) {
                return true;
            }
        } else {
            int n = component.getNbrChildren();
            for (int i = n - 1; i >= 0; i--) {
                Component child = component.getChild(i);
                if (child.mSetToVisible && !child.mCulled && dispatchHoverEventTo(child, event)) {
                    return true;
                }
            }
        }
        return component instanceof Touchable ? ((Touchable) component).onHoverEvent(event) : false;
    }

    public boolean dispatchHoverEventToChildren(Component component, MotionEvent event) {
        int n = component.getNbrChildren();
        for (int i = n - 1; i >= 0; i--) {
            Component child = component.getChild(i);
            if (child.mSetToVisible && !child.mCulled && dispatchHoverEventTo(child, event)) {
                return true;
            }
        }
        return false;
    }

    public boolean dispatchHoverEventToSelf(Component component, MotionEvent event) {
        return component instanceof Touchable ? ((Touchable) component).onHoverEvent(event) : false;
    }

    public void dispatchSceneCreated(int width, int height) {
        // Registered listeners are notified before any component in the hierarchy.
        int n = mLifeCycleListeners != null ? mLifeCycleListeners.size() : 0;
        for (int i = 0; i < n; i++) {
            mLifeCycleListeners.get(i).onSceneCreated(this, width, height);
        }
        dispatchSceneCreated(this, width, height);
    }

    /**
     * Walks the hierarchy depth first, parent before children, including the scene itself.
     */
    protected void dispatchSceneCreated(Component component, int width, int height) {
        if (component instanceof LifeCycleListener) {
            ((LifeCycleListener) component).onSceneCreated(this, width, height);
        }
        final int N = component.getNbrChildren();
        for (int i = 0; i < N; i++) {
            dispatchSceneCreated(component.getChild(i), width, height);
        }
    }

    public void dispatchSceneSizeChanged(int oldWidth, int oldHeight, int width, int height) {
        int n = mLifeCycleListeners != null ? mLifeCycleListeners.size() : 0;
        for (int i = 0; i < n; i++) {
            mLifeCycleListeners.get(i).onSceneSizeChanged(this, oldWidth, oldHeight, width, height);
        }
        dispatchSceneSizeChanged(this, oldWidth, oldHeight, width, height);
        // Set so the draw filter is applied again on the next draw, after the size change.
        mQualityChanged = true;
    }

    protected void dispatchSceneSizeChanged(Component component, int oldWidth, int oldHeight, int width, int height) {
        if (component instanceof LifeCycleListener) {
            ((LifeCycleListener) component).onSceneSizeChanged(this, oldWidth, oldHeight, width, height);
        }
        final int N = component.getNbrChildren();
        for (int i = 0; i < N; i++) {
            dispatchSceneSizeChanged(component.getChild(i), oldWidth, oldHeight, width, height);
        }
    }

    /**
     * Add a lifecycle listener.
     * @param lifeCycleListener a lifecycle listener.
     */
    public final void addLifeCycleListener(LifeCycleListener lifeCycleListener) {
        if (mLifeCycleListeners == null) {
            mLifeCycleListeners = new ArrayList<LifeCycleListener>(6);
        }
        mLifeCycleListeners.add(lifeCycleListener);
    }

    /**
     * Remove a lifecycle listener.
     * @param lifeCycleListener a lifecycle listener.
     */
    public final void removeLifeCycleListener(LifeCycleListener lifeCycleListener) {
        if (mLifeCycleListeners != null) {
            mLifeCycleListeners.remove(lifeCycleListener);
        }
    }

    public final void addDrawListener(DrawListener drawListener) {
        if (mDrawListeners == null) {
            mDrawListeners = new ArrayList<DrawListener>(6);
        }
        mDrawListeners.add(drawListener);
    }

    public final void removeDrawListener(DrawListener drawListener) {
        if (mDrawListeners != null) {
            mDrawListeners.remove(drawListener);
        }
    }

    protected DrawingState getDrawingState() {
        return mDrawingStateStack.get();
    }

    /**
     * Update the scene.
     * Called automatically by the scheduler.
     */
    protected void update(){
        mScheduler.update();
    }

    @Override
    public void draw(Canvas canvas, float x, float y, Component.DrawingState drawingState){
        // Cleared before drawing so that any invalidate() made during this draw (by components,
        // listeners or autoInvalidate below) schedules a new frame instead of being dropped as
        // already pending.
        mNewFrameScheduled = false;
        // The view may have moved since the last frame, so the cached root translation is
        // recomputed lazily on the next getRootMatrix() call rather than on every draw.
        mViewLocationDirty = true;

        int n;
        if (mDrawListeners != null) {
            n = mDrawListeners.size();
            for (int i = 0; i < n; i++) {
                mDrawListeners.get(i).onScenePreDraw(this, canvas);
            }
        }
        if (mBitmapsToLoadIntoTextureMemory != null) {
            updateBitmapsToLoadIntoTextureMemory(canvas);
        }
        if (mViewsToBuildDisplayList != null) {
            updateViewsToBuildDisplayLists(canvas);
        }
        if (mQualityChanged) {
            updateQuality(canvas);
        }
        // The scale of 1.00001 is so small it leaves content in place to within a fraction of a
        // pixel; it is only applied while high quality is on and before the hierarchy is drawn, so
        // it affects every component.
        if (mHighQuality) {
            canvas.scale(1.00001f, 1.00001f);
        }

        super.draw(canvas, x, y, drawingState);

        // Runs after the hierarchy is drawn, so tasks added during this draw count towards the
        // running-task check; it must come after mNewFrameScheduled was cleared above or the
        // invalidate would be ignored.
        autoInvalidate();

        // Deferred tasks are moved into the scheduler only after the frame is drawn, so they never
        // run before the draw that queued them. Each add triggers onTaskAdded and thus
        // scheduleUpdate().
        if (mTasksAfterDraw != null) {
            while (!mTasksAfterDraw.isEmpty()) {
                mScheduler.addTask(mTasksAfterDraw.pollFirst());
            }
        }

        // Overlays are drawn after the components so they appear on top, and under the same lock
        // used by addOverlay, removeOverlay and touch dispatch.
        synchronized (mOverlays) {
            n = mOverlays.size();
            for (int i = 0; i < n; i++) {
                mOverlays.get(i).onDraw(canvas);
            }
        }
        if (mDrawListeners != null) {
            n = mDrawListeners.size();
            for (int i = 0; i < n; i++) {
                mDrawListeners.get(i).onScenePostDraw(this, canvas);
            }
        }
    }

    /**
     * Drawing each bitmap once at 0,0 makes the hardware renderer upload it now; the list is
     * cleared so each bitmap is drawn only once per request.
     */
    protected void updateBitmapsToLoadIntoTextureMemory(Canvas canvas) {
        int n = mBitmapsToLoadIntoTextureMemory.size();
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                canvas.drawBitmap(mBitmapsToLoadIntoTextureMemory.get(i), 0.0f, 0.0f, mLoadIntoTextureMemoryPaint);
            }
            mBitmapsToLoadIntoTextureMemory.clear();
        }
    }

    /**
     * Drawing the view onto the scene canvas builds its display lists; each view is drawn once per
     * request and then dropped from the list.
     */
    protected void updateViewsToBuildDisplayLists(Canvas canvas) {
        int n = mViewsToBuildDisplayList.size();
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                mViewsToBuildDisplayList.get(i).draw(canvas);
            }
            mViewsToBuildDisplayList.clear();
        }
    }

    /**
     * The filter is created only when quality changes, not every frame; the flag is cleared first
     * so a change during this call is picked up next draw.
     */
    protected void updateQuality(Canvas canvas) {
        PaintFlagsDrawFilter filter;
        mQualityChanged = false;
        if (mHighQuality) {
            // Use anti-aliasing and bilinear filtering over pixels.
            filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        } else {
            // Don't use anti-aliasing and filter bitmap flags.
            filter = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG, 0);
        }
        canvas.setDrawFilter(filter);
    }

    protected void autoInvalidate() {
        if (mAutoInvalidate != INVALIDATE_NEVER) {
            if (mAutoInvalidate == INVALIDATE_IF_RUNNING_TASKS) {
                if (mScheduler.hasRegularTasks()) {
                    invalidate();
                }
            } else if (mAutoInvalidate == INVALIDATE_ALWAYS) {
                invalidate();
            }
        }
    }

    /**
     * Clears all content of the scene.
     * <ul>
     * <li>Removes all tasks</li>
     * <li>Removes all components</li>
     * <li>Removes all callbacks(and all pending message) handler</li>
     * <li>Clears bitmap cache</li>
     * </ul>
     */
    public void destroy() {
        // Tasks are cleared before components are removed; the handler, context and backend are
        // released last, after which invalidate and scheduleUpdate do nothing.
        clearTasks();
        clearAllDescendants();
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mBitmapCache != null) {
            mBitmapCache.clear();
        }
        mHandler = null;
        mContext = null;
        mBackend = null;
    }

    /**
     * Each thread gets its own DrawingState, created on first use.
     */
    protected static class DrawingStateStack extends ThreadLocal<DrawingState> {
        @Override
        protected DrawingState initialValue() {
            return new DrawingState();
        }
    }

    protected class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            // Cleared before update() so tasks added while updating can post the next update.
            mNewUpdateScheduled = false;
            update();
            // Keeps updating on every frame only while regular tasks remain; delayed-only tasks
            // rely on onTaskAdded or later calls to reschedule.
            if (mScheduler.hasRegularTasks()) {
                scheduleUpdate();
            }
            autoInvalidate();
        }
    }

    public static class ComponentOverlay implements Overlay {
        private final Component mComponent;
        private final boolean mOffsetByScenePosition;

        public ComponentOverlay(Component component) {
            this(component, true);
        }

        public ComponentOverlay(Component component, boolean offsetByScenePosition) {
            mComponent = component;
            mOffsetByScenePosition = offsetByScenePosition;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Scene scene = mComponent.getScene();
            return scene != null && scene.dispatchTouchEventTo(mComponent, event);
        }

        @Override
        public void onDraw(Canvas canvas) {
            Scene scene = mComponent.getScene();
            // Without a scene, the component is drawn at its own position.
            if (mOffsetByScenePosition && scene != null) {
                mComponent.drawAt(canvas, scene.getX() + mComponent.getX(), scene.getY() + mComponent.getY());
            } else {
                mComponent.draw(canvas);
            }
        }
    }

    /**
     * An interface for a visualization to render onto the scene.
     */
    public interface Overlay {
        boolean onTouchEvent(MotionEvent event);
        void onDraw(Canvas canvas);
    }

    /**
     * An interface for Scene lifecycle listener.
     */
    public interface LifeCycleListener {

        /**
         * Called when the Scene has been created and registered at a backend.
         * @param scene The Scene.
         * @param width The width of the Scene.
         * @param height The height of the Scene.
         */
        void onSceneCreated(Scene scene, int width, int height);

        /**
         * Called when the Scene size has been changed.
         * @param scene The Scene.
         * @param oldWidth The old width of the Scene.
         * @param oldHeight The old height of the Scene.
         * @param width The new width of the Scene.
         * @param height The new height of the Scene.
         */
        void onSceneSizeChanged(Scene scene, int oldWidth, int oldHeight, int width, int height);
    }

    public abstract static class Adapter implements LifeCycleListener {
        @Override
        public void onSceneCreated(Scene scene, int width, int height) {
        }
        @Override
        public void onSceneSizeChanged(Scene scene, int oldWidth, int oldHeight, int width, int height) {
        }
    }

    public interface DrawListener {
        abstract static class Adapter implements DrawListener {
            @Override
            public void onScenePreDraw(Scene scene, Canvas canvas) {
            }

            @Override
            public void onScenePostDraw(Scene scene, Canvas canvas) {
            }
        }

        /**
         * Called when the Scene is about to be drawn to the backend.
         * @param scene The Scene.
         * @param canvas A Canvas to draw within this scene (Scene-space).
         */
        void onScenePreDraw(Scene scene, Canvas canvas);

        /**
         * Called when the Scene has been drawn to the backend.
         * @param scene The Scene.
         * @param canvas A Canvas to draw within this scene (Scene-space).
         */
        void onScenePostDraw(Scene scene, Canvas canvas);
    }

    public static class SceneScheduler extends Scheduler implements Scheduler.Task {
        private final Scene mScene;

        public SceneScheduler(Scene scene) {
            mScene = scene;

        }

        /**
         * Any new task wakes the update loop, which otherwise stops when no regular tasks remain.
         */
        @Override
        protected void onTaskAdded(Task task) {
            mScene.scheduleUpdate();
        }

        @Override
        public boolean onUpdate(long timeStamp) {
            update(timeStamp);
            // Returning true keeps this scheduler registered when it is used as a task of another
            // scheduler.
            return true;
        }
    }

// DEBUGGING & PROFILING START vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv

    public void setBenchmarkEnabled(boolean enabled) {
    }

    public void setDrawTouch(boolean enabled) {
    }

    public DebugScene.DrawTouchParameters getDrawTouchParameters() {
        return null;
    }

    public void setFpsCounter(FpsCounter counter) {
    }

    public FpsCounter getFpsCounter() {
        return null;
    }

    public void setDrawInvalidatedRegion(boolean enabled) {
    }

    public void setPrintTouchConsumer(boolean printTouchConsumer) {
    }

    public void setPrintTouchConsumer(boolean printTouchConsumer, boolean logOnlyOneEvent) {
    }

    public void setupFindingMemoryLeaks() {
    }

    public void setupFlixUsageWarnings(boolean enable) {
    }

// DEBUGGING & PROFILING END ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
}
