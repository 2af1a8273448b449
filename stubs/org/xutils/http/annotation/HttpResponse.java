// Stand-in for xUtils 3's @HttpResponse: names the parser that turns a response body into the
// annotated result type. The parser class has parse(Type, Class, String) and, optionally,
// checkResponse(UriRequest); x.http() calls them by reflection.
package org.xutils.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpResponse {
    /**
     * Any class is accepted, while xUtils 3 requires a ResponseParser.
     */
    Class<?> parser();
}
