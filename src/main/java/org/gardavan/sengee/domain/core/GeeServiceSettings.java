/*
 * Persistent settings resource that stores an external id and a settings XML document. It is tied
 * to the GeeResourceDescriptor it configures and, optionally, to a group. The constructor tags
 * every instance with the resource type "/Settings".
 */
package org.gardavan.sengee.domain.core;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.GeeResource;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "GEE_SVC_SETTINGS")
@Inheritance(strategy = InheritanceType.JOINED)
public class GeeServiceSettings extends GeeResource {
	@Column(name = "EXTERNAL_ID", length = 32)
	private String externalId;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "SETTING_XML")
	private String settingXml;

	/**
	 * Eager: the descriptor, including its CLOB columns, is loaded with every settings row.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "RD_ID")
	private GeeResourceDescriptor resourceDescriptor;

	/**
	 * Lazy, unlike the eager group on GeeProcessJob, so reading the group after the persistence
	 * session closes fails instead of returning it.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "GROUP_ID")
	private GeeGroup group;

	public GeeServiceSettings() {
		setResourceType("/Settings");
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getSettingXml() {
		return settingXml;
	}

	public void setSettingXml(String settingXml) {
		this.settingXml = settingXml;
	}

	public GeeResourceDescriptor getResourceDescriptor() {
		return resourceDescriptor;
	}

	public void setResourceDescriptor(GeeResourceDescriptor resourceDescriptor) {
		this.resourceDescriptor = resourceDescriptor;
	}

	public GeeGroup getGroup() {
		return group;
	}

	public void setGroup(GeeGroup group) {
		this.group = group;
	}
}
