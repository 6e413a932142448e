/*
 * Declares bundle operations over DtoBundle on top of the methods inherited from
 * ColumnSetMetadataService and PositionService, so an implementation must satisfy all three
 * contracts. Bundles are created, listed by group id, updated, fetched and deleted, and a bundle
 * id also leads to a DtoMooService list and two descriptor strings.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.sengee.dto.DtoBundle;
import org.gardavan.sengee.dto.DtoMooService;
import org.gardavan.sengee.dto.DtoParamsFragment;
import org.gardavan.sengee.opa.PositionService;

public interface BundleService extends ColumnSetMetadataService,
                                       PositionService {

    DtoBundle create(DtoBundle dtoBundle);

    List<DtoBundle> list(String groupId);

    DtoBundle delete(String bundleId);

    /**
     * Batch overload of delete: it takes a list of ids and returns a list, while the single-id
     * form returns one DtoBundle.
     */
    List<DtoBundle>  delete(List<String> bundleIds);

    DtoBundle update(DtoBundle dtoBundle);

    DtoBundle get(String bundleId);

    List<DtoMooService> getMooServices(String bundleId);

    String getTemplateParametersDescriptor(String bundleId);

    String getTemplateResultDescriptor(String bundleId);
    
    DtoParamsFragment getParamsFragment(String paramId);
}
