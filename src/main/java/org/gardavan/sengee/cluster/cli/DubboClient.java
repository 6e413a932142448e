/*
 * Declares an empty class in the cluster client package, with no members.
 */
package org.gardavan.sengee.cluster.cli;

public class DubboClient
{
}
