/*
 * Two version states, each with a Chinese display alias returned by getAlias.
 */
package org.gardavan.sengee.domain;

public enum VersionType {
    DRAFT("草稿版"), // Draft
    RELEASE("发布版"); // Released

    protected String alias;

    private VersionType(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
