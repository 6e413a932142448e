/*
 * Lists dependencies, gives a script, and returns view data for a script from a begin position up
 * to a limit.
 */
package org.gardavan.sengee.opd;

import java.util.List;

public interface ViewDescriptor {

    List<String> getDependencies();

    String getScript();

    ViewData getData(String script, int begin, int limit);
}
