/*
 * Abstracts how a listener's producer and subscriber methods are found. Each event class maps to
 * one producer but to a set of subscribers, and ANNOTATED passes both lookups to
 * AnnotatedHandlerFinder.
 */
package com.yf.lib.squareup.otto;

import java.util.Map;
import java.util.Set;

interface HandlerFinder {

    Map<Class<?>, EventProducer> findAllProducers(Object listener);

    Map<Class<?>, Set<EventHandler>> findAllSubscribers(Object listener);

    HandlerFinder ANNOTATED = new HandlerFinder() {

        @Override public Map<Class<?>, EventProducer> findAllProducers(Object listener) {
            return AnnotatedHandlerFinder.findAllProducers(listener);
        }

        @Override public Map<Class<?>, Set<EventHandler>> findAllSubscribers(Object listener) {
            return AnnotatedHandlerFinder.findAllSubscribers(listener);
        }
    };

}
