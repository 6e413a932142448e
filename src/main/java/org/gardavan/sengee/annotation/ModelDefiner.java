/*
 * A runtime-retained annotation on types that describes a model, readable by reflection. The name,
 * ModelCategory and model type must always be given. Format, version, provider, summary and tags
 * fall back to their defaults when omitted.
 */
package org.gardavan.sengee.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.gardavan.flowx.annotation.TagPair;
import org.gardavan.sengee.model.ModelCategory;

/**
 * ModelDefiner annotation
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelDefiner {
    String name();

    ModelCategory getModelCategory();

    String getModelType();

    String getModelFormat() default "standard";

    String version() default "0.1";

    String provider() default "SampleVendor";

    String summary() default "";

    TagPair[] tags() default {};
}
