package com.velnenor.flix.components;

import java.util.ArrayList;

/**
 * The listeners of a {@link Component}, of any kind; each is told what its kind listens to.
 */
public class ComponentListeners {

    private final ArrayList<Object> mListeners = new ArrayList<Object>(2);

    /**
     * Add a listener, for example a {@link HierarchyChangeListener}.
     */
    public void addListener(Object listener) {
        mListeners.add(listener);
    }

    /**
     * Tell the hierarchy listeners that child was added to or removed from parent.
     * @param direct true if the listeners belong to parent itself, false if to an ancestor; only
     *            recursive listeners hear of changes below their own component's children.
     */
    void dispatch(Component child, Component parent, boolean direct, boolean added) {
        // The size is read on every pass.
        for (int i = 0; i < mListeners.size(); i++) {
            Object listener = mListeners.get(i);
            // Recursive is tested first because it is also a HierarchyChangeListener. Recursive
            // listeners hear changes whether direct or not.
            if (listener instanceof HierarchyChangeListener.Recursive) {
                dispatchSubtree((HierarchyChangeListener) listener, child, parent, added);
            } else if (direct && listener instanceof HierarchyChangeListener) {
                notify((HierarchyChangeListener) listener, child, parent, added);
            }
        }
    }

    private static void dispatchSubtree(HierarchyChangeListener listener, Component component,
            Component parent, boolean added) {
        // Each call gets the component's own parent: the first call gets the component the subtree
        // joined, deeper calls get their real parent.
        notify(listener, component, parent, added);
        for (int i = 0; i < component.getNbrChildren(); i++) {
            dispatchSubtree(listener, component.getChild(i), component, added);
        }
    }

    private static void notify(HierarchyChangeListener listener, Component component,
            Component parent, boolean added) {
        if (added) {
            listener.onComponentAdded(component, parent);
        } else {
            listener.onComponentRemoved(component, parent);
        }
    }

    /**
     * Told when a child is added to or removed from the component.
     */
    public interface HierarchyChangeListener {
        void onComponentAdded(Component component, Component parent);

        void onComponentRemoved(Component component, Component parent);

        /**
         * Told of every component added or removed anywhere below the component, one call for
         * each component of an added or removed subtree.
         */
        interface Recursive extends HierarchyChangeListener {
        }
    }
}
