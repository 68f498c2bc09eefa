package com.velnenor.flix.components.accessibility;

import android.content.Context;

import com.velnenor.flix.backend.SceneView;

/**
 * Accessibility of a scene, tied to the {@link SceneView} that shows it (one at a time).
 */
public class Accessibility {

    private final Context mContext;
    private SceneView mView;

    public Accessibility(Context context) {
        mContext = context;
    }

    /**
     * Tie to the view that shows the scene.
     */
    public void attachTo(SceneView view) {
        // Replaces any view tied before.
        mView = view;
    }

    public void detach() {
        mView = null;
    }
}
