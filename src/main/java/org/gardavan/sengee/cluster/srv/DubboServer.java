/*
 * Declares an empty class in the cluster server package.
 */
package org.gardavan.sengee.cluster.srv;

public class DubboServer
{
}
