/*
 * Routes posted events to subscriber methods and routes producer values to subscribers. It keeps,
 * in concurrent maps, a set of EventHandler per type and one EventProducer per type. register and
 * unregister get handlers and producers from the HandlerFinder, then add them or invalidate them.
 * post expands the event's class into all of its supertypes, queues one Dispatch per matching
 * handler on a per-thread queue, and then drains that queue. A post made from inside a subscriber
 * only adds to the queue, so each thread delivers its events in the order they were posted.
 */
package com.yf.lib.squareup.otto;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Event bus: objects {@link #register} themselves, their {@link Subscribe} methods receive each
 * event {@link #post}ed whose class is (or extends) the method's parameter type, and a
 * {@link Produce} method's value is handed to every subscriber of its type when either side is
 * registered.
 */
public class Bus {

    /**
     * This name is used only by toString, to tell buses apart.
     */
    public static final String DEFAULT_IDENTIFIER = "default";

    /**
     * Maps an exact parameter class to its subscribers. The sets are CopyOnWriteArraySet, so post
     * can iterate over one while another thread registers.
     */
    private final Map<Class<?>, Set<EventHandler>> handlersByType = new ConcurrentHashMap<>();
    /**
     * Holds at most one producer per produced type.
     */
    private final Map<Class<?>, EventProducer> producersByType = new ConcurrentHashMap<>();
    /**
     * Caches the flattenHierarchy result for each event class; it is filled lazily and never
     * cleared.
     */
    private final Map<Class<?>, Set<Class<?>>> flattenedTypes = new ConcurrentHashMap<>();

    private final String identifier;
    private final ThreadEnforcer enforcer;
    private final HandlerFinder handlerFinder;

    /** Events waiting on this thread, so that an event posted by a handler waits its turn. */
    private final ThreadLocal<Queue<Dispatch>> queue = new ThreadLocal<Queue<Dispatch>>() {
        @Override protected Queue<Dispatch> initialValue() {
            return new ArrayDeque<>();
        }
    };

    /**
     * A per-thread flag marking an active drain loop. A nested post sees true and leaves its
     * dispatches to the outer loop.
     */
    private final ThreadLocal<Boolean> dispatching = new ThreadLocal<Boolean>() {
        @Override protected Boolean initialValue() {
            return false;
        }
    };

    /**
     * Uses the defaults: the ThreadEnforcer.MAIN_THREAD enforcer, the "default" identifier and
     * HandlerFinder.ANNOTATED.
     */
    public Bus() {
        this(DEFAULT_IDENTIFIER);
    }

    public Bus(String identifier) {
        this(ThreadEnforcer.MAIN_THREAD, identifier);
    }

    public Bus(ThreadEnforcer enforcer) {
        this(enforcer, DEFAULT_IDENTIFIER);
    }

    public Bus(ThreadEnforcer enforcer, String identifier) {
        this(enforcer, identifier, HandlerFinder.ANNOTATED);
    }

    /**
     * Package-private, so another HandlerFinder can be supplied from inside this package; every
     * public constructor ends up here.
     */
    Bus(ThreadEnforcer enforcer, String identifier, HandlerFinder handlerFinder) {
        this.enforcer = enforcer;
        this.identifier = identifier;
        this.handlerFinder = handlerFinder;
    }

    @Override public String toString() {
        return "[Bus \"" + identifier + "\"]";
    }

    /**
     * Registers the object's producers and subscribers. Registering an object again adds nothing.
     */
    public void register(Object object) {
        if (object == null) {
            throw new NullPointerException("Object to register must not be null.");
        }
        // The ThreadEnforcer given at construction is consulted before any map is read or changed;
        // unregister and post do the same.
        enforcer.enforce(this);

        Map<Class<?>, EventProducer> producers = handlerFinder.findAllProducers(object);
        for (Map.Entry<Class<?>, EventProducer> e : producers.entrySet()) {
            Class<?> type = e.getKey();
            EventProducer producer = e.getValue();
            EventProducer previous;
            // The check and the put share one lock, so two registrations of the same type cannot
            // both conclude that they came first.
            synchronized (producersByType) {
                previous = producersByType.get(type);
                if (previous == null) {
                    producersByType.put(type, producer);
                }
            }
            // When the same object registers again, its producer is skipped, so existing
            // subscribers are not fed a second time. When a different object produces the same
            // type, register throws, and producers put earlier in this call stay registered.
            if (previous != null) {
                if (previous.target == object) {
                    continue;
                }
                throw new IllegalArgumentException("Producer method for type " + type + " found on type "
                        + object.getClass() + ", but already registered by type " + previous.target.getClass() + ".");
            }
            // Subscribers already registered for exactly this type receive the new producer's
            // value at once.
            Set<EventHandler> handlers = handlersByType.get(type);
            if (handlers != null) {
                for (EventHandler handler : handlers) {
                    dispatchProducerResult(handler, producer);
                }
            }
        }

        Map<Class<?>, Set<EventHandler>> found = handlerFinder.findAllSubscribers(object);
        for (Map.Entry<Class<?>, Set<EventHandler>> e : found.entrySet()) {
            Class<?> type = e.getKey();
            Set<EventHandler> handlers = handlersByType.get(type);
            // Double-checked creation: the lock is taken only when the set is missing, and the
            // second get inside the lock stops two threads from each putting their own set.
            if (handlers == null) {
                synchronized (handlersByType) {
                    handlers = handlersByType.get(type);
                    if (handlers == null) {
                        handlers = new CopyOnWriteArraySet<>();
                        handlersByType.put(type, handlers);
                    }
                }
            }
            List<EventHandler> added = new ArrayList<>();
            for (EventHandler handler : e.getValue()) {
                // add returns false for a handler equal to one already present, meaning the same
                // method and the same target object. That is why registering twice adds nothing
                // and the producer's value is not sent again.
                if (handlers.add(handler)) {
                    added.add(handler);
                }
            }
            // A newly registered subscriber gets the current value of its type's producer.
            EventProducer producer = producersByType.get(type);
            // Checking isValid covers a producer invalidated by an unregister after the get;
            // without the check, dispatchProducerResult would meet the IllegalStateException from
            // produceEvent.
            if (producer != null && producer.isValid()) {
                for (EventHandler handler : added) {
                    dispatchProducerResult(handler, producer);
                }
            }
        }
    }

    /**
     * Calls the producer once per handler, so a producer feeding three subscribers runs three
     * times. A null value is dropped, and an exception from the producer is rethrown wrapped, with
     * its cause attached. Delivery goes straight to dispatch and does not pass through the
     * per-thread queue.
     */
    private void dispatchProducerResult(EventHandler handler, EventProducer producer) {
        Object event;
        try {
            event = producer.produceEvent();
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Producer " + producer + " threw an exception.", e.getCause());
        }
        if (event != null) {
            dispatch(event, handler);
        }
    }

    /**
     * Removes the object's producers and subscribers. An object that is not registered is left as
     * it is.
     */
    public void unregister(Object object) {
        if (object == null) {
            throw new NullPointerException("Object to unregister must not be null.");
        }
        enforcer.enforce(this);

        // A producer is removed only if the one registered for its type equals this object's
        // producer, meaning the same method and target, so another object's producer of the same
        // type is left in place. The removed producer is invalidated.
        for (Map.Entry<Class<?>, EventProducer> e : handlerFinder.findAllProducers(object).entrySet()) {
            synchronized (producersByType) {
                EventProducer registered = producersByType.get(e.getKey());
                if (registered != null && registered.equals(e.getValue())) {
                    producersByType.remove(e.getKey()).invalidate();
                }
            }
        }

        for (Map.Entry<Class<?>, Set<EventHandler>> e : handlerFinder.findAllSubscribers(object).entrySet()) {
            Set<EventHandler> registered = handlersByType.get(e.getKey());
            if (registered == null) {
                continue;
            }
            // Handlers are invalidated before they are removed, so the drain loop skips any
            // Dispatch entries already queued for them.
            for (EventHandler handler : registered) {
                if (e.getValue().contains(handler)) {
                    handler.invalidate();
                }
            }
            // removeAll relies on EventHandler.equals, which matches the fresh handlers from the
            // finder to the registered ones by method and target.
            registered.removeAll(e.getValue());
        }
    }

    /**
     * Hands the event to every subscriber of its class and of the classes and interfaces it
     * extends. An event posted from inside a subscriber is delivered after the current one.
     */
    public void post(Object event) {
        if (event == null) {
            throw new NullPointerException("Event to post must not be null.");
        }
        enforcer.enforce(this);

        // For example, when class B extends A and implements I, the handlers of B, I, A and Object
        // are all queued, in that order.
        for (Class<?> type : flattenHierarchy(event.getClass())) {
            Set<EventHandler> handlers = handlersByType.get(type);
            if (handlers != null) {
                for (EventHandler handler : handlers) {
                    // Handlers are collected before delivery begins. A subscriber registered
                    // during this post does not receive this event, and one unregistered during it
                    // is skipped by the isValid check.
                    queue.get().offer(new Dispatch(event, handler));
                }
            }
        }
        dispatchQueuedEvents();
    }

    private void dispatchQueuedEvents() {
        // A nested post on the same thread returns here after queuing, and the outer loop delivers
        // its events after those already queued. For example, if a subscriber of E1 posts E2, the
        // dispatches for E2 run after the remaining ones for E1.
        if (dispatching.get()) {
            return;
        }
        dispatching.set(true);
        try {
            Dispatch next;
            while ((next = queue.get().poll()) != null) {
                // Skips handlers that were invalidated by unregister after they were queued.
                if (next.handler.isValid()) {
                    dispatch(next.event, next.handler);
                }
            }
        } catch (RuntimeException | Error e) {
            // A failing subscriber ends this post; what it left queued is not delivered later.
            queue.get().clear();
            throw e;
        } finally {
            dispatching.set(false);
        }
    }

    /**
     * handleEvent already rethrows Errors. Here a RuntimeException from the subscriber is rethrown
     * unwrapped, and a checked exception is wrapped in a RuntimeException whose message names the
     * event class and the handler.
     */
    private void dispatch(Object event, EventHandler handler) {
        try {
            handler.handleEvent(event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException("Could not dispatch event " + event.getClass() + " to handler " + handler, cause);
        }
    }

    /**
     * Collects the class, all of its superclasses and all interfaces at any depth, breadth-first
     * through a first-in-first-out list; the set drops repeats, so an interface reached twice is
     * listed once. The result is cached as an unmodifiable set. Two threads may compute it at the
     * same time, and the later put wins with an equal set.
     */
    private Set<Class<?>> flattenHierarchy(Class<?> type) {
        Set<Class<?>> types = flattenedTypes.get(type);
        if (types == null) {
            Set<Class<?>> all = new LinkedHashSet<>();
            List<Class<?>> pending = new ArrayList<>();
            pending.add(type);
            while (!pending.isEmpty()) {
                Class<?> c = pending.remove(0);
                if (all.add(c)) {
                    Collections.addAll(pending, c.getInterfaces());
                    if (c.getSuperclass() != null) {
                        pending.add(c.getSuperclass());
                    }
                }
            }
            types = Collections.unmodifiableSet(all);
            flattenedTypes.put(type, types);
        }
        return types;
    }

    /**
     * One pending delivery: an event and the handler it is queued for.
     */
    private static final class Dispatch {
        final Object event;
        final EventHandler handler;

        Dispatch(Object event, EventHandler handler) {
            this.event = event;
            this.handler = handler;
        }
    }
}
