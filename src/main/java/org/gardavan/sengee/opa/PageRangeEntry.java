package org.gardavan.sengee.opa;

import java.io.Serializable;

/**
 * A range of pages of a document, from startPage to endPage; an endPage of zero or below leaves
 * the range open to the last page.
 */
public class PageRangeEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private int startPage;
    private int endPage = -1;

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }
}
