/*
 * Persists one column set metadata text, keyed by a process graph memento id and a port name. The
 * id comes from a custom generator when the entity is persisted, so it is null on a new instance
 * until then.
 */
package org.gardavan.sengee.domain.core;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "GEE_CS_METADATA", indexes = @Index(name = "IDX_GEE_CSM_ID", columnList = "CSM_ID"))
public class GeeColumnSetMetadata implements Serializable {

	private static final long serialVersionUID = 6954084110189435047L;

	@Id
	@GenericGenerator(name = "UUID", strategy = "org.gardavan.domain.core.ResourceUUIDGenerator")
	@GeneratedValue(generator = "UUID")
	@Column(name = "CSM_ID", length = 24)
	private String id;

	/**
	 * Holds the memento id as a plain string column rather than a relation, so no join or foreign
	 * key ties it to the memento.
	 */
	@Column(name = "MEMENTO_ID", length = 24)
	private String processGraphMementoId;

	@Column(name = "PORT_NAME", length = 64)
	private String portName;

	/**
	 * Stored as a CLOB and mapped to a String, so long text fits and is loaded whole with the row.
	 */
	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "CS_METADATA")
	private String columnSetMetadata;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcessGraphMementoId() {
		return processGraphMementoId;
	}

	public void setProcessGraphMementoId(String processGraphMementoId) {
		this.processGraphMementoId = processGraphMementoId;
	}

	public String getPortName() {
		return portName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	public String getColumnSetMetadata() {
		return columnSetMetadata;
	}

	public void setColumnSetMetadata(String columnSetMetadata) {
		this.columnSetMetadata = columnSetMetadata;
	}
}
