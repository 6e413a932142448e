/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): an object of a data source, by
   name and URL. */
package org.gardavan.brackets.dto;

import java.io.Serializable;

public class DataObjectDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private String url;

    public DataObjectDto() {
    }

    public DataObjectDto(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
