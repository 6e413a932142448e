/* Stand-in for the org.gardavan.base library (absent, not served by any registry): "classpath:x/y" from the class
   loader, "file:x" or a plain path from the file system. */
package org.gardavan.base.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;

import org.gardavan.lang.util.ClassLoaderUtils;

public class DefaultResourceLoader implements ResourceLoader {
    public static final String CLASSPATH_PREFIX = "classpath:";
    public static final String FILE_PREFIX = "file:";

    public DefaultResourceLoader() {
    }

    @Override
    public Resource getResource(String location) {
        if (location.startsWith(CLASSPATH_PREFIX)) {
            String path = location.substring(CLASSPATH_PREFIX.length());
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            return new ClassPathResource(path, ClassLoaderUtils.getDefaultClassLoader());
        }
        if (location.startsWith(FILE_PREFIX)) {
            return new FileResource(new File(location.substring(FILE_PREFIX.length())));
        }
        return new FileResource(new File(location));
    }

    public static class FileResource implements Resource {
        protected File file;

        public FileResource(File file) {
            this.file = file;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new FileInputStream(file);
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return new FileOutputStream(file);
        }

        public File getFile() {
            return file;
        }
    }

    public static class ClassPathResource implements Resource {
        protected String path;
        protected ClassLoader classLoader;

        public ClassPathResource(String path, ClassLoader classLoader) {
            this.path = path;
            this.classLoader = classLoader;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            InputStream in = classLoader.getResourceAsStream(path);
            if (in == null) {
                throw new FileNotFoundException(String.format("Class path resource '%s' does not exist!", path));
            }
            return in;
        }

        /** Only a class path resource that lies in a directory of the file system can be written. */
        @Override
        public OutputStream getOutputStream() throws IOException {
            URL url = classLoader.getResource(path);
            if (url == null || !"file".equals(url.getProtocol())) {
                throw new FileNotFoundException(String.format("Class path resource '%s' is not a writable file!", path));
            }
            try {
                return new FileOutputStream(new File(url.toURI()));
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
    }
}
