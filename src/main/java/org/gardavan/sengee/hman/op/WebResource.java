package org.gardavan.sengee.hman.op;

import java.io.Serializable;

/**
 * A web page about an operator (an example, an article or a video): its name and its url.
 */
public class WebResource implements Serializable {
    protected String name;
    protected String url;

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
