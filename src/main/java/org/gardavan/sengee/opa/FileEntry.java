/*
 * Serializable holder for one listed file-system item, filled through setters and read through
 * getters with no checks, so every reference field stays null until it is set.
 */
package org.gardavan.sengee.opa;

import java.io.Serializable;

/**
 * A file or directory listed from a file system: its name, path, kind, group, owner and
 * permissions.
 */
public class FileEntry implements Serializable {
    /**
     * Kept at 1, so Java serialization treats saved forms of this class as compatible across field
     * changes unless this value is changed too.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String path;
    /**
     * A new entry reads false here until setDirectory is called, so by default it looks like a
     * plain file.
     */
    private boolean directory;
    private String group;
    private String owner;
    /**
     * Held as free text; no format is checked or parsed here.
     */
    private String permissions;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }
}
