/*
 * Persistent descriptor resource that stores a module name, a category and several XML or text
 * payloads as CLOBs. GeeServiceSettings points to it through its eagerly loaded resourceDescriptor
 * link. The constructor tags every instance with the resource type "/ResDescType".
 */
package org.gardavan.sengee.domain.core;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.gardavan.sengee.domain.GeeResource;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "GEE_RES_DESC", indexes = { @Index(name = "IDX_GEE_RES_DESC_ID", columnList = "RES_ID") })
public class GeeResourceDescriptor extends GeeResource {
	// Non-null columns of up to 64 and 512 characters: both values must be set, and must fit,
	// before the descriptor is saved.
	@Column(name = "MODULE", nullable = false, length = 64)
	private String module;

	@Column(name = "DESC_CAT", nullable = false, length = 512)
	private String descriptorCategory;

	// The descriptor XML, compox descriptors and big portrait are each a CLOB that
	// MaterializedClobType reads fully into a String whenever the entity loads.
	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "DESC_XML")
	private String descriptorXml;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "CP_DESCS")
	private String compoxDescriptors;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "BIG_PORTRAIT")
	private String bigPortrait;

	public GeeResourceDescriptor() {
		setResourceType("/ResDescType");
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getDescriptorCategory() {
		return descriptorCategory;
	}

	public void setDescriptorCategory(String descriptorCategory) {
		this.descriptorCategory = descriptorCategory;
	}

	public String getDescriptorXml() {
		return descriptorXml;
	}

	public void setDescriptorXml(String descriptorXml) {
		this.descriptorXml = descriptorXml;
	}

	public String getBigPortrait() {
		return bigPortrait;
	}

	public void setBigPortrait(String bigPortrait) {
		this.bigPortrait = bigPortrait;
	}

	public String getCompoxDescriptors() {
		return compoxDescriptors;
	}

	public void setCompoxDescriptors(String compoxDescriptors) {
		this.compoxDescriptors = compoxDescriptors;
	}
}
