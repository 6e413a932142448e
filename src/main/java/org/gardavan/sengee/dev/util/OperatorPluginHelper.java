/*
 * Builds operator plugin packages from a Maven project. The workDir-based entry points find the
 * built jar under target, scan it for classes carrying OpDefiner, and write one descriptor per
 * class through createOperatorPackage or createOperatorsPackage. calcAndCopyDependencies then
 * reloads each descriptor, resolves the pom's runtime dependencies, keeps reserved jars plus what
 * localJarBase's excludeBaseJars returns, copies those jars into a deps folder and stores the list
 * back. The descriptors must already exist when calcAndCopyDependencies runs. packageOperator is a
 * later step that prunes deps against the descriptor list and zips the folder.
 */
package org.gardavan.sengee.dev.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.maven.shared.invoker.MavenInvocationException;
import org.gardavan.lang.util.ClassLoaderUtils;
import org.gardavan.pluginx.JarBean;
import org.gardavan.pluginx.dev.JarBase;
import org.gardavan.pluginx.dev.LocalJarBase;
import org.gardavan.pluginx.dev.PluginDescriptorFormatter;
import org.gardavan.pluginx.util.MavenUtils;
import org.gardavan.pluginx.util.PluginHelper;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.devpkg.OperatorPluginDescriptor;
import org.gardavan.sengee.devpkg.OperatorPluginDescriptorFormatter;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.opp.OperatorDefiner;
import org.gardavan.sengee.util.OperatorProfileUtils;
import org.gardavan.util.io.PathUtils;
import org.gardavan.util.io.PatternFileNameFilter;
import org.gardavan.util.io.ZipUtils;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;

/**
 * Holds only static members and is declared abstract, so callers use its static methods rather
 * than instances; the createPluginPackage overloads taking a formatter or a formatter map come
 * from its superclass chain.
 */
public abstract class OperatorPluginHelper extends PluginHelper {
	public static final String HELP_DOC_EXT = ".md";

	public static final String HELP_DOC_PATH = "helps";

	/**
	 * Built once by the static initializer and handed by the build methods to
	 * calcAndCopyDependencies as the base whose jars are excluded; it stays null if construction
	 * fails.
	 */
	protected static JarBase localJarBase;

	static {
		// Each entry maps a base name to a classpath resource given to the LocalJarBase
		// constructor.
		Map<String, String> baseFileMap = new HashMap<String, String>();
		baseFileMap.put("oyez", "classpath:oyez.json");
		baseFileMap.put("sengee", "classpath:sengee.json");
		baseFileMap.put("sparkBatch", "classpath:gosooz.json");
		baseFileMap.put("flinkStream", "classpath:moz.json");
		try {
			localJarBase = new LocalJarBase(baseFileMap);
		} catch (IOException e) {
			// The failure is only printed, so class initialisation still completes and
			// localJarBase keeps its null default.
			e.printStackTrace();
		}
	}

	/**
	 * Class.forName resolves the name through this class's loader, so the operator class must be
	 * on that classpath or ClassNotFoundException is thrown.
	 */
	public static String createOperatorPackage(String parentDir,
			String operatorClass) throws ClassNotFoundException,
			XmlAccessException {
		@SuppressWarnings("rawtypes")
		Class clazz = Class.forName(operatorClass);
		return createOperatorPackage(parentDir, clazz);
	}

	/**
	 * Builds the definer from the class's OpDefiner annotation, overrides its class with the
	 * canonical name, and writes the package under the class's simple name;
	 * calcAndCopyDependencies later reads the descriptor from a path built with that same simple
	 * name. Returns parentDir unchanged.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String createOperatorPackage(String parentDir,
			Class operatorClass) throws XmlAccessException {
		OpDefiner opDefiner = OperatorProfileUtils
				.getOpDefinerAnnotation(operatorClass);
		OperatorDefiner operatorDefiner = OperatorProfileUtils
				.loadOperatorDefiner(opDefiner);
		operatorDefiner.setClazz(operatorClass.getCanonicalName());
		OperatorPluginDescriptor operatorPluginDescriptor = new OperatorPluginDescriptor(
				operatorDefiner);
		OperatorPluginDescriptorFormatter operatorPluginDescriptorFormatter = new OperatorPluginDescriptorFormatter();
		operatorPluginDescriptorFormatter
				.setOperatorPluginDescriptor(operatorPluginDescriptor);
		createPluginPackage(parentDir, operatorPluginDescriptorFormatter,
				operatorClass.getSimpleName());
		return parentDir;
	}
	
	/**
	 * Same steps as the single-class version, but all formatters are gathered into one map keyed
	 * by simple name and written in a single call. Classes sharing a simple name share one key, so
	 * only the one iterated last keeps its descriptor.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String createOperatorsPackage(String parentDir,
			Set<Class> operatorClasses) throws XmlAccessException {
		Map<String, PluginDescriptorFormatter> pluginDescriptorFormatterMap = new HashMap<String, PluginDescriptorFormatter>();
		for (Class operatorClass : operatorClasses){
			OpDefiner opDefiner = OperatorProfileUtils.getOpDefinerAnnotation(operatorClass);
			OperatorDefiner operatorDefiner = OperatorProfileUtils.loadOperatorDefiner(opDefiner);
			operatorDefiner.setClazz(operatorClass.getCanonicalName());
			OperatorPluginDescriptor operatorPluginDescriptor = new OperatorPluginDescriptor(
					operatorDefiner);
			OperatorPluginDescriptorFormatter operatorPluginDescriptorFormatter = new OperatorPluginDescriptorFormatter();
			operatorPluginDescriptorFormatter.setOperatorPluginDescriptor(operatorPluginDescriptor);			
			pluginDescriptorFormatterMap.put(operatorClass.getSimpleName(), operatorPluginDescriptorFormatter);
		}
		createPluginPackage(parentDir, pluginDescriptorFormatterMap);
		return parentDir;
	}	

	/**
	 * Wraps the single class in a set and delegates with no reserved jars.
	 */
	@SuppressWarnings("rawtypes")
	public static void calcAndCopyDependencies(String operatorDir,
			Class operatorClass, String operatorJarFile, String pomPath,
			JarBase jarBase, boolean baseHighVersionFirst) throws IOException {
		Set<Class> operatorClasses = new HashSet<Class>();
		operatorClasses.add(operatorClass);
		calcAndCopyDependencies(operatorDir, operatorClasses, operatorJarFile,
				pomPath, jarBase, baseHighVersionFirst);
	}

	/**
	 * The reserved names are filed under the class's simple name, which is the key the set-based
	 * overload looks up. A null set leaves the map empty, so nothing is reserved.
	 */
	@SuppressWarnings("rawtypes")
	public static void calcAndCopyDependencies(String operatorDir,
			Class operatorClass, String operatorJarFile, String pomPath,
			JarBase jarBase, boolean baseHighVersionFirst, Set<String> reservedJars)
			throws IOException {
		Set<Class> operatorClasses = new HashSet<Class>();
		operatorClasses.add(operatorClass);
		Map<String, Set<String>> reservedJarsMap = new HashMap<String, Set<String>>();
		if (reservedJars != null){
			reservedJarsMap.put(operatorClass.getSimpleName(), reservedJars);
		}
		calcAndCopyDependencies(operatorDir, operatorClasses, operatorJarFile, pomPath, jarBase, 
				baseHighVersionFirst, reservedJarsMap);
	}	

	protected static String getOperatorJarName(String jarFile) {
		// The version runs from the first "-" before a digit to ".jar". For example,
		// "/t/op-1.0-SNAPSHOT.jar" gives "op-1.0-SNAPSHOT.jar:1.0-SNAPSHOT".
		String jarName = jarFile.substring(jarFile.lastIndexOf(File.separator)+1);
		// replaceFirst cuts from the first dash that is followed by a digit, so the remaining
		// length is that dash's index, and adding one starts the version just after it. A name
		// with no such dash, such as "op.jar", gives start 7 and end 2, and substring throws
		// StringIndexOutOfBoundsException.
		return String.format("%s:%s", jarName, jarName.substring(
				jarName.replaceFirst("-\\d.*", "").length() + 1, jarName.lastIndexOf(".jar")));
	}

	/**
	 * Delegates with a null reserved map, so only the base exclusion decides which jars are kept.
	 */
	@SuppressWarnings("rawtypes")
	public static void calcAndCopyDependencies(String operatorDir,
			Set<Class> operatorClasses, String operatorJarFile,
			String pomPath, JarBase jarBase, boolean baseHighVersionFirst)
			throws IOException {
		calcAndCopyDependencies(operatorDir, operatorClasses, operatorJarFile, 
				pomPath, jarBase, baseHighVersionFirst, null);
	}

	/**
	 * For each class, reads the descriptor at operatorDir/SimpleName.xml, so createOperatorPackage
	 * or createOperatorsPackage must run first or the load throws SengeeRuntimeException. The
	 * descriptor's plugin jar and dependency list are then set, and the descriptor is written back
	 * to the same file.
	 */
	@SuppressWarnings("rawtypes")
	public static void calcAndCopyDependencies(String operatorDir,
			Set<Class> operatorClasses, String operatorJarFile,
			String pomPath, JarBase jarBase, boolean baseHighVersionFirst,
			Map<String, Set<String>> reservedJars) throws IOException {
		List<String> deps = new LinkedList<String>();
		for (Class operatorClass : operatorClasses){
			OperatorPluginDescriptorFormatter operatorPluginDescriptorFormatter = new OperatorPluginDescriptorFormatter();
			String operatorPath = PathUtils.applyPath(operatorDir,
					operatorClass.getSimpleName());
			loadOperatorDescriptor(operatorPath,
					operatorPluginDescriptorFormatter);
			OperatorPluginDescriptor operatorPluginDescriptor = operatorPluginDescriptorFormatter
					.getOperatorPluginDescriptor();
			// The dependency list is computed once, on the first pass, and the same list is
			// written into every operator's descriptor. Reserved jars of all operators are
			// therefore gathered on that pass. If that pass adds nothing,
			// the next operator recomputes.
			if (deps.size() == 0){
				if (operatorJarFile != null) {
					deps.add(getOperatorJarName(operatorJarFile));
				}
				// 建立依赖清单
				Map<JarBean, String> depMap = calcDependencies(pomPath);
				// 将保留的jar添加至deps中
				List<JarBean> jarBeans = new LinkedList<JarBean>();
				// The union covers every class in the set, because this branch normally runs only
				// once for all of them.
				if (reservedJars != null){
					Set<String> allReserved = new HashSet<String>();
					for (Class opClass : operatorClasses){
						Set<String> opReserved = reservedJars.get(opClass.getSimpleName());
						if (opReserved != null){
							allReserved.addAll(opReserved);
						}
					}
					// Reserved jars are picked from depMap before the base exclusion runs, so they
					// are listed and copied whatever the base keeps.
					jarBeans.addAll(getReservedJars(depMap, allReserved));
				}
				// The flag only chooses the overload: false calls the two-argument excludeBaseJars
				// instead of passing false through. The key set is copied into a new list, so
				// changes to that list do not touch depMap.
				if (baseHighVersionFirst) {
					jarBeans.addAll(jarBase.excludeBaseJars(
							operatorPluginDescriptor.getComputionFramework(),
							new LinkedList<JarBean>(depMap.keySet()), baseHighVersionFirst));
				} else {
					jarBeans.addAll(jarBase.excludeBaseJars(
							operatorPluginDescriptor.getComputionFramework(),
							new LinkedList<JarBean>(depMap.keySet())));
				}
				// Each entry keeps only the text after the last separator in the bean's string
				// form.
				for (JarBean jarBean : jarBeans) {
					deps.add(jarBean.toString().substring(
							jarBean.toString().lastIndexOf(File.separator) + 1));
				}
				// Copying happens only on the pass that built the list, so the jars are copied
				// into deps once for the whole set.
				copyDependencies(operatorDir, jarBeans, depMap);
			}
			// 更新依赖清单
			operatorPluginDescriptor.setPluginJar(PathUtils.getFileName(operatorJarFile));
			operatorPluginDescriptor.setDependencies(deps);
			storeOperatorDescriptor(operatorPath,
					operatorPluginDescriptorFormatter);
		}
	}
	
	/**
	 * Tests the full jar path held as each map value, not the bean key. The result follows HashMap
	 * iteration order, and an empty or null set returns an empty list.
	 */
	protected static List<JarBean> getReservedJars(Map<JarBean, String> depMap, 
			Set<String> reservedJars){
		List<JarBean> jarBeans = new LinkedList<JarBean>();
		if (reservedJars == null || reservedJars.size() == 0){
			return jarBeans;
		}
		Iterator<Map.Entry<JarBean, String>> it = depMap.entrySet().iterator();
		while (it.hasNext()){
			Map.Entry<JarBean, String> entry = it.next();
			if (isReserved(entry.getValue(), reservedJars)){
				jarBeans.add(entry.getKey());
			}
		}	
		return jarBeans;
	}
	
	/**
	 * lastIndexOf finds the name anywhere in the path, so reserving "guava" matches
	 * "/repo/com/google/guava/guava-20.0.jar" through its directory part as well as its file name.
	 */
	protected static boolean isReserved(String jarFile, Set<String> reservedJars){
		for (String reservedJar : reservedJars){
			if (jarFile.lastIndexOf(reservedJar) != -1){
				return true;
			}
		}
		return false;
	}	

	/**
	 * Lists runtime-scope dependencies through Maven and simplifies them into beans. Each result
	 * key is a new bean holding only the part after the last '/' plus the version, and its value
	 * is the original jar path that copyDependencies reads. Maven invocation errors are rethrown
	 * unchecked as SengeeRuntimeException.
	 */
	protected static Map<JarBean, String> calcDependencies(String pomPath) {
		try {
			List<String> dependencies = MavenUtils.listDependencies(pomPath,
					"runtime", true);
			List<JarBean> tmpBeans = MavenUtils.simplify(dependencies);
			List<JarBean> jarBeans = new LinkedList<JarBean>();
			List<String> jarFiles = new LinkedList<String>();
			for (JarBean jarBean : tmpBeans) {
				jarFiles.add(jarBean.getJar());
				int inx = jarBean.getJar().lastIndexOf('/');
				jarBeans.add(new JarBean(jarBean.getJar().substring(inx + 1),
						jarBean.getVersion()));
			}
			Map<JarBean, String> depMap = new HashMap<JarBean, String>();
			Iterator<String> it1 = jarFiles.iterator();
			Iterator<JarBean> it2 = jarBeans.iterator();
			// Both lists get exactly one element per simplified bean, so they have equal length
			// and this walk pairs each short-name bean with its own path.
			while (it1.hasNext() && it2.hasNext()) {
				String jarFile = it1.next();
				JarBean jarBean = it2.next();
				depMap.put(jarBean, jarFile);
			}
			return depMap;
		} catch (MavenInvocationException e) {
			throw new SengeeRuntimeException(e);
		}
	}

	/**
	 * Looks up each bean's source path in the map and copies the file to operatorDir/deps under
	 * its own file name. A bean missing from the map gives a null path, and new File(null) throws
	 * NullPointerException.
	 */
	protected static void copyDependencies(String operatorDir,
			List<JarBean> jarBeans, Map<JarBean, String> dependencyMap)
			throws IOException {
		String depsPath = PathUtils.applyPath(operatorDir, "deps");
		for (JarBean jarBean : jarBeans) {
			String filePath = dependencyMap.get(jarBean);
			File srcJar = new File(filePath);
			File dstJar = new File(PathUtils.applyPath(depsPath,
					srcJar.getName()));
			FileUtils.copyFile(srcJar, dstJar);
		}
	}

	/**
	 * The path is given without an extension and ".xml" is appended. XML errors are rethrown as
	 * SengeeRuntimeException with the same message.
	 */
	protected static void loadOperatorDescriptor(String operatorDir,
			OperatorPluginDescriptorFormatter operatorPluginDescriptorFormatter) {
		DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
		documentFormater.setFormater(operatorPluginDescriptorFormatter);
		try {
			documentFormater.importObjectFromFile(operatorDir + ".xml");
		} catch (XmlAccessException e) {
			throw new SengeeRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Overwrites the ".xml" file that loadOperatorDescriptor reads for the same path.
	 */
	protected static void storeOperatorDescriptor(String operatorDir,
			OperatorPluginDescriptorFormatter operatorPluginDescriptorFormatter) {
		DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
		documentFormater.setFormater(operatorPluginDescriptorFormatter);
		try {
			documentFormater.exportObjectToFile(operatorDir + ".xml");
		} catch (XmlAccessException e) {
			throw new SengeeRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Writes a skeleton descriptor whose name and alias are the last component of parentDir, with
	 * bracketed placeholder values and an empty dependency list. Validate.notEmpty throws
	 * NullPointerException for null and IllegalArgumentException for an empty string.
	 */
	public static void createPluginPackage(String parentDir, String provider)
			throws XmlAccessException {
		Validate.notEmpty(parentDir, "packageName is empty!");
		Validate.notEmpty(provider, "provider is empty!");
		File dir = new File(parentDir);
		OperatorPluginDescriptor operatorPluginDescriptor = new OperatorPluginDescriptor();
		operatorPluginDescriptor.setName(dir.getName());
		operatorPluginDescriptor.setAlias(operatorPluginDescriptor.getName());
		operatorPluginDescriptor.addTag("tag", "tag");
		operatorPluginDescriptor.setPortrait("[portraitPath]");
		operatorPluginDescriptor.setProvider(provider);
		operatorPluginDescriptor.setComputionFramework("[computionFramework]");
		operatorPluginDescriptor.setDependencies(new LinkedList<String>());
		OperatorPluginDescriptorFormatter operatorPluginDescriptorFormatter = new OperatorPluginDescriptorFormatter();
		operatorPluginDescriptorFormatter
				.setOperatorPluginDescriptor(operatorPluginDescriptor);
		createPluginPackage(parentDir, operatorPluginDescriptorFormatter);
	}

	/**
	 * Delegates with no reserved jars.
	 */
	public static void buildOperatorPackage(String workDir,
			String operatorDirectory, boolean baseHighVersionFirst)
			throws ClassNotFoundException, XmlAccessException, IOException {
		buildOperatorPackage(workDir, operatorDirectory,
				baseHighVersionFirst, null);
	}
	
	/**
	 * Requires workDir/pom.xml and a workDir/target directory, takes the first non-sources jar
	 * found there, and requires that jar to hold exactly one OpDefiner-annotated class.
	 */
	public static void buildOperatorPackage(String workDir,
			String operatorDirectory, boolean baseHighVersionFirst,
			Map<String, Set<String>> reservedJars)
			throws ClassNotFoundException, XmlAccessException, IOException {
		File pomFile = new File(PathUtils.applyPath(workDir, "pom.xml"));
		if (!pomFile.exists()) {
			throw new IllegalArgumentException(String.format(
					"There is no pom file in workDir '%s'!", workDir));
		}
		File targetDir = new File(PathUtils.applyPath(workDir, "target"));
		if (!targetDir.exists()) {
			throw new IllegalArgumentException(String.format(
					"There is no target directory in workDir '%s'!", workDir));
		}
		String jarFile = findJarFile(targetDir);
		Class opClass = findOperatorClass(jarFile);
		// This call passes reservedJars on to calcAndCopyDependencies.
		buildOperatorPackage(operatorDirectory, jarFile, pomFile.getPath(),
				opClass, baseHighVersionFirst, reservedJars);
	}

	/**
	 * Delegates with no reserved jars.
	 */
	public static void buildOperatorsPackage(String workDir,
			String operatorDirectory, boolean baseHighVersionFirst)
			throws ClassNotFoundException, XmlAccessException, IOException {
		buildOperatorsPackage(workDir, operatorDirectory,
				baseHighVersionFirst, null);
	}
	
	/**
	 * Same checks as the single-operator build, but accepts any number of annotated classes from
	 * one upward.
	 */
	public static void buildOperatorsPackage(String workDir,
			String operatorDirectory, boolean baseHighVersionFirst,
			Map<String, Set<String>> reservedJars)
			throws ClassNotFoundException, XmlAccessException, IOException {
		File pomFile = new File(PathUtils.applyPath(workDir, "pom.xml"));
		if (!pomFile.exists()) {
			throw new IllegalArgumentException(String.format(
					"There is no pom file in workDir '%s'!", workDir));
		}
		File targetDir = new File(PathUtils.applyPath(workDir, "target"));
		if (!targetDir.exists()) {
			throw new IllegalArgumentException(String.format(
					"There is no target directory in workDir '%s'!", workDir));
		}
		String jarFile = findJarFile(targetDir);
		Set<Class> opClasses = findOperatorClasses(jarFile);
		buildOperatorsPackage(operatorDirectory, jarFile, pomFile.getPath(),
				opClasses, baseHighVersionFirst, reservedJars);
	}

	/**
	 * File.listFiles gives no ordering guarantee, so when several jars lack "sources" in their
	 * names, the one returned depends on the listing. A null listing, an empty one, or only
	 * sources jars all end in IllegalArgumentException.
	 */
	protected static String findJarFile(File targetDir) {
		File[] jars = targetDir.listFiles(new PatternFileNameFilter(".*\\.jar"));
		if (jars != null && jars.length > 0) {
			// 判断其中是否有sources包，排除该包
			for (int i = 0; i < jars.length; i++) {
				if (jars[i].getName().indexOf("sources") == -1) {
					return jars[i].getAbsolutePath();
				}
			}
		}
		throw new IllegalArgumentException(String.format(
				"There is no jar file in target directory '%s'!",
				targetDir.getPath()));
	}

	/**
	 * Keeps only classes that InnerClassFilter matches. The jar is closed in finally even if
	 * scanning throws, and exactly one match is required.
	 */
	@SuppressWarnings("rawtypes")
	protected static Class findOperatorClass(String jarFile) throws IOException,
			ClassNotFoundException {
		Set<Class> clazzes = new HashSet<Class>();
		JarFile jar = new JarFile(jarFile);
		try {
			ClassLoaderUtils.scanClassesInJar(jar,
					new InnerClassFilter(), true, clazzes);
		} finally {
			jar.close();
		}
		if (clazzes.size() == 0) {
			throw new IllegalArgumentException(String.format(
					"There is no operator in jar '%s'!", jarFile));
		}
		if (clazzes.size() > 1) {
			throw new IllegalArgumentException(String.format(
					"There has more than one operator in jar '%s'!", jarFile));
		}
		return clazzes.iterator().next();
	}

	/**
	 * Same scan as findOperatorClass, but any non-empty set of matches is returned.
	 */
	@SuppressWarnings("rawtypes")
	protected static Set<Class> findOperatorClasses(String jarFile) throws IOException,
			ClassNotFoundException {
		Set<Class> clazzes = new HashSet<Class>();
		JarFile jar = new JarFile(jarFile);
		try {
			ClassLoaderUtils.scanClassesInJar(jar,
					new InnerClassFilter(), true, clazzes);
		} finally {
			jar.close();
		}
		if (clazzes.size() == 0) {
			throw new IllegalArgumentException(String.format(
					"There is no operator in jar '%s'!", jarFile));
		}
		return clazzes;
	}

	/**
	 * Delegates with no reserved jars.
	 */
	public static String buildOperatorPackage(String operatorDirectory,
			String jarFile, String pomFile, String operatorClazz,
			boolean baseHighVersionFirst) throws ClassNotFoundException,
			XmlAccessException, IOException {
		return buildOperatorPackage(operatorDirectory, jarFile, pomFile,
				operatorClazz, baseHighVersionFirst, null);
	}
	
	/**
	 * Resolves the class by name and then follows the Class-based path.
	 */
	public static String buildOperatorPackage(String operatorDirectory,
			String jarFile, String pomFile, String operatorClazz,
			boolean baseHighVersionFirst, Map<String, Set<String>> reservedJars)
			throws ClassNotFoundException, XmlAccessException, IOException {
		@SuppressWarnings("rawtypes")
		Class clazz = Class.forName(operatorClazz);
		return buildOperatorPackage(operatorDirectory, jarFile, pomFile, clazz,
				baseHighVersionFirst, reservedJars);
	}

	/**
	 * Delegates with no reserved jars.
	 */
	@SuppressWarnings("rawtypes")
	public static String buildOperatorPackage(String operatorDirectory,
			String jarFile, String pomFile, Class operatorClazz,
			boolean baseHighVersionFirst) throws ClassNotFoundException,
			XmlAccessException, IOException {
		return buildOperatorPackage(operatorDirectory, jarFile, pomFile,
				operatorClazz, baseHighVersionFirst, null);
	}
	
	/**
	 * Writes the descriptor first because calcAndCopyDependencies loads it. The reserved set for
	 * this class is taken from the map by simple name, and the operator jar is then copied into
	 * deps next to its dependencies.
	 */
	@SuppressWarnings("rawtypes")
	public static String buildOperatorPackage(String operatorDirectory,
			String jarFile, String pomFile, Class operatorClazz,
			boolean baseHighVersionFirst, Map<String, Set<String>> reservedJars)
			throws ClassNotFoundException, XmlAccessException, IOException {
		createOperatorPackage(operatorDirectory, operatorClazz);
		calcAndCopyDependencies(operatorDirectory, operatorClazz, jarFile,
				pomFile, localJarBase, baseHighVersionFirst,
				reservedJars == null ? null : reservedJars.get(operatorClazz.getSimpleName()));
		File srcJar = new File(jarFile);
		File dstJar = new File(PathUtils.applyPath(
				PathUtils.applyPath(operatorDirectory, "deps"),
				srcJar.getName()));
		FileUtils.copyFile(srcJar, dstJar);
		return operatorDirectory;
	}

	@SuppressWarnings("rawtypes")
	public static String buildOperatorsPackage(String operatorDirectory,
			String jarFile, String pomFile, Set<Class> operatorClasses,
			boolean baseHighVersionFirst) throws IOException,
			XmlAccessException {
		return buildOperatorsPackage(operatorDirectory, jarFile, pomFile,
				operatorClasses, baseHighVersionFirst, null);
	}	
	
	/**
	 * Same order as the single build: descriptors, then dependencies, then the operator jar copied
	 * into deps.
	 */
	@SuppressWarnings("rawtypes")
	public static String buildOperatorsPackage(String operatorDirectory,
			String jarFile, String pomFile, Set<Class> operatorClasses,
			boolean baseHighVersionFirst, Map<String, Set<String>> reservedJars)
			throws XmlAccessException, IOException {
		createOperatorsPackage(operatorDirectory, operatorClasses);
		calcAndCopyDependencies(operatorDirectory, operatorClasses, jarFile,
				pomFile, localJarBase, baseHighVersionFirst, reservedJars);
		File srcJar = new File(jarFile);
		File dstJar = new File(PathUtils.applyPath(
				PathUtils.applyPath(operatorDirectory, "deps"),
				srcJar.getName()));
		FileUtils.copyFile(srcJar, dstJar);
		return operatorDirectory;
	}

	/**
	 * Prunes and checks deps first, then writes the zip beside the folder; for example "/out/opA"
	 * becomes "/out/opA.zip".
	 */
	public static void packageOperator(String operatorDir) throws IOException {
		File dir = new File(operatorDir);
		checkDependencies(operatorDir);
		String zipFile = PathUtils.applyPath(dir.getParent(),
				String.format("%s.zip", dir.getName()));
		ZipUtils.zipDirectory(operatorDir, true, false, zipFile);
	}

	/**
	 * Keeps each file in deps only if some dependency entry starts with its file name; for example
	 * "op-1.0.jar" matches "op-1.0.jar:1.0". Matched entries are removed from the list, so
	 * anything left is declared but absent. Unmatched files are deleted before that exception is
	 * thrown, and a missing deps folder makes listFiles return null, so the loop throws
	 * NullPointerException.
	 */
	protected static void checkDependencies(String operatorDir) {
		OperatorPluginDescriptorFormatter operatorPluginDescriptorFormatter = new OperatorPluginDescriptorFormatter();
		// the package's descriptor lies inside it, named after the directory (createPluginPackage)
		loadOperatorDescriptor(PathUtils.applyPath(operatorDir, new File(operatorDir).getName()),
				operatorPluginDescriptorFormatter);
		List<String> dependencies = operatorPluginDescriptorFormatter
				.getOperatorPluginDescriptor().getDependencies();
		File depsDir = new File(PathUtils.applyPath(operatorDir, "deps"));
		for (File depFile : depsDir.listFiles()) {
			String dependency = findDependency(dependencies,
					depFile.getName());
			if (dependency != null) {
				dependencies.remove(dependency);
			} else {
				depFile.delete();
			}
		}
		if (dependencies.size() > 0) {
			throw new IllegalStateException(String.format(
					"The dependency files '%s' don't existed!",
					dependencies.toString()));
		}
	}

	/**
	 * Returns the first entry with the file name as a prefix, or null when none matches.
	 */
	protected static String findDependency(List<String> dependencies,
			String depFile) {
		for (String dependency : dependencies) {
			if (dependency.startsWith(depFile)) {
				return dependency;
			}
		}
		return null;
	}

	/**
	 * Copies descriptor fields one by one. Tags are merged into the definer's existing tag map
	 * with putAll rather than replaced, the class comes from the plugin interface, and the main
	 * jar comes from the plugin jar.
	 */
	public static OperatorDefiner operatorPlugin2Definer(
			OperatorPluginDescriptor pluginDescriptor) {
		OperatorDefiner operatorDefiner = new OperatorDefiner();
		operatorDefiner.setAlias(pluginDescriptor.getAlias());
		operatorDefiner.setName(pluginDescriptor.getName());
		operatorDefiner.setType(pluginDescriptor.getType());
		operatorDefiner.setVersion(pluginDescriptor.getVersion());
		operatorDefiner.setSummary(pluginDescriptor.getSummary());
		operatorDefiner.setStackMode(pluginDescriptor.isStackMode());
		operatorDefiner.setReplica(pluginDescriptor.getReplica());
		operatorDefiner.getAllTags().putAll(pluginDescriptor.getAllTags());
		operatorDefiner.setPortrait(pluginDescriptor.getPortrait());
		operatorDefiner.setParameters(pluginDescriptor.getParameters());
		operatorDefiner.setMainJar(pluginDescriptor.getPluginJar());
		operatorDefiner.setDependencies(pluginDescriptor.getDependencies());
		operatorDefiner.setCompoxDescriptors(pluginDescriptor
				.getCompoxDescriptors());
		operatorDefiner.setComputionFramework(pluginDescriptor
				.getComputionFramework());
		operatorDefiner.setDebugCacheable(pluginDescriptor.isDebugCacheable());
		operatorDefiner.setHelpDoc(pluginDescriptor.getHelpDoc());
		operatorDefiner.setProvider(pluginDescriptor.getProvider());
		operatorDefiner.setAtom(pluginDescriptor.isAtom());
		operatorDefiner.setBreaker(pluginDescriptor.isBreaker());
		operatorDefiner.setTemplatable(pluginDescriptor.isTemplatable());
		operatorDefiner.setClazz(pluginDescriptor.getPluginInterface());
		operatorDefiner.setLattices(pluginDescriptor.getLattices());
		operatorDefiner.setInputPorts(pluginDescriptor.getInputPorts());
		operatorDefiner.setOutputPorts(pluginDescriptor.getOutputPorts());
		operatorDefiner.setGroup(pluginDescriptor.getGroup());
		return operatorDefiner;
	}

	/**
	 * Matches a class only when the OpDefiner lookup returns non-null, and both jar scanners use
	 * it to pick operator classes.
	 */
	protected static class InnerClassFilter implements
			ClassLoaderUtils.ClassFilter {
		@SuppressWarnings("rawtypes")
		@Override
		public boolean isMatch(Class clazz) {
			OpDefiner opDefiner = OperatorProfileUtils
					.getOpDefinerAnnotation(clazz);
			return opDefiner != null;
		}
	}
	
	/**
	 * Each entry must split into exactly two parts on ':'. StringUtils.split drops empty tokens,
	 * so "a.jar::1" passes but "a.jar:1:x" throws. The LinkedHashSet keeps first-seen order and
	 * drops repeated jar values.
	 */
	public static Set<String> buildResultJars(List<String> dependencies){
		Set<String> resultJars = new LinkedHashSet<String>();
		for (String dependency : dependencies){
			String[] pair = StringUtils.split(dependency, ":");
			if (pair.length != 2){
				throw new IllegalArgumentException("Invalid dependency format!");
			}
			JarBean jarBean = new JarBean(pair[0], pair[1]);
			resultJars.add(jarBean.getJar());
		}
		return resultJars;
	}	
}
