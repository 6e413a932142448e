/*
 * Manages the operator catalogue. This covers operator profiles, their implementers for each
 * framework, their ports and the operator group tree, all stored in repositories and also
 * registered in memory through operatorWicket. initialize must run first: it loads the bundled
 * operator library into systemOperatorProfiles and sets processOperatorProfile, which the
 * container, portrait, compox and help-doc lookups read before they fall back to the database.
 * Uploaded jars go through a package reader into InnerOperatorDefinersHandler, which files each
 * profile under a group, creates or updates the profile, implementer and port rows, optionally
 * uploads dependency jars, and registers the implementers. Read paths turn stored entities back
 * into DTOs through the convert2Dto overloads, which reload the ports for one framework on every
 * call.
 */
package org.gardavan.sengee.service.impl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.base.io.DefaultResourceLoader;
import org.gardavan.base.io.Resource;
import org.gardavan.base.io.ResourceLoader;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.domain.core.LifeFiller;
import org.gardavan.footstone.auth.client.AuthSettingClientService;
import org.gardavan.footstone.auth.common.AccountResDescDto;
import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.util.CompoxUtils;
import org.gardavan.pluginx.PluginResourceDescriptor;
import org.gardavan.pluginx.PluginResourceDto;
import org.gardavan.pluginx.jg.JarGate;
import org.gardavan.pluginx.util.PluginResourceHelper;
import org.gardavan.sengee.SengeeResourceConstants;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.dev.util.JarUtils;
import org.gardavan.sengee.dev.util.PortraitUtils;
import org.gardavan.sengee.devpkg.OperatorDefinersHandler;
import org.gardavan.sengee.devpkg.OperatorPackageReader;
import org.gardavan.sengee.dispatcher.OperatorWicketImpl;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.PortIOType;
import org.gardavan.sengee.domain.ProcessType;
import org.gardavan.sengee.domain.res.GeeOperatorImplementer;
import org.gardavan.sengee.domain.res.GeeOperatorPort;
import org.gardavan.sengee.domain.res.GeeOperatorProfile;
import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.dto.DtoOperatorImplementer;
import org.gardavan.sengee.dto.DtoOperatorProfile;
import org.gardavan.sengee.dto.DtoOperatorProfileResult;
import org.gardavan.sengee.dto.DtoOperatorType;
import org.gardavan.sengee.dto.DtoRequestObjectUri;
import org.gardavan.sengee.exception.SengeeException;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.hman.op.OpHelpManual;
import org.gardavan.sengee.hman.op.OpHelpManualHelper;
import org.gardavan.sengee.i18n.I18nDomain;
import org.gardavan.sengee.operator.AnnotationOperatorPackageReader;
import org.gardavan.sengee.operator.OperatorConfigure;
import org.gardavan.sengee.operator.OperatorGroupsFormatter;
import org.gardavan.sengee.operator.OperatorInitializer;
import org.gardavan.sengee.operator.PresetOperatorManifest;
import org.gardavan.sengee.opp.OperatorDefiner;
import org.gardavan.sengee.opp.OperatorImplementer;
import org.gardavan.sengee.opp.OperatorProfile;
import org.gardavan.sengee.repository.GeeOperatorImplementerRepository;
import org.gardavan.sengee.repository.GeeOperatorPortRepository;
import org.gardavan.sengee.repository.GeeOperatorProfileRepository;
import org.gardavan.sengee.repository.GroupRepository;
import org.gardavan.sengee.service.GroupDeleteListener;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.OperatorService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.util.GeeLifeFiller;
import org.gardavan.sengee.util.GeeOperatorUtils;
import org.gardavan.sengee.util.GroupFiller;
import org.gardavan.sengee.util.GroupResourceValidator;
import org.gardavan.sengee.util.OperatorProfileUtils;
import org.gardavan.sengee.util.OrdinalUtils;
import org.gardavan.sengee.util.SengeeI18nFormater;
import org.gardavan.srvx.dto.SrvxI18nTextDto;
import org.gardavan.srvx.service.SrvxI18nTextService;
import org.gardavan.util.bizo.UUIDUtils;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;

/**
 * The class-level transaction rolls back on any Throwable that escapes a public method, so a
 * failure partway through an import or a group rebuild also undoes the rows that saveAndFlush
 * already wrote in that call.
 */
@Service
@Transactional(rollbackFor = Throwable.class)
public class OperatorManager
        implements OperatorService, GroupDeleteListener, OperatorInitializer {
    protected static Logger logger = LoggerFactory
            .getLogger(OperatorManager.class);

    /**
     * Name of the library operator that initialize keeps as processOperatorProfile; if the library
     * lacks it, initialize throws and startup stops.
     */
    protected static final String PROCESS_OPERATOR_NAME = "ProcessOperator";

    /**
     * Name of the library operator that initialize keeps as apiGraphOperatorProfile;
     * getContainerOperatorProfile also looks it up in systemOperatorProfiles for the APIFLOW
     * process type.
     */
    protected static final String API_GRAPH_OPERATOR_NAME = "ApiGraphOperator";

    /**
     * Key that getContainerOperatorProfile reads from systemOperatorProfiles when the process type
     * is JOBCTRL.
     */
    protected static final String JOB_CTL_OPERATOR_NAME = "ProcessOperator";

    /**
     * Separator for the dotted group path in a profile's group name; StringUtils.split treats this
     * string as a set of separator characters, not as one token.
     */
    protected static String OP_GROUP_NAME_DOT = ".";

    @Autowired
    protected OperatorConfigure operatorConfigure;

    @Autowired
    protected OperatorWicketImpl operatorWicket;

    @Autowired
    protected GroupService groupService;

    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;

    @Autowired
    protected GeeOperatorProfileRepository geeOperatorProfileRepository;

    @Autowired
    protected GeeOperatorPortRepository geeOperatorPortRepository;

    @Autowired
    protected GroupRepository groupRepository;

    @Autowired
    protected GeeOperatorImplementerRepository geeOperatorImplementerRepository;

    @Autowired
    protected JarGate jarGate;

    @Autowired
    protected SrvxI18nTextService srvxI18nTextService;

    @Autowired
    protected AuthSettingClientService authSettingClientService;

    /**
     * Gate for uploaded packages: filterByPresetManifest keeps only definers whose names
     * inManifest accepts, and the rest are never stored.
     */
    protected PresetOperatorManifest presetOperatorManifest = new PresetOperatorManifest();

    /**
     * Set by initialize from the library; getContainerOperatorProfile takes its definer for every
     * process type other than JOBCTRL and APIFLOW.
     */
    protected OperatorProfile processOperatorProfile;

    protected OperatorProfile apiGraphOperatorProfile;

    /**
     * Library profiles keyed by operator name and filled only by initialize. The portrait, compox
     * and help-doc lookups check this map with their id argument first, so a library operator name
     * is served from memory and never reaches the database lookup.
     */
    protected Map<String, OperatorProfile> systemOperatorProfiles = new HashMap<>();

    /**
     * Operator type ids with their aliases per language, replaced from opTypeI18ns.json each time
     * initializeByConfigure runs and read by listOperatorTypes.
     */
    protected List<I18nDomain> operatorTypeI18ns = new LinkedList<>();

    /**
     * Ascending createdTime order, used by listTemplateOperators and listCopyOperators.
     */
    protected Sort sort = Sort.by(Sort.Direction.ASC, "createdTime");

    /**
     * Startup sequence: group and translation setup, the group delete listener, then the bundled
     * operator library. Each library profile gets its portrait and help docs, is kept in
     * systemOperatorProfiles, and is registered in operatorWicket once for its own class and once
     * per implementer. The two container profiles are held in fields, and every other profile is
     * stored in the default space when dbLoad is "true" in any case.
     */
    public void initialize() throws IOException, SengeeException {
        // Runs first so that the operator groups exist before dbLoad files library operators into
        // them.
        initializeByConfigure();

        // From now on, deleting a group under "/OpGrp" calls onGroupDeleted, which hands the group
        // id and the profile repository to GroupResourceValidator.validateEmpty.
        groupService.addDeleteListener("/OpGrp", this);

        List<OperatorProfile> operatorProfiles = OperatorProfileUtils
                .loadOperatorProfiles(operatorConfigure.getOpLibFile());
        // The definer list is empty, so only the profiles read from the library file take part in
        // building the full profiles.
        operatorProfiles = OperatorProfileUtils
                .buildOperatorProfiles(operatorProfiles, new LinkedList<>());
        for (OperatorProfile operatorProfile : operatorProfiles) {
            // readPortrait returning null leaves the profile's current portrait as it is.
            String operatorPortrait = PortraitUtils.readPortrait(
                    operatorConfigure.getPortraitPath(),
                    operatorProfile.getName());
            if (operatorPortrait != null) {
                operatorProfile.setPortrait(operatorPortrait);
            }
            // The profile's own help doc is read under the sengee framework name; the loop below
            // reads each implementer's help doc under that implementer's framework.
            operatorProfile.setHelpDoc(
                    AnnotationOperatorPackageReader.readOperatorHelpDoc(
                            operatorConfigure.getHelpDocPath(),
                            operatorProfile.getName(),
                            ComputionFramework.sengee.name()));

            systemOperatorProfiles.put(operatorProfile.getName(),
                    operatorProfile);
            // The profile is registered with its own class and framework and null tags. Each
            // implementer is then registered under the same operator name with its own class,
            // framework, tags and main jar.
            operatorWicket.registImplementer(operatorProfile.getName(),
                    operatorProfile.getClazz(),
                    operatorProfile.getComputionFramework(), null,
                    operatorProfile.getMainJar());

            Map<String, OperatorImplementer> operatorImplementers = operatorProfile
                    .getOperatorImplementers();
            for (OperatorImplementer operatorImplementer : operatorImplementers
                    .values()) {
                operatorImplementer.setHelpDoc(
                        AnnotationOperatorPackageReader.readOperatorHelpDoc(
                                operatorConfigure.getHelpDocPath(),
                                operatorProfile.getName(),
                                operatorImplementer.getComputionFramework()));
                operatorWicket.registImplementer(operatorProfile.getName(),
                        operatorImplementer.getClazz(),
                        operatorImplementer.getComputionFramework(),
                        operatorImplementer.getAllTags(),
                        operatorImplementer.getMainJar());
            }

            // The two container operators stay in memory only and are never written to the
            // database by this loop, even when dbLoad is on.
            if (PROCESS_OPERATOR_NAME.equals(operatorProfile.getName())) {
                processOperatorProfile = operatorProfile;
            } else if (API_GRAPH_OPERATOR_NAME
                    .equals(operatorProfile.getName())) {
                apiGraphOperatorProfile = operatorProfile;
            } else if (Boolean.parseBoolean(operatorConfigure.getDbLoad())) {
                // dbLoad stores the library's operators as a package import does, each in the
                // group that operatorGroups.xml gives its type and "opCats" tag
                String spaceId = SengeeResourceConstants.SPACE_DEFAULT_ID;
                try {
                    // The handler gets a null package reader because only
                    // createOrUpdateOperatorProfile is used here, and that method never touches
                    // the reader. When the formatter finds no group for the type and "opCats" tag,
                    // getDestGeeGroup falls back to the root operator group of the default space.
                    new InnerOperatorDefinersHandler(null, spaceId).createOrUpdateOperatorProfile(
                            new DtoOperatorProfileResult(), getDestGeeGroup(buildOperatorFormatter().getGroup(
                                    operatorProfile.getType(), (String) operatorProfile.getTag("opCats")), spaceId),
                            operatorProfile, spaceId);
                } catch (XmlAccessException e) {
                    // XML errors raised while storing a library profile come out as the checked
                    // SengeeException declared by initialize.
                    throw new SengeeException(e.getMessage(), e);
                }
            }
        }

        // Checked after the loop because any profile in the library may be the process operator.
        if (processOperatorProfile == null) {
            throw new SengeeRuntimeException(
                    "No container operator profile,exit...");
        }
    }

    /**
     * Accepts a group URI when both filter lists are empty, when it starts with any prefix in
     * startUris, or when it equals an entry of equalsUris. For example, "/OpGrp/io/file" passes
     * with startUris ["/OpGrp/io"] but fails when the only filter is equalsUris ["/OpGrp/io"].
     */
    protected boolean matchUri(String groupUri,
                               List<String> startUris,
                               List<String> equalsUris) {
        if (startUris.size() <= 0 && equalsUris.size() <= 0) {
            return true;
        }

        if (startUris.size() > 0) {
            for (String uris : startUris) {
                if (groupUri.startsWith(uris)) {
                    return true;
                }
            }
        }

        if (equalsUris.size() > 0) {
            if (equalsUris.contains(groupUri)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public List<DtoOperatorProfile> listTemplateOperators(DtoRequestObjectUri dtoRequestObjectUri) {
        Specification<GeeOperatorProfile> specification = new Specification<GeeOperatorProfile>()
        {
            @Override
            public Predicate toPredicate(Root<GeeOperatorProfile> root,
                                         CriteriaQuery<?> query,
                                         CriteriaBuilder criteriaBuilder)
            {
                List<Predicate> predicates = new ArrayList<>();

                // Every row must be a template; SpecificationUtils adds the URI predicates, and
                // all of them are ANDed together below.
                Predicate templatable = criteriaBuilder.equal(
                        root.get("templatable"), true);
                predicates.add(templatable);


                SpecificationUtils.build(root,criteriaBuilder,predicates,
                        dtoRequestObjectUri.getLikeUris(),dtoRequestObjectUri.getEqualsUris());

                return criteriaBuilder.and(predicates.toArray(
                        new Predicate[predicates.size()]));
            }
        };
        List<GeeOperatorProfile> geeOperatorProfiles = geeOperatorProfileRepository.findAll(specification, sort);
        return buildDtoOperatorProfiles(geeOperatorProfiles,null,new LinkedList<>(),
                new LinkedList<>(),new LinkedList<>());
    }

    @Override
    public List<DtoOperatorProfile> listCopyOperators(String id) {
        GeeOperatorProfile geeOperatorProfile = serviceManagerHelper.getAndCheckOperatorProfile(id);
        if (!geeOperatorProfile.isTemplatable()) {
            return new LinkedList<>();
        }

        List<GeeOperatorProfile> geeOperatorProfiles = geeOperatorProfileRepository.findByTemplateOperatorId(id, sort);
        return buildDtoOperatorProfiles(geeOperatorProfiles, null,new LinkedList<>(),
                new LinkedList<>(),new LinkedList<>());
    }

    @Override
    public List<DtoOperatorProfile> searchOperators(List<String> types,
                                                    ComputionFramework computionFramework,
                                                    String name,
                                                    String i18n,
                                                    DtoRequestObjectUri dtoRequestObjectUri) {
        List<GeeOperatorProfile> result = new LinkedList<>();

        // A blank name skips the text search and takes every stored profile; the type, framework
        // and URI filters still apply in buildDtoOperatorProfiles.
        if (StringUtils.isBlank(name)) {
            result = geeOperatorProfileRepository.findAll();
        } else {
            // Finds translated operator names in language i18n that match name. findAllByName
            // treats the owner ids of those texts as operator names, which matches
            // loadOperatorI18n storing texts under I18nDomain ids.
            List<SrvxI18nTextDto> list = srvxI18nTextService.list(i18n, "/OpProfile",
                    name);
            Map<String, String> map = new HashMap<>();
            for (SrvxI18nTextDto srvxI18nTextDto : list) {
                map.put(srvxI18nTextDto.getOwnerId(), srvxI18nTextDto.getText());
            }
            List<GeeOperatorProfile> i18ns = geeOperatorProfileRepository
                    .findAllByName(list.stream()
                            .map(value -> value.getOwnerId()).collect(Collectors.toList()));
            // The local match wraps the name in % wildcards, so "join" becomes "%join%".
            String keyword = String.format("%s%s%s", "%", name, "%");
            List<GeeOperatorProfile> localSearch = geeOperatorProfileRepository.search(keyword);
            // Translation hits come first, then local hits not already present. contains relies on
            // entity equality, so a profile found by both searches appears once.
            result = new LinkedList<>(i18ns);
            for (GeeOperatorProfile search : localSearch) {
                if (!result.contains(search)) {
                    result.add(search);
                }
            }
        }

        return buildDtoOperatorProfiles(result, computionFramework.name(),
                dtoRequestObjectUri.getStartUris(),dtoRequestObjectUri.getEqualsUris(),
                types);
    }

    @Override
    public Page<DtoOperatorProfile> searchOperatorPage(PageRequest pageRequest,
                                                       List<String> types,
                                                       List<ComputionFramework> frameworkList,
                                                       String name,
                                                       String i18n,
                                                       DtoRequestObjectUri dtoRequestObjectUri) {
        List<DtoOperatorProfile> dtoOperatorProfiles = searchOperators(
                types, ComputionFramework.sengee, name, i18n, dtoRequestObjectUri);
        List<DtoOperatorProfile> result = new LinkedList<>();
        for (DtoOperatorProfile dtoOperatorProfile : dtoOperatorProfiles) {
            for (DtoOperatorImplementer dtoOperatorImplementer : dtoOperatorProfile.getDtoOperatorImplementers()) {
                if (frameworkList.contains(ComputionFramework.valueOf(
                        dtoOperatorImplementer.getComputionFramework()))) {
                    // The page entries drop compox, parameters, dependencies and ports. The break
                    // adds each profile once even when several of its implementers match.
                    dtoOperatorProfile.setCompoxDescriptors(null);
                    dtoOperatorProfile.setParameters(null);
                    dtoOperatorProfile.setDependencies(null);
                    dtoOperatorProfile.setInputPorts(new LinkedList<>());
                    dtoOperatorProfile.setOutputPorts(new LinkedList<>());
                    for (DtoOperatorImplementer implementer : dtoOperatorProfile.getDtoOperatorImplementers()) {
                        implementer.setDependencies(null);
                    }
                    result.add(dtoOperatorProfile);
                    break;
                }
            }
        }
        int pageNumber = pageRequest.getPageNumber();
        int pageSize = pageRequest.getPageSize();
        // The list is sliced by hand. With 25 results and a page size of 10, page 2 covers indexes
        // 20 to 25, and page 3 clamps both ends to 25, giving an empty page. The total is always
        // the full filtered count.
        int startIndex = pageNumber * pageSize;
        startIndex = startIndex >= result.size() ? result.size() : startIndex;
        int endIndex = startIndex + pageSize;
        endIndex = endIndex >= result.size() ? result.size() : endIndex;
        List<DtoOperatorProfile> pageResult = result.subList(startIndex, endIndex);
        Page page = new PageImpl(pageResult, pageRequest, result.size());
        return page;
    }

    @Override
    public List<DtoOperatorType> listOperatorTypes(String i18n) {
        List<DtoOperatorType> result = new LinkedList<>();
        for (I18nDomain operatorI18n : operatorTypeI18ns) {
            DtoOperatorType dtoOperatorType = new DtoOperatorType();
            dtoOperatorType.setName(operatorI18n.getId());
            dtoOperatorType.setAlias(operatorI18n.getI18ns().get(i18n));
            result.add(dtoOperatorType);
        }

        return result;
    }

    @Override
    public List<DtoOperatorProfile> listByTags(String tagKey, String tagValue, String computionFramework,
                                               DtoRequestObjectUri dtoRequestObjectUri) {
        // Builds a wildcard pattern with the key in double quotes. Key opCats and value io give
        // %"opCats"%io%, so the quoted key must come before the value in the text findByTag
        // matches.
        String result = "%\"" + tagKey + "\"%" + tagValue + "%";
        List<GeeOperatorProfile> geeOperatorProfiles = geeOperatorProfileRepository.findByTag(result);
        return buildDtoOperatorProfiles(geeOperatorProfiles,computionFramework,
                dtoRequestObjectUri.getStartUris(),dtoRequestObjectUri.getEqualsUris(),new ArrayList<>());
    }

    @Override
    public DtoOperatorProfile createFromTemplateOperator(String id, DtoOperatorProfile dtoOperatorProfile) throws XmlAccessException {
        GeeOperatorProfile src = serviceManagerHelper.getAndCheckOperatorProfile(id);
        if (!src.isTemplatable()) {
            return null;
        }

        GeeOperatorProfile dst = DtoUtils.copyObject(GeeOperatorProfile.class, src);

        Set<GeeOperatorImplementer> operatorImplementers = src.getOperatorImplementers();
        if (operatorImplementers.size() != 1) {
            throw new SengeeRuntimeException(" operator implement size must be 1...");
        }
        GeeOperatorImplementer geeOperatorImplementer = operatorImplementers.iterator().next();
        if (!geeOperatorImplementer.getComputionFramework().equals(ComputionFramework.oyez.name())) {
            throw new SengeeRuntimeException(" operator implement must have only oyez...");
        }

        // Clearing the id makes saveAndFlush insert a new row. Alias, parameters and compox come
        // from the request, while group and URIs come from the source, and tplId records the
        // template id.
        dst.setId(null);
        dst.setAlias(dtoOperatorProfile.getAlias());
        dst.setParameters(dtoOperatorProfile.getParameters());
        dst.setCompoxDescriptors(dtoOperatorProfile.getCompoxDescriptors());
        dst.setGroup(src.getGroup());
        dst.setUri(src.getGroup().getUri());
        dst.setGroupUri(src.getGroupUri());
        dst.setTplId(id);
        dst.setOperatorImplementers(null);
        dst.setTemplatable(false);
        dst.setCreator(null);
        dst.setCreatedTime(null);
        GeeLifeFiller.onCreated(dst, null);
        // The copy is saved twice: the first insert assigns the id, which the name then embeds. A
        // source named "Filter" whose copy gets id "x1" becomes "Filter#x1".
        dst = geeOperatorProfileRepository.saveAndFlush(dst);
        dst.setName(String.format("%s#%s", src.getName(), dst.getId()));
        dst = geeOperatorProfileRepository.saveAndFlush(dst);

        // Only sengee ports are copied. Each copy gets a fresh compressed UUID, so saving it
        // through rebuildPort creates a new row owned by the copy and leaves the source's ports in
        // place.
        List<GeeOperatorPort> inputPorts = geeOperatorPortRepository
                .findByOwnerIdAndIoTypeAndComputionFramework(src.getId(),
                        PortIOType.INPUT, ComputionFramework.sengee.name());
        inputPorts = DtoUtils.copyArray(GeeOperatorPort.class, inputPorts);
        for (GeeOperatorPort inputPort : inputPorts) {
            inputPort.setId(UUIDUtils.compressedUUID());
        }
        List<GeeOperatorPort> outputPorts = geeOperatorPortRepository.findByOwnerIdAndIoTypeAndComputionFramework(
                src.getId(), PortIOType.OUTPUT, ComputionFramework.sengee.name());
        outputPorts = DtoUtils.copyArray(GeeOperatorPort.class, outputPorts);
        for (GeeOperatorPort outputPort : outputPorts) {
            outputPort.setId(UUIDUtils.compressedUUID());
        }
        rebuildPort(dst.getId(), ComputionFramework.sengee.name(),
                inputPorts, outputPorts);

        // The single oyez implementer is copied onto the new profile. Its id, creator, timestamps,
        // modifier and framework parameters are cleared before GeeLifeFiller.onCreated runs with a
        // null principal.
        GeeOperatorImplementer implementer = (GeeOperatorImplementer) DtoUtils
                .copyObject(GeeOperatorImplementer.class, geeOperatorImplementer);
        implementer.setId(null);
        implementer.setOperatorProfile(dst);
        implementer.setCreator(null);
        implementer.setCreatedTime(null);
        implementer.setCfkParameters(null);
        implementer.setLastModifiedTime(null);
        implementer.setLastModifier(null);
        GeeLifeFiller.onCreated(implementer, null);
        geeOperatorImplementerRepository.saveAndFlush(implementer);

        return convert2Dto(dst, ComputionFramework.sengee.name(), false);
    }

    @Override
    public DtoOperatorProfile updateOperator(String id, DtoOperatorProfile dtoOperatorProfile) throws XmlAccessException {
        GeeOperatorProfile geeOperatorProfile = serviceManagerHelper.getAndCheckOperatorProfile(id);
        if (geeOperatorProfile.isTemplatable()) {
            throw new SengeeRuntimeException("cant not update template operator...");
        }
        geeOperatorProfile.setAlias(dtoOperatorProfile.getAlias());
        geeOperatorProfile.setParameters(dtoOperatorProfile.getParameters());
        geeOperatorProfile.setCompoxDescriptors(dtoOperatorProfile.getCompoxDescriptors());
        geeOperatorProfile = geeOperatorProfileRepository.saveAndFlush(geeOperatorProfile);
        return convert2Dto(geeOperatorProfile, ComputionFramework.sengee.name(), false);
    }

    private List<DtoOperatorProfile> buildDtoOperatorProfiles(List<GeeOperatorProfile> geeOperatorProfiles,
                                                              String computionFramework,
                                                              List<String> startUris,
                                                              List<String> equalsUris,
                                                              List<String> types) {
        // A null framework means sengee, and null or empty types mean every type passes. Profiles
        // without an implementer for the framework are dropped, because convert2Dto returns null
        // for them.
        if (computionFramework == null) {
            computionFramework = ComputionFramework.sengee.name();
        }
        List<DtoOperatorProfile> result = new ArrayList<>();
        for (GeeOperatorProfile geeOperatorProfile : geeOperatorProfiles) {
            if (CollectionUtils.isNotEmpty(types)) {
                if (!types.contains(geeOperatorProfile.getType())) {
                    continue;
                }
            }

            if (!matchUri(geeOperatorProfile.getGroupUri(), startUris, equalsUris)) {
                continue;
            }

            DtoOperatorProfile trans;
            try {
                trans =
                        convert2Dto(geeOperatorProfile, computionFramework, false);
            } catch (XmlAccessException e) {
                // XmlAccessException is checked, so it is wrapped here; the list methods that call
                // this do not declare it.
                throw new RuntimeException(e);
            }
            if (trans != null) {
                result.add(trans);
            }
        }
        return result;
    }

    @Override
    public DtoOperatorProfileResult createOperators(
            String principal,
            String groupId,
            String spaceId,
            InputStream inputStream) {
        // The jar check runs before any reader is built, so a non-jar stream fails with message
        // 00000504 rather than the generic 00000505.
        if (!JarUtils.isJar(inputStream)) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format(
                    "00000504.msg"));
        }

        try {
            AnnotationOperatorPackageReader operatorPackageReader
                    = new AnnotationOperatorPackageReader(operatorConfigure.getUploadDir(),
                    operatorConfigure.getScanPackages());
            return operatorPackageReader.readZipDescriptors(inputStream, new InnerOperatorDefinersHandler(operatorPackageReader,spaceId));
        } catch (Throwable e) {
            // Every failure inside, including a SengeeRuntimeException from the handler, is
            // rethrown under message 00000505 with the cause kept.
            throw new SengeeRuntimeException(SengeeI18nFormater.format(
                    "00000505.msg"), e);
        }
    }

    /**
     * An inner class, so it uses the manager's repositories, groupService, jarGate and
     * configuration directly. Each handler serves one package and one space. spaceId decides where
     * groups are looked up, and operatorPackageReader is read only when dependency jars are
     * uploaded.
     */
    class InnerOperatorDefinersHandler implements OperatorDefinersHandler<DtoOperatorProfileResult> {
        protected OperatorPackageReader operatorPackageReader;

        protected String spaceId;

        public InnerOperatorDefinersHandler(OperatorPackageReader operatorPackageReader, String spaceId) {
            this.operatorPackageReader = operatorPackageReader;
            this.spaceId = spaceId;
        }

        @Override
        public DtoOperatorProfileResult handle(String packagePath, List<OperatorDefiner> operatorDefiners)
                throws IOException, XmlAccessException {
            DtoOperatorProfileResult result = new DtoOperatorProfileResult();

            // Definers missing from the preset manifest are dropped before anything is stored; if
            // none are left, the result comes back empty with nothing written or registered.
            operatorDefiners = filterByPresetManifest(operatorDefiners);

            if (operatorDefiners.size() == 0) {
                return result;
            }

            List<OperatorProfile> operatorProfiles =
                    OperatorProfileUtils.buildOperatorProfiles(new ArrayList<>(),
                            operatorDefiners);
            // The groups file is parsed once per package and reused for every profile in it.
            OperatorGroupsFormatter operatorGroupsFormatter = buildOperatorFormatter();
            for (OperatorProfile operatorProfile : operatorProfiles) {

                String i18nId = operatorGroupsFormatter.getGroup(operatorProfile.getType(), (String) operatorProfile
                        .getTag("opCats"));
                // A missing group is only logged. getDestGeeGroup then resolves a blank id to the
                // space's root operator group, unless the profile names its own group path.
                if (null == i18nId || i18nId.isEmpty()) {
                    logger.error(String.format("operator %s match no group!", operatorProfile.getName()));
                }
                GeeGroup geeGroup = getDestGeeGroup(i18nId, spaceId);

                createOrUpdateOperatorProfile(result, geeGroup, operatorProfile, spaceId);

                // Dependencies are taken from the first profile processed while the result's list
                // is still empty; once it holds entries, later profiles leave it unchanged.
                if (result.getDependencies().size() == 0) {
                    result.setDependencies(operatorProfile.getMainJar(), operatorProfile.getDependencies());
                }
            }

            // Each filtered definer is then stored as an implementer of the profile with the same
            // name. Names that have no profile by now are reported in the result and skipped.
            List<OperatorImplementer> operatorImplementers = createOperatorImplementers(operatorDefiners, result);

            if (operatorConfigure.isUploadOperators()) {
                // Needs a non-null reader; the handler built in initialize never reaches this
                // line, because that path calls only createOrUpdateOperatorProfile.
                uploadOperatorFiles(operatorPackageReader.getDepsDir(), operatorPackageReader.getResultJars());
            }

            // Registration comes after storage has succeeded, so an exception earlier in handle
            // leaves operatorWicket untouched.
            registOperators(operatorProfiles, operatorImplementers);

            return result;
        }

        /**
         * Keeps the incoming order of the definers that pass.
         */
        protected List<OperatorDefiner> filterByPresetManifest(List<OperatorDefiner> operatorDefiners) {
            List<OperatorDefiner> outList = new LinkedList<>();
            for (OperatorDefiner operatorDefiner : operatorDefiners) {
                if (presetOperatorManifest.inManifest(operatorDefiner.getName())) {
                    outList.add(operatorDefiner);
                }
            }
            return outList;
        }

        /**
         * For each name in resultJars, opens depsDir/name and passes it to jarGate.uploadJar with
         * true. A missing file is logged and skipped, and the finally block closes the stream even
         * when the upload throws.
         */
        protected void uploadOperatorFiles(String depsDir, Set<String> resultJars)
                throws IOException {
            for (String jar : resultJars) {
                // upload dependency jar
                File file = new File(String.format("%s/%s", depsDir, jar));
                if (file.exists() && file.isFile()) {
                    InputStream inputStream = null;
                    try {
                        inputStream = new BufferedInputStream(new FileInputStream(file));
                        jarGate.uploadJar(jar, inputStream, true);
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                } else {
                    logger.warn("operator dependency file {} does not exists", jar);
                }
            }
        }

        /**
         * Picks the group, then creates or updates the profile by name, then each of its
         * implementers. A null or "n/a" group name keeps the passed group. "ignore" stores nothing
         * and changes no count. Any other value is a dotted path that is created when missing.
         */
        private void createOrUpdateOperatorProfile(DtoOperatorProfileResult result,
                                                   GeeGroup group,
                                                   OperatorProfile operatorProfile,
                                                   String spaceId)
                throws IOException, XmlAccessException {
            String groupName = operatorProfile.getGroup();
            boolean updateGroup = false;
            if (groupName != null && !groupName.equalsIgnoreCase("n/a")) {
                if (groupName.equalsIgnoreCase("ignore")) {
                    logger.warn("ignore operator {}", operatorProfile.getName());
                    return;
                }
                group = createAndGetGroupByNameSplit(groupName, spaceId);
                updateGroup = true;
            }

            // A null group ends the import with message 00000509.
            if (group == null) {
                throw new SengeeRuntimeException(SengeeI18nFormater.format("00000509.msg"));
            }

            GeeOperatorProfile geeOperatorProfile = geeOperatorProfileRepository.findByName(
                    operatorProfile.getName());
            if (geeOperatorProfile == null) {
                geeOperatorProfile = createNewOperatorProfile(group, operatorProfile);
                result.incrementCreateOpNum();
            } else {
                // Profiles are matched by name, so importing the same operator again updates it.
                // Without an explicit group path, the stored group wins over the formatter's
                // choice, so an earlier placement is kept.
                if (!updateGroup) {
                    group = geeOperatorProfile.getGroup();
                } else {
                    // A change of group is only logged here; updateOperatorProfile below moves the
                    // profile.
                    if (!geeOperatorProfile.getGroup().getName().equals(group.getName())) {
                        logger.warn("operator '{}' group name '{}' change to '{}'",
                                geeOperatorProfile.getName(), geeOperatorProfile.getGroup().getName(), group.getName());
                    }
                }

                geeOperatorProfile = updateOperatorProfile(group, operatorProfile, geeOperatorProfile);
                result.incrementUpdateOpNum();
            }

            for (OperatorImplementer operatorImplementer : operatorProfile.getOperatorImplementers()
                    .values()) {
                createOrUpdateImplementer(result, operatorImplementer, geeOperatorProfile);
            }
        }

        private List<OperatorImplementer> createOperatorImplementers(List<OperatorDefiner> operatorDefiners,
                                                                     DtoOperatorProfileResult result)
                throws XmlAccessException {
            // 求同名算子是否有sengee CFW
            List<OperatorImplementer> operatorImplementers = new LinkedList<>();
            for (OperatorDefiner operatorDefiner : operatorDefiners) {
                GeeOperatorProfile geeOperatorProfile = geeOperatorProfileRepository
                        .findByName(operatorDefiner.getName());
                if (geeOperatorProfile == null) {
                    String log = String.format(
                            "Operator '%s' import '%s' cfw,but has no sengee cfw,ignore it",
                            operatorDefiner.getName(),
                            operatorDefiner.getComputionFramework());
                    if (logger.isWarnEnabled()) {
                        logger.warn(log);
                    }
                    result.addResult(operatorDefiner.getName(), log);
                } else {
                    OperatorImplementer operatorImplementer = new OperatorImplementer(operatorDefiner);
                    createOrUpdateImplementer(result, operatorImplementer, geeOperatorProfile);
                    operatorImplementers.add(operatorImplementer);
                }
            }
            return operatorImplementers;
        }

        /**
         * Walks a dotted path down from the space's /OpGrp root and creates any missing level.
         * With "io.file", it finds or creates "io" under the root, then "file" under "io", and
         * returns "file". StringUtils.split drops empty tokens, so "io..file" gives the same
         * result, and the blank check skips whitespace-only tokens.
         */
        private GeeGroup createAndGetGroupByNameSplit(String inputNames, String resourceSpace) {
            DtoGroup dtoGroup = groupService.getAndCheckRootGroup(
                    "/OpGrp", resourceSpace);
            GeeGroup parent = groupRepository.findById(dtoGroup.getId()).orElse(null);
            String[] names = StringUtils.split(inputNames, OP_GROUP_NAME_DOT);
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                if (StringUtils.isBlank(name)) {
                    continue;
                }
                GeeGroup geeGroup = groupRepository.findGroupByParentAndName(
                        parent.getId(), name);
                // A new group takes its parent's URI unchanged, uses the name as alias and i18n
                // id, and gets a time-based ordinal.
                if (geeGroup == null) {
                    geeGroup = new GeeGroup();
                    geeGroup.setParent(parent);
                    geeGroup.setUri(parent.getUri());
                    geeGroup.setName(name);
                    geeGroup.setAlias(name);
                    geeGroup.setResourceType("/OpGrp");
                    geeGroup.setI18nId(name);
                    geeGroup.setOrdinal(OrdinalUtils.generateTimeOrdinal());
                    geeGroup = groupRepository.saveAndFlush(geeGroup);
                }
                parent = geeGroup;
            }

            return parent;
        }

        private void createOrUpdateImplementer(DtoOperatorProfileResult result,
                                               OperatorImplementer operatorImplementer,
                                               GeeOperatorProfile geeOperatorProfile) throws XmlAccessException {
            GeeOperatorImplementer geeOperatorImplementer =
                    geeOperatorImplementerRepository.findByOperatorAndCFW(
                            geeOperatorProfile.getId(),
                            operatorImplementer.getComputionFramework());
            if (geeOperatorImplementer == null) {
                geeOperatorImplementer = GeeOperatorUtils.createGeeOperatorImplementer(
                        operatorImplementer);
                result.incrementCreateImplNum(operatorImplementer.getComputionFramework());
                geeOperatorImplementer.setOperatorProfile(geeOperatorProfile);
            } else {
                GeeOperatorUtils.buildGeeOperatorImplementer(operatorImplementer, geeOperatorImplementer);
                result.incrementUpdateImplNum(operatorImplementer.getComputionFramework());
            }
            // The ports are read before saving, and rebuildPort replaces every stored port for
            // this owner and framework with these, so ports dropped from the definer disappear.
            List<GeeOperatorPort> inputPorts = geeOperatorImplementer.getInputPorts();
            List<GeeOperatorPort> outputPorts = geeOperatorImplementer.getOutputPorts();

            LifeFiller.fill(geeOperatorImplementer);
            geeOperatorImplementerRepository.saveAndFlush(geeOperatorImplementer);
            rebuildPort(geeOperatorProfile.getId(),
                    geeOperatorImplementer.getComputionFramework(),
                    inputPorts, outputPorts);
        }

        private GeeOperatorProfile updateOperatorProfile(GeeGroup group,
                                                         OperatorDefiner operatorDefiner,
                                                         GeeOperatorProfile geeOperatorProfile)
                throws XmlAccessException {
            GeeOperatorUtils.buildGeeOperatorProfile(operatorDefiner, geeOperatorProfile);
            // only support save sengee cfk port
            rebuildPort(geeOperatorProfile.getId(),
                    ComputionFramework.sengee.name(), geeOperatorProfile.getInputPorts(),
                    geeOperatorProfile.getOutputPorts());

            updatePortraits(operatorDefiner.getPortrait(), geeOperatorProfile);

            updateHelpDoc(operatorDefiner.getHelpDoc(), geeOperatorProfile);

            // 更新分类
            geeOperatorProfile.setGroup(group);
            geeOperatorProfile.setGroupUri(group.getUri());
            LifeFiller.fill(geeOperatorProfile);
            geeOperatorProfileRepository.saveAndFlush(geeOperatorProfile);
            return geeOperatorProfile;
        }

        private GeeOperatorProfile createNewOperatorProfile(GeeGroup group,
                                                            OperatorProfile operatorProfile) throws XmlAccessException, IOException {
            GeeOperatorProfile geeOperatorProfile = GeeOperatorUtils.createGeeOperatorProfile(
                    operatorProfile);

            geeOperatorProfile.setGroup(group);
            geeOperatorProfile.setGroupUri(group.getUri());
            geeOperatorProfile.setUri(group.getUri());
            updatePortraits(operatorProfile.getPortrait(), geeOperatorProfile);
            updateHelpDoc(operatorProfile.getHelpDoc(), geeOperatorProfile);

            List<GeeOperatorPort> inputPorts = geeOperatorProfile.getInputPorts();
            List<GeeOperatorPort> outputPorts = geeOperatorProfile.getOutputPorts();

            geeOperatorProfileRepository.saveAndFlush(geeOperatorProfile);
            rebuildPort(geeOperatorProfile.getId(),
                    ComputionFramework.sengee.name(), inputPorts,
                    outputPorts);
            return geeOperatorProfile;
        }

        /**
         * A null portrait is logged and leaves the stored big portrait as it was.
         */
        private void updatePortraits(String portrait, GeeOperatorProfile geeOperatorProfile) {
            if (portrait == null) {
                logger.warn("Cant not confirm operator '{}' bigPortrait", geeOperatorProfile.getName());
            } else {
                geeOperatorProfile.setBigPortrait(portrait);
            }
        }

        /**
         * A null help doc is logged and leaves the stored help doc as it was.
         */
        private void updateHelpDoc(String helpDoc, GeeOperatorProfile geeOperatorProfile) {
            if (helpDoc == null) {
                logger.warn("Cant not confirm operator '{}' docHelp", geeOperatorProfile.getName());
            } else {
                geeOperatorProfile.setHelpDoc(helpDoc);
            }
        }
    }

    /**
     * A blank i18n id means the root operator group of spaceId. Otherwise the group found by i18n
     * id must belong to spaceId and have resource type "/OpGrp", or the call throws.
     */
    private GeeGroup getDestGeeGroup(String i18nId, String spaceId) {
        if (StringUtils.isBlank(i18nId)) {
            DtoGroup dtoGroup = groupService.getAndCheckRootGroup(
                    "/OpGrp", spaceId);
            return serviceManagerHelper.getAndCheckGroup(dtoGroup.getId());
        } else {
            GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroupByI18n(i18nId);
            if (!geeGroup.getResourceSpace().equals(spaceId)) {
                throw new SengeeRuntimeException("groupId id does not match spaceId");
            }
            if (!"/OpGrp".equals(
                    geeGroup.getResourceType())) {
                throw new SengeeRuntimeException(SengeeI18nFormater.format(
                        "00000508.msg"));
            }
            return geeGroup;
        }
    }

    @Override
    public DtoOperatorProfileResult importOperators(
            String principal,
            String groupId,
            String spaceId,
            InputStream inputStream) throws IOException {

        if (!JarUtils.isJar(inputStream)) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format(
                    "00000504.msg"));
        }

        try {
            OperatorPackageReader operatorPackageReader
                    = new OperatorPackageReader(
                    operatorConfigure.getUploadDir());
            DtoOperatorProfileResult dtoOperatorProfileResult = operatorPackageReader.readZipDescriptors(
                    inputStream, new InnerOperatorDefinersHandler(operatorPackageReader, spaceId));
            try {
                // Only descriptors of type "account", in any case, are sent, each with the package
                // dependencies attached. A failure here is logged and does not roll back the
                // stored operators, because it is caught before it can leave the method.
                for (PluginResourceDescriptor pluginResourceDescriptor : dtoOperatorProfileResult
                        .getPluginResourceDescriptors()) {
                    if (pluginResourceDescriptor.getType().equalsIgnoreCase("account")) {
                        PluginResourceDto pluginResourceDto = PluginResourceHelper
                                .toPluginResourceDto(pluginResourceDescriptor);
                        AccountResDescDto resDescsDto = new AccountResDescDto(pluginResourceDto);
                        resDescsDto.setDependencies(dtoOperatorProfileResult.getDependencies());
                        authSettingClientService.synchronizeAuthSetting(resDescsDto);
                    }
                }
            } catch (Throwable t) {
                logger.warn(t.getMessage(), t);
            }

            // 清空,不传递
            dtoOperatorProfileResult.getPluginResourceDescriptors().clear();
            return dtoOperatorProfileResult;
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    SengeeI18nFormater.format("00000505.msg"), e);
        }
    }

    /**
     * Collects every definer name without a stored profile into one comma-separated message. If A
     * and B are missing, it throws "operator 'A,B' has no sengee computionFramework"; if every
     * name exists, it returns quietly.
     */
    private void validateOperatorDefiners(List<OperatorDefiner> operatorDefiners) {
        StringBuilder sb = new StringBuilder();
        // 求同名算子是否有sengee CFW
        boolean firstOperator = true;
        for (OperatorDefiner operatorDefiner : operatorDefiners) {
            GeeOperatorProfile geeOperatorProfile = geeOperatorProfileRepository
                    .findByName(operatorDefiner.getName());
            if (geeOperatorProfile == null) {
                if (!firstOperator) {
                    sb.append(",");
                }
                firstOperator = false;
                sb.append(operatorDefiner.getName());
            }
        }
        if (sb.length() > 0) {
            throw new SengeeRuntimeException(String.format("operator '%s' has" +
                    " no sengee computionFramework", sb.toString()));
        }
    }

    /**
     * True only when a profile with the definer's name is stored.
     */
    protected boolean validateOperatorDefiner(OperatorDefiner operatorDefiner) {
        GeeOperatorProfile geeOperatorProfile = geeOperatorProfileRepository
                .findByName(operatorDefiner.getName());
        if (geeOperatorProfile == null) {
            return false;
        }
        return true;
    }

    @Override
    public DtoOperatorProfile getOperator(String id, String computionFramework) throws XmlAccessException {
        GeeOperatorProfile geeOperatorProfile = serviceManagerHelper.getAndCheckOperatorProfile(id);
        DtoOperatorProfile result = convert2Dto(geeOperatorProfile, computionFramework, true, true);
        return result;
    }

    @Override
    public DtoOperatorProfile deleteOperator(String id) {
        GeeOperatorProfile geeOperatorProfile =
                geeOperatorProfileRepository.findById(id).orElse(null);
        if (geeOperatorProfile != null) {
            Set<GeeOperatorImplementer> operatorImplementers =
                    geeOperatorProfile.getOperatorImplementers();
            for (GeeOperatorImplementer operatorImplementer : operatorImplementers) {
                deleteImplementer(operatorImplementer);
            }
            geeOperatorPortRepository.deleteByOwnerId(geeOperatorProfile.getId());
            geeOperatorProfileRepository.deleteById(geeOperatorProfile.getId());
            operatorWicket.deleteOperator(geeOperatorProfile.getName());
            try {
                // The returned DTO is built from the in-memory entity after the rows are gone,
                // without implementer assembly or detail.
                return convert2Dto(geeOperatorProfile,
                        ComputionFramework.sengee.name(), false, false);
            } catch (XmlAccessException e) {
                throw new SengeeRuntimeException(e);
            }
        }
        return null;
    }

    @Override
    public List<DtoOperatorImplementer> getImplementers(String operatorId) {
        return null;
    }

    @Override
    public DtoOperatorImplementer getImplementer(String operatorId,
                                                 ComputionFramework computionFramework) {
        return null;
    }

    @Override
    public List<DtoOperatorProfile> listOperatorProfiles(String groupId,
                                                         String computionFramework)
            throws XmlAccessException {
        GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(groupId);
        List<GeeOperatorProfile> geeOperatorProfiles =
                geeOperatorProfileRepository.findAllByGroup(geeGroup.getId());
        List<DtoOperatorProfile> result = new ArrayList<>();
        for (GeeOperatorProfile geeOperatorProfile : geeOperatorProfiles) {
            DtoOperatorProfile trans =
                    convert2Dto(geeOperatorProfile, computionFramework, false);
            if (trans != null) {
                result.add(trans);
            }
        }
        return result;
    }

    /**
     * Short form that never assembles detail, so summary, dependencies and compox are always
     * cleared.
     */
    protected DtoOperatorProfile convert2Dto(GeeOperatorProfile geeOperatorProfile,
                                             String computionFramework,
                                             boolean assemblyImplementors) throws XmlAccessException {
        return convert2Dto(geeOperatorProfile, computionFramework, assemblyImplementors, false);
    }

    /**
     * For sengee or null, copies the profile with all of its implementers and its sengee ports.
     * For another framework, the DTO comes from that framework's implementer, or null when there
     * is none. Unless assembleDetail is set, summary, dependencies and compox are cleared on the
     * profile and on every implementer DTO.
     */
    protected DtoOperatorProfile convert2Dto(GeeOperatorProfile geeOperatorProfile,
                                             String computionFramework,
                                             boolean assembleImplementors,
                                             boolean assembleDetail) throws XmlAccessException {
        DtoOperatorProfile dtoOperatorProfile;
        if (computionFramework == null
                || computionFramework.equals(ComputionFramework.sengee.name())) {
            // The callback adds every implementer, whatever its framework, to the copied DTO.
            dtoOperatorProfile =
                    DtoUtils.copyObject(DtoOperatorProfile.class,
                            geeOperatorProfile, (src, dst) -> {
                                dst.getDtoOperatorImplementers()
                                        .addAll(DtoUtils.copySet(DtoOperatorImplementer.class,
                                                geeOperatorProfile.getOperatorImplementers()));
                            });
            geeOperatorProfile.setInputPorts(
                    geeOperatorPortRepository
                            .findByOwnerIdAndIoTypeAndComputionFramework(geeOperatorProfile.getId(),
                                    PortIOType.INPUT,
                                    ComputionFramework.sengee.name()));
            geeOperatorProfile.setOutputPorts(
                    geeOperatorPortRepository
                            .findByOwnerIdAndIoTypeAndComputionFramework(geeOperatorProfile.getId(),
                                    PortIOType.OUTPUT,
                                    ComputionFramework.sengee.name()));
            // built after the ports are loaded, so that the DTO gets them
            OperatorProfile operatorProfile = GeeOperatorUtils.createOperatorProfile(
                    geeOperatorProfile, assembleImplementors);
            dtoOperatorProfile.setInputPorts(
                    operatorProfile.getInputPorts());
            dtoOperatorProfile.setOutputPorts(
                    operatorProfile.getOutputPorts());
        } else {
            // The lookup uses the framework name exactly as given; this returns null when the
            // operator has no implementer for it, and callers skip null entries.
            GeeOperatorImplementer geeOperatorImplementer = geeOperatorImplementerRepository
                    .findByOperatorAndCFW(geeOperatorProfile.getId(),
                            computionFramework);
            if (geeOperatorImplementer == null) {
                return null;
            }
            dtoOperatorProfile = convert2Dto(geeOperatorImplementer, assembleDetail);
        }

        // Trims the list views; getOperator is the only caller shown here that asks for detail.
        if (!assembleDetail) {
            dtoOperatorProfile.setSummary(null);
            dtoOperatorProfile.setDependencies(null);
            dtoOperatorProfile.setCompoxDescriptors(null);
            for (DtoOperatorImplementer dtoOperatorImplementer : dtoOperatorProfile
                    .getDtoOperatorImplementers()) {
                dtoOperatorImplementer.setSummary(null);
                dtoOperatorImplementer.setDependencies(null);
            }
        }

        return dtoOperatorProfile;
    }

    /**
     * Builds a profile DTO from the implementer's profile, then overrides provider, version and
     * dependency policy with the implementer's values; summary and dependencies are copied only
     * with assembleDetail.
     */
    protected DtoOperatorProfile convert2Dto(GeeOperatorImplementer geeOperatorImplementer,
                                             boolean assembleDetail) throws XmlAccessException {
        if (geeOperatorImplementer == null) {
            return null;
        }
        DtoOperatorProfile dtoOperatorProfile =
                DtoUtils.copyObject(DtoOperatorProfile.class,
                        geeOperatorImplementer.getOperatorProfile());
        dtoOperatorProfile.setProvider(geeOperatorImplementer.getProvider());
        dtoOperatorProfile.setVersion(geeOperatorImplementer.getVersion());
        dtoOperatorProfile.setDependencyPolicy(geeOperatorImplementer.getDependencyPolicy());
        if (assembleDetail) {
            dtoOperatorProfile.setSummary(geeOperatorImplementer.getSummary());
            dtoOperatorProfile.setDependencies(geeOperatorImplementer.getDependencies());
        }
        // Ports are read under the profile's id but filtered by this implementer's framework,
        // matching how createOrUpdateImplementer stores them.
        geeOperatorImplementer.setInputPorts(
                geeOperatorPortRepository
                        .findByOwnerIdAndIoTypeAndComputionFramework(geeOperatorImplementer
                                        .getOperatorProfile()
                                        .getId(),
                                PortIOType.INPUT,
                                geeOperatorImplementer.getComputionFramework()));
        geeOperatorImplementer.setOutputPorts(
                geeOperatorPortRepository
                        .findByOwnerIdAndIoTypeAndComputionFramework(geeOperatorImplementer
                                        .getOperatorProfile()
                                        .getId(),
                                PortIOType.OUTPUT,
                                geeOperatorImplementer.getComputionFramework()));
        OperatorImplementer operatorImplementer =
                GeeOperatorUtils.createOperatorImplementer(geeOperatorImplementer);
        OperatorProfile operatorProfile = GeeOperatorUtils.createOperatorProfile(
                geeOperatorImplementer.getOperatorProfile(), false);
        // The implementer is put into the rebuilt profile under its framework so that
        // getParametersOfCfk below can find it.
        operatorProfile.getOperatorImplementers().put(
                geeOperatorImplementer.getComputionFramework(), operatorImplementer);
        dtoOperatorProfile.setInputPorts(
                operatorImplementer.getInputPorts());
        dtoOperatorProfile.setOutputPorts(
                operatorImplementer.getOutputPorts());

        GroupParameter parametersOfCfk = operatorProfile.getParametersOfCfk(
                geeOperatorImplementer.getComputionFramework());
        // When there are no parameters for the framework, the DTO keeps the parameters copied from
        // the profile.
        if (parametersOfCfk != null) {
            ParameterUtils.insertIndex(parametersOfCfk, 1);
            List<Parameterization> parameters = parametersOfCfk.getParameters();
            if (parameters != null) {
                dtoOperatorProfile.setParameters(ParameterUtils.toXmlString(parameters));
            }
        }
        return dtoOperatorProfile;
    }

    @Override
    public void deleteImplementer(String id,
                                  ComputionFramework computionFramework) {
        if (computionFramework == ComputionFramework.sengee) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format(
                    "00000507.msg"));
        }
        // The lookup and the delete use the main framework of the one given.
        computionFramework = computionFramework.getMainComputionFramework();
        GeeOperatorImplementer geeOperatorImplementer =
                geeOperatorImplementerRepository.findByOperatorAndCFW(id,
                        computionFramework.name());
        if (geeOperatorImplementer != null) {
            deleteImplementer(geeOperatorImplementer);
            // The registry entry is removed only after the implementer's ports and row are
            // deleted.
            operatorWicket.deleteOperatorImplementer(geeOperatorImplementer);
        }
    }

    @Override
    public DtoOperatorProfile
    getContainerOperatorProfile(String processTypeId,
                                ComputionFramework computionFramework) {
        Validate.notBlank(processTypeId);
        if (computionFramework == null) {
            computionFramework = ComputionFramework.oyez;
        }
        computionFramework = computionFramework.getMainComputionFramework();
        OperatorDefiner operatorDefinerOfCfk;
        // JOBCTRL and APIFLOW always use the oyez definer; every other process type uses the
        // process operator's definer for the requested main framework.
        if (ProcessType.JOBCTRL.name().equalsIgnoreCase(processTypeId)) {
            OperatorProfile operatorProfile =
                    systemOperatorProfiles.get(JOB_CTL_OPERATOR_NAME);
            operatorDefinerOfCfk = operatorProfile.getOperatorDefinerOfCfk(
                    ComputionFramework.oyez.name());
        } else if (ProcessType.APIFLOW.name().equalsIgnoreCase(processTypeId)) {
            OperatorProfile operatorProfile =
                    systemOperatorProfiles.get(API_GRAPH_OPERATOR_NAME);
            operatorDefinerOfCfk = operatorProfile.getOperatorDefinerOfCfk(
                    ComputionFramework.oyez.name());
        } else {
            operatorDefinerOfCfk =
                    processOperatorProfile.getOperatorDefinerOfCfk(
                            computionFramework.name());
        }

        // An XML error is logged and gives null rather than an exception.
        try {
            return GeeOperatorUtils.createDtoOperatorProfile(operatorDefinerOfCfk);
        } catch (XmlAccessException e) {
            logger.error(e.getMessage(), e);
        }

        return null;
    }

    @Override
    public String getOperatorPortrait(String id) {
        OperatorProfile operatorProfile = systemOperatorProfiles.get(id);
        if (operatorProfile != null) {
            return operatorProfile.getPortrait();
        }
        GeeOperatorProfile geeOperatorProfile =
                serviceManagerHelper.getAndCheckOperatorProfile(id);
        return geeOperatorProfile.getBigPortrait();
    }

    @Override
    public String getOperatorCompox(String id,
                                    ComputionFramework computionFramework) {
        OperatorProfile operatorProfile = systemOperatorProfiles.get(id);
        List<CompoxDescriptor> compoxDescriptors = new LinkedList<>();
        try {
            if (operatorProfile != null) {
                if (computionFramework == null
                        || computionFramework == ComputionFramework.sengee) {
                    compoxDescriptors =
                            operatorProfile.getCompoxDescriptors();
                } else {
                    compoxDescriptors =
                            operatorProfile.getCompoxDescriptorsOfCfk(
                                    computionFramework.name());
                }
            } else {
                GeeOperatorProfile geeOperatorProfile =
                        serviceManagerHelper.getAndCheckOperatorProfile(id);
                if (computionFramework == null
                        || computionFramework == ComputionFramework.sengee) {
                    // Stored profiles keep their sengee compox as a string, which is returned as
                    // is; the other branches serialize a list through CompoxUtils.
                    return geeOperatorProfile.getCompoxDescriptors();
                }
                // For a stored operator, the profile is rebuilt with its implementers so the
                // descriptors for the framework can be read.
                operatorProfile = GeeOperatorUtils.createOperatorProfile(
                        geeOperatorProfile, true);
                compoxDescriptors =
                        operatorProfile.getCompoxDescriptorsOfCfk(
                                computionFramework.name());
            }
            return CompoxUtils.list2XmlString(compoxDescriptors);
        } catch (Exception e) {
            throw new SengeeRuntimeException(e);
        }
    }

    @Override
    public String getOperatorHelpDoc(String id,
                                     ComputionFramework computionFramework) {
        OperatorProfile operatorProfile = systemOperatorProfiles.get(id);
        String helpDoc1 = null;
        String helpDoc2 = null;
        try {
            GroupParameter groupParameter;
            if (operatorProfile != null) {
                helpDoc1 = operatorProfile.getHelpDoc();
                groupParameter = operatorProfile.getParameters();

                if (computionFramework != null
                        && computionFramework != ComputionFramework.sengee) {
                    OperatorImplementer operatorImplementerOfCfk =
                            operatorProfile.getOperatorImplementerOfCfk(
                                    computionFramework.getMainComputionFramework().name());
                    if (operatorImplementerOfCfk != null) {
                        helpDoc2 = operatorImplementerOfCfk.getHelpDoc();
                    }
                    groupParameter = operatorProfile.getParametersOfCfk(
                            computionFramework.name());
                }
            } else {
                GeeOperatorProfile geeOperatorProfile =
                        serviceManagerHelper.getAndCheckOperatorProfile(id);
                helpDoc1 = geeOperatorProfile.getHelpDoc();
                // Stored parameters are XML; a blank string means no base parameters, and
                // framework parameters, when present, are merged over the base ones.
                GroupParameter groupParameter1 = StringUtils.isNotBlank(geeOperatorProfile.getParameters()) ?
                        ParameterUtils.fromXmlString2Group(geeOperatorProfile.getParameters()) : null;
                GroupParameter groupParameter2 = null;
                if (computionFramework != null
                        && computionFramework != ComputionFramework.sengee) {
                    GeeOperatorImplementer geeOperatorImplementer =
                            geeOperatorImplementerRepository
                                    .findByOperatorAndCFW(geeOperatorProfile.getId(),
                                            computionFramework.name());
                    if (geeOperatorImplementer != null) {
                        helpDoc2 = geeOperatorImplementer.getHelpDoc();
                        if (StringUtils.isNotBlank(geeOperatorImplementer.getCfkParameters())) {
                            groupParameter2 = ParameterUtils.fromXmlString2Group(geeOperatorImplementer.getCfkParameters());
                        }
                    }
                }
                groupParameter = groupParameter2 != null ?
                        OperatorProfile.merge(groupParameter1, groupParameter2) : groupParameter1;
            }

            // Without a general help doc, the result is null, even when framework help exists.
            if (helpDoc1 == null) {
                return null;
            } else {
                OpHelpManual result = OpHelpManualHelper.parse(helpDoc1);
                if (helpDoc2 != null) {
                    OpHelpManual parse2 = OpHelpManualHelper.parse(helpDoc2);
                    result = OpHelpManualHelper.merge(result, parse2);
                }
                if (groupParameter != null) {
                    // Each top-level parameter is cast to GroupParameter and fills the section
                    // under the "参数" heading. A parameter of another type fails the cast, and the
                    // failure comes out wrapped in SengeeRuntimeException.
                    for (Parameterization parameterization : groupParameter.getParameters()) {
                        OpHelpManualHelper.replaceParameters(result, "参数", (GroupParameter) parameterization);
                    }
                }
                return OpHelpManualHelper.toHtml(result);
            }
        } catch (Exception e) {
            throw new SengeeRuntimeException(e);
        }
    }

    @Override
    public Page<DtoOperatorProfile> getPortOperators(PageRequest pageRequest,
                                                     String flowDataType,
                                                     PortIOType portIOType,
                                                     ComputionFramework computionFramework) {
        if (computionFramework == null) {
            computionFramework = ComputionFramework.sengee;
        }
        Page<GeeOperatorProfile> profiles;
        if (portIOType == PortIOType.INPUT) {
            // For INPUT, the type gets a trailing % and is matched with the OUTPUT port type, so
            // "/table" also matches longer types such as "/table/csv".
            flowDataType = flowDataType + "%";
            profiles = geeOperatorProfileRepository.findInputPortOperators(
                    flowDataType, PortIOType.OUTPUT,
                    computionFramework.name(), pageRequest);
        } else if (portIOType == PortIOType.OUTPUT) {
            // For OUTPUT, the type and each of its ancestors are matched with the INPUT port type.
            // When nothing matches, the query is repeated with only "/".
            Set<String> flowDataTypes = calFlowDataTypes(flowDataType);
            profiles = geeOperatorProfileRepository.findOutputPortOperators(
                    flowDataTypes, PortIOType.INPUT,
                    computionFramework.name(), pageRequest);
            if (profiles.getTotalElements() == 0) {
                flowDataTypes.clear();
                flowDataTypes.add("/");
                profiles =
                        geeOperatorProfileRepository.findOutputPortOperators(
                                flowDataTypes, PortIOType.INPUT,
                                computionFramework.name(), pageRequest);
            }
        } else {
            return new PageImpl<>(new LinkedList<>());
        }
        List<DtoOperatorProfile> dtoOperatorProfiles = new LinkedList<>();
        // A profile whose conversion fails is logged and left out, while the page total still
        // counts it.
        for (GeeOperatorProfile geeOperatorProfile : profiles) {
            try {
                dtoOperatorProfiles.add(
                        convert2Dto(geeOperatorProfile,
                                computionFramework.name(), false));
            } catch (XmlAccessException e) {
                logger.error(e.getMessage(), e);
            }
        }
        Page<DtoOperatorProfile> result = new PageImpl<>(dtoOperatorProfiles,
                profiles.getPageable(), profiles.getTotalElements());
        return result;
    }

    /**
     * Each profile is registered under its own class and framework, and its implementers are
     * registered under the profile's main jar. The separately stored implementers are then
     * registered with their own names and main jars.
     */
    private void registOperators(List<OperatorProfile> operatorProfiles,
                                 List<OperatorImplementer> operatorImplementers) {
        for (OperatorProfile operatorProfile : operatorProfiles) {
            operatorWicket.registImplementer(operatorProfile.getName(),
                    operatorProfile.getClazz(),
                    operatorProfile.getComputionFramework(), null,
                    operatorProfile.getMainJar());
            for (OperatorImplementer operatorImplementer : operatorProfile
                    .getOperatorImplementers().values()) {
                operatorWicket.registImplementer(operatorProfile.getName(),
                        operatorImplementer.getClazz(),
                        operatorImplementer.getComputionFramework(),
                        operatorImplementer.getAllTags(),
                        operatorProfile.getMainJar());
            }
        }
        for (OperatorImplementer implementer : operatorImplementers) {
            operatorWicket.registImplementer(implementer.getName(),
                    implementer.getClazz(),
                    implementer.getComputionFramework(),
                    implementer.getAllTags(), implementer.getMainJar());
        }
    }

    /**
     * Returns the type and every prefix that ends before a '/'. "/table/csv/gz" gives
     * {"/table/csv/gz", "/table/csv", "/table"}; the slash at index 0 is skipped, so no empty
     * prefix is added.
     */
    private Set<String> calFlowDataTypes(String flowDataType) {
        Set<String> result = new HashSet<>();
        result.add(flowDataType);
        for (int i = flowDataType.length() - 1; i >= 0; i--) {
            char c = flowDataType.charAt(i);
            if (c != '/') {
                continue;
            }
            if (i > 0) {
                result.add(flowDataType.substring(0, i));
            }
        }
        return result;
    }

    /**
     * Deletes the ports of the implementer's framework under its profile, then the implementer
     * row; the registry is not touched here.
     */
    private void deleteImplementer(
            GeeOperatorImplementer geeOperatorImplementer) {
        geeOperatorPortRepository
                .deleteByOwnerIdAndComputionFramework(
                        geeOperatorImplementer.getOperatorProfile()
                                .getId(),
                        geeOperatorImplementer.getComputionFramework());
        geeOperatorImplementerRepository
                .deleteById(geeOperatorImplementer.getId());
    }

    @Override
    public void onGroupDeleted(String principal, String groupId) {
        GroupResourceValidator.validateEmpty(geeOperatorProfileRepository,
                groupId);
    }

    @Override
    public void initializeByConfigure() {
        String loadOperator = operatorConfigure.getLoadOperator();
        if (!"create".equalsIgnoreCase(loadOperator)
                && "update".equalsIgnoreCase(loadOperator)) {
            initializeOperatorGroups();
            loadOperatorI18n();
        }
        operatorTypeI18ns = loadI18nDomain("classpath:operator/opTypeI18ns.json");
    }

    /**
     * 加载算子国际化文件
     */
    private void loadOperatorI18n() {
        // Upserts every language text of every operator translation, keyed by operator id and
        // language, so texts from earlier loads that the file still lists are overwritten and not
        // duplicated.
        String ownerType = "/OpProfile";
        List<I18nDomain> operatorI18ns = loadI18nDomain("classpath:operator/opI18ns.json");

        for (I18nDomain operatorI18n : operatorI18ns) {
            for (Map.Entry<String, String> entry : operatorI18n.getI18ns().entrySet()) {
                SrvxI18nTextDto dto = new SrvxI18nTextDto();
                dto.setOwnerId(operatorI18n.getId());
                dto.setLang(entry.getKey());
                dto.setText(entry.getValue());
                dto.setOwnerType(ownerType);

                SrvxI18nTextDto srvxI18nTextDto = srvxI18nTextService.get(dto.getOwnerId(), dto.getLang());
                if (srvxI18nTextDto == null) {
                    //存储到数据库
                    srvxI18nTextService.create(dto);
                } else {
                    srvxI18nTextDto.setText(dto.getText());
                    srvxI18nTextService.update(srvxI18nTextDto);
                }
            }
        }
    }

    /**
     * Reads a UTF-8 JSON array of I18nDomain from a classpath or other resource location. Any read
     * or parse failure, and any failure to close the stream, becomes a RuntimeException.
     */
    private List<I18nDomain> loadI18nDomain(String i18nFile) {
        ResourceLoader resourceLoader = new DefaultResourceLoader();
        Resource resource = resourceLoader.getResource(i18nFile);
        InputStream inputStream = null;
        try {
            inputStream = resource.getInputStream();
            String string = IOUtils.toString(inputStream, Charset.forName("UTF-8"));
            List<I18nDomain> i18nDomains = GsonUtils.toList(I18nDomain[].class, string);
            return i18nDomains;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                IOUtils.close(inputStream);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void reloadOperators() {
        logger.warn("正在删除所有算子描述!!!");
        geeOperatorImplementerRepository.deleteAll();
        logger.warn("正在删除所有算子!!!");
        geeOperatorProfileRepository.deleteAll();
        logger.warn("正在删除所有算子分组!!!");
        deleteOperatorGroups();
        initializeOperatorGroups();
    }

    private void deleteOperatorGroups() {
        // Starts from the default root operator group; if it is missing, nothing is deleted.
        GeeGroup type =
                groupRepository.findById(SengeeResourceConstants.DEF_SPACE_OP_GROUP_ID).orElse(null);
        if (type != null) {
            deleteOperatorGroup(type);
        }
    }

    /**
     * Depth-first: children are deleted before their parent, along with each deleted group's
     * translation texts. The default root itself is never deleted.
     */
    private void deleteOperatorGroup(GeeGroup operatorGroup) {
        List<GeeGroup> types = groupRepository.findGroupByParent(operatorGroup.getId(), null);
        if (CollectionUtils.isEmpty(types)
                && !operatorGroup.getId().equals(SengeeResourceConstants.DEF_SPACE_OP_GROUP_ID)) {
            groupRepository.deleteById(operatorGroup.getId());
            srvxI18nTextService.deleteByOwnerId(operatorGroup.getId());
        } else {
            for (GeeGroup type : types) {
                deleteOperatorGroup(type);
            }
            if (!operatorGroup.getId().equals(SengeeResourceConstants.DEF_SPACE_OP_GROUP_ID)) {
                groupRepository.deleteById(operatorGroup.getId());
                srvxI18nTextService.deleteByOwnerId(operatorGroup.getId());
            }
        }
    }

    /**
     * Builds the operator group tree under the default root from the groups file. It records the
     * id of every group it keeps, then removes unmodifiable groups that the file no longer lists.
     * Without the root group, it logs and returns.
     */
    private void initializeOperatorGroups() {
        GeeGroup root = (GeeGroup) groupRepository.findById(SengeeResourceConstants.DEF_SPACE_OP_GROUP_ID)
                .orElse(null);
        if (root == null) {
            logger.warn("没有算子描述类型根组...");
            return;
        }

        logger.info("初始化算子类型...");
        OperatorGroupsFormatter operatorGroupsFormatter = buildOperatorFormatter();
        List<GeeGroup> geeGroups = operatorGroupsFormatter.getOperatorGroups();
        Set<String> ids = new HashSet<>();
        initializeOperatorGroups(root, geeGroups, 1, ids);
        deleteInvalidGroups(ids);
    }

    /**
     * Takes the unmodifiable operator groups of resource space "201" that the current file did not
     * produce. The root is removed from that list, and the list is consumed from the front.
     */
    void deleteInvalidGroups(Set<String> ids) {
        List<String> groupIds =
                groupRepository.findAllByGroupTypeAndResourceSpaceAndModifiable(
                        "/OpGrp",
                        "201", false);
        List<String> result = new LinkedList<>();
        for (String groupId : groupIds) {
            if (!ids.contains(groupId)) {
                result.add(groupId);
            }
        }
        result.remove(SengeeResourceConstants.DEF_SPACE_OP_GROUP_ID);

        while (!result.isEmpty()) {
            String headId = result.remove(0);
            // delete also removes from the list any descendant ids it deletes, so those are not
            // visited twice.
            delete(headId, result);
        }
    }

    /**
     * Deletes a group only after all of its child groups have been deleted and when no operator
     * profile points at it. It returns true then, and false when something under it has to stay,
     * so the parent survives as well.
     */
    private boolean delete(String id, List<String> allIds) {
        List<String> children =
                new LinkedList<>(groupRepository.findGroupIdsByParent(id, null));
        Iterator<String> iterator = children.iterator();
        while (iterator.hasNext()) {
            String child = iterator.next();
            if (delete(child, allIds)) {
                iterator.remove();
            }
        }

        if (children.isEmpty() && !hasOperators(id)) {
            allIds.remove(id);
            groupRepository.deleteById(id);
            return true;
        }

        return false;
    }

    private boolean hasOperators(String id) {
        List<String> ops =
                geeOperatorProfileRepository.findAllIdsByGroup(id);
        return !ops.isEmpty();
    }

    private void initializeOperatorGroups(GeeGroup parent,
                                          List<GeeGroup> groups,
                                          int orderIndex,
                                          Set<String> ids) {
        if (CollectionUtils.isNotEmpty(groups)) {
            for (GeeGroup group : groups) {
                Map<String, String> i18ns = group.getI18ns();
                Set<GeeGroup> children = group.getChildren();
                group.setParent(parent);
                group.setOrdinal(orderIndex++);
                // Children are detached before the group is saved, and are saved in the recursive
                // call under the stored parent.
                group.setChildren(new HashSet<>());
                GeeGroup currentGroup = groupRepository.findGroupByParentAndName(
                        parent.getId(), group.getName());

                if (currentGroup == null) {
                    // A new group gets its remaining fields from the parent before it is inserted.
                    GroupFiller.fill(parent, group);
                    group = groupRepository.saveAndFlush(group);
                } else {
                    // An existing group keeps its id, name and parent, and takes the flags, alias,
                    // i18n id and ordinal from the file. Its old translation texts are deleted,
                    // and the forEach below recreates them.
                    currentGroup.setModifiable(group.isModifiable());
                    currentGroup.setVisible(group.isVisible());
                    currentGroup.setAlias(group.getAlias());
                    currentGroup.setI18nId(group.getI18nId());
                    currentGroup.setOrdinal(group.getOrdinal());
                    currentGroup = groupRepository.saveAndFlush(currentGroup);
                    group = currentGroup;
                    srvxI18nTextService.deleteByOwnerId(group.getId());
                }
                // Recorded so that deleteInvalidGroups keeps this group.
                ids.add(group.getId());

                String ownerId = group.getId();
                String ownerType = group.getResourceType();

                i18ns.forEach((key, value) -> {
                    SrvxI18nTextDto srvxI18nTextDto = new SrvxI18nTextDto();
                    srvxI18nTextDto.setLang(key);
                    srvxI18nTextDto.setText(value);
                    srvxI18nTextDto.setOwnerId(ownerId);
                    srvxI18nTextDto.setOwnerType(ownerType);
                    srvxI18nTextService.create(srvxI18nTextDto);
                });

                initializeOperatorGroups(group, new ArrayList<>(children), orderIndex, ids);
            }
        }
    }

    /**
     * Parses the groups file into a fresh formatter on every call; a parse error is rethrown
     * unchecked.
     */
    private OperatorGroupsFormatter buildOperatorFormatter() {
        DefaultDocumentFormater defaultDocumentFormater = new DefaultDocumentFormater();
        OperatorGroupsFormatter operatorGroupsFormatter = new OperatorGroupsFormatter();
        defaultDocumentFormater.setFormater(operatorGroupsFormatter);
        try {
            defaultDocumentFormater.importObjectFromFile(operatorConfigure
                    .getOperateGroupsFile());
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(e);
        }
        return operatorGroupsFormatter;
    }

    /**
     * Replaces every port of one owner and framework: the old rows are deleted, then the input
     * ports and the output ports are saved with owner, IO type and framework set, each list
     * numbered from 0 in its list order. Empty lists leave the owner with no ports for that
     * framework.
     */
    private void rebuildPort(String ownerId,
                             String computionFramework,
                             List<GeeOperatorPort> inputPorts,
                             List<GeeOperatorPort> outputPorts) {
        geeOperatorPortRepository.deleteByOwnerIdAndComputionFramework(
                ownerId, computionFramework);
        int ordinal = 0;
        for (GeeOperatorPort inputPort : inputPorts) {
            inputPort.setOwnerId(ownerId);
            inputPort.setPortIOType(PortIOType.INPUT);
            inputPort.setComputionFramework(computionFramework);
            inputPort.setOrdinal(ordinal++);
            geeOperatorPortRepository.saveAndFlush(inputPort);
        }
        ordinal = 0;
        for (GeeOperatorPort outputPort : outputPorts) {
            outputPort.setOwnerId(ownerId);
            outputPort.setPortIOType(PortIOType.OUTPUT);
            outputPort.setComputionFramework(computionFramework);
            outputPort.setOrdinal(ordinal++);
            geeOperatorPortRepository.saveAndFlush(outputPort);
        }
    }
}
