/*
 * A runtime-retained annotation on types that declares an operator's name, type, ports and
 * settings. Only name, type, inputPorts and outputPorts lack defaults. Everything else, from
 * computionFramework "sengee" to dependencyPolicy PublicFirst, can be omitted.
 */
package org.gardavan.sengee.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.gardavan.flowx.annotation.Port;
import org.gardavan.flowx.annotation.TagPair;
import org.gardavan.footstone.sightx.annotation.Compox;
import org.gardavan.util.cntr.DependencyPolicy;

/**
 * OpDefiner annotation
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface OpDefiner {
	String name();
	String type();
	String portrait() default "";
	String version() default "0.1";
	String computionFramework() default "sengee";
	boolean stackMode() default false;
	boolean atom() default true;
	TagPair[] tags() default {};
	boolean breaker() default false;
	boolean templatable() default false;
	int replica() default 0;
	String[] lattices() default {};
	/**
	 * Neither port array has a default, so every use of the annotation must list both, even when a
	 * list is empty.
	 */
	Port[] inputPorts();
	Port[] outputPorts();
	String parameters() default "";
	String provider() default "SampleVendor";
	String summary() default "";
	Compox[] compoxes() default {};
	DependencyPolicy dependencyPolicy() default DependencyPolicy.PublicFirst;
}
