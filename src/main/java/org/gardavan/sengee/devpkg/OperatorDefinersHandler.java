/*
 * Callback that turns the operator definers read from an unpacked package directory into a
 * caller-chosen result of type T.
 */
package org.gardavan.sengee.devpkg;

import java.io.IOException;
import java.util.List;

import org.gardavan.sengee.opp.OperatorDefiner;
import org.gardavan.util.xml.XmlAccessException;

public interface OperatorDefinersHandler<T> {

    T handle(String packagePath, List<OperatorDefiner> operatorDefiners)
            throws IOException, XmlAccessException;
}
