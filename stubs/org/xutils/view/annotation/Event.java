// Stand-in for xUtils 3's @Event: binds the annotated method as the listener (a click listener
// unless another listener type is named) of the views with the given ids.
package org.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    /**
     * Lacks xUtils 3's parentId, setter and method.
     */
    int[] value();

    /** The listener interface; its setter on the view is "set" + its simple name. */
    Class<?> type() default View.OnClickListener.class;
}
