package com.velnenor.flix.test;

import android.content.Context;
import android.view.View;

import com.velnenor.flix.components.Scene;

/**
 * A view put into a {@link com.velnenor.flix.backend.SceneView} for UI testing tools, standing
 * for the scene's components of the given types. It draws nothing.
 */
public class ProxyViewRoot extends View {

    private final Scene mScene;
    private final int mComponentTypes;

    /**
     * Stand for components of all types.
     */
    public ProxyViewRoot(Context context, Scene scene) {
        // ~0 sets every bit, so every type matches.
        this(context, scene, ~0);
    }

    public ProxyViewRoot(Context context, Scene scene, int componentTypes) {
        super(context);
        mScene = scene;
        mComponentTypes = componentTypes;
        // Lets the view system skip its drawing.
        setWillNotDraw(true);
    }
}
