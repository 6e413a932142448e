/*
 * Base for web operator descriptors, with two helpers for subclasses. validateAuthSettings
 * requires the auth service group parameter to name a service. readMapTable turns a table
 * parameter's name/value rows into a map.
 */
package org.gardavan.sengee.op.processing;

import java.util.HashMap;
import java.util.Map;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.footstone.auth.utils.AuthSettingsServiceParameter;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.SengeeOperatorConstants;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * 所有的Web算子基类
 */
public abstract class AbstractWebDescriptor extends AbstractOperatorDescriptor {
	/**
	 * Row column names read by readMapTable: name becomes the key and value becomes the mapped
	 * value.
	 */
	public static final String PARAM_NAME = "name";
	public static final String PARAM_VALUE = "value";

	public AbstractWebDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	public AbstractWebDescriptor(String id, FlowNode parent,
			FlowContext compilationContext) {
		super(id, parent, compilationContext);
	}

	/**
	 * 验证鉴权设置参数
	 */
	protected void validateAuthSettings() {
		GroupParameter groupParameter = (GroupParameter) parameters
				.checkAndGetParameter(SengeeOperatorConstants.PARAM_AUTH_SERVICE);
		AuthSettingsServiceParameter authSettingsServiceParameter = new AuthSettingsServiceParameter(
				groupParameter);
		// Only an empty service id is rejected; this method does not look the service up.
		if (authSettingsServiceParameter.getServiceId().isEmpty()) {
			throw new OperationRuntimeException(OperatorsI18nMessageResource.format(
					"00000002.msg", alias,
					SengeeOperatorConstants.PARAM_AUTH_SERVICE));
		}
	}

	/**
	 * 读取map表格
	 */
	protected Map<String, String> readMapTable(TableParameter tableParameter) {
		// Rows are keyed by their name column, so a repeated name keeps the later row's value,
		// e.g. rows (a,1),(a,2) give a=2. HashMap also gives no ordering of the entries.
		Map<String, String> mapTable = new HashMap<String, String>();
		for (RowParameter rowParameter : tableParameter.getParameters()) {
			mapTable.put(rowParameter.getParameterValue(PARAM_NAME),
					rowParameter.getParameterValue(PARAM_VALUE));
		}
		return mapTable;
	}
}
