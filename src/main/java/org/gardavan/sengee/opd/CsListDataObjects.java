/*
 * Lists data objects under a url by invoking AppReaderOperatorDescriptor.listDataObjects(url,
 * pattern, page), filtered by a name pattern and paged. The page description is built from pageNo
 * and pageSize only when a parameter map is given.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.gardavan.datax.sd.GeneralPageMetadata;
import org.gardavan.datax.sd.PageMetadata;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.opa.DataObjectEntry;

public class CsListDataObjects
        extends AbstractMethodConfigSupporter<Map, List<DataObjectEntry>> {

    public CsListDataObjects() {
        Class[] parameterTypes = new Class[3];
        parameterTypes[0] = String.class;
        parameterTypes[1] = String.class;
        parameterTypes[2] = PageMetadata.class;

        this.initialize(AppReaderOperatorDescriptor.class, "listDataObjects",
                parameterTypes);
    }

    @Override
    protected List<DataObjectEntry> getSupportInfo(Method method, Object obj,
            Map param) {
        try {
            String url = null;
            int pageNo = -1;
            int pageSize = -1;
            String namePattern = null;
            // With a null map, url, pattern and page all stay null and are passed on as such.
            PageMetadata dataPage = null;
            
            if (param != null) {
                url = (String) param.get(PARAM_URL);
                namePattern = (String) param.get(PARAM_PATTERN);
                
                // When a map is given, both page keys are required: a missing one makes intValue
                // fail inside the try, which surfaces as SengeeRuntimeException.
                Number number = (Number) param.get(PARAM_PAGE_NUMBER);
                pageNo = number.intValue();
                
                number = (Number) param.get(PARAM_PAGE_SIZE);
                pageSize = number.intValue();
                // For {"pageNo":2,"pageSize":50} this builds GeneralPageMetadata(2, 50); numbers
                // parsed as 2.0 and 50.0 truncate through intValue.
                dataPage = new GeneralPageMetadata(pageNo, pageSize);
            }
            
            // The argument order url, pattern, page matches the String, String, PageMetadata types
            // declared in the constructor.
            return (List<DataObjectEntry>) method.invoke(obj, url, namePattern, dataPage);
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }

}
