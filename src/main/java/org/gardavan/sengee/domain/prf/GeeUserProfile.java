/*
 * Maps one setting row of GEE_USER_PROFILE to a JPA entity. A namespace and a key, both required,
 * identify an optional value of up to 1024 characters, and a ProfileScope is stored beside them.
 */
package org.gardavan.sengee.domain.prf;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.gardavan.sengee.domain.ProfileScope;
import org.hibernate.annotations.GenericGenerator;

/**
 * One profile value of a user, group or space: the namespace names the owner (e.g. the user
 * group) and the key names the setting (e.g. DEFAULT_JOB_GROUP_ID).
 */
@Entity
@Table(name = "GEE_USER_PROFILE", uniqueConstraints = {
        @UniqueConstraint(name = "UK_GEE_PRF_NS_KEY", columnNames = { "PRF_NAMESPACE", "PRF_KEY" }) })
public class GeeUserProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GenericGenerator(name = "UUID", strategy = "org.gardavan.domain.core.ResourceUUIDGenerator")
    @GeneratedValue(generator = "UUID")
    @Column(name = "PRF_ID", length = 24)
    private String id;

    // The unique constraint UK_GEE_PRF_NS_KEY on this column and PRF_KEY allows one row per
    // namespace and key pair. Inserting a second row for the same pair fails at the database, so
    // changing a value means loading and updating the existing row.
    @Column(name = "PRF_NAMESPACE", nullable = false, length = 128)
    private String namespace;

    @Column(name = "PRF_KEY", nullable = false, length = 128)
    private String key;

    @Column(name = "PRF_VALUE", length = 1024)
    private String value;

    // Stored as the constant's name rather than its ordinal, so reordering ProfileScope constants
    // keeps old rows readable; a constant name longer than 16 characters would not fit the column.
    @Enumerated(EnumType.STRING)
    @Column(name = "PRF_SCOPE", length = 16)
    private ProfileScope profileScope;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ProfileScope getProfileScope() {
        return profileScope;
    }

    public void setProfileScope(ProfileScope profileScope) {
        this.profileScope = profileScope;
    }
}
