/*
 * Three scripting languages: PYTHON, JAVASCRIPT and GROOVY.
 */
package org.gardavan.sengee.domain;

public enum ScriptLang {
    PYTHON, JAVASCRIPT, GROOVY
}
