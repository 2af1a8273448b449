/*
 * Marker annotation for methods with no attributes, kept at runtime so reflection can see it, like
 * Produce.
 */
package com.yf.lib.squareup.otto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
