/* Stand-in for the ort.datayoo.footstone library (absent, not served by any registry): copies beans by property name,
   between entities and DTOs. */
package ort.datayoo.footstone.dizoo.web;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.BeanUtils;

public class DtoUtils {

    /**
     * Called after the same-named properties were copied, to fill what needs more than a copy.
     */
    public interface DtoCopyCallBack<S, T> {
        void setProperty(S source, T target);
    }

    /**
     * A new T with every readable property of src copied into the writable property of the same
     * name and an assignable type (as Spring's BeanUtils.copyProperties); others are skipped.
     * Collections are copied by reference, not element by element.
     */
    public static <S, T> T copyObject(Class<T> clazz, S src) {
        return copyObject(clazz, src, null);
    }

    public static <S, T> T copyObject(Class<T> clazz, S src, DtoCopyCallBack<S, T> callBack) {
        if (src == null) {
            return null;
        }
        T target = BeanUtils.instantiateClass(clazz);
        BeanUtils.copyProperties(src, target);
        if (callBack != null) {
            callBack.setProperty(src, target);
        }
        return target;
    }

    public static void copyObject(Object target, Object src) {
        BeanUtils.copyProperties(src, target);
    }

    public static <S, T> List<T> copyArray(Class<T> clazz, List<S> src) {
        return copyArray(clazz, src, null);
    }

    public static <S, T> List<T> copyArray(Class<T> clazz, List<S> src, DtoCopyCallBack<S, T> callBack) {
        List<T> result = new ArrayList<T>();
        if (src != null) {
            for (S s : src) {
                result.add(copyObject(clazz, s, callBack));
            }
        }
        return result;
    }

    public static <S, T> Set<T> copySet(Class<T> clazz, Set<S> src) {
        return copySet(clazz, src, null);
    }

    public static <S, T> Set<T> copySet(Class<T> clazz, Set<S> src, DtoCopyCallBack<S, T> callBack) {
        Set<T> result = new LinkedHashSet<T>();
        if (src != null) {
            for (S s : src) {
                result.add(copyObject(clazz, s, callBack));
            }
        }
        return result;
    }
}
