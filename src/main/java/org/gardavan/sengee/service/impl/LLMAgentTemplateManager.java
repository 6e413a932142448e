/*
 * Manages LLM agent templates stored as GeeLLMAgent records through a Spring Data repository,
 * converting between entities and DtoLLMAgentTemplateEntry objects. Create, update and import
 * build or change an entity, stamp lifecycle data (and, for new records, ordinal and group), then
 * save and flush. Reads and searches convert back through toDto or toDtoPage, both of which use
 * fillDto. Chat messages and tool entries are kept as JSON strings in the entity's appContext and
 * toolContext fields: buildValues writes them and fillDto parses them back. At startup the manager
 * registers itself with the group service so that deleting a "/LLAGrp" group calls onGroupDeleted.
 */
package org.gardavan.sengee.service.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.moo.opa.LLMAgentTemplateEntry;
import org.gardavan.moo.opa.LLMMessage;
import org.gardavan.moo.service.LLMAgentTemplateService;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.res.GeeLLMAgent;
import org.gardavan.sengee.dto.DtoAgentRequestObject;
import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.dto.DtoLLMAgentTemplateEntry;
import org.gardavan.sengee.opa.NameEntry;
import org.gardavan.sengee.repository.GeeLLMAgentRepository;
import org.gardavan.sengee.service.GroupDeleteListener;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.LLMAgentService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.util.GeeLifeFiller;
import org.gardavan.sengee.util.GroupFiller;
import org.gardavan.sengee.util.GroupResourceValidator;
import org.gardavan.util.io.InputStreamUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;
import ort.datayoo.footstone.dizoo.web.PageUtils;

/**
 * Every public method runs in a transaction that rolls back on any Throwable, including the
 * checked IOException from import, so a failure partway through leaves nothing saved.
 */
@Service
@Transactional(rollbackFor = { Throwable.class })
public class LLMAgentTemplateManager
        implements LLMAgentService, LLMAgentTemplateService, GroupDeleteListener {
    @Autowired
    protected GeeLLMAgentRepository geeLLMAgentRepository;
    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;

    @Autowired
    protected GroupService groupService;

    // Runs once after injection, so groupService is already set when the listener is added; this
    // registration is what routes group deletions under "/LLAGrp" to onGroupDeleted.
    @PostConstruct
    public void init() {
        groupService.addDeleteListener("/LLAGrp", this);
    }

    @Override
    public Page<DtoLLMAgentTemplateEntry> list(String groupId, PageRequest pageRequest) {
        Page<GeeLLMAgent> list = geeLLMAgentRepository.list(groupId, pageRequest);
        return toDtoPage(list);
    }

    // Shared by list and search: each entity in the page is converted with fillDto, the same
    // callback toDto uses, so single reads and paged reads return the same DTO shape.
    private Page<DtoLLMAgentTemplateEntry> toDtoPage(Page<GeeLLMAgent> list) {
        return PageUtils.copyPage(DtoLLMAgentTemplateEntry.class, list, new DtoUtils.DtoCopyCallBack<GeeLLMAgent, DtoLLMAgentTemplateEntry>() {
            @Override
            public void setProperty(GeeLLMAgent source, DtoLLMAgentTemplateEntry target) {
                fillDto(source, target);
            }
        });
    }

    /**
     * Each key names a GeeLLMAgent property that must equal its value, e.g. {"lang": "en"}; all
     * conditions are ANDed as in search.
     */
    @Override
    public List<DtoLLMAgentTemplateEntry> getAgentTemplatesByParams(Map<String, Object> paramMap) {
        // One equality predicate per map entry, joined with and. An empty map gives a conjunction
        // with no terms, which is true, so every template is returned. A key that is not an
        // attribute of GeeLLMAgent makes root.get throw when the query is built.
        Specification<GeeLLMAgent> specification = (root, query, builder) -> builder
                .and(paramMap.entrySet().stream()
                        .map(entry -> builder.equal(root.get(entry.getKey()), entry.getValue()))
                        .toArray(Predicate[]::new));
        List<DtoLLMAgentTemplateEntry> result = new LinkedList<>();
        for (GeeLLMAgent geeLLMAgent : geeLLMAgentRepository.findAll(specification)) {
            result.add(toDto(geeLLMAgent));
        }
        return result;
    }

    @Override
    public void importLLMAgentTemplate(String groupId, InputStream inputStream, String principal) throws IOException {
        GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(groupId, "/LLAGrp");
        // The whole stream is read into a string and parsed as JSON, the same form
        // exportLLMAgentTemplate produces.
        GeeLLMAgent geeLLMAgent = GsonUtils.fromJson(GeeLLMAgent.class, InputStreamUtils.readAsString(inputStream));
        // Clearing the id makes the save insert a new record instead of replacing the one the
        // exported JSON came from.
        geeLLMAgent.setId(null);
        setOrdinalValue(geeLLMAgent);
        GeeLifeFiller.onCreated(geeLLMAgent, principal);
        GroupFiller.fill(geeGroup, geeLLMAgent);
        geeLLMAgentRepository.saveAndFlush(geeLLMAgent);
    }

    private void setOrdinalValue(GeeLLMAgent geeLLMAgent) {
        // Ordinal is the current time in whole seconds, because integer division by 1000 drops the
        // remainder; for example 5,999 ms gives 5. Templates created later get equal or larger
        // ordinals, and two created in the same second share one.
        geeLLMAgent.setOrdinal((int)(new Date().getTime() / 1000));
    }

    @Override
    public InputStream exportLLMAgentTemplate(String llmAgentTemplateId) {
        // Returns null rather than throwing when the id is unknown or UTF-8 encoding fails, so
        // callers must check for null.
        GeeLLMAgent geeLLMAgent = geeLLMAgentRepository.findById(llmAgentTemplateId).orElse(null);
        if (geeLLMAgent == null) {
            return null;
        }
        // The entity is serialized as it is; importLLMAgentTemplate clears the id on the way back
        // in.
        String json = GsonUtils.toJson(geeLLMAgent);
        try {
            return new ByteArrayInputStream(json.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public DtoLLMAgentTemplateEntry create(String groupId, DtoLLMAgentTemplateEntry dtoPromptTemplateEntry) {
        // Alias must be non-blank here even though buildValues could fall back to name;
        // Validate.notBlank throws for null, empty or whitespace-only values.
        Validate.notBlank(dtoPromptTemplateEntry.getAlias());
        GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(groupId, "/LLAGrp");
        // DtoUtils copies the properties first, then buildValues sets name, alias, roles and the
        // two JSON columns.
        GeeLLMAgent geeLLMAgent = DtoUtils.copyObject(GeeLLMAgent.class, dtoPromptTemplateEntry, new DtoUtils.DtoCopyCallBack<DtoLLMAgentTemplateEntry, GeeLLMAgent>() {
            @Override
            public void setProperty(DtoLLMAgentTemplateEntry source, GeeLLMAgent target) {
                buildValues(source, target);
            }
        });
        setOrdinalValue(geeLLMAgent);
        GeeLifeFiller.onCreated(geeLLMAgent, dtoPromptTemplateEntry.getPrincipal());
        GroupFiller.fill(geeGroup, geeLLMAgent);
        // Keeps the returned instance so the DTO carries whatever the save assigned, such as a
        // generated id.
        geeLLMAgent = geeLLMAgentRepository.saveAndFlush(geeLLMAgent);
        return toDto(geeLLMAgent);
    }

    @Override
    public DtoLLMAgentTemplateEntry update(DtoLLMAgentTemplateEntry dtoLLMAgentTemplateEntry) {
        Validate.notBlank(dtoLLMAgentTemplateEntry.getAlias());
        // Only model, lang, modelFamily and the fields set by buildValues change; group, ordinal
        // and creation data stay as stored.
        GeeLLMAgent geeLLMAgent = geeLLMAgentRepository.findById(dtoLLMAgentTemplateEntry.getId()).orElse(null);
        // An unknown id skips the save entirely and passes null to toDto.
        if (geeLLMAgent != null) {
            geeLLMAgent.setModel(dtoLLMAgentTemplateEntry.getModel());
            geeLLMAgent.setLang(dtoLLMAgentTemplateEntry.getLang());
            geeLLMAgent.setModelFamily(dtoLLMAgentTemplateEntry.getModelFamily());
            buildValues(dtoLLMAgentTemplateEntry, geeLLMAgent);
            GeeLifeFiller.onUpdated(geeLLMAgent, dtoLLMAgentTemplateEntry.getPrincipal());
            geeLLMAgent = geeLLMAgentRepository.saveAndFlush(geeLLMAgent);
        }
        return toDto(geeLLMAgent);
    }

    @Override
    public DtoLLMAgentTemplateEntry get(String id) {
        GeeLLMAgent geeLLMAgent = geeLLMAgentRepository.findById(id).orElse(null);
        return toDto(geeLLMAgent);
    }

    @Override
    public void delete(List<String> ids) {
        // Ids are deleted one at a time inside the class transaction, so an exception on one id
        // also rolls back the deletes before it.
        for (String id : ids) {
            geeLLMAgentRepository.deleteById(id);
        }
    }

    @Override
    public Page<DtoLLMAgentTemplateEntry> search(PageRequest pageRequest, DtoAgentRequestObject dtoAgentRequestObject) {
        Specification<GeeLLMAgent> specification = new Specification<GeeLLMAgent>() {
            @Override
            public Predicate toPredicate(Root<GeeLLMAgent> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                List<Predicate> predicates = new ArrayList<>();
                // An IN list built by adding each language as a value in turn; the filter is
                // skipped when the list is null or empty.
                if (CollectionUtils.isNotEmpty(dtoAgentRequestObject.getLangList())) {
                    CriteriaBuilder.In<Object> lang = builder.in(root.get("lang"));
                    for (String str : dtoAgentRequestObject.getLangList()) {
                        lang = lang.value(str);
                    }
                    predicates.add(lang);
                }
                if (StringUtils.isNotEmpty(dtoAgentRequestObject.getKeyword())) {
                    List<Predicate> likePredicates = new LinkedList<>();
                    // The keyword goes to like unchanged, so it matches alias or model exactly
                    // unless the caller includes % or _ wildcards; for example "gpt%" matches any
                    // model starting with gpt.
                    likePredicates.add(builder.like(root.get("alias"), dtoAgentRequestObject.getKeyword()));
                    likePredicates.add(builder.like(root.get("model"), dtoAgentRequestObject.getKeyword()));
                    Predicate keywordPredicate = builder.or(likePredicates.toArray(new Predicate[]{}));
                    predicates.add(keywordPredicate);
                }

                // A non-blank group id takes precedence: it is resolved through checkAndGet and
                // matched on groupUri, and the like and equals URI lists are then ignored.
                if (StringUtils.isNotBlank(dtoAgentRequestObject.getGroupId())) {
                    DtoGroup dtoGroup = groupService.checkAndGet(dtoAgentRequestObject.getGroupId());
                    Predicate groupId = builder.equal(root.get("groupUri"), dtoGroup.getUri());
                    predicates.add(groupId);
                } else {
                    SpecificationUtils.build(root, builder, predicates, dtoAgentRequestObject.getLikeUris(), dtoAgentRequestObject.getEqualsUris());
                }
                // All collected predicates are ANDed; when there are none, the query matches every
                // template.
                return builder.and(predicates.toArray(new Predicate[predicates.size()]));
            }
        };
        Page<GeeLLMAgent> result = geeLLMAgentRepository.findAll(specification, pageRequest);
        return toDtoPage(result);
    }

    // Alias wins over name when it is non-blank, and the chosen value goes into both fields. For
    // example, alias "helper" with name "bot" stores "helper" twice, while a blank alias stores
    // "bot" twice. Messages and tool entries become JSON strings that fillDto parses back.
    private static void buildValues(DtoLLMAgentTemplateEntry source, GeeLLMAgent target) {
        String name = StringUtils.isNotBlank(source.getAlias()) ? source.getAlias() : source.getName();
        target.setName(name);
        target.setAlias(name);
        target.setAgentRole(source.getAgentRole());
        target.setAssistantRole(source.getAssistantRole());
        target.setUserRole(source.getUserRole());
        target.setAppContext(GsonUtils.toJson(source.getLlmMessages()));
        target.setToolContext(GsonUtils.toJson(source.getToolEntries()));
    }

    protected DtoLLMAgentTemplateEntry toDto(GeeLLMAgent geeLLMAgent) {
        return DtoUtils.copyObject(DtoLLMAgentTemplateEntry.class, geeLLMAgent, new DtoUtils.DtoCopyCallBack<GeeLLMAgent, DtoLLMAgentTemplateEntry>() {
            @Override
            public void setProperty(GeeLLMAgent source, DtoLLMAgentTemplateEntry target) {
                fillDto(source, target);
            }
        });
    }

    // Reverses buildValues for the JSON columns: appContext becomes a list of LLMMessage and
    // toolContext a list of NameEntry.
    private void fillDto(GeeLLMAgent source, DtoLLMAgentTemplateEntry target) {
        target.setAgentRole(source.getAgentRole());
        target.setAssistantRole(source.getAssistantRole());
        target.setUserRole(source.getUserRole());
        target.setLlmMessages(GsonUtils.toList(LLMMessage[].class, source.getAppContext()));
        target.setToolEntries(GsonUtils.toList(NameEntry[].class, source.getToolContext()));
    }

    @Override
    public LLMAgentTemplateEntry getLLMAgentTemplate(String llmAgentTemplateId) {
        GeeLLMAgent geeLLMAgent = geeLLMAgentRepository.findById(llmAgentTemplateId).orElse(null);
        if (geeLLMAgent == null) {
            return null;
        }
        // Only what DtoUtils copies plus the three role strings are set; the JSON message and tool
        // columns are not decoded here.
        LLMAgentTemplateEntry llmAgentTemplateEntry = DtoUtils.copyObject(LLMAgentTemplateEntry.class, geeLLMAgent);
        llmAgentTemplateEntry.setAgentRole(geeLLMAgent.getAgentRole());
        llmAgentTemplateEntry.setAssistantRole(geeLLMAgent.getAssistantRole());
        llmAgentTemplateEntry.setUserRole(geeLLMAgent.getUserRole());
        return llmAgentTemplateEntry;
    }

    @Override
    public void onGroupDeleted(String principal, String groupId) {
        // Called by the group service through the registration in init; it passes this repository
        // so the check runs against the agent templates of the deleted group.
        GroupResourceValidator.validateEmpty(geeLLMAgentRepository, groupId);
    }
}
