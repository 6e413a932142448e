/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): lists the dependencies of a
   pom through Maven (maven-invoker running maven-dependency-plugin's list goal). */
package org.gardavan.pluginx.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.apache.maven.shared.invoker.InvocationResult;
import org.apache.maven.shared.invoker.Invoker;
import org.apache.maven.shared.invoker.MavenInvocationException;
import org.gardavan.pluginx.JarBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MavenUtils {
    private static final Logger logger = LoggerFactory.getLogger(MavenUtils.class);

    public static final String LIST_GOAL = "org.apache.maven.plugins:maven-dependency-plugin:3.6.1:list";

    /** Maven home from MAVEN_HOME / maven.home (system properties, then environment), else mvn on the PATH */
    public static List<String> listDependencies(String pomPath, String scope, boolean transitive)
            throws MavenInvocationException {
        return listDependencies(null, pomPath, scope, transitive);
    }

    /**
     * The resolved dependencies of the pom in the scope (e.g. "runtime"), each as
     * "groupId:artifactId:type[:classifier]:version:scope:/absolute/path/of.jar".
     */
    public static List<String> listDependencies(String mavenHome, String pomPath, String scope, boolean transitive)
            throws MavenInvocationException {
        File outputFile;
        try {
            outputFile = File.createTempFile("dependencies", ".txt");
        } catch (IOException e) {
            throw new MavenInvocationException("Can't create the dependency list file!", e);
        }
        try {
            Properties properties = new Properties();
            properties.setProperty("outputFile", outputFile.getAbsolutePath());
            properties.setProperty("appendOutput", "false");
            properties.setProperty("outputAbsoluteArtifactFilename", "true");
            properties.setProperty("excludeTransitive", String.valueOf(!transitive));
            if (scope != null && !scope.isEmpty()) {
                properties.setProperty("includeScope", scope);
            }

            InvocationRequest request = new DefaultInvocationRequest();
            request.setPomFile(new File(pomPath));
            request.setGoals(Collections.singletonList(LIST_GOAL));
            request.setProperties(properties);
            request.setBatchMode(true);
            request.setOutputHandler(line -> logger.debug(line));
            request.setErrorHandler(line -> logger.warn(line));

            Invoker invoker = new DefaultInvoker();
            File home = findMavenHome(mavenHome);
            if (home != null) {
                invoker.setMavenHome(home);
            }
            InvocationResult result = invoker.execute(request);
            if (result.getExitCode() != 0) {
                throw new MavenInvocationException(String.format("Listing the dependencies of '%s' failed (exit code %d)!",
                        pomPath, result.getExitCode()), result.getExecutionException());
            }
            return readDependencyList(outputFile);
        } finally {
            outputFile.delete();
        }
    }

    private static List<String> readDependencyList(File outputFile) throws MavenInvocationException {
        List<String> lines;
        try {
            lines = Files.readAllLines(outputFile.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new MavenInvocationException("Can't read the dependency list!", e);
        }
        List<String> dependencies = new ArrayList<String>();
        for (String line : lines) {
            // drop colours and the " -- module ..." note
            String dependency = line.replaceAll("\u001B\\[[;\\d]*m", "");
            int index = dependency.indexOf(" -- ");
            if (index >= 0) {
                dependency = dependency.substring(0, index);
            }
            dependency = dependency.trim();
            if (dependency.split(":").length >= 5) {
                dependencies.add(dependency);
            }
        }
        return dependencies;
    }

    private static File findMavenHome(String mavenHome) {
        String[] candidates = { mavenHome, System.getProperty("MAVEN_HOME"), System.getProperty("maven.home"),
                System.getenv("MAVEN_HOME"), System.getenv("M2_HOME") };
        for (String candidate : candidates) {
            if (candidate != null && !candidate.isEmpty()) {
                return new File(candidate);
            }
        }
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File mvn = new File(dir, "mvn");
                if (mvn.isFile()) {
                    try {
                        return mvn.toPath().toRealPath().getParent().getParent().toFile();
                    } catch (IOException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /** the jar dependencies as JarBean(absolute path, version) */
    public static List<JarBean> simplify(List<String> dependencies) {
        List<JarBean> jarBeans = new LinkedList<JarBean>();
        for (String dependency : dependencies) {
            int index = dependency.indexOf(":/");
            if (index < 0) {
                index = dependency.lastIndexOf(':');
            }
            String path = dependency.substring(index + 1);
            if (!path.endsWith(".jar")) {
                continue;
            }
            String[] coordinates = dependency.substring(0, index).split(":");
            jarBeans.add(new JarBean(path, coordinates[coordinates.length - 2]));
        }
        return jarBeans;
    }

    /** the jar dependencies as "jar:version", the jar being its absolute path or (keepPath false) its file name */
    public static List<String> simplify(List<String> dependencies, boolean keepPath) {
        List<String> result = new LinkedList<String>();
        for (JarBean jarBean : simplify(dependencies)) {
            String jar = keepPath ? jarBean.getJar() : new File(jarBean.getJar()).getName();
            result.add(String.format("%s:%s", jar, jarBean.getVersion()));
        }
        return result;
    }
}
