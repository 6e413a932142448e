/*
 * Reads and writes lists of I18nDomain objects as a JSON array using Gson. The overloads that take
 * a path resolve it through DefaultResourceLoader and pass the resource's stream to the stream
 * overloads. Those overloads close the stream they are given in a finally block, even when parsing
 * or writing fails. Exceptions thrown while closing are ignored.
 */
package org.gardavan.sengee.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.gardavan.base.io.DefaultResourceLoader;
import org.gardavan.base.io.Resource;
import org.gardavan.base.io.ResourceLoader;
import org.gardavan.sengee.i18n.I18nDomain;

public abstract class I18nDomainUtils {
    public static List<I18nDomain> loadI18nDomains(String i18nDomainFile)
            throws IOException {
        ResourceLoader resourceLoader = new DefaultResourceLoader();
        Resource resource = resourceLoader.getResource(i18nDomainFile);
        return loadI18nDomains(resource.getInputStream());
    }

    public static List<I18nDomain> loadI18nDomains(InputStream i18nDomainStream) {
        Gson gson = new GsonBuilder().create();
        try {
            // The reader decodes bytes with the platform default charset, and the whole stream is
            // parsed as one JSON array.
            I18nDomain[] arr = gson.fromJson(
                    new InputStreamReader(i18nDomainStream),
                    I18nDomain[].class);
            // The returned list is fixed-size and backed by the parsed array, so callers cannot
            // add or remove entries.
            return Arrays.asList(arr);
        } finally {
            try {
                i18nDomainStream.close();
            } catch (IOException e) {
            }
        }
    }

    public static void storeI18nDomains(List<I18nDomain> i18nDomains,
            String i18nDomainFile) throws IOException {
        ResourceLoader resourceLoader = new DefaultResourceLoader();
        Resource resource = resourceLoader.getResource(i18nDomainFile);
        storeI18nDomains(i18nDomains, resource.getOutputStream());
    }

    public static void storeI18nDomains(List<I18nDomain> i18nDomains,
            OutputStream i18nDomainStream) {
        // Pretty printing makes the stored file indented and multi-line.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            String json = gson.toJson(i18nDomains);
            // The JSON text is encoded with the platform default charset, the same one the reader
            // in loadI18nDomains uses.
            i18nDomainStream.write(json.getBytes());
        } catch (IOException e) {
            // A write failure is rethrown unchecked, and the finally block still closes the
            // stream.
            throw new RuntimeException(e);
        } finally {
            try {
                i18nDomainStream.close();
            } catch (IOException e) {
            }
        }
    }

}
