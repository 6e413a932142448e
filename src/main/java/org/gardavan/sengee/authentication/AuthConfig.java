package org.gardavan.sengee.authentication;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.footstone.auth.gateway.common.EntityType;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Authorization settings of the local mode: the entity types (group types such as "PrcGrp",
 * without the leading '/') and the behaviors granted on them, read from sengee.auth.entity-types.
 */
@Configuration
@ConfigurationProperties(prefix = "sengee.auth")
public class AuthConfig {
    private List<EntityType> entityTypes = new LinkedList<>();

    public List<EntityType> getEntityTypes() {
        return entityTypes;
    }

    public void setEntityTypes(List<EntityType> entityTypes) {
        this.entityTypes = entityTypes;
    }
}
