package org.gardavan.sengee.opa;

import java.io.Serializable;

/**
 * A data object of an application source: its display name, whether it holds other objects, and
 * its url.
 */
public class DataObjectEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private boolean directory;
    private String url;

    public DataObjectEntry() {
    }

    public DataObjectEntry(String name, boolean directory, String url) {
        this.name = name;
        this.directory = directory;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
