/*
 * Provides Group and Component subclasses that limit children to one runtime class. Each one
 * stores a Class<T> token and checks every child passed to addChild, addChildAt and replaceChildAt
 * with isInstance before handing it to the untyped parent. Results of getChild, removeChildAt and
 * replaceChildAt are cast back to T. Both classes also keep an optional cached typed iterator that
 * follows the fast-iteration setting.
 */
package com.velnenor.flix.components;

/**
 * Classes that allow building a type safe component hierarchy.
 */
public class Typed {

    private Typed() {
    } // This is just a holder of sub classes, no reason to instantiate

    /**
     * Type safe version of Group Component.
     *
     * @param <T> Component to allow as children.
     *            All children added must be of type T.
     */
    public static class Group<T extends com.velnenor.flix.components.Component>
            extends com.velnenor.flix.components.Group {

        /**
         * Runtime class that every child must be an instance of; when it is null no type check is
         * made, and any non-null child is accepted.
         */
        private Class<T> mType;

        public Group(Scene scene, Class<T> type) {
            super(scene);
            mType = type;
        }


        /**
         * A null child is rejected first, before the type check runs.
         */
        public int addChild(com.velnenor.flix.components.Component child) {
            if (child == null) {
                throw new IllegalArgumentException("Cannot add a null child.");
            }
            // isInstance also accepts subclasses, so a group typed to a base class accepts all of
            // its subclasses. A child of an unrelated type throws here, before the parent ever
            // stores it.
            if (mType != null && !mType.isInstance(child)) {
                throw new IllegalArgumentException("Only items of type " + mType.getName() + " may be added to this group");
            } else {
                return super.addChild(child);
            }
        }

        public int addChildAt(int layer, com.velnenor.flix.components.Component child) {
            if (child == null) {
                throw new IllegalArgumentException("Cannot add a null child.");
            }
            if (mType != null && !mType.isInstance(child)) {
                throw new IllegalArgumentException("Only items of type " + mType.getName() + " may be added to this group");
            } else {
                return super.addChildAt(layer, child);
            }
        }

        /**
         * The cast to T is unchecked; it depends on the add and replace checks having kept every
         * stored child an instance of T.
         */
        public T removeChildAt(int index) {
            return (T) super.removeChildAt(index);
        }

        public T replaceChildAt(int index, com.velnenor.flix.components.Component with) {
            // A null replacement skips the type check and is passed on to the parent unchanged.
            if (mType != null && with != null && !mType.isInstance(with)) {
                throw new IllegalArgumentException("Only items of type " + mType.getName() + " may be added to this group");
            }
            return (T) super.replaceChildAt(index, with);
        }

        public T getChild(int index) {
            return (T) super.getChild(index);
        }

        @Override
        public void setFastIteration(boolean fast) {
            super.setFastIteration(fast);
            // Turning fast iteration on creates one reusable typed iterator; turning it off drops
            // it, so iteratorTyped goes back to building a new iterator on each call.
            mFastTypedIterator = fast ? new ComponentIterator<T>() : null;
        }

        private ComponentIterator<T> mFastTypedIterator;
        public ComponentIterator<T> iteratorTyped() {
            // With fast iteration on, each call returns the same instance after a reset, so two
            // iterations over this group cannot run at the same time. Otherwise each call gets its
            // own new iterator, which needs no reset.
            final ComponentIterator<T> iterator =  mFastTypedIterator != null ? mFastTypedIterator : new ComponentIterator<T>();
            if (mFastTypedIterator != null) {
                iterator.reset();
            }
            return iterator;
        }
    }


    /**
     * Type safe version of Component.
     *
     * @param <T> Component to allow as children.
     *            All children added must be of type T.
     */
    public static class Component<T extends com.velnenor.flix.components.Component>
            extends com.velnenor.flix.components.Component {

        /**
         * Same role as the Group type token: null turns off the instance check.
         */
        private Class<T> mType;

        public Component(com.velnenor.flix.components.Scene scene, Class<T> type) {
            super(scene);
            mType = type;
        }

        public int addChild(com.velnenor.flix.components.Component child) {
            if (child == null) {
                // Unlike Typed.Group, a null child is reported as a NullPointerException rather
                // than an IllegalArgumentException.
                throw new NullPointerException("Cannot add a null child.");
            }
            if (mType != null && !mType.isInstance(child)) {
                throw new IllegalArgumentException("Only items of type " + mType.getName()
                        + " may be added to this component");
            }
            return super.addChild(child);
        }

        public int addChildAt(int layer, com.velnenor.flix.components.Component child) {
            if (child == null) {
                throw new NullPointerException("Cannot add a null child.");
            }
            if (mType != null && !mType.isInstance(child)) {
                throw new IllegalArgumentException("Only items of type " + mType.getName()
                        + " may be added to this component");
            }
            return super.addChildAt(layer, child);
        }

        public T removeChildAt(int index) {
            return (T) super.removeChildAt(index);
        }

        public T replaceChildAt(int index, com.velnenor.flix.components.Component with) {
            // As in Group, a null replacement bypasses the type check.
            if (mType != null && with != null && !mType.isInstance(with)) {
                throw new IllegalArgumentException("Only items of type " + mType.getName()
                        + " may be added to this component");
            }
            return (T) super.replaceChildAt(index, with);
        }

        public T getChild(int index) {
            return (T) super.getChild(index);
        }

        @Override
        public void setFastIteration(boolean fast) {
            super.setFastIteration(fast);
            // Ties the cached typed iterator to the parent's fast-iteration flag, the same way as
            // in Group.
            mFastTypedIterator = fast ? new ComponentIterator<T>() : null;
        }

        private ComponentIterator<T> mFastTypedIterator;
        public ComponentIterator<T> iteratorTyped() {
            // Returns the shared, reset iterator when fast iteration is on, or a fresh one when it
            // is off.
            final ComponentIterator<T> iterator =  mFastTypedIterator != null ? mFastTypedIterator : new ComponentIterator<T>();
            if (mFastTypedIterator != null) {
                iterator.reset();
            }
            return iterator;
        }
    }
}
