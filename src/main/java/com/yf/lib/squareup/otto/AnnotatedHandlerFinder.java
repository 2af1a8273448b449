/*
 * Finds the @Subscribe and @Produce methods of a listener class by reflection, caches them per
 * class, and then binds them to each listener object as EventHandler and EventProducer instances.
 * The two findAll methods ask producerMethods or subscriberMethods, which scan the class when the
 * cache has no entry for it; scan fills both caches together, so after one lookup the other needs
 * no scan. A malformed annotated method makes scan throw IllegalArgumentException, and then
 * nothing is cached for that class, so a later lookup scans again and throws again.
 */
package com.yf.lib.squareup.otto;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up the {@link Subscribe} and {@link Produce} methods of a class and its superclasses by
 * reflection. The methods found for a class are kept, so each class is scanned only once.
 */
final class AnnotatedHandlerFinder {

    /**
     * Keyed by listener class; each value maps a produced type to the single producer method for
     * it. Entries are written only by scan and are never removed.
     */
    private static final Map<Class<?>, Map<Class<?>, Method>> PRODUCERS = new ConcurrentHashMap<>();
    /**
     * Keyed by listener class; each value maps an event parameter type to all subscriber methods
     * for it, shared by every instance of that class.
     */
    private static final Map<Class<?>, Map<Class<?>, Set<Method>>> SUBSCRIBERS = new ConcurrentHashMap<>();

    private AnnotatedHandlerFinder() {
    }

    /**
     * Creates a new EventProducer for each cached method, bound to this listener. Two listeners of
     * the same class therefore get distinct producers, which compare unequal because equality
     * checks the target's identity.
     */
    static Map<Class<?>, EventProducer> findAllProducers(Object listener) {
        Map<Class<?>, EventProducer> found = new HashMap<>();
        for (Map.Entry<Class<?>, Method> e : producerMethods(listener.getClass()).entrySet()) {
            found.put(e.getKey(), new EventProducer(listener, e.getValue()));
        }
        return found;
    }

    /**
     * Binds subscribers the same way: each event type gets a fresh set of EventHandler objects, so
     * the caller can keep or change the set without touching the cache.
     */
    static Map<Class<?>, Set<EventHandler>> findAllSubscribers(Object listener) {
        Map<Class<?>, Set<EventHandler>> found = new HashMap<>();
        for (Map.Entry<Class<?>, Set<Method>> e : subscriberMethods(listener.getClass()).entrySet()) {
            Set<EventHandler> handlers = new HashSet<>();
            for (Method m : e.getValue()) {
                handlers.add(new EventHandler(listener, m));
            }
            found.put(e.getKey(), handlers);
        }
        return found;
    }

    /**
     * When the cache has no entry, scan stores both maps and the second get then sees what scan
     * put. If two threads find no entry at the same time, both scan and the later put replaces the
     * map with an equal one.
     */
    private static Map<Class<?>, Method> producerMethods(Class<?> type) {
        Map<Class<?>, Method> methods = PRODUCERS.get(type);
        if (methods == null) {
            scan(type);
            methods = PRODUCERS.get(type);
        }
        return methods;
    }

    /**
     * Follows the same rule as producerMethods, and it reads the same scan result.
     */
    private static Map<Class<?>, Set<Method>> subscriberMethods(Class<?> type) {
        Map<Class<?>, Set<Method>> methods = SUBSCRIBERS.get(type);
        if (methods == null) {
            scan(type);
            methods = SUBSCRIBERS.get(type);
        }
        return methods;
    }

    /**
     * Walks from the class up through its superclasses and stops at Object or at the first class
     * whose name starts with java. or android., so platform methods are never inspected. Both maps
     * are put only after the whole walk, so an exception leaves no partial entry in the cache.
     */
    private static void scan(Class<?> type) {
        Map<Class<?>, Method> producers = new HashMap<>();
        Map<Class<?>, Set<Method>> subscribers = new HashMap<>();
        // A method overridden in a subclass is taken once, from the most derived class.
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("android.")) {
                break;
            }
            for (Method m : c.getDeclaredMethods()) {
                // Bridge and synthetic methods are skipped so that a generic override is not seen
                // twice.
                if (m.isBridge() || m.isSynthetic()) {
                    continue;
                }
                boolean subscribe = m.isAnnotationPresent(Subscribe.class);
                boolean produce = m.isAnnotationPresent(Produce.class);
                // Methods with neither annotation are skipped before the seen check, so only
                // annotated methods take part in removing overrides.
                if (!subscribe && !produce) {
                    continue;
                }
                // The key is the method name plus its parameter types; for example, onEvent taking
                // a Foo gives "onEvent[class <fully qualified Foo>]". A matching key found higher
                // up the hierarchy belongs to the overridden version and is ignored.
                String key = m.getName() + java.util.Arrays.toString(m.getParameterTypes());
                if (!seen.add(key)) {
                    continue;
                }
                // A method that carries both annotations falls into this branch and is registered
                // only as a subscriber.
                if (subscribe) {
                    Class<?>[] params = m.getParameterTypes();
                    if (params.length != 1) {
                        throw new IllegalArgumentException("Method " + m + " has @Subscribe but takes "
                                + params.length + " arguments; it must take exactly one.");
                    }
                    // Interface parameters are rejected because subscribers are filed under the
                    // class of their parameter and matched by class.
                    if (params[0].isInterface()) {
                        throw new IllegalArgumentException("Method " + m + " has @Subscribe on an interface type "
                                + params[0].getName() + "; events are matched by class.");
                    }
                    checkPublic(m, "@Subscribe");
                    // Several methods may subscribe to the same type; they are gathered in one
                    // set.
                    Set<Method> set = subscribers.get(params[0]);
                    if (set == null) {
                        set = new HashSet<>();
                        subscribers.put(params[0], set);
                    }
                    set.add(m);
                } else {
                    if (m.getParameterTypes().length != 0) {
                        throw new IllegalArgumentException("Method " + m + " has @Produce but takes arguments.");
                    }
                    Class<?> produced = m.getReturnType();
                    // Void.TYPE is the void return type, which would leave no value to deliver.
                    if (produced == Void.TYPE) {
                        throw new IllegalArgumentException("Method " + m + " has @Produce but returns nothing.");
                    }
                    checkPublic(m, "@Produce");
                    // Only one producer per produced type is allowed across the whole hierarchy. A
                    // second one throws, and the message names the class being scanned rather than
                    // the class that declares the method.
                    if (producers.containsKey(produced)) {
                        throw new IllegalArgumentException("Class " + type.getName()
                                + " has more than one producer for " + produced.getName() + ".");
                    }
                    producers.put(produced, m);
                }
            }
        }
        PRODUCERS.put(type, producers);
        SUBSCRIBERS.put(type, subscribers);
    }

    /**
     * Reads the modifier bits directly. A method without the PUBLIC bit is rejected even though
     * EventHandler and EventProducer later call setAccessible on it.
     */
    private static void checkPublic(Method m, String annotation) {
        if ((m.getModifiers() & Modifier.PUBLIC) == 0) {
            throw new IllegalArgumentException("Method " + m + " has " + annotation + " but is not public.");
        }
    }
}
