/*
 * Stores one named feature value of an owner as plain strings in table GEE_FT_STATE: the owner id,
 * the feature name, the type name and the value converted to text. The two-argument constructor
 * copies these from a FeatureState after checking its inputs. The no-argument constructor leaves
 * every field except the id empty, for JPA and setters. Both constructors assign a compressed UUID
 * as the id before anything else.
 */
package org.gardavan.sengee.domain.svc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import org.apache.commons.lang3.Validate;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.sengee.state.FeatureState;
import org.gardavan.util.bizo.UUIDUtils;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "GEE_FT_STATE", indexes = { @Index(name = "IDX_GEE_FS_ID", columnList = "FS_ID") })
public class GeeFeatureState implements Serializable {
    private static final long serialVersionUID = 1L;

    // The id column is 24 characters long. A generator is declared for it, and both constructors
    // also fill it in directly with UUIDUtils.compressedUUID().
    @Id
    @GenericGenerator(name = "UUID", strategy = "org.gardavan.domain.core.ResourceUUIDGenerator")
    @GeneratedValue(generator = "UUID")
    @Column(name = "FS_ID", length = 24)
    private String id;
    @Column(name = "OWNER_ID", nullable = false, length = 24)
    private String ownerId;
    @Column(name = "F_NAME", nullable = false, length = 64)
    private String featureName;
    @Column(name = "F_TYPE", nullable = false, length = 64)
    private String dataType;
    // The converted value must fit in 256 characters and must not be null when saved.
    @Column(name = "F_VALUE", nullable = false, length = 256)
    private String value;

    public GeeFeatureState() {
        this.id = UUIDUtils.compressedUUID();
    }

    // Validate throws if ownerId is null or empty, or if featureState is null, so no half-filled
    // object is built.
    public GeeFeatureState(String ownerId, FeatureState featureState) {
        Validate.notEmpty(ownerId, "ownerId is empty!");
        Validate.notNull(featureState, "featureMeasure is null!");
        this.id = UUIDUtils.compressedUUID();
        this.ownerId = ownerId;
        this.featureName = featureState.getName();
        // Only the type's string name from getType() is kept, not the type object.
        this.dataType = featureState.getType().getType();
        // The value is converted to text through DataTypeUtils.toString with null as its second
        // argument; reading it back needs the stored dataType.
        this.value = DataTypeUtils.toString(featureState.getValue(), null);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
