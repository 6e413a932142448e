/*
 * Reads an uploaded operator package zip and turns the OpDefiner-annotated classes in its
 * dependency jars into OperatorDefiner objects for a handler. readZipDescriptors unzips to a
 * temporary directory, loads description.json and the group mappings, then calls
 * scanOperatorDefiners, which loads the deps jars through a child-first class loader. Each definer
 * then gets its group, dependencies, help doc and, for the sengee framework, a portrait.
 * scanOperatorDefiners needs operatorZipDescriptor and depsDir, which readZipDescriptors sets
 * first.
 */
package org.gardavan.sengee.operator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.lang.util.ChildFirstClassLoader;
import org.gardavan.lang.util.ClassLoaderUtils;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.dev.util.JarUtils;
import org.gardavan.sengee.dev.util.OperatorPluginHelper;
import org.gardavan.sengee.dev.util.PortraitUtils;
import org.gardavan.sengee.devpkg.OperatorDefinersHandler;
import org.gardavan.sengee.devpkg.OperatorPackageReader;
import org.gardavan.sengee.devpkg.OperatorPluginDescriptor;
import org.gardavan.sengee.devpkg.PluginResourceDescriptorAware;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.opp.OperatorDefiner;
import org.gardavan.sengee.util.OperatorProfileUtils;
import org.gardavan.util.io.InputStreamUtils;
import org.gardavan.util.io.PathUtils;
import org.gardavan.util.io.ZipUtils;
import org.gardavan.util.xml.XmlAccessException;

public class AnnotationOperatorPackageReader extends OperatorPackageReader {

    public static final String OPERATOR_JAR = "operator.jar";
    public static final String OPERATOR_RENAME_JAR = "operator-%s.jar";
    public static final String DESC_FILE = "description.json";

    /**
     * Holds the descriptor of the package being read; it is set in readZipDescriptors before
     * scanOperatorDefiners reads its dependency list.
     */
    protected OperatorZipDescriptor operatorZipDescriptor;
    /**
     * Maps operator name to group name; a later mapping for the same name overwrites an earlier
     * one.
     */
    protected Map<String, String> operatorGroups = new HashMap<String, String>();

    // 扫描包
    private List<String> scanPackages;

    public AnnotationOperatorPackageReader(String tempDir,
                                           List<String> scanPackages) {
        super(tempDir);
        this.scanPackages = scanPackages;
    }

    @Override
    public <T extends PluginResourceDescriptorAware> T readZipDescriptors(
            InputStream inputStream,
            OperatorDefinersHandler<T> operatorDefinersHandler)
            throws IOException, XmlAccessException, ClassNotFoundException {
        // A directory under tempRoot, named by the current time in milliseconds, is cleared,
        // created and then filled by unzipping the stream with GBK as the encoding argument.
        File tempDir = new File(String.format("%s/%s", tempRoot.getAbsolutePath(), System.currentTimeMillis()));
        try {
            FileUtils.deleteQuietly(tempDir);
            tempDir.mkdir();
            ZipUtils.unzipDirectory(inputStream, tempDir.getAbsolutePath(), true, "GBK");
            // The package folder is taken as the first entry in the temp directory, and listFiles
            // gives no order, so the archive should hold one top-level folder. An empty archive
            // makes this index fail.
            String packagePath = tempDir.listFiles()[0].getAbsolutePath();
            packagePath = PathUtils.translatePath2CanonicalPath(packagePath);
            // deps, description.json, helps and portraits are appended to packagePath with no
            // separator, so they land inside the package only when the canonical path ends with
            // one.
            depsDir = String.format("%s%s", packagePath, "deps");
            FileUtils.forceMkdir(new File(depsDir));
            String descriptorFile = String.format("%s%s", packagePath, DESC_FILE);
            String descriptor = InputStreamUtils.readStringFromResource(descriptorFile);
            operatorZipDescriptor = GsonUtils.fromJson(OperatorZipDescriptor.class, descriptor);
            // The jars scanned later come from this list, so a package without dependencies is
            // rejected before any scanning.
            if (CollectionUtils.isEmpty(operatorZipDescriptor.getDependencies())) {
                throw new SengeeRuntimeException("No  operator dependencies");
            }

            List<OperatorGroupMapping> operatorGroupDescriptors = operatorZipDescriptor.getOperatorGroupMappings();

            for (OperatorGroupMapping operatorGroupDescriptor : operatorGroupDescriptors) {
                operatorGroups.put(operatorGroupDescriptor.getOpName(), operatorGroupDescriptor.getGroupName());
            }

            List<OperatorDefiner> result = scanOperatorDefiners();
            for (OperatorDefiner operatorDefiner : result) {
                // An operator without a group mapping gets a null group.
                operatorDefiner.setGroup(operatorGroups.get(operatorDefiner.getName()));
                operatorDefiner.setDependencies(operatorZipDescriptor.getDependencies());
                operatorDefiner.setHelpDoc(readOperatorHelpDoc(String.format("%s%s", packagePath, "helps"), operatorDefiner.getName(), operatorDefiner.getComputionFramework()));
                if (operatorDefiner.getComputionFramework().equals(ComputionFramework.sengee.name())) {
                    operatorDefiner.setPortrait(PortraitUtils.readPortrait(String.format("%s%s", packagePath, "portraits"), operatorDefiner.getName()));
                }
            }

            // The handler runs before the finally block deletes the temp directory, so it must use
            // any files under packagePath during this call.
            return operatorDefinersHandler.handle(packagePath, result);
        } finally {
            FileUtils.deleteQuietly(tempDir);
        }
    }

    @Override
    protected OperatorPluginDescriptor readPackageDescriptor(String name, String version) throws IOException {
        return null;
    }

    /**
     * Builds one file URL per jar name in resultJars, resolved under depsDir, so depsDir must
     * already be set.
     */
    protected URL[] prepareJars() throws IOException {
        URL[] urls = new URL[resultJars.size()];

        int i = 0;
        for (String jar : resultJars) {
            urls[i++] = new URL(String.format("file:%s/%s", depsDir, jar));
        }
        return urls;
    }

    public List<OperatorDefiner> scanOperatorDefiners() throws IOException,
            ClassNotFoundException {
        List<String> dependencies = operatorZipDescriptor.getDependencies();
        // Jars are added to resultJars rather than replacing its contents, and prepareJars turns
        // every entry into a URL.
        resultJars.addAll(OperatorPluginHelper.buildResultJars(dependencies));
        URL[] urls = prepareJars();

        ClassLoader classLoader = new ChildFirstClassLoader(urls,
                ClassLoaderUtils.getDefaultClassLoader(),
                new String[]{"org.gardavan"}, new String[0]);

        // The new loader is installed on the current thread, and nothing in this method switches
        // it back.
        ClassLoaderUtils.overrideThreadContextClassLoader(classLoader);
        Set<Class> classes = new HashSet<Class>();

        for (URL url : urls) {
            // url.getFile() gives the local path of the file: URL. Each jar is closed once every
            // scan package has been searched in it.
            try (JarFile jarFile = new JarFile(url.getFile())) {
                for (String packageDirName : scanPackages) {
                    // Dotted names become the slash paths used by jar entries, e.g. a.b.c becomes
                    // a/b/c.
                    packageDirName = packageDirName.replace('.', '/');
                    JarUtils.scanPackageInJar(jarFile, packageDirName, new InnerClassFilter(), true, classes);
                }
            }
        }

        List<OperatorDefiner> operatorDefiners = OperatorProfileUtils.loadOperatorDefiners(classes);
        return operatorDefiners;
    }

    protected static class InnerClassFilter implements ClassLoaderUtils.ClassFilter {
        @Override
        public boolean isMatch(Class clazz) {
            OpDefiner opDefiner = getOpDefinerAnnotation(clazz);
            return null != opDefiner;
        }
    }

    /**
     * Returns the first annotation whose type is the OpDefiner class object, or null. The match is
     * by Class identity, so an OpDefiner type loaded by another class loader does not match.
     */
    protected static OpDefiner getOpDefinerAnnotation(Class clazz) {
        Annotation[] annotations = clazz.getAnnotations();
        OpDefiner opDefiner = null;
        for (int i = 0; i < annotations.length; i++) {
            if (annotations[i].annotationType().equals(OpDefiner.class)) {
                opDefiner = (OpDefiner) annotations[i];
                break;
            }
        }
        return opDefiner;
    }

}
