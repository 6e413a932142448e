/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): filters resources by the
   permissions of the user and nests the permitted ones into a tree by URI. */
package org.gardavan.footstone.auth.gateway.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.footstone.auth.common.AuthxManagerResourceDto;
import org.gardavan.footstone.auth.gateway.common.ResourcePermission;
import org.gardavan.util.tree.DefaultTreeNode;
import org.gardavan.util.tree.TreeNode;

public class AuthxPermissionUtil<T extends AuthxManagerResourceDto> {
    protected List<ResourcePermission> permissions;

    protected List<TreeNode<T>> rootNodes = new LinkedList<TreeNode<T>>();

    public AuthxPermissionUtil(List<ResourcePermission> permissions) {
        this.permissions = permissions;
    }

    /**
     * Keeps, in order, the objects whose URI is a permission's URI or lies below the URI of an
     * inheritable permission. Each kept object gets the behaviours of the closest such permission
     * as its operations.
     */
    public List<T> filter(List<T> objects) {
        List<T> result = new LinkedList<T>();
        for (T object : objects) {
            ResourcePermission permission = findPermission(object.getUri());
            if (permission != null) {
                object.setOperations(permission.getBehaviors().toArray(new String[0]));
                result.add(object);
            }
        }
        return result;
    }

    /**
     * Filters the objects, then hangs each one under the permitted object with the longest URI
     * that is a parent path of its URI. Returns the nodes that have no such parent.
     */
    public Collection<TreeNode<T>> buildTree(List<T> objects) {
        List<T> permitted = new ArrayList<T>(filter(objects));
        permitted.sort(Comparator.comparingInt(o -> o.getUri().length()));
        Map<String, TreeNode<T>> nodesByUri = new HashMap<String, TreeNode<T>>();
        List<TreeNode<T>> roots = new LinkedList<TreeNode<T>>();
        for (T object : permitted) {
            DefaultTreeNode<T> node = new DefaultTreeNode<T>();
            node.setName(object.getId());
            node.setObject(object);
            TreeNode<T> parent = findParent(nodesByUri, object.getUri());
            if (parent == null) {
                roots.add(node);
            } else {
                parent.addChild(node);
            }
            nodesByUri.put(object.getUri(), node);
        }
        rootNodes = roots;
        return roots;
    }

    /** The objects of the root nodes of the last buildTree. */
    public List<T> getRootNodes() {
        List<T> result = new LinkedList<T>();
        for (TreeNode<T> node : rootNodes) {
            result.add(node.getObject());
        }
        return result;
    }

    protected ResourcePermission findPermission(String uri) {
        if (uri == null) {
            return null;
        }
        ResourcePermission found = null;
        for (ResourcePermission permission : permissions) {
            String permissionUri = permission.getUri();
            if (permissionUri == null) {
                continue;
            }
            boolean match = uri.equals(permissionUri)
                    || (permission.isInheritable() && uri.startsWith(permissionUri.endsWith("/")
                            ? permissionUri : permissionUri + "/"));
            if (match && (found == null || permissionUri.length() > found.getUri().length())) {
                found = permission;
            }
        }
        return found;
    }

    protected TreeNode<T> findParent(Map<String, TreeNode<T>> nodesByUri, String uri) {
        int index = uri.lastIndexOf('/');
        while (index > 0) {
            uri = uri.substring(0, index);
            TreeNode<T> parent = nodesByUri.get(uri);
            if (parent != null) {
                return parent;
            }
            index = uri.lastIndexOf('/');
        }
        return null;
    }
}
