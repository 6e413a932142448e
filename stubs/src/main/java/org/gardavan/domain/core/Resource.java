/* Stand-in for the org.gardavan.domain library (absent, not served by any registry): JPA base of every resource entity
   (id column RES_ID, name, alias, URI, tags, JSON properties, ordinal, resource space, enabled). */
package org.gardavan.domain.core;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;

import org.gardavan.util.bizo.UUIDUtils;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

@MappedSuperclass
public abstract class Resource extends Life implements ResourceAware, ResourceSpaceBased, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Given at construction, because a URI is built from the id before the first save; the
     * generator keeps an id that is set and makes one when it was cleared.
     */
    @Id
    @Column(name = "RES_ID", length = 24)
    @GeneratedValue(generator = "UUID")
    @GenericGenerator(name = "UUID", strategy = "org.gardavan.domain.core.ResourceUUIDGenerator")
    private String id = UUIDUtils.compressedUUID();

    @Column(name = "RES_NAME", length = 256)
    private String name;

    @Column(name = "RES_ALIAS", length = 256)
    private String alias;

    @Column(name = "RES_URI", length = 1024)
    private String uri;

    @Column(name = "TAGS", length = 1024)
    private String tags;

    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "JSON_PROPS")
    private String jsonProperties;

    @Column(name = "RES_ORDINAL")
    private int ordinal;

    @Column(name = "RES_SPACE", length = 128)
    private String resourceSpace;

    @Column(name = "ENABLED")
    private boolean enabled = true;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getJsonProperties() {
        return jsonProperties;
    }

    public void setJsonProperties(String jsonProperties) {
        this.jsonProperties = jsonProperties;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    @Override
    public String getResourceSpace() {
        return resourceSpace;
    }

    @Override
    public void setResourceSpace(String resourceSpace) {
        this.resourceSpace = resourceSpace;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
