/*
 * Stores a model descriptor under an engine name, namespace and id with comments; reads it back by
 * namespace and id.
 */
package org.gardavan.sengee.service;

import org.gardavan.sengee.model.ModelDescriptor;

public interface ModelService
{
    void addModel(String engineName, String namespace, String modelId,
            String comments, ModelDescriptor engineModelDescriptor);

    ModelDescriptor getModel(String namespace, String modelId);
}
