/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): services a data source may look up
   while it works. */
package org.gardavan.brackets.ds;

public interface DataSourceContext {
    Object lookupService(Class<?> clazz);

    Object lookupNamedService(String name);
}
