/*
 * JPA entity for a process (panel) type, stored in GEE_PROCESS_TYPE, that adds only a graphType
 * flag to GeeResource. The constructor sets resource type "/PrcType" and graphType true.
 */
package org.gardavan.sengee.domain.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import org.gardavan.sengee.domain.GeeResource;

/**
 * 面板的类型.
 * 
 */
@Entity
@Table(name = "GEE_PROCESS_TYPE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeProcessType extends GeeResource {

	/**
	 * A primitive field, so it is never null in Java and defaults to true for new instances.
	 */
	@Column(name = "GRAPH_TYPE")
	private boolean graphType;

	public GeeProcessType() {
		setResourceType("/PrcType");
		graphType = true;
	}

	public boolean isGraphType() {
		return graphType;
	}

	public void setGraphType(boolean graphType) {
		this.graphType = graphType;
	}
}
