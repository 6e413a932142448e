/*
 * Declares an empty serializable class that has no fields or methods.
 */
package org.gardavan.sengee.cluster.srv;

import java.io.Serializable;

public class DubboConfig implements Serializable
{
}
