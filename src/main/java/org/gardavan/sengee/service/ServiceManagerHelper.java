/*
 * Looks up domain entities by key through injected repositories and turns a missing entity into a
 * SengeeRuntimeException, so callers get a usable result or an exception. Most messages are built
 * from a localized message key with the requested id. getGroup is the only method that returns
 * null for an unknown id instead of throwing. Operator profiles are looked up by id first and then
 * by name.
 */
package org.gardavan.sengee.service;

import java.util.Optional;

import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.clu.ResourceCluster;
import org.gardavan.sengee.domain.core.GeeProcessGraph;
import org.gardavan.sengee.domain.core.GeeProcessGraphMemento;
import org.gardavan.sengee.domain.core.GeeProcessJob;
import org.gardavan.sengee.domain.core.GeeResourceDescriptor;
import org.gardavan.sengee.domain.res.GeeOperatorProfile;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.repository.GeeOperatorProfileRepository;
import org.gardavan.sengee.repository.GeeResourceDescriptorRepository;
import org.gardavan.sengee.repository.GroupRepository;
import org.gardavan.sengee.repository.ProcessGraphMementoRepository;
import org.gardavan.sengee.repository.ProcessGraphRepository;
import org.gardavan.sengee.repository.ProcessJobRepository;
import org.gardavan.sengee.repository.ResourceClusterRepository;
import org.gardavan.sengee.util.SengeeI18nFormater;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServiceManagerHelper {

    @Autowired
    protected GroupRepository groupRepository;

    @Autowired
    protected ProcessGraphRepository processGraphRepository;

    @Autowired
    protected ProcessGraphMementoRepository processGraphMementoRepository;

    @Autowired
    protected ProcessJobRepository processJobRepository;

    @Autowired
    protected GeeOperatorProfileRepository operatorProfileRepository;

    @Autowired
    protected GeeResourceDescriptorRepository geeResourceDescriptorRepository;

    @Autowired
    protected ResourceClusterRepository resourceClusterRepository;

    /**
     * 获取节点组
     *
     * @param id 节点组编号
     */
    public GeeGroup getAndCheckGroup(String id) {
        // getAndCheckGroupByI18n uses the same message key when it finds nothing, passing the i18n
        // id where this method passes the group id.
        Optional<GeeGroup> geeGroup = groupRepository.findById(id);
        if (!geeGroup.isPresent()) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00000201.msg", id));
        }

        return geeGroup.get();
    }

    /**
     * 获取并校验节点组
     *
     * @param id        组编号
     * @param groupType 组类型
     * @return 节点组
     */
    public GeeGroup getAndCheckGroup(String id, String groupType) {
        GeeGroup geeGroup = getAndCheckGroup(id);
        // The group must first exist, since the lookup above throws otherwise. Its resource type
        // must then equal groupType exactly, and a mismatch is reported in a plain English message
        // that names both types.
        if (!geeGroup.getResourceType().equals(groupType)) {
            throw new SengeeRuntimeException(String.format("Group type is %s,expected %s !",
                    geeGroup.getResourceType(), groupType));
        }
        return geeGroup;
    }

    /**
     * 通过国际化编号获取并校验节点组
     *
     * @param i18nId 国际化编号
     * @return 节点组
     */
    public GeeGroup getAndCheckGroupByI18n(String i18nId) {
        // This repository method returns the group or null rather than an Optional, so absence is
        // tested with a null check.
        GeeGroup geeGroup = groupRepository.findByI18nId(i18nId);
        if (geeGroup == null) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00000201.msg", i18nId));
        }

        return geeGroup;
    }

    /**
     * 获取节点组
     *
     * @param id 节点组编号
     * @return 节点组
     */
    public GeeGroup getGroup(String id) {
        // The id "101" is refused before any lookup is made, under a message key of its own.
        if ("101".equals(id)) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00000203.msg", id));
        }
        // Unlike getAndCheckGroup, a missing group yields null here, so callers must handle that
        // case themselves.
        return groupRepository.findById(id).orElse(null);
    }

    public GeeProcessGraph getAndCheckProcess(String id) {
        Optional<GeeProcessGraph> optional = processGraphRepository.findById(id);
        if (!optional.isPresent()) {
            // Each entity kind has its own message key, so the error shows which kind of entity
            // was missing.
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00000301.msg", id));
        }
        return optional.get();
    }

    public GeeProcessGraphMemento getAndCheckMemento(String mementoId) {
        Optional<GeeProcessGraphMemento> optional = processGraphMementoRepository.findById(mementoId);
        if (!optional.isPresent()) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00000311.msg", mementoId));
        }
        return optional.get();
    }

    public GeeProcessJob getAndCheckProcessJob(String id) {
        Optional<GeeProcessJob> optional = processJobRepository.findById(id);
        if (!optional.isPresent()) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00000401.msg", id));
        }

        return optional.get();
    }

    public GeeOperatorProfile getAndCheckOperatorProfile(String id) {
        GeeOperatorProfile geeOperatorProfile = operatorProfileRepository.findById(id).orElse(null);
        if (geeOperatorProfile == null) {
            // The id is retried as a profile name, so either an id or a name finds the profile.
            // The exception is thrown only when both lookups miss.
            geeOperatorProfile = operatorProfileRepository.findByName(id);//再通过名字查下
            if (geeOperatorProfile == null) {
                throw new SengeeRuntimeException(SengeeI18nFormater.format("00000501.msg", id));
            }
        }
        return geeOperatorProfile;
    }

    public GeeResourceDescriptor getAndCheckResourceDescriptor(String id) {
        GeeResourceDescriptor geeResourceDescriptor = geeResourceDescriptorRepository.findById(id).orElse(null);
        if (geeResourceDescriptor == null) {
            // This message is a fixed English string that does not include the requested id,
            // unlike the localized messages used elsewhere.
            throw new SengeeRuntimeException("resource descriptor does not exists");
        }

        return geeResourceDescriptor;
    }

    public ResourceCluster getAndCheckResourceCluster(String id) {
        ResourceCluster resourceCluster = resourceClusterRepository.findById(id).orElse(null);
        if (resourceCluster == null) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00000801.msg", id));
        }

        return resourceCluster;
    }
}
