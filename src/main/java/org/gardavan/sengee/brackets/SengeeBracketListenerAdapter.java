/*
 * Relays bracket data-source events to the client service: an added source is synced as an
 * external entry under the module name, a deleted one is removed by name, and updates change
 * nothing.
 */
package org.gardavan.sengee.brackets;

import org.gardavan.brackets.listener.BracketListener;
import org.gardavan.sengee.client.SengeeClientService;
import org.springframework.beans.factory.annotation.Autowired;

public class SengeeBracketListenerAdapter implements BracketListener
{
    @Autowired
    protected SengeeClientService sengeeClientService;

    private static final String MODULE_NAME="brackets";

    @Override
    public void addDataSource(String name, String sourceType, String descriptorType, String xmlConfiguration)
    {
        // The XML configuration is dropped, and null is sent in its place.
        sengeeClientService.syncExternal(name, sourceType, MODULE_NAME, descriptorType, null);
    }

    @Override
    public void updateDataSource(String name, String sourceType, String descriptorType, String xmlConfiguration)
    {

    }

    @Override
    public void deleteDataSource(String name)
    {
        sengeeClientService.deleteExternal(name);
    }
}
