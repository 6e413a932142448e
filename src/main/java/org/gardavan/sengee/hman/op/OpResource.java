/*
 * Holds one operator's help material as a serializable bean: a name, a computation-framework
 * label, and three lists of WebResource entries for examples, articles and videos. Getters return
 * the stored list itself and setters store the caller's list reference, so changes made through
 * either side show up in the bean.
 */
package org.gardavan.sengee.hman.op;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class OpResource implements Serializable {
    protected String name;
    protected String computionFramwork;
    /**
     * Each list starts empty, so a JSON entry without this key still gives an empty list; passing
     * null to a setter replaces it with null.
     */
    protected List<WebResource> examples = new LinkedList<WebResource>();
    protected List<WebResource> articles = new LinkedList<WebResource>();
    protected List<WebResource> videos = new LinkedList<WebResource>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComputionFramwork() {
        return computionFramwork;
    }

    public void setComputionFramwork(String computionFramwork) {
        this.computionFramwork = computionFramwork;
    }

    public List<WebResource> getExamples() {
        return examples;
    }

    public void setExamples(List<WebResource> examples) {
        this.examples = examples;
    }

    public List<WebResource> getArticles() {
        return articles;
    }

    public void setArticles(List<WebResource> articles) {
        this.articles = articles;
    }

    public List<WebResource> getVideos() {
        return videos;
    }

    public void setVideos(List<WebResource> videos) {
        this.videos = videos;
    }
}
