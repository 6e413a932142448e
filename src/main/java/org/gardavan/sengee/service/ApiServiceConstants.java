/*
 * Holds service name prefixes and a result key, and joins a prefix and a name into one service
 * name.
 */
package org.gardavan.sengee.service;

public abstract class ApiServiceConstants
{
    public static final String MOO_SVC_NAME_PREFIX = "sengee.mooService";
    public static final String DATA_SVC_NAME_PREFIX = "sengee.dataService";
    public static final String RESULT_ERR_MESSAGE = "errMessage";

    /**
     * Example: "sengee.mooService" and "x" give "sengee.mooService.x"; a null argument is
     * formatted as the text "null".
     */
    public static String getServiceName(String prefix, String serviceName)
    {
        return String.format("%s.%s", prefix, serviceName);
    }
}
