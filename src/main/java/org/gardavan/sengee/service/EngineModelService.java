/*
 * Contract that converts a ModelDescriptor into the standard form of a SengeeModel.
 */
package org.gardavan.sengee.service;

import org.gardavan.sengee.model.ModelDescriptor;
import org.gardavan.sengee.model.SengeeModel;

public interface EngineModelService
{
    SengeeModel toStandardModel(ModelDescriptor engineModelDescriptor);
}
