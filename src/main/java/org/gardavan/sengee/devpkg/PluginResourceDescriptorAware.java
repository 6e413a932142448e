/*
 * Lets an object receive a list of plugin resource descriptors through one setter.
 */
package org.gardavan.sengee.devpkg;

import java.util.List;

import org.gardavan.pluginx.PluginResourceDescriptor;

public interface PluginResourceDescriptorAware
{
    void setPluginResourceDescriptors(List<PluginResourceDescriptor> pluginResourceDescriptors);
}
