package com.velnenor.flix.components.viewwrapper;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.velnenor.flix.backend.SceneView;

/**
 * Holds the Android views that components of a scene wrap, inside the {@link SceneView}, so the
 * views get their updates and invalidations. The scene draws them, so this draws nothing.
 */
public class ViewWrappersRoot extends FrameLayout {

    public ViewWrappersRoot(Context context) {
        super(context);
    }

    /**
     * Put this into the view that shows the scene.
     */
    public void attachTo(SceneView view) {
        view.addView(this);
    }

    /**
     * Take this out of its view.
     */
    public void detach() {
        // The view is only taken out of a SceneView; under any other parent it stays.
        if (getParent() instanceof SceneView) {
            ((SceneView) getParent()).removeView(this);
        }
    }

    /**
     * Left empty so the wrapped views are drawn only by the scene and never twice.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
    }
}
