/*
 * Models a tree of spaces in table GEE_SPACE. Each space has an optional parent and a set of
 * children that is mapped back through the parent field. Joined inheritance gives each subclass
 * its own table, joined to this one. New spaces are tagged "/ResSpace" and start with an empty
 * child set.
 */
package org.gardavan.sengee.domain.spc;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.gardavan.sengee.domain.GeeResource;

@Entity
@Table(name = "GEE_SPACE", indexes = { @Index(name = "IDX_GEE_SPACE_ID", columnList = "RES_ID") })
@Inheritance(strategy = InheritanceType.JOINED)
public class GeeSpace extends GeeResource {
    private static final long serialVersionUID = 1L;

    // This is the owning side of the relation, so PARENT_ID is written only from this field.
    // Adding a space to another space's children without calling setParent leaves the column
    // unchanged.
    @ManyToOne
    @JoinColumn(name = "PARENT_ID")
    private GeeSpace parent;
    // CascadeType.ALL passes persist, merge and remove on to the children, so removing one space
    // removes its whole subtree.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "parent")
    private Set<GeeSpace> children;

    public GeeSpace() {
        setResourceType("/ResSpace");
        // Starts as an empty set rather than null, so getChildren().add works on new objects.
        children = new HashSet<>();
    }

    public GeeSpace getParent() {
        return parent;
    }

    public void setParent(GeeSpace parent) {
        this.parent = parent;
    }

    public Set<GeeSpace> getChildren() {
        return children;
    }

    public void setChildren(Set<GeeSpace> children) {
        this.children = children;
    }
}
