/*
 * Converts a model descriptor into a standard SengeeModel in two steps: buildModel picks the
 * ModelDescriptorHelper builder, then toStandard is called on the model it returns.
 */
package org.gardavan.sengee.service;

import org.gardavan.lang.util.ExceptionUtils;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.model.ModelDescriptor;
import org.gardavan.sengee.model.SengeeModel;
import org.gardavan.sengee.util.ModelDescriptorHelper;

public class EngineModelServiceImpl implements EngineModelService
{
    @Override
    public SengeeModel toStandardModel(ModelDescriptor engineModelDescriptor)
    {
        // Any failure, including Errors, is rethrown as SengeeRuntimeException whose message is
        // the stack trace text of the original; only that text is passed, not the throwable
        // itself.
        try {
            SengeeModel sengeeModel = buildModel(engineModelDescriptor);
            return sengeeModel.toStandard();
        } catch (Throwable t) {
            throw new SengeeRuntimeException(
                    ExceptionUtils.stackTrace2String(t));
        }
    }

    /**
     * A null native model URL sends the descriptor to buildModel; any non-null URL, even an empty
     * one, goes to buildNativeModel. A null descriptor throws NullPointerException, which
     * toStandardModel then wraps.
     */
    protected SengeeModel buildModel(ModelDescriptor engineModelDescriptor)
    {
        if (engineModelDescriptor.getNativeModelUrl() == null) {
            return ModelDescriptorHelper.buildModel(engineModelDescriptor);
        } else {
            return ModelDescriptorHelper
                    .buildNativeModel(engineModelDescriptor);
        }
    }
}
