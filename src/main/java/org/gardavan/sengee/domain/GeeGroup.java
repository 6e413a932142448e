/*
 * Stores groups as a tree: each row points at its parent through PARENT_ID, and children is the
 * inverse side of that link, so the parent field is what gets written. The GroupedResourceAware
 * group of a group is its parent. getFullAlias climbs the parent chain into a slash-separated
 * path, while i18ns, opType and opCats live only in memory.
 */
package org.gardavan.sengee.domain;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "GEE_GROUP", indexes = { @Index(name = "IDX_GEE_GRP_ID", columnList = "RES_ID") })
@Inheritance(strategy = InheritanceType.JOINED)
public class GeeGroup extends GeeResource implements GroupedResourceAware {
	private static final long serialVersionUID = 1L;

	@Column(name = "ICON_PATH", length = 128)
	private String iconPath;
	// Lazy, so each step of getFullAlias may load a parent from the database.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PARENT_ID")
	private GeeGroup parent;
	// Cascades all operations, so saving or deleting a group reaches its whole subtree.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "parent")
	private Set<GeeGroup> children = new HashSet<GeeGroup>();
	@Transient
	private Map<String, String> i18ns = new HashMap<String, String>();
	@Transient
	private String opType;
	@Transient
	private String[] opCats;

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public Set<GeeGroup> getChildren() {
		return children;
	}

	public GeeGroup getParent() {
		return parent;
	}

	// Null becomes an empty set, so callers of getChildren can iterate without a null check.
	public void setChildren(Set<GeeGroup> children) {
		if (null == children)
			children = new HashSet<GeeGroup>();
		this.children = children;
	}

	public void setParent(GeeGroup parent) {
		this.parent = parent;
	}

	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	public String[] getOpCats() {
		return opCats;
	}

	public void setOpCats(String[] opCats) {
		this.opCats = opCats;
	}

	// Example: for 101 > A > B > C, calling on C gives "B/C", since A's parent is 101. For R > A >
	// C with R parentless, it gives "A/C", because a parentless ancestor is never added.
	public String getFullAlias() {
		StringBuilder sb = new StringBuilder(getAlias());
		GeeGroup geeGroup = getParent();
		// stops below the group with id "101"
		while ((geeGroup != null) && (!geeGroup.getId().equals("101"))
				&& (geeGroup.getParent() != null)
				&& (!geeGroup.getParent().getId().equals("101"))) {
			sb.insert(0, "/").insert(0, geeGroup.getAlias());
			geeGroup = geeGroup.getParent();
		}
		return sb.toString();
	}

	public Map<String, String> getI18ns() {
		return i18ns;
	}

	public void setI18ns(Map<String, String> i18ns) {
		this.i18ns = i18ns;
	}

	@Override
	public GeeGroup getGroup() {
		return getParent();
	}

	@Override
	public void setGroup(GeeGroup geeGroup) {
		setParent(geeGroup);
	}
}
