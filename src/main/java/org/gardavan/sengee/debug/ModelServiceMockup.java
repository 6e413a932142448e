/*
 * Prints each added model to standard output and keeps it in modelMap under the descriptor's name,
 * replacing any earlier model of that name.
 */
package org.gardavan.sengee.debug;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.gardavan.sengee.model.ModelDescriptor;
import org.gardavan.sengee.service.ModelService;
import org.gardavan.sengee.util.ModelDescriptorHelper;

public class ModelServiceMockup implements ModelService {

    protected Map<String, ModelDescriptor> modelMap = new HashMap<String, ModelDescriptor>();

    @Override
    public void addModel(String graphId, String jobId, String taskId,
                         String operatorId, ModelDescriptor modelDescriptor) {
        modelDescriptor = ModelDescriptorHelper
                .trans2Readable(modelDescriptor);
        try {
            byte[] model = modelDescriptor.getModel();
            String json = new String(model, "UTF-8");
            // The model bytes are cleared while the descriptor is turned into JSON so only its
            // other fields print, then the raw bytes print as UTF-8 text and are put back before
            // the descriptor is stored.
            modelDescriptor.setModel(null);
            System.out.println(ModelDescriptorHelper.toJson(modelDescriptor));
            System.out.println(json);
            modelDescriptor.setModel(model);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        modelMap.put(modelDescriptor.getName(), modelDescriptor);
    }

    @Override
    public ModelDescriptor getModel(String modelId, String version) {
        // version is ignored; modelId is matched against the descriptor names used as keys.
        return modelMap.get(modelId);
    }

    public Map<String, ModelDescriptor> getModelMap() {
        return modelMap;
    }

}
