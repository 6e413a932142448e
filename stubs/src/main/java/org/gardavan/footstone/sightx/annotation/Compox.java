/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): declares, on an operator class, a
   form component (compox) that its parameters refer to by id through c_Compox. */
package org.gardavan.footstone.sightx.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface Compox {
    /** Id that parameters name in c_Compox. */
    String id();

    /** The component it is built on, e.g. "sightx-input". */
    String compox();

    /** JSON properties of the component. */
    String props() default "";
}
