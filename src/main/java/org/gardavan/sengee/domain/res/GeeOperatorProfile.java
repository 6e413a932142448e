/*
 * JPA entity, stored in GEE_OP_PROF, describing an operator: its class, type, version, flags,
 * parameters, jar and dependency texts, help, the group it belongs to, and the set of
 * per-framework GeeOperatorImplementer rows that point back to it. The constructor sets every
 * default (atomic operator, version 0.1, flags off, replica 0, empty port lists and implementer
 * set) so a new profile is usable at once. getCfkImplementer picks an implementer by computing
 * framework from the mapped set. Ports are transient and filled by callers, as in
 * GeeOperatorImplementer.
 */
package org.gardavan.sengee.domain.res;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.GeeResource;
import org.hibernate.annotations.Type;

/**
 * 算子配置模块.
 * 
 */
@Entity
@Table(name = "GEE_OP_PROF", indexes = { @Index(name = "IDX_GOPF_G_URI", columnList = "GROUP_URI") })
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeOperatorProfile extends GeeResource {

	private static final long serialVersionUID = 1L;

	@Column(name = "CLAZZ", length = 128)
	private String clazz;

	@Column(name = "TYPE", length = 128)
	private String type;

	@Column(name = "TAGS", length = 1024)
	private String tags;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "BIG_PORTRAIT")
	private String bigPortrait;

	@Column(name = "VERSION", length = 64)
	private String version;

	// true for an atomic operator, false for a composite one; the constructor sets true.
	@Column(name = "ATOM")
	private boolean atom; // 原子算子、复合算子

	@Column(name = "STK_MOD")
	private boolean stackMode;

	@Column(name = "BREAKER")
	private boolean breaker;

	@Column(name = "TEMPLATABLE")
	private boolean templatable;

	@Column(name = "REPLICA")
	private int replica;

	@Column(name = "PROVIDER")
	private String provider;

	@Column(name = "LATTICES")
	private String lattices;

	// Without @Column or @Transient, JPA still maps this field as a persistent column named by the
	// default naming rules.
	private boolean debugCacheable;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "SUMMARY")
	private String summary;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "PARAMS")
	private String parameters;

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
	@Column(name = "HELP_DOC")
	private String helpDoc;

	// Holds the template's id as a plain string, so nothing in the mapping checks that the
	// template exists.
	@Column(name = "TPL_ID", length = 24)
	private String tplId; // id of template

	@Transient
	private List<GeeOperatorPort> inputPorts;

	@Transient
	private List<GeeOperatorPort> outputPorts;

	// Loaded lazily through GROUP_ID on first access, which needs an open session.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "GROUP_ID")
	private GeeGroup group;

	// Inverse side of GeeOperatorImplementer.operatorProfile: adding or removing elements here
	// does not change PROF_ID in the database, so the implementer's operatorProfile must be set as
	// well.
	@OneToMany(mappedBy = "operatorProfile")
	private Set<GeeOperatorImplementer> operatorImplementers;

	// Used by the constructor; GeeOperatorImplementer sets its own literal "0.1" and does not use
	// this constant.
	public static final String DEFAULT_VERSION = "0.1";

	public GeeOperatorProfile() {
		setResourceType("/OpProfile");
		this.version = DEFAULT_VERSION;
		this.atom = true; // 默认为原子算子
		this.stackMode = false;
		this.breaker = false;
		this.templatable = false;
		this.replica = 0;
		this.debugCacheable = false;
		this.inputPorts = new LinkedList<GeeOperatorPort>();
		this.outputPorts = new LinkedList<GeeOperatorPort>();
		this.operatorImplementers = new HashSet<GeeOperatorImplementer>();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBigPortrait() {
		return bigPortrait;
	}

	public void setBigPortrait(String bigPortrait) {
		this.bigPortrait = bigPortrait;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isBreaker() {
		return breaker;
	}

	public void setBreaker(boolean breaker) {
		this.breaker = breaker;
	}

	public boolean isTemplatable() {
		return templatable;
	}

	public void setTemplatable(boolean templatable) {
		this.templatable = templatable;
	}

	public boolean isAtom() {
		return atom;
	}

	public void setAtom(boolean atom) {
		this.atom = atom;
	}

	public boolean isStackMode() {
		return stackMode;
	}

	public void setStackMode(boolean stackMode) {
		this.stackMode = stackMode;
	}

	public int getReplica() {
		return replica;
	}

	public void setReplica(int replica) {
		this.replica = replica;
	}

	public String getLattices() {
		return lattices;
	}

	public void setLattices(String lattices) {
		this.lattices = lattices;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public GeeGroup getGroup() {
		return group;
	}

	public void setGroup(GeeGroup group) {
		this.group = group;
	}

	public Set<GeeOperatorImplementer> getOperatorImplementers() {
		return operatorImplementers;
	}

	public void setOperatorImplementers(
			Set<GeeOperatorImplementer> operatorImplementers) {
		this.operatorImplementers = operatorImplementers;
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

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getCompoxDescriptors() {
		return compoxDescriptors;
	}

	public void setCompoxDescriptors(String compoxDescriptors) {
		this.compoxDescriptors = compoxDescriptors;
	}

	public boolean isDebugCacheable() {
		return debugCacheable;
	}

	public void setDebugCacheable(boolean debugCacheable) {
		this.debugCacheable = debugCacheable;
	}

	// Scans the implementers set and returns the first whose framework equals the argument, or
	// null when none matches or the set is empty. With several matches, the HashSet's iteration
	// order decides which one is returned. The framework argument must be non-null whenever the
	// set has elements, because equals is called on it. Iterating the set loads the lazy
	// collection.
	public GeeOperatorImplementer getCfkImplementer(String computionFramework) {
		for (GeeOperatorImplementer geeOperatorImplementer : getOperatorImplementers()) {
			if (computionFramework
					.equals(geeOperatorImplementer.getComputionFramework())) {
				return geeOperatorImplementer;
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		// Identity returns true at once. Otherwise the classes must match exactly and
		// GeeResource.equals must agree.
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		GeeOperatorProfile that = (GeeOperatorProfile) o;

        // A profile whose name is null is equal to no other instance; this profile's own name must
        // also be non-null once this point is reached.
        if(that.getName()==null){
            return false;
        }

		return getName().equals(that.getName());
	}

	// Hashes on the id alone while equals also compares names, so getId() must return non-null and
	// objects that are equal must share an id for hash-based sets to work.
	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	// Returns the live list, which is empty after loading because the field is transient.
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

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getHelpDoc() {
		return helpDoc;
	}

	public void setHelpDoc(String helpDoc) {
		this.helpDoc = helpDoc;
	}

	// Overrides the GeeResource accessor so tags live in this class's TAGS column.
	@Override
	public String getTags() {
		return tags;
	}

	@Override
	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getTplId() {
		return tplId;
	}

	public void setTplId(String tplId) {
		this.tplId = tplId;
	}
}
