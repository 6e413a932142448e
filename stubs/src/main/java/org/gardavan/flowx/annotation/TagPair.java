/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): a name/value tag in annotations. */
package org.gardavan.flowx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface TagPair {
    String name();

    String value();
}
