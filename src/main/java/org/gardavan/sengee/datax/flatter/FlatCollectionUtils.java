/*
 * Reads a StructureCollectionMetadata chain from JSON, either from a resource located by name or
 * from a string, using one Gson configuration for both.
 */
package org.gardavan.sengee.datax.flatter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.gardavan.base.io.DefaultResourceLoader;
import org.gardavan.base.io.Resource;

public abstract class FlatCollectionUtils {
    public static StructureCollectionMetadata loadFromFile(String fileName)
	    throws IOException {
	Gson gson = createGson();
	Resource resource = new DefaultResourceLoader().getResource(fileName);
	InputStreamReader inputStreamReader = new InputStreamReader(resource
		.getInputStream());
	try {
	    return gson.fromJson(inputStreamReader,
		    StructureCollectionMetadata.class);
	} finally {
	    // Closing the reader also closes the resource stream, and the finally block makes this
	    // happen even when parsing throws.
	    inputStreamReader.close();
	}
    }

    public static StructureCollectionMetadata loadFromString(String data) {
	Gson gson = createGson();
	StringReader stringReader = new StringReader(data);
	return gson.fromJson(stringReader, StructureCollectionMetadata.class);
    }

    protected static Gson createGson() {
	GsonBuilder gsonBuilder = new GsonBuilder();
	gsonBuilder.setPrettyPrinting();
	// Date-valued JSON properties must use this pattern; pretty printing only affects output.
	gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
	return gsonBuilder.create();
    }
}
