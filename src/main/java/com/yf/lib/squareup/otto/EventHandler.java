/*
 * Binds one subscriber method to one target object and invokes it by reflection, with a valid flag
 * that unregister clears. Equality is the method plus the identity of the target, so Bus can keep
 * handlers in sets and recognize a handler rebuilt for the same object.
 */
package com.yf.lib.squareup.otto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One {@link Subscribe} method of one registered object: calling {@link #handleEvent} invokes it
 * with the event.
 */
class EventHandler {

    private final Object target;
    private final Method method;
    private boolean valid = true;

    EventHandler(Object target, Method method) {
        if (target == null || method == null) {
            throw new NullPointerException("EventHandler needs a target and a method.");
        }
        this.target = target;
        this.method = method;
        // setAccessible(true) turns off the access check for invoke, which is why an
        // IllegalAccessException below is treated as impossible.
        method.setAccessible(true);
    }

    Object getTarget() {
        return target;
    }

    boolean isValid() {
        return valid;
    }

    /**
     * Called on unregister, so that an event already queued for this handler is not delivered.
     */
    void invalidate() {
        valid = false;
    }

    /**
     * Throws IllegalStateException once the handler is invalidated. An Error thrown by the
     * subscriber is rethrown as it is; any other exception stays wrapped in
     * InvocationTargetException for the caller to unwrap.
     */
    void handleEvent(Object event) throws InvocationTargetException {
        if (!valid) {
            throw new IllegalStateException(this + " has been unregistered and can no longer handle events.");
        }
        try {
            method.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e;
        }
    }

    @Override public String toString() {
        return "[EventHandler " + method + "]";
    }

    /**
     * identityHashCode agrees with the == used in equals, so two targets that are equal() but
     * distinct objects still get separate handlers.
     */
    @Override public int hashCode() {
        return 31 * method.hashCode() + System.identityHashCode(target);
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EventHandler other = (EventHandler) obj;
        return method.equals(other.method) && target == other.target;
    }
}
