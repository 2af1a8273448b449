// Stand-in for xUtils 3's @ViewInject: the id of the view x.view().inject(...) puts in the field.
package org.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    /**
     * Lacks xUtils 3's parentId.
     */
    int value();
}
