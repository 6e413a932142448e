package org.gardavan.sengee.operator;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.dev.util.OperatorPluginHelper;
import org.gardavan.sengee.devpkg.OperatorPluginDescriptor;
import org.gardavan.sengee.devpkg.OperatorPluginDescriptorFormatter;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockMultipartFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Operator packages made for the tests as a plug-in developer makes them: small @OpDefiner classes
 * compiled and jarred, laid out with OperatorPluginHelper (job 75), the jar listed as the package's
 * dependency (what calcAndCopyDependencies does, without Maven), zipped with packageOperator and
 * posted to /operator/importOperators; and lookups of operators by their group.
 */
public abstract class AbstractOperatorTest extends AbstractSengeeTest {
    /** ends a class's @OpDefiner arguments where the rest of its declaration follows ("extends X { ... }") */
    protected static final String DECLARES = "\n//declares\n";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** the @OpDefiner arguments of a "Processing" operator of the transformer group, ports in and out */
    static String definer(String name, String extra) {
        return String.format("name = \"%s\", type = \"Processing\", tags = {@TagPair(name = \"opCats\", value = \"transformer\")},"
                + " inputPorts = {@Port(name = \"in\", flowDataType = \"/table\")},"
                + " outputPorts = {@Port(name = \"out\", flowDataType = \"/table\")},"
                + " parameters = \"<parameters><parametergroup name='general' c_Compox='sightx-tab'>"
                + "<parameter name='size' dataType='Integer' c_Alias='Size'/></parametergroup></parameters>\"%s",
                name, extra);
    }

    /**
     * Makes and imports a package named after its sengee class (package tst.name).
     *
     * @param classes simple class name -> the arguments of its @OpDefiner
     * @param files   extra files by path inside the package (e.g. "helps/sengee.X.md")
     * @param edit    applied to every descriptor before it is stored (may be null)
     */
    protected JsonElement importPackage(String name, Map<String, String> classes, Map<String, String> files,
                                        Consumer<OperatorPluginDescriptor> edit) throws Exception {
        File zip = makePackage(temp.newFolder(), name, classes, files, edit);
        return json(multipart("/operator/importOperators")
                .file(new MockMultipartFile("file", zip.getName(), "application/zip", Files.readAllBytes(zip.toPath())))
                .header("Resource-Space", SPACE).header("I18N", "en"));
    }

    /** the id of the operator group with that i18nId (e.g. "Input.Transfer"), or null */
    protected String groupId(String i18nId) throws Exception {
        return groupId(json(call(HttpMethod.GET, "/group/listAll").param("groupType", "/OpGrp")), i18nId);
    }

    /** the operator of that name listed in the group of that i18nId, or null */
    protected JsonObject listed(String groupI18nId, String name) throws Exception {
        String groupId = groupId(groupI18nId);
        for (JsonElement op : json(call(HttpMethod.GET, "/operator/list").param("groupId", groupId)).getAsJsonArray()) {
            if (name.equals(op.getAsJsonObject().get("name").getAsString())) {
                return op.getAsJsonObject();
            }
        }
        return null;
    }

    private static String groupId(JsonElement groups, String i18nId) {
        for (JsonElement e : groups.getAsJsonArray()) {
            JsonObject group = e.getAsJsonObject();
            if (!group.get("i18nId").isJsonNull() && i18nId.equals(group.get("i18nId").getAsString())) {
                return group.get("id").getAsString();
            }
            String id = groupId(group.get("groups"), i18nId);
            if (id != null) {
                return id;
            }
        }
        return null;
    }

    /** @return the package zip, dir/name.zip */
    static File makePackage(File dir, String name, Map<String, String> classes, Map<String, String> files,
                            Consumer<OperatorPluginDescriptor> edit) throws Exception {
        File jar = compileJar(new File(dir, name + "-build"), name, classes);
        File pkgDir = new File(dir, name);
        Set<Class> opClasses = new HashSet<>();
        URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() },
                AbstractOperatorTest.class.getClassLoader());
        for (String simpleName : classes.keySet()) {
            opClasses.add(loader.loadClass("tst." + name + "." + simpleName));
        }
        OperatorPluginHelper.createOperatorsPackage(pkgDir.getPath(), opClasses);
        Files.copy(jar.toPath(), new File(pkgDir, "deps/" + jar.getName()).toPath());
        for (File xml : pkgDir.listFiles((d, n) -> n.endsWith(".xml"))) {
            OperatorPluginDescriptorFormatter formatter = new OperatorPluginDescriptorFormatter();
            DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
            documentFormater.setFormater(formatter);
            documentFormater.importObjectFromFile(xml.getPath());
            OperatorPluginDescriptor descriptor = formatter.getOperatorPluginDescriptor();
            descriptor.setPluginJar(jar.getName());
            descriptor.setDependencies(new LinkedList<>(List.of(jar.getName() + ":1.0")));
            if (edit != null) {
                edit.accept(descriptor);
            }
            documentFormater.exportObjectToFile(xml.getPath());
        }
        for (Map.Entry<String, String> file : files.entrySet()) {
            File f = new File(pkgDir, file.getKey());
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), file.getValue().getBytes(StandardCharsets.UTF_8));
        }
        OperatorPluginHelper.packageOperator(pkgDir.getPath());
        return new File(dir, name + ".zip");
    }

    /** compiles "package tst.name; @OpDefiner(args) public class X {}" per class into build/name-1.0.jar;
     *  args + DECLARES + rest gives "public class X rest"; empty args leave the class without @OpDefiner */
    protected static File compileJar(File build, String name, Map<String, String> classes) throws IOException {
        File src = new File(build, "src/tst/" + name);
        File out = new File(build, "classes");
        src.mkdirs();
        out.mkdirs();
        List<String> args = new ArrayList<>(List.of("-d", out.getPath(), "-cp",
                System.getProperty("java.class.path"), "-proc:none"));
        for (Map.Entry<String, String> cls : classes.entrySet()) {
            File file = new File(src, cls.getKey() + ".java");
            String[] definer = cls.getValue().split(DECLARES, 2);
            Files.write(file.toPath(), String.format("package tst.%s;%n"
                    + "import org.gardavan.sengee.annotation.OpDefiner;%n"
                    + "import org.gardavan.flowx.annotation.Port;%n"
                    + "import org.gardavan.flowx.annotation.TagPair;%n"
                    + "%s%npublic class %s %s%n", name,
                    definer[0].isEmpty() ? "" : "@OpDefiner(" + definer[0] + ")", cls.getKey(),
                    definer.length > 1 ? definer[1] : "{}")
                    .getBytes(StandardCharsets.UTF_8));
            args.add(file.getPath());
        }
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IllegalStateException("compiling the test operator failed");
        }
        File jar = new File(build, name + "-1.0.jar");
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar))) {
            for (File cls : new File(out, "tst/" + name).listFiles()) {
                jos.putNextEntry(new ZipEntry("tst/" + name + "/" + cls.getName()));
                Files.copy(cls.toPath(), jos);
                jos.closeEntry();
            }
        }
        return jar;
    }
}
