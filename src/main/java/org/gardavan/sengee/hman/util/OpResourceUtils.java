/*
 * Reads a JSON array of operator help entries into a list of OpResource objects with Gson. The
 * name-based overload resolves the name through DefaultResourceLoader and passes the opened stream
 * to the stream overload, which parses it and closes it in a finally block, so it is closed even
 * when parsing throws.
 */
package org.gardavan.sengee.hman.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import org.gardavan.base.io.DefaultResourceLoader;
import org.gardavan.base.io.Resource;
import org.gardavan.base.io.ResourceLoader;
import org.gardavan.sengee.hman.op.OpResource;

public abstract class OpResourceUtils {

    public static List<OpResource> loadOpResources(String fileName)
            throws IOException {
        ResourceLoader resourceLoader = new DefaultResourceLoader();
        Resource resource = resourceLoader.getResource(fileName);
        return loadOpResources(resource.getInputStream());
    }

    public static List<OpResource> loadOpResources(InputStream inputStream)
            throws IOException {
        try {
            // The anonymous TypeToken subclass keeps the List<OpResource> element type at runtime,
            // so Gson builds OpResource objects rather than maps.
            Type opResourceListType = new TypeToken<List<OpResource>>() {
            }.getType();
            Gson gson = new Gson();
            return gson.fromJson(new InputStreamReader(inputStream),
                    opResourceListType);
        } finally {
            inputStream.close();
        }
    }
}
