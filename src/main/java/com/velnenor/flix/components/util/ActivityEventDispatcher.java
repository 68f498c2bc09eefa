/*
 * Forwards one activity's lifecycle callbacks, and the app's configuration and memory-trim
 * callbacks, to the components of a tree that implement the listener interfaces. Each event
 * becomes an integer code that ComponentTreeDispatcher passes as the first parameter to
 * ActivityLifeCycleCall or ActivityEventCall. The latest lifecycle code is kept in
 * mLifeCycleState, so a listener component added later is replayed every stage up to it. Nothing
 * is delivered until register attaches the dispatcher to the Application. With auto-unregister
 * set, it detaches itself after the destroyed event.
 */
package com.velnenor.flix.components.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;

public class ActivityEventDispatcher implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * All codes share one int space across both Call classes. The lifecycle codes 1 to 6 are in
     * lifecycle order, which lets catchUpToLifeCycleState replay them with a plain counting loop.
     */
    protected static final int UNINITIALIZED = 0;
    protected static final int ON_ACTIVITY_CREATED = 1;
    protected static final int ON_ACTIVITY_STARTED = 2;
    protected static final int ON_ACTIVITY_RESUMED = 3;
    protected static final int ON_ACTIVITY_PAUSED = 4;
    protected static final int ON_ACTIVITY_STOPPED = 5;
    protected static final int ON_ACTIVITY_DESTROYED = 6;
    protected static final int ON_ACTIVITY_SAVE_INSTANCE_STATE = 7;
    protected static final int ON_BACK_PRESSED = 10;
    protected static final int ON_CONFIGURATION_CHANGED = 11;
    protected static final int ON_TRIM_MEMORY = 12;

    protected final ActivityLifeCycleCall mCall = new ActivityLifeCycleCall();
    protected final ActivityEventCall mEventCall = new ActivityEventCall();
    protected final Component mComponent;
    protected final Activity mActivity;
    /**
     * Only gotoLifeCycleState writes this, so it holds one of 0 to 6.
     * ON_ACTIVITY_SAVE_INSTANCE_STATE is dispatched without being stored, so it is never replayed.
     */
    protected int mLifeCycleState;
    protected boolean mAutoUnregister;

    public ActivityEventDispatcher(Component root, Activity activity) {
        mComponent = root;
        mActivity = activity;
        mLifeCycleState = UNINITIALIZED;
        // Only added components that implement ActivityLifeCycleListener are caught up. Removal
        // does nothing, so a removed component receives no further lifecycle calls.
        mComponent.getListeners().addListener(new ComponentListeners.HierarchyChangeListener.Recursive() {
            @Override
            public void onComponentAdded(Component component, Component parent) {
                if (component instanceof ActivityLifeCycleListener) {
                    catchUpToLifeCycleState(component);
                }
            }

            @Override
            public void onComponentRemoved(Component component, Component parent) {
            }
        });
    }

    /**
     * Application callbacks fire for every activity in the process, which is why each lifecycle
     * handler compares the activity with mActivity first.
     */
    public void register(boolean autoUnregister) {
        mAutoUnregister = autoUnregister;
        mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        mActivity.getApplication().registerComponentCallbacks(this);
    }

    public void unregister() {
        mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        mActivity.getApplication().unregisterComponentCallbacks(this);
    }

    /**
     * The state is stored before dispatching, so a component added by a listener during this
     * dispatch is caught up to the new stage.
     */
    private void gotoLifeCycleState(int state) {
        mLifeCycleState = state;
        ComponentTreeDispatcher.dispatch(mComponent, mCall, mLifeCycleState);
    }

    /**
     * Example: with the state at ON_ACTIVITY_RESUMED (3), i runs from 0 to 3. Code 0 matches no
     * case, so the component receives created, started and resumed in that order. With the state
     * at stopped (5), it also receives paused and stopped.
     */
    private void catchUpToLifeCycleState(Component component) {
        for (int i = UNINITIALIZED; i <= mLifeCycleState; i++) {
            ComponentTreeDispatcher.call(component, mCall, i);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_CREATED);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_STARTED);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_RESUMED);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_PAUSED);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_STOPPED);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The destroyed event is dispatched before unregistering so that listeners still get this
        // final call.
        if (activity == mActivity) {
            gotoLifeCycleState(ON_ACTIVITY_DESTROYED);
            if (mAutoUnregister) {
                unregister();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity == mActivity) {
            // The Bundle travels as params[1]. The lifecycle state is left unchanged, so this
            // event does not affect catch-up.
            ComponentTreeDispatcher.dispatch(mComponent, mCall, ON_ACTIVITY_SAVE_INSTANCE_STATE, outState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The comparison passes only when the configuration given to the callback is equal to the
        // one the activity's resources hold. For a configuration whose values differ, nothing is
        // dispatched.
        if (mActivity != null && newConfig.equals(mActivity.getResources().getConfiguration())) {
            ComponentTreeDispatcher.dispatch(mComponent, mEventCall, ON_CONFIGURATION_CHANGED, newConfig);
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
        // The level is boxed because the parameters are passed as Object... It is unboxed again in
        // ActivityEventCall. It is dispatched for every trim, with no activity check.
        ComponentTreeDispatcher.dispatch(mComponent, mEventCall, ON_TRIM_MEMORY, Integer.valueOf(level));
    }

    /**
     * Handles only components implementing ActivityLifeCycleListener. params[0] must be an Integer
     * code. params[1] is read only for the save-state code. Other components and unmatched codes,
     * including 0, are ignored.
     */
    protected static class ActivityLifeCycleCall implements ComponentTreeDispatcher.Call {
        @Override
        public void execute(Component component, Object... params) {
            if (component instanceof ActivityLifeCycleListener) {
                int command = (Integer) params[0];
                switch (command) {
                    case ON_ACTIVITY_CREATED:
                        ((ActivityLifeCycleListener) component).onActivityCreated();
                        break;
                    case ON_ACTIVITY_STARTED:
                        ((ActivityLifeCycleListener) component).onActivityStarted();
                        break;
                    case ON_ACTIVITY_RESUMED:
                        ((ActivityLifeCycleListener) component).onActivityResumed();
                        break;
                    case ON_ACTIVITY_PAUSED:
                        ((ActivityLifeCycleListener) component).onActivityPaused();
                        break;
                    case ON_ACTIVITY_STOPPED:
                        ((ActivityLifeCycleListener) component).onActivityStopped();
                        break;
                    case ON_ACTIVITY_DESTROYED:
                        ((ActivityLifeCycleListener) component).onActivityDestroyed();
                        break;
                    case ON_ACTIVITY_SAVE_INSTANCE_STATE:
                        ((ActivityLifeCycleListener) component).onActivitySaveInstanceState((Bundle) params[1]);
                        break;
                }
            }
        }
    }

    /**
     * Handles the codes 10 to 12 for components implementing ActivityEventListener, casting
     * params[1] to the type each callback expects. Other components and codes are ignored.
     */
    protected static class ActivityEventCall implements ComponentTreeDispatcher.Call {
        @Override
        public void execute(Component component, Object... params) {
            if (component instanceof ActivityEventListener) {
                int command = (Integer) params[0];
                switch (command) {
                    case ON_TRIM_MEMORY:
                        ((ActivityEventListener) component).onTrimMemory((Integer) params[1]);
                        break;
                    case ON_CONFIGURATION_CHANGED:
                        ((ActivityEventListener) component).onConfigurationChanged((Configuration) params[1]);
                        break;
                    case ON_BACK_PRESSED:
                        ((ActivityEventListener) component).onBackPressed();
                        break;
                }
            }
        }
    }

}
