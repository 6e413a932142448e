/*
 * Enumerates four development languages, SenFlow among them.
 */
package org.gardavan.sengee.dev;

public enum DevLang {
	SenFlow, Java, Scala, Python
}
