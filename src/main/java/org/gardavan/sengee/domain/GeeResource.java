/*
 * Shared persistent base for the module's resources. As a mapped superclass it adds resource type,
 * flag, i18n id and group URI columns to each entity table that extends it, and has no table of
 * its own. Instances sort by the inherited ordinal, so sorted collections and Collections.sort
 * order them ascending by it.
 */
package org.gardavan.sengee.domain;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.gardavan.domain.core.Resource;

@MappedSuperclass
public class GeeResource extends Resource implements
		Comparable<GeeResource>, GroupedUriAware {

	private static final long serialVersionUID = 1L;

	public static final String FIELD_NAME = "name";
	public static final String FIELD_RESOURCE_SPACE = "resourceSpace";

	@Column(name = "RES_TYPE", length = 32)
	private String resourceType;

	/**
	 * New resources start not original, visible and modifiable.
	 */
	@Column(name = "ORIGINAL")
	private boolean original = false;

	@Column(name = "VISIBLE")
	private boolean visible = true;

	@Column(name = "MODIFIABLE")
	private boolean modifiable = true;

	@Column(name = "I18N_ID", length = 4000)
	private String i18nId;

	@Column(name = "GROUP_URI", length = 384)
	private String groupUri;

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public boolean isOriginal() {
		return original;
	}

	public void setOriginal(boolean original) {
		this.original = original;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isModifiable() {
		return modifiable;
	}

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}

	public String getI18nId() {
		return i18nId;
	}

	public void setI18nId(String i18nId) {
		this.i18nId = i18nId;
	}

	@Override
	public String getGroupUri() {
		return groupUri;
	}

	@Override
	public void setGroupUri(String jobGroupUri) {
		this.groupUri = jobGroupUri;
	}

	/**
	 * Example: ordinals 3 and 5 compare to a negative value, so 3 sorts first; equal ordinals
	 * compare as 0 whatever the other fields hold.
	 */
	@Override
	public int compareTo(GeeResource o) {
		return Integer.compare(this.getOrdinal(), o.getOrdinal());
	}
}
