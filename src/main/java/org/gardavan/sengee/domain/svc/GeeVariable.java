/*
 * Maps a variable to GEE_VARIABLE as a JPA entity that also implements VariableDescriptor, so a
 * stored variable can be passed wherever a descriptor is read. The copy constructor takes the
 * descriptive fields from another descriptor; the caller then sets owner and ordinal, and JPA
 * assigns the id on save. Equality rests on owner id and name, never on the generated id, and
 * getValue always returns null.
 */
package org.gardavan.sengee.domain.svc;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.gardavan.sengee.variable.VariableDescriptor;
import org.gardavan.sengee.variable.VariableType;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * A stored variable of an owner (a job, or through GeeGraphVariable a graph memento). JOINED
 * inheritance: the graph variable rows add their columns in GEE_GRAPH_VAR, joined on VAR_ID.
 */
@Entity
@Table(name = "GEE_VARIABLE", indexes = { @Index(name = "IDX_GEE_VAR_OWNER_ID", columnList = "OWNER_ID") })
@Inheritance(strategy = InheritanceType.JOINED)
public class GeeVariable implements VariableDescriptor, Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GenericGenerator(name = "UUID", strategy = "org.gardavan.domain.core.ResourceUUIDGenerator")
    @GeneratedValue(generator = "UUID")
    @Column(name = "VAR_ID", length = 24)
    private String id;

    // Defaults to PLACEHOLDER and is stored as the constant's name in at most 32 characters, so a
    // variable created without setting a type reads back as a placeholder.
    @Enumerated(EnumType.STRING)
    @Column(name = "VAR_TYPE", length = 32)
    private VariableType variableType = VariableType.PLACEHOLDER;

    @Column(name = "VAR_NAME", length = 256)
    private String name;

    @Column(name = "VAR_ALIAS", length = 256)
    private String alias;

    // MaterializedClobType maps the String to a character large object, so the expression has no
    // length cap, unlike the 256-character name and alias.
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "VAR_EXPR")
    private String expression;

    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "VAR_COMPOX")
    private String compox;

    @Column(name = "VAR_DESC", length = 1024)
    private String description;

    // Both flags start false; the copy constructor overwrites them from the descriptor.
    @Column(name = "IS_OPTION")
    private boolean option = false;

    @Column(name = "USE_PARAM_NAME")
    private boolean useParamName = false;

    // Only 24 characters wide, so an owner id longer than that does not fit.
    @Column(name = "OWNER_ID", length = 24)
    private String ownerId;

    // Starts at 0 and the copy constructor leaves it there, so all variables of one owner share 0
    // unless the caller numbers them.
    @Column(name = "ORDINAL")
    private int ordinal = 0;

    // Needed by JPA, which builds the entity first and then fills its fields from a row.
    public GeeVariable() {
    }

    /**
     * Copies the descriptive fields; id, owner and ordinal are left to the caller.
     */
    public GeeVariable(VariableDescriptor variableDescriptor) {
        // The type is taken from the descriptor as is, so a null type there replaces the
        // PLACEHOLDER default with null.
        this.variableType = variableDescriptor.getVariableType();
        this.name = variableDescriptor.getName();
        this.alias = variableDescriptor.getAlias();
        this.expression = variableDescriptor.getExpression();
        this.compox = variableDescriptor.getCompox();
        this.description = variableDescriptor.getDescription();
        this.option = variableDescriptor.isOption();
        this.useParamName = variableDescriptor.isUseParamName();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public VariableType getVariableType() {
        return variableType;
    }

    public void setVariableType(VariableType variableType) {
        this.variableType = variableType;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * A stored variable only describes the value; it is resolved through GeerVariable (see
     * VariableHelper.toValueMap), as for DtoVariable.
     */
    @Override
    public Object getValue(Map<String, Object> context) {
        return null;
    }

    @Override
    public String getCompox() {
        return compox;
    }

    public void setCompox(String compox) {
        this.compox = compox;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isOption() {
        return option;
    }

    public void setOption(boolean option) {
        this.option = option;
    }

    @Override
    public boolean isUseParamName() {
        return useParamName;
    }

    public void setUseParamName(boolean useParamName) {
        this.useParamName = useParamName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    // A variable is one name of one owner; the hash uses the name only, so it also fits the
    // equals of GeeGraphVariable (memento and name).
    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    // Two variables are equal when both owner id and name match, nulls included. For example,
    // owner "j1" with name "x" twice gives one entry in a HashSet, while the same name under owner
    // "j2" adds a second entry. Ids play no part, so an unsaved copy and a saved copy can be
    // equal.
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GeeVariable)) {
            return false;
        }
        GeeVariable other = (GeeVariable) obj;
        return Objects.equals(ownerId, other.ownerId) && Objects.equals(name, other.name);
    }
}
