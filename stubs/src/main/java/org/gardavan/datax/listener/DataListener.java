/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): receives data one item or a batch
   at a time. */
package org.gardavan.datax.listener;

import java.util.List;

public interface DataListener<T> {
    void onData(T data);

    void onData(List<T> dataList);
}
