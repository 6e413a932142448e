/*
 * Persists a variable that belongs to one process graph memento and records the operators that
 * reference it. Setting the memento also copies its id into the inherited owner id. Equality
 * compares the memento id and the variable name.
 */
package org.gardavan.sengee.domain.core;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.gardavan.sengee.domain.svc.GeeVariable;
import org.gardavan.sengee.variable.VariableDescriptor;

@Entity
@Table(name = "GEE_GRAPH_VAR", indexes = {
		@Index(name = "IDX_GEE_G_VAR_ID", columnList = "VAR_ID"),
		@Index(name = "IDX_GEE_G_VAR_MEMENTO_ID", columnList = "MEMENTO_ID") })
public class GeeGraphVariable extends GeeVariable {

	private static final long serialVersionUID = 1L;

	@Column(name = "REF_OPS", length = 1024)
	private String referenceOperators;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "MEMENTO_ID", nullable = false)
	private GeeProcessGraphMemento processGraphMemento;

	public GeeGraphVariable() {
		super();
	}

	public GeeGraphVariable(VariableDescriptor variableDescriptor) {
		super(variableDescriptor);
	}

	public String getReferenceOperators() {
		return referenceOperators;
	}

	public void setReferenceOperators(String referenceOperators) {
		this.referenceOperators = referenceOperators;
	}

	public GeeProcessGraphMemento getProcessGraphMemento() {
		return processGraphMemento;
	}

	// The memento must be non-null, and its id is copied as it is now, so give the memento its id
	// before calling.
	public void setProcessGraphMemento(
			GeeProcessGraphMemento processGraphMemento) {
		this.processGraphMemento = processGraphMemento;
		setOwnerId(processGraphMemento.getId());
	}

	// Example: two variables named "x" under the same memento id are equal even if other fields
	// differ, while "x" under different mementos is not. Both sides need a memento and a name.
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof GeeGraphVariable) {
			GeeGraphVariable other = (GeeGraphVariable) obj;
			if (processGraphMemento.getId().equals(
					other.processGraphMemento.getId())
					&& this.getName().equals(other.getName())) {
				return true;
			}
		}
		return false;
	}
}
