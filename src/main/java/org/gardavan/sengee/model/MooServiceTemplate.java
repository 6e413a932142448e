/*
 * Serializable, cloneable template for a multi-module service. It holds identity, category and
 * type, parameter groups that describe the service input and result, a list of component
 * descriptors, and script text. getResultColumnSetMetadata derives a column set from the result
 * descriptor, and clone gives a shallow copy.
 */
package org.gardavan.sengee.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.sengee.util.SengeeColumnSetMetadataUtils;

/**
 * 多模块协同模型服务模板
 *
 */
public class MooServiceTemplate implements Serializable, Cloneable {

	protected String id;
	protected String name;
	protected ModelCategory modelCategory;
	protected String modelType;
	protected GroupParameter serviceParamsDescriptor;
	protected GroupParameter serviceResultDescriptor;
	/**
	 * Starts as an empty ArrayList, so it stays non-null unless a setter passes null.
	 */
	protected List<CompoxDescriptor> compoxDescriptors = new ArrayList<>();
	protected String lauchScript;
	protected String scriptFragment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ModelCategory getModelCategory() {
		return modelCategory;
	}

	public void setModelCategory(ModelCategory modelCategory) {
		this.modelCategory = modelCategory;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public GroupParameter getServiceParamsDescriptor() {
		return serviceParamsDescriptor;
	}

	public void setServiceParamsDescriptor(
			GroupParameter serviceParamsDescriptor) {
		this.serviceParamsDescriptor = serviceParamsDescriptor;
	}

	public GroupParameter getServiceResultDescriptor() {
		return serviceResultDescriptor;
	}

	public void setServiceResultDescriptor(
			GroupParameter serviceResultDescriptor) {
		this.serviceResultDescriptor = serviceResultDescriptor;
	}

	/**
	 * 返回结果列集元数据
	 * 
	 * @return
	 */
	public ColumnSetMetadata getResultColumnSetMetadata() {
		// Reads only the first parameter of the result group. That parameter must be a
		// GroupParameter whose first child is a TableParameter, and the table defines the columns.
		// A null descriptor, or one with no parameters, yields null.
		if (serviceResultDescriptor != null) {
			List<Parameterization> parameters = serviceResultDescriptor.getParameters();
			if (!parameters.isEmpty()) {
				GroupParameter groupParameter = (GroupParameter) parameters.get(0);
				// iterator().next() throws NoSuchElementException if the nested group is empty,
				// and a parameter of another type fails the cast.
				TableParameter tabp = (TableParameter) groupParameter.getParameters().iterator().next();
				return SengeeColumnSetMetadataUtils.loadTableParameterColumnSetMetadata(tabp);
			}
		}
		return null;
	}

	public List<CompoxDescriptor> getCompoxDescriptors() {
		return compoxDescriptors;
	}

	public void setCompoxDescriptors(List<CompoxDescriptor> compoxDescriptors) {
		this.compoxDescriptors = compoxDescriptors;
	}

	public String getLauchScript() {
		return lauchScript;
	}

	public void setLauchScript(String lauchScript) {
		this.lauchScript = lauchScript;
	}

	public String getScriptFragment() {
		return scriptFragment;
	}

	public void setScriptFragment(String scriptFragment) {
		this.scriptFragment = scriptFragment;
	}

	@Override
	public MooServiceTemplate clone() {
		try {
			// The copy shares the compoxDescriptors list and both parameter groups with the
			// original, so changing them through the clone changes this template too.
			return (MooServiceTemplate) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

}
