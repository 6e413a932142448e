/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): port declaration of an operator. */
package org.gardavan.flowx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.gardavan.flowx.metadata.PortType;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Port {
    String name();

    String flowDataType() default "/";

    boolean option() default false;

    int connectionLimit() default -1;

    boolean extendable() default false;

    String lattice() default "";

    PortType type() default PortType.THROUGH;

    TagPair[] tags() default {};
}
