/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): told when a data source is added,
   changed or removed. */
package org.gardavan.brackets.listener;

public interface BracketListener {
    void addDataSource(String name, String sourceType, String descriptorType, String xmlConfiguration);

    void updateDataSource(String name, String sourceType, String descriptorType, String xmlConfiguration);

    void deleteDataSource(String name);
}
