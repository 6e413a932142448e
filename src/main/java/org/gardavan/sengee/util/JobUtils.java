/*
 * Builds and persists a job schedule profile from its transfer object, resolving the referenced
 * computation resource quota through its repository. The quota reference is tried first as an id
 * and then as a name, and the profile is saved and flushed before it is returned, so callers
 * receive an entity already written.
 */
package org.gardavan.sengee.util;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.sengee.domain.clu.JobScheduleProfile;
import org.gardavan.sengee.domain.clu.ResourceQuotaDescriptor;
import org.gardavan.sengee.dto.DtoJobScheduleProfile;
import org.gardavan.sengee.repository.JobScheduleProfileRepository;
import org.gardavan.sengee.repository.ResourceQuotaDescriptorRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobUtils {
    protected static Logger logger = LoggerFactory.getLogger(JobUtils.class);

    public static JobScheduleProfile prepareJobSchedulerProfile(
            ResourceQuotaDescriptorRepository resourceQuotaDescriptorRepository,
            JobScheduleProfileRepository jobScheduleProfileRepository,
            DtoJobScheduleProfile dtoJobScheduleProfile, String ownerId, String name) {
        // A null transfer object returns null without touching either repository.
        if (dtoJobScheduleProfile != null) {
            JobScheduleProfile jobScheduleProfile = new JobScheduleProfile();
            jobScheduleProfile.setResourceClusterType(dtoJobScheduleProfile
                    .getResourceClusterType());
            // A blank reference skips both lookups and leaves the computation resource unset.
            if (StringUtils.isNotBlank(dtoJobScheduleProfile
                    .getComputionResourceId())) {
                ResourceQuotaDescriptor resourceQuotaDescriptor = resourceQuotaDescriptorRepository
                        .findById(dtoJobScheduleProfile.getComputionResourceId())
                        .orElse(null);
                // Falls back to treating the same string as a quota name when no quota has it as
                // its id.
                if (resourceQuotaDescriptor == null) {
                    resourceQuotaDescriptor = resourceQuotaDescriptorRepository
                            .findByName(dtoJobScheduleProfile
                                    .getComputionResourceId());
                }
                jobScheduleProfile
                        .setComputionResource(resourceQuotaDescriptor);
                // An unresolved reference is only logged; the profile is still saved with a null
                // computation resource.
                if (resourceQuotaDescriptor == null) {
                    logger.warn(
                            "cant not find resource quota by id or name :{}",
                            dtoJobScheduleProfile.getComputionResourceId());
                }
            }
            jobScheduleProfile.setDispatchProps(dtoJobScheduleProfile
                    .getDispatchProps());
            jobScheduleProfile.setRunningProps(dtoJobScheduleProfile
                    .getRunningProps());
            jobScheduleProfile.setOwnerId(ownerId);
            jobScheduleProfile.setName(name);
            // saveAndFlush writes the row immediately rather than at the end of the transaction.
            jobScheduleProfileRepository.saveAndFlush(jobScheduleProfile);
            return jobScheduleProfile;
        }
        return null;
    }
}
