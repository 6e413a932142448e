/*
 * Serializable record of one input or output action by an operator within a process graph run,
 * with its job, task and upstream operator ids and the entity touched. It also holds a count and a
 * byte-style size. The two-argument constructor checks that type and entity are present, while the
 * no-argument constructor and every setter store values unchecked.
 */
package org.gardavan.sengee.io;

import java.io.Serializable;

import org.apache.commons.lang3.Validate;

public class GeneralIOAction implements IOAction, Serializable {

	private String processGraphId;
	private String processJobId;
	private String processTaskId;
	private String operatorId;
	private String operatorName;
	private String fromOperatorId;
	private IOType ioType;
	private IOEntity ioEntity;
	/**
	 * Count and size default to 0 until set.
	 */
	private int count;
	private long size;

	/**
	 * Leaves every field null or zero, so getIOType and getIOEntity return null until their
	 * setters are called.
	 */
	public GeneralIOAction() {

	}

	/**
	 * Validate.notNull throws NullPointerException when either argument is null.
	 */
	public GeneralIOAction(IOType ioType, IOEntity ioEntity) {
		Validate.notNull(ioType, "ioType is null!");
		Validate.notNull(ioEntity, "ioEntity is null!");
		this.ioType = ioType;
		this.ioEntity = ioEntity;
	}

	@Override
	public String getProcessGraphId() {
		return processGraphId;
	}

	public void setProcessGraphId(String processGraphId) {
		this.processGraphId = processGraphId;
	}

	@Override
	public String getProcessJobId() {
		return processJobId;
	}

	public void setProcessJobId(String processJobId) {
		this.processJobId = processJobId;
	}

	@Override
	public String getProcessTaskId() {
		return processTaskId;
	}

	public void setProcessTaskId(String processTaskId) {
		this.processTaskId = processTaskId;
	}

	@Override
	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	@Override
	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	@Override
	public String getFromOperatorId() {
		return fromOperatorId;
	}

	public void setFromOperatorId(String fromOperatorId) {
		this.fromOperatorId = fromOperatorId;
	}

	/**
	 * Returns the same field as getIOType; the two getters differ only in name.
	 */
	public IOType getIoType() {
		return ioType;
	}

	public IOEntity getIoEntity() {
		return ioEntity;
	}

	/**
	 * Accepts null without the constructor's check.
	 */
	public void setIoType(IOType ioType) {
		this.ioType = ioType;
	}

	public void setIoEntity(IOEntity ioEntity) {
		this.ioEntity = ioEntity;
	}

	@Override
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public IOType getIOType() {
		return ioType;
	}

	@Override
	public IOEntity getIOEntity() {
		return ioEntity;
	}
}
