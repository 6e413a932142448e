/*
 * JPA entity for one port of an operator, stored in GEE_OP_PORT; unlike the other resource
 * entities it does not extend GeeResource. Each port is tied to its owner only by the ownerId
 * string, not by a JPA association. The owner's port lists are transient, so ports are loaded and
 * saved separately and then attached by the caller. portIOType marks the port as input or output,
 * and ordinal holds a numeric position that defaults to 0.
 */
package org.gardavan.sengee.domain.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import org.gardavan.flowx.metadata.PortType;
import org.gardavan.sengee.domain.PortIOType;
import org.gardavan.util.bizo.UUIDUtils;

@Entity
@Table(name = "GEE_OP_PORT", indexes = {
		@Index(name = "IDX_GEE_OP_FLOW_DATA_TYPE", columnList = "FLOW_DATA_TYPE"),
		@Index(name = "IDX_GEE_OP_OWNER_ID", columnList = "OWNER_ID") })
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeOperatorPort {

	private static final long serialVersionUID = 1L;

	// The id is generated when the object is constructed, so every new port has its key before
	// persist. Loading a row overwrites it with the stored value.
	@Id
	@Column(name = "PORT_ID", length = 24)
	private String id = UUIDUtils.compressedUUID();

	// A plain string column with no foreign-key mapping, so deleting the owner does not remove its
	// ports, and the NOT NULL constraint requires the owner id to be set before insert.
	@Column(name = "OWNER_ID", length = 24, nullable = false)
	private String ownerId;

	@Column(name = "EXTENDABLE")
	protected boolean extendable = false;

	// Mapped as NOT NULL, so a port saved without a name fails at insert.
	@Column(name = "RES_NAME", nullable = false, length = 128)
	private String name;

	@Column(name = "ALIAS", length = 128)
	private String alias;

	@Column(name = "FLOW_DATA_TYPE", length = 128)
	private String flowDataType;

	// Starts at -1 for new ports. The length attribute has no effect on an int column.
	@Column(name = "CONN_LIMIT", length = 128)
	private int connectionLimit = -1;

	// The field is named option but maps to the OPTIONAL column; new ports start as optional
	// (true).
	@Column(name = "OPTIONAL")
	private boolean option = true;

	// Stored by constant name in a NOT NULL column and defaults to THROUGH, so an unset port type
	// still saves.
	@Column(name = "PORT_TYPE", nullable = false, length = 64)
	@Enumerated(EnumType.STRING)
	private PortType type = PortType.THROUGH;

	@Column(name = "LATTICE")
	private String lattice;

	// NOT NULL with no default, so the I/O direction must be set before the port is persisted or
	// the insert fails.
	@Column(name = "PORT_IO_TYPE", nullable = false, length = 64)
	@Enumerated(EnumType.STRING)
	private PortIOType portIOType;

	@Column(name = "TAGS", length = 512)
	private String tags;

	@Column(name = "CMP_FMWK", length = 32)
	private String computionFramework; // 算子依赖的运算平台

	// Sorting ports by this value is left to callers; nothing in this class orders them.
	@Column(name = "ORDINAL")
	private int ordinal = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isExtendable() {
		return extendable;
	}

	public void setExtendable(boolean extendable) {
		this.extendable = extendable;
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

	public String getFlowDataType() {
		return flowDataType;
	}

	public void setFlowDataType(String flowDataType) {
		this.flowDataType = flowDataType;
	}

	public int getConnectionLimit() {
		return connectionLimit;
	}

	public void setConnectionLimit(int connectionLimit) {
		this.connectionLimit = connectionLimit;
	}

	public boolean isOption() {
		return option;
	}

	public void setOption(boolean option) {
		this.option = option;
	}

	public PortType getType() {
		return type;
	}

	public void setType(PortType type) {
		this.type = type;
	}

	public String getLattice() {
		return lattice;
	}

	public void setLattice(String lattice) {
		this.lattice = lattice;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public PortIOType getPortIOType() {
		return portIOType;
	}

	public void setPortIOType(PortIOType portIOType) {
		this.portIOType = portIOType;
	}

	public String getComputionFramework() {
		return computionFramework;
	}

	public void setComputionFramework(String computionFramework) {
		this.computionFramework = computionFramework;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

}
