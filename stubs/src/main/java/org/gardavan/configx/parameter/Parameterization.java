/* Stand-in for the org.gardavan.configx library (absent, not served by any registry): a named parameter with control
   properties (the c_* attributes of its XML element: c_Alias, c_Compox, c_DataType...). */
package org.gardavan.configx.parameter;

import java.util.Map;

public interface Parameterization {
    String getName();

    /** The live map of control properties, keys with their "c_" prefix. */
    Map<String, String> getCtrlProperties();

    String getCtrlProperty(String key);
}
