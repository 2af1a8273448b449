/*
 * Exercises the Bus: @Subscribe methods receive posted events of their parameter's class and its
 * subclasses, and an @Produce method supplies a value to each subscriber, whichever of the two
 * registers first. A post made from inside a handler is queued until the current handler returns.
 * Most tests build a Bus with ThreadEnforcer.NONE so they can call it freely from the test thread.
 * The last test uses the app's shared bus from BusProvider and checks that a post from a worker
 * thread is delivered on the main looper.
 */
package com.yf.lib.squareup.otto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.yf.lib.bus.BusProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusTest {

    /**
     * The event: subscribers record its text.
     */
    public static class Ping {
        final String text;

        Ping(String text) {
            this.text = text;
        }
    }

    /**
     * A subclass event, used to show that a handler for Ping also receives it.
     */
    public static class LoudPing extends Ping {
        LoudPing(String text) {
            super(text);
        }
    }

    /**
     * Records the texts it receives, in arrival order.
     */
    public static class Listener {
        final List<String> received = new ArrayList<>();

        @Subscribe
        public void onPing(Ping ping) {
            received.add(ping.text);
        }
    }

    public static class State {
        final String value;

        State(String value) {
            this.value = value;
        }
    }

    /**
     * current is read on each produceState call, so changing it between registrations changes what
     * later subscribers get.
     */
    public static class StateProducer {
        String current = "ready";

        @Produce
        public State produceState() {
            return new State(current);
        }
    }

    public static class StateListener {
        final List<String> states = new ArrayList<>();

        @Subscribe
        public void onState(State state) {
            states.add(state.value);
        }
    }

    @Test
    public void postedEventReachesSubscribersOfItsClassAndSuperclassesUntilUnregistered() {
        Bus bus = new Bus(ThreadEnforcer.NONE);
        Listener listener = new Listener();
        bus.register(listener);

        bus.post(new Ping("one"));
        bus.post(new LoudPing("two"));
        // A String matches no handler, so nothing is recorded.
        bus.post("not a ping");
        // After this, "three" reaches no one.
        bus.unregister(listener);
        bus.post(new Ping("three"));

        assertEquals(java.util.Arrays.asList("one", "two"), listener.received);
    }

    @Test
    public void producerValueIsHandedToSubscribersWhicheverRegistersFirst() {
        Bus bus = new Bus(ThreadEnforcer.NONE);
        StateListener early = new StateListener();
        // No producer is registered yet, so early receives nothing at this point.
        bus.register(early);
        StateProducer producer = new StateProducer();
        // Registering the producer calls produceState at once and hands "ready" to the subscriber
        // already waiting.
        bus.register(producer);
        assertEquals(java.util.Collections.singletonList("ready"), early.states);

        producer.current = "running";
        StateListener late = new StateListener();
        // A subscriber that registers later gets a fresh produce call, which now returns
        // "running".
        bus.register(late);
        assertEquals(java.util.Collections.singletonList("running"), late.states);

        // Once the producer is gone, a new subscriber gets no initial value.
        bus.unregister(producer);
        StateListener afterProducerLeft = new StateListener();
        bus.register(afterProducerLeft);
        assertTrue(afterProducerLeft.states.isEmpty());
    }

    @Test
    public void registeringTwiceDeliversOnceAndUnregisteringAnUnknownObjectIsHarmless() {
        Bus bus = new Bus(ThreadEnforcer.NONE);
        Listener listener = new Listener();
        // The test expects no exception when unregistering an object that was never registered.
        bus.unregister(listener);
        bus.register(listener);
        // Registering a second time must not add a second handler: the post below is delivered
        // once.
        bus.register(listener);

        bus.post(new Ping("once"));

        assertEquals(java.util.Collections.singletonList("once"), listener.received);
    }

    /**
     * A bus takes one producer per event type; the second registration throws
     * IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void secondProducerOfTheSameTypeIsRefused() {
        Bus bus = new Bus(ThreadEnforcer.NONE);
        bus.register(new StateProducer());
        bus.register(new StateProducer());
    }

    @Test
    public void eventPostedInsideASubscriberWaitsForTheCurrentOne() {
        final Bus bus = new Bus(ThreadEnforcer.NONE);
        final List<String> order = new ArrayList<>();
        // While handling "outer", this handler posts "inner" to the same bus.
        Object chain = new Object() {
            @Subscribe
            public void onPing(Ping ping) {
                order.add("start " + ping.text);
                if (ping.text.equals("outer")) {
                    bus.post(new Ping("inner"));
                }
                order.add("end " + ping.text);
            }
        };
        bus.register(chain);

        bus.post(new Ping("outer"));

        // "inner" starts only after "outer" ends, so nested posts are queued, not dispatched
        // inside the running handler.
        assertEquals(java.util.Arrays.asList("start outer", "end outer", "start inner", "end inner"), order);
    }

    @Test
    public void appBusDeliversEventsPostedFromOtherThreadsOnTheMainThread() throws Exception {
        final List<Thread> threads = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onPing(Ping ping) {
                threads.add(Thread.currentThread());
            }
        };
        // The shared bus outlives this test, so the finally block unregisters the listener to keep
        // it out of other tests.
        BusProvider.getBus().register(listener);
        try {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getBus().post(new Ping("from worker"));
                }
            });
            worker.start();
            worker.join();
            // The worker has finished, yet nothing has been delivered: the event waits on the main
            // looper.
            assertTrue(threads.isEmpty());

            // Running the main looper's queued tasks delivers the event.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, threads.size());
            assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
        } finally {
            BusProvider.getBus().unregister(listener);
        }
    }
}
