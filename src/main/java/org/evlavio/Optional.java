package org.evlavio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**<p>
 * Add this annotation to a setter method in an implementation of
 * <a href='FormBean.html'>FormBean</a> to indicate that it is an
 * optional field in the request.</p>
 *
 * <p>If a value for that property is not submitted in the 
 * request then none of the property's setter methods annotated with @Optional
 * are called.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Optional {	
	
}
