/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): a page request with the total. */
package org.gardavan.datax.sd;

public class GeneralPageMetadata implements PageMetadata {
    private static final long serialVersionUID = 1L;

    protected int pageNo;
    protected int pageSize;
    protected int total;

    public GeneralPageMetadata() {
    }

    public GeneralPageMetadata(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    @Override
    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
