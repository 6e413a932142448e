/*
 * A serializable holder that pairs an operator's id and alias, which are fixed at construction,
 * with the data and error reason that callers set afterwards through setters.
 */
package org.gardavan.sengee.op;

import java.io.Serializable;

public class ErrorMessage implements Serializable {
	protected String operatorId;

	protected String operatorAlias;

	/**
	 * The data and the error reason stay null until their setters run; the constructor sets only
	 * the id and the alias.
	 */
	protected String data;

	protected String errorReason;

	public ErrorMessage(String operatorId, String operatorAlias) {
		super();
		this.operatorId = operatorId;
		this.operatorAlias = operatorAlias;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public String getOperatorAlias() {
		return operatorAlias;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
	}
}
