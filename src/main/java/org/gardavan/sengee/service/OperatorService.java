/*
 * Declares operator management. Operator profiles are imported from a stream, fetched in a chosen
 * view, created from template operators, updated, searched, listed by parent, tag or type, and
 * deleted. Each operator has implementers per ComputionFramework, each with its own compox text,
 * help document and container profile, plus one portrait string per operator. Several reads throw
 * the checked XmlAccessException, and initialize can throw IOException or SengeeException.
 */
package org.gardavan.sengee.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.PortIOType;
import org.gardavan.sengee.dto.DtoOperatorImplementer;
import org.gardavan.sengee.dto.DtoOperatorProfile;
import org.gardavan.sengee.dto.DtoOperatorProfileResult;
import org.gardavan.sengee.dto.DtoOperatorType;
import org.gardavan.sengee.dto.DtoRequestObjectUri;
import org.gardavan.sengee.exception.SengeeException;
import org.gardavan.util.xml.XmlAccessException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

public interface OperatorService {

    /**
     * Marked deprecated; importOperators takes the same parameters and declares IOException, which
     * this one does not.
     */
    @Deprecated
    DtoOperatorProfileResult createOperators(String groupId, String userId,
            String resourceSpaceId, InputStream inputStream);

    DtoOperatorProfileResult importOperators(String groupId, String userId,
            String resourceSpaceId, InputStream inputStream) throws IOException;

    DtoOperatorProfile getOperator(String id, String viewType)
            throws XmlAccessException;

    DtoOperatorProfile deleteOperator(String id);

    List<DtoOperatorImplementer> getImplementers(String operatorId);

    DtoOperatorImplementer getImplementer(String operatorId,
            ComputionFramework computionFramework);

    List<DtoOperatorProfile> listOperatorProfiles(String parentId,
            String orderBy) throws XmlAccessException;

    /**
     * Keyed by the pair of operator id and framework, the same pair getImplementer takes.
     */
    void deleteImplementer(String operatorId,
            ComputionFramework computionFramework);

    DtoOperatorProfile getContainerOperatorProfile(String operatorId,
            ComputionFramework computionFramework);

    String getOperatorPortrait(String operatorId);

    String getOperatorCompox(String operatorId,
            ComputionFramework computionFramework);

    String getOperatorHelpDoc(String operatorId,
            ComputionFramework computionFramework);

    Page<DtoOperatorProfile> getPortOperators(PageRequest pageRequest,
            String operatorId, PortIOType portIOType,
            ComputionFramework computionFramework);

    void initialize() throws IOException, SengeeException;

    List<DtoOperatorProfile> listTemplateOperators(DtoRequestObjectUri dtoRequestObjectUri);

    /**
     * Takes a template id and a profile; listCopyOperators accepts the same template id.
     */
    DtoOperatorProfile createFromTemplateOperator(String templateId, DtoOperatorProfile dtoOperatorProfile) throws XmlAccessException;

    DtoOperatorProfile updateOperator(String id, DtoOperatorProfile dtoOperatorProfile) throws XmlAccessException;

    List<DtoOperatorProfile> listCopyOperators(String templateId);

    /**
     * Takes a single framework and returns a full list, while searchOperatorPage below takes a
     * list of frameworks and a PageRequest and returns a Page.
     */
    List<DtoOperatorProfile> searchOperators(List<String> tags,
            ComputionFramework computionFramework, String keywords,
            String resourceSpaceId, DtoRequestObjectUri requestObjectUri);

    Page<DtoOperatorProfile> searchOperatorPage(PageRequest pageRequest,
            List<String> tags, List<ComputionFramework> computionFrameworks,
            String keywords, String resourceSpaceId, DtoRequestObjectUri requestObjectUri);

    List<DtoOperatorType> listOperatorTypes(String resourceSpaceId);

    List<DtoOperatorProfile> listByTags(String groupId,
            String authxResourceType, String tag,
            DtoRequestObjectUri requestObjectUri);
}
