/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): a page of a listing or of data
   (page numbers start at 1). */
package org.gardavan.brackets.ds;

import java.io.Serializable;

public class DataPage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int pageNo;

    private int pageSize;

    public DataPage(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }
}
