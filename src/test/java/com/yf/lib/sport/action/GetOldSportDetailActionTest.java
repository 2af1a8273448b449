package com.yf.lib.sport.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportDetailEntity;
import com.yf.lib.util.net.ResultException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

/** The share screen's Rx load of an old-format sport detail, run on a worker thread as the app runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetOldSportDetailActionTest {

    /** No detail can be built for the activity: the subscriber gets error 90004 and no item. */
    @Test
    public void activityWithoutDetailEndsWithError90004AndNoItem() throws InterruptedException {
        ActivityEntity walk = new ActivityEntity();
        // Only the mode is set, leaving nothing to build a detail from.
        walk.setMode(1);

        // subscribeOn a new thread means the result comes later, so the test must await it.
        TestObserver<SportDetailEntity> observer = Observable.create(new GetOldSportDetailAction(walk, (short) 170))
                .subscribeOn(Schedulers.newThread())
                .test();

        // await is true once the stream ends within 5 s, whether by error or by completion.
        assertTrue(observer.await(5, TimeUnit.SECONDS));
        observer.assertNoValues();
        observer.assertError(ResultException.class);
        assertEquals(90004, ((ResultException) observer.errors().get(0)).getCode());
    }
}
