/*
 * Loads a YAML resource into an object of the given class: SnakeYAML's Constructor(clazz) maps the
 * root document onto clazz, and DefaultResourceLoader resolves the location string.
 */
package org.gardavan.sengee.util;

import java.io.IOException;
import java.io.InputStream;

import org.gardavan.base.io.DefaultResourceLoader;
import org.gardavan.base.io.Resource;
import org.gardavan.base.io.ResourceLoader;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

public class YmlUtils {
	
	public static <T> T loadConfiguration(String configFile, Class<T> clazz) throws IOException {
		Constructor constructor = new Constructor(clazz);
		Yaml yaml = new Yaml(constructor);
		ResourceLoader resourceLoader = new DefaultResourceLoader();
		Resource resource = resourceLoader.getResource(configFile);
		// Declared outside the try so finally can close it; it stays null if getInputStream
		// throws, which is why close is guarded.
		InputStream inputStream = null;
		try {
			inputStream = resource.getInputStream();
			return yaml.load(inputStream);
		}finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	
	}

}
