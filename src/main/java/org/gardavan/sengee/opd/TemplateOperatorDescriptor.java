/*
 * Gets and sets named string parameters of a template descriptor.
 */
package org.gardavan.sengee.opd;

public interface TemplateOperatorDescriptor {

    String getParameter(String parameterName);

    void setParameter(String parameterName, String value);
}
