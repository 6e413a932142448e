/*
 * Carries one operator implementer between the service and its clients as a Swagger-documented
 * bean that Jackson binds, skipping unknown JSON properties instead of failing. It adds mostly
 * free-text strings and one DependencyPolicy to what it inherits from DtoGeeResource. Its only
 * logic refines the inherited ordering: implementers that tie on the base comparison are told
 * apart by computionFramework.
 */
package org.gardavan.sengee.dto;

import java.util.Comparator;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;
import org.gardavan.util.cntr.DependencyPolicy;

/**
 * The implementation of an operator in one computing framework (GeeOperatorImplementer).
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoOperatorImplementer extends DtoGeeResource {
    /**
     * Fixed serialization version, so adding or removing fields does not by itself make earlier
     * serialized implementers unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String computionFramework;

    private String clazz;

    private String provider;

    private String lattices;

    private DependencyPolicy dependencyPolicy;

    private String summary;

    private String cfkParameters;

    private String mainJar;

    private String dependencies;

    private String compoxDescriptors;

    private String visibleDescriptors;

    private String version;

    private String helpDoc;

    /**
     * computionFramework is the only field here that takes part in compareTo, so changing it while
     * the object sits in a sorted collection breaks that collection's order.
     */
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCfkParameters() {
        return cfkParameters;
    }

    public void setCfkParameters(String cfkParameters) {
        this.cfkParameters = cfkParameters;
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

    /**
     * By ordinal, then by computing framework: a profile holds one implementer per framework in
     * a sorted set, so implementers of equal ordinal must not compare equal.
     */
    @Override
    public int compareTo(DtoGeeResource o) {
        // Runs the inherited comparison first, so this method only splits the ties it leaves and
        // never reorders what it already separates.
        int value = super.compareTo(o);
        // The base result stands whenever it is non-zero, and also when o is another
        // DtoGeeResource subtype, since only an implementer has a framework to compare.
        if (value != 0 || !(o instanceof DtoOperatorImplementer)) {
            return value;
        }
        // Breaks the tie on the framework name in natural String order, nulls first. With equal
        // base results, null sorts before "a" and "a" before "b", each giving a negative value;
        // two null frameworks give 0.
        return Objects.compare(computionFramework, ((DtoOperatorImplementer) o).computionFramework,
                Comparator.nullsFirst(Comparator.<String>naturalOrder()));
    }
}
