/*
 * Tests how program-type processes are created and updated from uploaded zip packages. pack builds
 * a zip in memory, and upload sends it as a multipart request to /graph/program/package, as POST
 * or PUT, with the space and language headers. read fetches stored jars back through JarGate so
 * their bytes can be compared. The tests check the memento fields taken from the descriptor, the
 * variable and compox built from its one parameter, and the refusal of packages that lack the
 * archive or differ from the existing process.
 */
package org.gardavan.sengee.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.gardavan.pluginx.jg.JarGate;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Job 21: program processes created and updated from an uploaded program package (a zip with one
 * folder holding the descriptor XML, the main archive and deps/).
 */
public class ProgramPackageTest extends AbstractGraphTest {

    /**
     * Used only to open stored jars by file name in read.
     */
    @Autowired
    private JarGate jarGate;

    @Test
    public void createsAndUpdatesAProgramProcessFromAPackage() throws Exception {
        String group = newGroup();
        String name = unique("prog");
        // A POST with groupId creates a new PROGRAM graph, taking its framework from the
        // descriptor.
        JsonObject graph = ok(upload(HttpMethod.POST, "groupId", group, pack(name, "sparkBatch", "Java", "input", true)))
                .getAsJsonObject();
        assertEquals("PROGRAM", graph.get("graphType").getAsString());
        assertEquals("sparkBatch", graph.get("computionFramework").getAsString());
        JsonObject memento = ok(call(HttpMethod.GET, "/graph/{id}/currentMemento", id(graph))).getAsJsonObject();
        // The memento fields come from the descriptor: dependencies become a JSON array of the
        // deps file names, and props become a JSON object.
        assertEquals("demo.Main", memento.get("mainCommand").getAsString());
        assertEquals("--in ${input}", memento.get("commandParams").getAsString());
        assertEquals("[\"" + name + "-1.0.jar\"]", memento.get("dependencies").getAsString());
        assertEquals("{\"k\":\"v\"}", memento.get("props").getAsString());
        String archive = memento.get("mainArchive").getAsString();
        // The main archive is stored under a new name, digits followed by -app.jar, while the
        // dependency keeps its own name; both hold the bytes put into the zip.
        assertTrue(archive, archive.matches("\\d+-app\\.jar"));
        assertArrayEquals(new byte[] {1, 2, 3}, read(archive));
        assertArrayEquals(new byte[] {4, 5}, read(name + "-1.0.jar"));
        // The descriptor's one parameter becomes the memento's PARAMETER variable of the same
        // name.
        JsonObject variable = ok(call(HttpMethod.GET, "/graph/variables").param("mementoId", id(memento)))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("input", variable.get("name").getAsString());
        assertEquals("PARAMETER", variable.get("variableType").getAsString());
        // The compox endpoint answers with text that carries the c1 id the parameter referenced.
        assertTrue(text(call(HttpMethod.GET, "/graph/variables/compox").param("mementoId", id(memento)), 200).contains("id=\"c1\""));

        // A PUT with id updates the same graph from a package whose parameter is renamed to
        // output.
        ok(upload(HttpMethod.PUT, "id", id(graph), pack(name, "sparkBatch", "Java", "output", true)));
        memento = ok(call(HttpMethod.GET, "/graph/{id}/currentMemento", id(graph))).getAsJsonObject();
        assertArrayEquals(new byte[] {1, 2, 3}, read(memento.get("mainArchive").getAsString()));
        JsonArray variables = ok(call(HttpMethod.GET, "/graph/variables").param("mementoId", id(memento))).getAsJsonArray();
        // The update replaces the variables instead of adding to them: input is gone and only
        // output is left.
        assertEquals(1, variables.size());
        assertEquals("output", variables.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void refusesPackagesThatDoNotFit() throws Exception {
        String group = newGroup();
        String name = unique("prog");
        // A package without app.jar is refused with an error naming app.jar, and no graph is
        // stored in the group.
        assertTrue(error(upload(HttpMethod.POST, "groupId", group, pack(name, "sparkBatch", "Java", "input", false)))
                .contains("app.jar"));
        assertEquals("[]", text(call(HttpMethod.GET, "/graph/list").param("groupId", group), 200));

        String id = id(ok(upload(HttpMethod.POST, "groupId", group, pack(name, "sparkBatch", "Java", "input", true))));
        // An update must keep the first package's computing framework and development language;
        // each mismatch has its own fixed message.
        assertEquals("计算框架不匹配", error(upload(HttpMethod.PUT, "id", id, pack(name, "flinkBatch", "Java", "input", true))));
        assertEquals("开发语言不匹配", error(upload(HttpMethod.PUT, "id", id, pack(name, "sparkBatch", "Scala", "input", true))));
        String etl = id(create(group, "out"));
        // Uploading a package onto a non-program (ETL) graph is refused.
        assertEquals("只有程序过程可以上传程序包", error(upload(HttpMethod.PUT, "id", etl, pack(name, "sparkBatch", "Java", "input", true))));
    }

    /**
     * The multipart builder is POST by default; the request post-processor overrides the method so
     * the same builder also sends PUT updates. The zip travels as form part file.
     */
    private MockHttpServletRequestBuilder upload(HttpMethod method, String param, String value, byte[] pack) {
        return MockMvcRequestBuilders.multipart("/graph/program/package")
                .file(new MockMultipartFile("file", "program.zip", null, pack))
                .with(request -> {
                    request.setMethod(method.name());
                    return request;
                })
                .param(param, value).header("Resource-Space", SPACE).header("I18N", "en");
    }

    /** a package whose one parameter (shown by compox c1) is named parameter */
    private static byte[] pack(String name, String framework, String devLang, String parameter, boolean withArchive)
            throws Exception {
        // commandParams always refers to ${input}, whatever the parameter is named, so the update
        // case renames only the variable.
        String descriptor = "<program><name>" + name + "</name><computionFramework>" + framework + "</computionFramework>"
                + "<devLang>" + devLang + "</devLang><mainCommand>demo.Main</mainCommand><commandParams>--in ${input}</commandParams>"
                + "<mainArchive>app.jar</mainArchive><dependencies><jar>" + name + "-1.0.jar</jar></dependencies>"
                + "<props><prop name=\"k\" value=\"v\"/></props>"
                + "<parameters><parameter name=\"" + parameter + "\" c_Alias=\"p\" c_Compox=\"c1\" dataType=\"String\">/tmp/x</parameter></parameters>"
                + "<compoxes><compox id=\"c1\" compox=\"sightx-input\"/></compoxes></program>";
        // The zip holds one folder named after the program: name/name.xml, an optional
        // name/app.jar with bytes 1,2,3, and name/deps/name-1.0.jar with bytes 4,5.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + "/" + name + ".xml"));
            zip.write(descriptor.getBytes(StandardCharsets.UTF_8));
            if (withArchive) {
                zip.putNextEntry(new ZipEntry(name + "/app.jar"));
                zip.write(new byte[] {1, 2, 3});
            }
            zip.putNextEntry(new ZipEntry(name + "/deps/" + name + "-1.0.jar"));
            zip.write(new byte[] {4, 5});
        }
        // The bytes are read only after the try block has closed the zip stream, which writes the
        // zip's central directory; reading them earlier would give an incomplete archive.
        return bytes.toByteArray();
    }

    private byte[] read(String jar) throws Exception {
        // The URL that JarGate gives for the stored name is opened, read in full and closed by
        // try-with-resources.
        try (InputStream in = jarGate.getJarURL(jar).openStream()) {
            return in.readAllBytes();
        }
    }
}
