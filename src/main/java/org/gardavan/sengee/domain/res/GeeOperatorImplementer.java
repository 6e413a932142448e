/*
 * JPA entity, stored in GEE_OP_IMPL, for one implementation of an operator on one computing
 * framework, linked many-to-one to its GeeOperatorProfile through PROF_ID. The constructor sets
 * the resource type, the PublicFirst dependency policy, version "0.1" and empty port lists, so a
 * new instance is usable before any setter runs. Long text such as summary, parameters,
 * dependencies, descriptors and help is kept in CLOB columns. The input and output port lists are
 * transient: they are neither saved nor loaded with this row and must be filled by the caller.
 */
package org.gardavan.sengee.domain.res;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.gardavan.sengee.domain.GeeResource;
import org.gardavan.util.cntr.DependencyPolicy;
import org.hibernate.annotations.Type;

/**
 * 算子实现类.
 * 
 */
@Entity
@Table(name = "GEE_OP_IMPL", indexes = {
		@Index(name = "IDX_GEE_OPI_ID", columnList = "RES_ID"),
		@Index(name = "IDX_GEE_OPI_CF", columnList = "CMP_FMWK") })
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeOperatorImplementer extends GeeResource {

	private static final long serialVersionUID = 1L;

	@Column(name = "TAGS", length = 1024)
	private String tags;

	// Indexed because GeeOperatorProfile.getCfkImplementer selects an implementer by an exact,
	// case-sensitive equals on this value.
	@Column(name = "CMP_FMWK", length = 32)
	private String computionFramework; // 算子依赖的运算平台

	@Column(name = "CLAZZ", length = 128)
	private String clazz;

	@Column(name = "PROVIDER", length = 1024)
	private String provider;

	// No length is given, so the column uses the persistence provider's default string length.
	@Column(name = "LATTICES")
	private String lattices;

	// The column allows NULL, but new instances start with PublicFirst from the constructor, so
	// NULL is stored only when null is set explicitly.
	@Column(name = "DEP_POLICY", nullable = true, length = 32)
	@Enumerated(EnumType.STRING)
	private DependencyPolicy dependencyPolicy;

	// MaterializedClobType maps the String to a CLOB, so the text is not limited by a varchar
	// length and is read in full when the row loads.
	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "SUMMARY")
	private String summary;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "CFK_PARAMS")
	private String cfkParameters;

	// This side owns the link through PROF_ID, so setting operatorProfile is what changes the
	// stored relation. LAZY loading means the profile is fetched on first access, which needs an
	// open Hibernate session.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PROF_ID")
	private GeeOperatorProfile operatorProfile;

	@Column(name = "MAIN_JAR")
	private String mainJar;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "DEPENDENCIES")
	private String dependencies;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "CP_DESCS")
	private String compoxDescriptors;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "VS_DESCS")
	private String visibleDescriptors;

	@Column(name = "VERSION", length = 64)
	private String version;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "HELP_DOC")
	private String helpDoc;

	// Not persisted: a loaded implementer starts with an empty list, and the ports it holds are
	// not saved with it.
	@Transient
	private List<GeeOperatorPort> inputPorts;

	@Transient
	private List<GeeOperatorPort> outputPorts;

	// The resource type set here is how this subtype is tagged among GeeResource records.
	public GeeOperatorImplementer() {
		setResourceType("/OpImplementer");
		this.dependencyPolicy = DependencyPolicy.PublicFirst;
		this.version = "0.1";
		this.inputPorts = new LinkedList<GeeOperatorPort>();
		this.outputPorts = new LinkedList<GeeOperatorPort>();
	}

	// Overrides the GeeResource accessor so tags are read from and written to this class's TAGS
	// column, which holds up to 1024 characters.
	@Override
	public String getTags() {
		return tags;
	}

	@Override
	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getComputionFramework() {
		return computionFramework;
	}

	public void setComputionFramework(String computionFramework) {
		this.computionFramework = computionFramework;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getLattices() {
		return lattices;
	}

	public void setLattices(String lattices) {
		this.lattices = lattices;
	}

	public DependencyPolicy getDependencyPolicy() {
		return dependencyPolicy;
	}

	public void setDependencyPolicy(DependencyPolicy dependencyPolicy) {
		this.dependencyPolicy = dependencyPolicy;
	}

	public String getCfkParameters() {
		return cfkParameters;
	}

	public void setCfkParameters(String cfkParameters) {
		this.cfkParameters = cfkParameters;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getMainJar() {
		return mainJar;
	}

	public void setMainJar(String mainJar) {
		this.mainJar = mainJar;
	}

	public String getDependencies() {
		return dependencies;
	}

	public void setDependencies(String dependencies) {
		this.dependencies = dependencies;
	}

	public String getCompoxDescriptors() {
		return compoxDescriptors;
	}

	public void setCompoxDescriptors(String compoxDescriptors) {
		this.compoxDescriptors = compoxDescriptors;
	}

	public String getVisibleDescriptors() {
		return visibleDescriptors;
	}

	public void setVisibleDescriptors(String visibleDescriptors) {
		this.visibleDescriptors = visibleDescriptors;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getHelpDoc() {
		return helpDoc;
	}

	public void setHelpDoc(String helpDoc) {
		this.helpDoc = helpDoc;
	}

	public void setOperatorProfile(GeeOperatorProfile operatorProfile) {
		this.operatorProfile = operatorProfile;
	}

	public GeeOperatorProfile getOperatorProfile() {
		return operatorProfile;
	}

	// Returns the live list rather than a copy, so callers that add ports change this object's
	// state directly.
	public List<GeeOperatorPort> getInputPorts() {
		return inputPorts;
	}

	public void setInputPorts(List<GeeOperatorPort> inputPorts) {
		this.inputPorts = inputPorts;
	}

	public List<GeeOperatorPort> getOutputPorts() {
		return outputPorts;
	}

	public void setOutputPorts(List<GeeOperatorPort> outputPorts) {
		this.outputPorts = outputPorts;
	}

}
