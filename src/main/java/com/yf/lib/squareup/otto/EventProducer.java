/*
 * Binds one producer method to its target object and calls it on demand for the current value; Bus
 * invalidates it on unregister. Like EventHandler, it compares by method and by target identity,
 * which lets Bus.unregister tell its own producer apart from another object's.
 */
package com.yf.lib.squareup.otto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One {@link Produce} method of one registered object: {@link #produceEvent} calls it for the
 * current value of its event type.
 */
class EventProducer {

    /**
     * Package-visible so that Bus can compare it with the registering object and name its class in
     * error messages.
     */
    final Object target;
    private final Method method;
    private boolean valid = true;

    EventProducer(Object target, Method method) {
        if (target == null || method == null) {
            throw new NullPointerException("EventProducer needs a target and a method.");
        }
        this.target = target;
        this.method = method;
        // As in EventHandler, turning off the access check here is why IllegalAccessException is
        // treated as impossible in produceEvent.
        method.setAccessible(true);
    }

    boolean isValid() {
        return valid;
    }

    void invalidate() {
        valid = false;
    }

    /**
     * Returns whatever the method returns, null included; Bus drops null values. An invalidated
     * producer throws IllegalStateException, and exceptions from the method are unwrapped the same
     * way as in EventHandler.handleEvent.
     */
    Object produceEvent() throws InvocationTargetException {
        if (!valid) {
            throw new IllegalStateException(this + " has been unregistered and can no longer produce events.");
        }
        try {
            return method.invoke(target);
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
        return "[EventProducer " + method + "]";
    }

    /**
     * Uses the target's identity hash to agree with the == used in equals.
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
        EventProducer other = (EventProducer) obj;
        return method.equals(other.method) && target == other.target;
    }
}
