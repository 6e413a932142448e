/*
 * Reports a last-modified stamp for a jar. It looks the jar up by main jar, first among operator
 * profiles and then among operator implementers, and formats the matched entity's last-modified
 * time with DataTypeUtils. getJarStamps runs the same lookup for each jar in turn.
 */
package org.gardavan.sengee.service.impl;

import java.util.ArrayList;
import java.util.List;

import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.sengee.domain.res.GeeOperatorImplementer;
import org.gardavan.sengee.domain.res.GeeOperatorProfile;
import org.gardavan.sengee.jg.JarDependencyService;
import org.gardavan.sengee.repository.GeeOperatorImplementerRepository;
import org.gardavan.sengee.repository.GeeOperatorProfileRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Throwable.class)
public class JarDependencyManager implements JarDependencyService {
    @Autowired
    protected GeeOperatorProfileRepository geeOperatorProfileRepository;
    @Autowired
    protected GeeOperatorImplementerRepository geeOperatorImplementerRepository;

    @Override
    public String getJarStamp(String mainJar) {
        // A profile match wins even when an implementer with the same main jar exists; only the
        // first match from each repository is considered.
        GeeOperatorProfile geeOperatorProfile = geeOperatorProfileRepository.findFirstByMainJar(mainJar);
        if (geeOperatorProfile != null){
            return DataTypeUtils.toDatetimeString(geeOperatorProfile.getLastModifiedTime(),null);
        }

        GeeOperatorImplementer geeOperatorImplementer = geeOperatorImplementerRepository.findFirstByMainJar(mainJar);
        if (geeOperatorImplementer != null){
            return DataTypeUtils.toDatetimeString(geeOperatorImplementer.getLastModifiedTime(),null);
        }

        // Returns null rather than throwing when neither repository knows the jar.
        return null;
    }

    @Override
    public List<String> getJarStamps(List<String> list) {
        // Keeps one entry per input in input order, null entries included, so each result lines up
        // with its request by index.
        List<String> stamps = new ArrayList<>(list.size());
        for (String jar : list) {
            stamps.add(getJarStamp(jar));
        }
        return stamps;
    }
}
