/*
 * Reads a zipped operator package and turns its descriptors into operator definers. The zip is
 * unpacked into a fresh time-named folder under tempRoot, and each top-level XML file in its first
 * entry is parsed as an operator descriptor. Each descriptor is then enriched with Maven
 * dependencies, a portrait, resource descriptors and a help document before conversion. The
 * definers go to a caller-supplied handler, whose result also receives the collected resource
 * descriptors. State persists across calls: depsDir is overwritten each time, resultJars keeps
 * growing, and the temp folder is deleted before unzipping and again in finally.
 */
package org.gardavan.sengee.devpkg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.shared.invoker.MavenInvocationException;
import org.gardavan.base.exceptions.DydkRuntimeException;
import org.gardavan.pluginx.PluginResourceDescriptor;
import org.gardavan.pluginx.dev.AbstractPluginDescriptorReader;
import org.gardavan.pluginx.util.MavenUtils;
import org.gardavan.pluginx.util.PluginResourceHelper;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.dev.util.OperatorPluginHelper;
import org.gardavan.sengee.dev.util.PortraitUtils;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.opp.OperatorDefiner;
import org.gardavan.util.io.FileUtils;
import org.gardavan.util.io.PathUtils;
import org.gardavan.util.io.ZipUtils;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;

public class OperatorPackageReader
        extends AbstractPluginDescriptorReader<OperatorPluginDescriptor> {

    protected String portraits;
    protected String makeFile;
    protected String depsDir;
    /**
     * LinkedHashSet keeps first-seen order and drops duplicate jar entries gathered from all
     * descriptors of every package this reader has read.
     */
    protected Set<String> resultJars = new LinkedHashSet<>();

    public OperatorPackageReader(String tempDir) {
        super(tempDir);
    }

    /**
     * Stores the parsed descriptor in the inherited pluginDescriptor field as well as returning
     * it. An XML error becomes an unchecked SengeeRuntimeException, which aborts the whole package
     * read.
     */
    @Override
    protected OperatorPluginDescriptor readPackageDescriptor(
            String packagePath, String pluginDescriptorFile)
                    throws IOException {
        DefaultDocumentFormater documentFormatter = new DefaultDocumentFormater();
        OperatorPluginDescriptorFormatter descriptorFormatter = new OperatorPluginDescriptorFormatter();
        documentFormatter.setFormater(descriptorFormatter);
        try {
            documentFormatter.importObjectFromFile(pluginDescriptorFile);
            pluginDescriptor = descriptorFormatter
                    .getOperatorPluginDescriptor();
            return (OperatorPluginDescriptor) pluginDescriptor;
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException("Load program descriptor failed!",
                    e);
        }
    }

    public <T extends PluginResourceDescriptorAware> T readZipDescriptors(
            InputStream inputStream,
            OperatorDefinersHandler<T> operatorDefinersHandler)
                    throws IOException, XmlAccessException,
                    ClassNotFoundException {
        // The folder is named by the current time in milliseconds; it is deleted first in case a
        // folder of that name already exists.
        File tempDir = new File(String.format("%s/%s", tempRoot.getAbsolutePath(),
                System.currentTimeMillis()));
        try {
            FileUtils.deleteDir(tempDir);
            tempDir.mkdir();

            ZipUtils.unzipDirectory(inputStream, tempDir.getAbsolutePath(),
                    true);

            // The first entry of the unpacked folder is taken as the package root, and an empty
            // zip makes this index throw. Subpaths below are joined to packagePath by plain
            // concatenation with no separator added.
            String packagePath = tempDir.listFiles()[0].getAbsolutePath();
            packagePath = PathUtils.translatePath2CanonicalPath(packagePath);

            depsDir = String.format("%s%s", packagePath, "deps");

            // Only direct children whose names end in ".xml" are treated as operator descriptors.
            File[] list = new File(packagePath)
                    .listFiles((dir, name) -> name.endsWith(".xml"));
            List<OperatorDefiner> result = new LinkedList<>();
            List<PluginResourceDescriptor> pluginResourceDescriptors = new LinkedList<>();
            for (File descriptorFile : list) {
                OperatorPluginDescriptor operatorPluginDescriptor = readPackageDescriptor(
                        packagePath, descriptorFile.getAbsolutePath());
                // Dependencies resolved from a pom replace the descriptor's own list only when
                // non-empty. Either way, the final list feeds resultJars.
                List<String> dependencies = readOperatorDependencies(
                        packagePath, operatorPluginDescriptor.getName());
                if (CollectionUtils.isNotEmpty(dependencies)) {
                    operatorPluginDescriptor.setDependencies(dependencies);
                }
                dependencies = operatorPluginDescriptor.getDependencies();
                resultJars.addAll(OperatorPluginHelper
                        .buildResultJars(dependencies));

                // Portraits and resource descriptors are loaded only when computionFramework
                // equals the name of ComputionFramework.sengee. Help docs are loaded for every
                // operator.
                if (ComputionFramework.sengee.name().equals(
                        operatorPluginDescriptor.getComputionFramework())) {
                    operatorPluginDescriptor.setPortrait(
                        PortraitUtils.readPortrait(String.format("%s%s", packagePath, "portraits"),
                            operatorPluginDescriptor.getName()));
                    pluginResourceDescriptors.addAll(
                        readPluginResources(packagePath, operatorPluginDescriptor.getName()));
                }
                operatorPluginDescriptor.setHelpDoc(
                    readOperatorHelpDoc(String.format("%s%s", packagePath, "helps"),
                        operatorPluginDescriptor.getName(),
                        operatorPluginDescriptor.getComputionFramework()));
                result.add(OperatorPluginHelper
                        .operatorPlugin2Definer(operatorPluginDescriptor));
            }

            // The handler runs once, after all descriptors are converted, with the full definer
            // list.
            T t = operatorDefinersHandler.handle(packagePath, result);
            // Resource descriptors from all operators in the package are attached together.
            t.setPluginResourceDescriptors(pluginResourceDescriptors);
            return t;
        } finally {
            // Runs even when the handler throws, so files under packagePath are gone once this
            // method returns.
            FileUtils.deleteDir(tempDir);
        }
    }

    /**
     * Matches by name prefix, so operator "sort" also picks up a file named "sortDesc.xml". A
     * missing resDescs folder yields an empty list. A parse error becomes a DydkRuntimeException
     * naming the file, and each stream is closed in finally.
     */
    protected static List<PluginResourceDescriptor> readPluginResources(
            String packagePath, String pluginDescriptorName)
                    throws IOException {
        File resDescs = new File(String.format("%s%s", packagePath, "resDescs"));
        if (!resDescs.exists()) {
            return new ArrayList<>();
        }

        List<PluginResourceDescriptor> pluginResourceDescriptors = new LinkedList<>();

        for (File file : resDescs.listFiles()) {
            if (file.getName().startsWith(pluginDescriptorName)) {
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                    PluginResourceDescriptor pluginResourceDescriptor = PluginResourceHelper
                            .readPluginResourceDescriptor(inputStream);
                    if (StringUtils.isNotEmpty(pluginResourceDescriptor.getPortrait())) {
                        pluginResourceDescriptor.setPortrait(loadPortrait(packagePath, pluginResourceDescriptor.getPortrait()));
                    }
                    pluginResourceDescriptors.add(pluginResourceDescriptor);
                } catch (XmlAccessException e) {
                    throw new DydkRuntimeException(String.format(
                            "Read resource descriptor file '%s' failed!",
                            file.getName()), e);
                } finally {
                    IOUtils.close(inputStream);
                }
            }
        }

        return pluginResourceDescriptors;
    }

    /**
     * The help file is "<name>.md" when the framework is null, otherwise "<framework>.<name>.md".
     * For example, "sengee" and "sort" give "helps/sengee.sort.md". Returns the UTF-8 text, or
     * null when the file is missing or resolves outside helpDir.
     */
    public static String readOperatorHelpDoc(String helpDir,
            String operatorName, String computionFramework)
            throws IOException {
        File helpDocFile;
        if (computionFramework == null) {
            helpDocFile = new File(String.format("%s/%s%s", helpDir,
                    operatorName, ".md"));
        } else {
            helpDocFile = new File(String.format("%s/%s.%s%s", helpDir,
                    computionFramework, operatorName,
                    ".md"));
        }
        if (helpDocFile.exists()
                && isInsideDir(new File(helpDir), helpDocFile)) {
            return org.apache.commons.io.FileUtils.readFileToString(helpDocFile,
                    Charset.forName("UTF-8"));
        }

        return null;
    }

    /**
     * Canonical paths resolve both ".." and symlinks, unlike the lexical normalize in
     * PortraitUtils. Canonicalizing can throw IOException.
     */
    private static boolean isInsideDir(File dir, File file)
            throws IOException {
        return file.getCanonicalFile().toPath()
                .startsWith(dir.getCanonicalFile().toPath());
    }

    /**
     * An operator-specific "<name>-pom.xml" takes precedence over a package-wide "pom.xml". Either
     * one triggers Maven resolution.
     */
    private List<String> readOperatorDependencies(String packagePath,
            String name) {
        File makefile = new File(
                String.format("%s%s-%s", packagePath, name, "pom.xml"));
        if (!makefile.exists()) {
            makefile = new File(String.format("%s%s", packagePath, "pom.xml"));
        }
        if (makefile.exists()) {
            return readOperatorMavenDependencies(makefile);
        }

        makefile = new File(
                String.format("%s%s-%s", packagePath, name, "ivy.xml"));
        if (makefile.exists()) {
        }

        makefile = new File(
                String.format("%s%s-%s", packagePath, name, "build.gradle"));
        if (makefile.exists()) {
        }

        // An empty list tells the caller to keep the descriptor's own dependencies.
        return new LinkedList<>();
    }

    /**
     * MAVEN_HOME is read as a JVM system property, not an environment variable, and its absence
     * throws IllegalStateException. Runtime-scope dependencies are listed and simplified, and an
     * invocation failure is wrapped as DydkRuntimeException.
     */
    protected List<String> readOperatorMavenDependencies(File pomFile) {
        String mavenHome = System.getProperty("MAVEN_HOME");
        if (mavenHome == null) {
            throw new IllegalStateException(
                    "There is no 'MAVEN_HOME' variable in context!");
        }
        try {
            List<String> dependencies = MavenUtils.listDependencies(mavenHome,
                    pomFile.getAbsolutePath(), "runtime", true);
            return MavenUtils.simplify(dependencies, false);
        } catch (MavenInvocationException e) {
            throw new DydkRuntimeException("Get dependencies failed!", e);
        }
    }

    public String getPortraits() {
        return portraits;
    }

    public String getMakeFile() {
        return makeFile;
    }

    /**
     * Returns the internal set itself, so changes made by callers are seen by this reader.
     */
    public Set<String> getResultJars() {
        return resultJars;
    }

    /**
     * Null until readZipDescriptors has run; afterwards it reflects the most recent package.
     */
    public String getDepsDir() {
        return depsDir;
    }
}
