/*
 * Lease does nothing, and validate answers false for every job instance id.
 */
package org.gardavan.sengee.debug;

import org.gardavan.sengee.service.JobAuthService;

public class JobAuthServiceMockup implements JobAuthService {

    @Override
    public void lease(String jobInstanceId) {

    }

    @Override
    public boolean validate(String jobInstanceId) {
        return false;
    }
}
