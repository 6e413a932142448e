/*
 * JPA entity for a link table that pairs a process type id with an operator group id, both held as
 * plain strings, each row having its own generated key. The composite index on (PRO_TYPE_ID,
 * OP_GROUP_ID) serves lookups by process type alone or by the pair. No unique constraint is
 * declared, so the same pair can be stored more than once.
 */
package org.gardavan.sengee.domain.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import org.gardavan.util.bizo.UUIDUtils;

@Entity
@Table(name = "GEE_PROCESS_TYPE_OP_GROUP", indexes = { @Index(name = "IDX_GEE_PT_OP_GROUP", columnList = "PRO_TYPE_ID,OP_GROUP_ID") })
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeProcessTypeToOpGroup {

	// Generated when the object is constructed, so every new link has a 24-character key before
	// persist.
	@Id
	@Column(name = "RES_ID", length = 24)
	private String id = UUIDUtils.compressedUUID();

	@Column(name = "PRO_TYPE_ID", length = 24)
	private String processTypeId;

	@Column(name = "OP_GROUP_ID", length = 24)
	private String opGroupId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcessTypeId() {
		return processTypeId;
	}

	public void setProcessTypeId(String processTypeId) {
		this.processTypeId = processTypeId;
	}

	public String getOpGroupId() {
		return opGroupId;
	}

	public void setOpGroupId(String opGroupId) {
		this.opGroupId = opGroupId;
	}

}
