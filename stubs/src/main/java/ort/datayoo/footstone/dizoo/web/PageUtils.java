/* Stand-in for the ort.datayoo.footstone library (absent, not served by any registry): copies a page of entities into a
   page of DTOs with the same paging and total. */
package ort.datayoo.footstone.dizoo.web;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class PageUtils {

    public static <S, T> Page<T> copyPage(Class<T> clazz, Page<S> src) {
        return copyPage(clazz, src, null);
    }

    public static <S, T> Page<T> copyPage(Class<T> clazz, Page<S> src, DtoUtils.DtoCopyCallBack<S, T> callBack) {
        return new PageImpl<T>(DtoUtils.copyArray(clazz, src.getContent(), callBack), src.getPageable(),
                src.getTotalElements());
    }
}
