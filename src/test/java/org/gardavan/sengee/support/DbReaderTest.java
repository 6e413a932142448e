/*
 * Tests database reader descriptors from an operator plug-in, reached through POST /support. A
 * @Before method runs once per run of the class, guarded by a static flag. It builds an H2 file
 * database, syncs two data sources (one reachable, one not) and imports a package of two reader
 * classes whose sources are text constants. Each test then posts a graph with nodes "db" and "gd"
 * that point at a data source, names one node and a "Descriptor.method" support call, and checks
 * the JSON or text it returns. The DB_READER class implements its own connecting, listing and
 * previews. The GD_READER class gives only its entity type and leaves the rest to its base.
 */
package org.gardavan.sengee.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.gardavan.sengee.operator.AbstractOperatorTest;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Job 67: database reader descriptors of operator plug-ins reached through /support as
 * the config supporters (job 70) reach them. The test is the plug-in's maker: TstDbReader extends
 * AbstractDBReaderDescriptor (it opens its connection from the data source settings, as the
 * Rdb descriptors do, and gives the previews and listings the base leaves to it), TstGdRdbReader
 * extends AbstractGdRdbReaderDescriptor (which lists tables itself). The user database is an
 * H2 file in a temp folder, kept as a brackets data source synced to the server.
 */
public class DbReaderTest extends AbstractOperatorTest {
    /**
     * The name of the imported package.
     */
    private static final String PKG = "TstDbReader";

    /**
     * The ports both readers share: no inputs and one dataOut output of /table, matching the
     * outport in graph.
     */
    private static final String PORTS = "type = \"Input\", inputPorts = {}, outputPorts = {@Port(name = \"dataOut\", flowDataType = \"/table\")}";

    /**
     * DECLARES from the base class joins the annotation attributes to the class body, which starts
     * at extends. connect() builds brackets connection settings from the data source's
     * connectionSettings group and opens them with the plug-in's own class loader. Each listing or
     * preview opens and closes its own connection and wraps failures in RuntimeException.
     * previewBySql caps rows with setMaxRows and names columns by label, so a SQL alias such as N
     * appears in the header. preview passes the table string straight into the FROM clause.
     */
    private static final String DB_READER = "name = \"TstDbReader\", " + PORTS + DECLARES + """
            extends org.gardavan.sengee.op.reader.db.AbstractDBReaderDescriptor {
                public TstDbReader(org.gardavan.flowx.metadata.FlowNodeMetadata m, org.gardavan.flowx.node.FlowNode p,
                        org.gardavan.sengee.opd.CompilationContext c) {
                    super(m, p, c);
                }
                protected String getEntityType() {
                    return "h2";
                }
                protected org.gardavan.datax.sd.ColumnSetMetadata compileCsmOfOutputPort(
                        org.gardavan.flowx.node.FlowPort<org.gardavan.datax.sd.PlRowSet> port) {
                    return null;
                }
                java.sql.Connection connect() throws Exception {
                    return org.gardavan.brackets.jdbc.BracketDBConnectionFactory.createConnection(
                            org.gardavan.brackets.util.DBConfigurationUtils.readConnectionSettings(
                                    (org.gardavan.configx.parameter.GroupParameter) getDataSourceParameters()
                                            .getParameter("connectionSettings"), null), getClass().getClassLoader());
                }
                public java.util.List<String> listSchemas(String catalog, String pattern) {
                    java.util.List<String> schemas = new java.util.ArrayList<>();
                    try (java.sql.Connection c = connect();
                         java.sql.ResultSet rs = c.getMetaData().getSchemas(catalog, pattern)) {
                        while (rs.next()) {
                            schemas.add(rs.getString("TABLE_SCHEM"));
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return schemas;
                }
                public java.util.List<org.gardavan.datax.sd.TableEntry> listTables(String catalog, String schema,
                        String pattern) {
                    java.util.List<org.gardavan.datax.sd.TableEntry> tables = new java.util.ArrayList<>();
                    try (java.sql.Connection c = connect();
                         java.sql.ResultSet rs = c.getMetaData().getTables(catalog, schema, pattern, null)) {
                        while (rs.next()) {
                            tables.add(new org.gardavan.datax.sd.TableEntry(rs.getString(1), rs.getString(2),
                                    rs.getString(3), rs.getString(4), null));
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return tables;
                }
                public org.gardavan.datax.sd.PlRowSet preview(String catalog, String schema, String table, int size) {
                    return previewBySql("SELECT * FROM " + table, size);
                }
                public org.gardavan.datax.sd.PlRowSet previewBySql(String sql, int size) {
                    try (java.sql.Connection c = connect(); java.sql.Statement st = c.createStatement()) {
                        st.setMaxRows(size);
                        java.sql.ResultSet rs = st.executeQuery(sql);
                        org.gardavan.datax.sd.GeneralColumnSetMetadata csm = new org.gardavan.datax.sd.GeneralColumnSetMetadata();
                        int n = rs.getMetaData().getColumnCount();
                        for (int i = 1; i <= n; i++) {
                            csm.addColumn(new org.gardavan.datax.sd.GeneralColumnMetadata(rs.getMetaData().getColumnLabel(i)));
                        }
                        org.gardavan.datax.sd.PlRowSet rows = new org.gardavan.datax.sd.GeneralPlRowSet(sql, csm);
                        while (rs.next()) {
                            Object[] row = new Object[n];
                            for (int i = 1; i <= n; i++) {
                                row[i - 1] = rs.getObject(i);
                            }
                            rows.addRow(row);
                        }
                        return rows;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
                public org.gardavan.datax.sd.PlRowSet previewByDsl(String dsl, int size) {
                    return previewBySql(toSql(dsl), size);
                }
                public String readAsTextByDsl(String dsl, int size) {
                    return toText(previewByDsl(dsl, size));
                }
                public org.gardavan.datax.sd.ColumnSetMetadata parseColumnSetMetadata() {
                    return null;
                }
                public org.gardavan.datax.sd.ColumnSetMetadata getColumnSetMetadata(String catalog, String schema,
                        String table) {
                    return null;
                }
            }""";

    /**
     * The reader has no listing code of its own, so the table and column results of "gd" come from
     * AbstractGdRdbReaderDescriptor.
     */
    private static final String GD_READER = "name = \"TstGdRdbReader\", " + PORTS + DECLARES + """
            extends org.gardavan.sengee.op.reader.db.AbstractGdRdbReaderDescriptor {
                public TstGdRdbReader(org.gardavan.flowx.metadata.FlowNodeMetadata m, org.gardavan.flowx.node.FlowNode p,
                        org.gardavan.sengee.opd.CompilationContext c) {
                    super(m, p, c);
                }
                protected String getEntityType() {
                    return "h2";
                }
            }""";

    /**
     * Static because JUnit makes a new instance for each test. Without it, every test would build
     * another database and import the package again.
     */
    private static boolean imported;

    /** name of the synced data source of the user database */
    private static String source;

    /** name of a data source whose database does not exist */
    private static String missing;

    @Before
    public void makeDatabaseAndImportReaders() throws Exception {
        if (imported) {
            return;
        }
        // A new temp directory for each run keeps the H2 file from being shared between runs, e.g.
        // jdbc:h2:/tmp/userdb123/userdb.
        String url = "jdbc:h2:" + Files.createTempDirectory("userdb").toAbsolutePath() + "/userdb";
        try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement st = c.createStatement()) {
            // The schema holds one table, a view (listings must leave views out) and, below,
            // ORDERS in the default PUBLIC schema. Row 2 has a NULL name, which the text preview
            // writes as an empty field.
            st.execute("CREATE SCHEMA TST_S");
            st.execute("CREATE TABLE TST_S.PEOPLE(ID INT PRIMARY KEY, NAME VARCHAR(20))");
            st.execute("INSERT INTO TST_S.PEOPLE VALUES (1, 'ann'), (2, NULL), (3, 'cy')");
            st.execute("CREATE VIEW TST_S.PEOPLE_V AS SELECT NAME FROM TST_S.PEOPLE");
            st.execute("CREATE TABLE ORDERS(ID INT)");
        }
        source = sync(url);
        // replace changes every "userdb", the directory included, e.g. /tmp/nodb123/nodb.
        // IFEXISTS=TRUE stops H2 from creating that database, so connecting fails.
        missing = sync(url.replace("userdb", "nodb") + ";IFEXISTS=TRUE");
        JsonObject result = importPackage(PKG, Map.of("TstDbReader", DB_READER, "TstGdRdbReader", GD_READER),
                Map.of(), null).getAsJsonObject();
        // Counting both creates and updates lets the check pass whether or not the two readers are
        // already stored.
        assertEquals(result.toString(), 2, result.get("createOpNum").getAsInt() + result.get("updateOpNum").getAsInt());
        imported = true;
    }

    /** syncs a brackets DB data source of that JDBC URL; @return its name */
    private String sync(String url) throws Exception {
        // A random eight-character suffix keeps the data source names of different runs apart.
        String name = "db" + UUID.randomUUID().toString().substring(0, 8);
        // dbName is the URL after its last slash. For the missing source this is
        // nodb;IFEXISTS=TRUE, which the error test expects to see.
        String xml = "<parameters><parametergroup name=\"connectionSettings\">"
                + "<parameter name=\"dbType\">h2</parameter><parameter name=\"dbName\">" + url.replaceAll(".*/", "")
                + "</parameter><parameter name=\"url\">" + url + "</parameter><parameter name=\"user\">sa</parameter>"
                + "</parametergroup></parameters>";
        perform(call(HttpMethod.POST, "/svcSets/sync").param("name", name).param("sourceType", "h2")
                .param("moduleName", "brackets").param("descriptorType", "DB").param("settingXml", xml)).andExpect(status().isOk());
        return name;
    }

    /**
     * Puts both readers under a ProcessOperator root with the ids "db" and "gd" that the tests
     * pass as operatorId. Both nodes carry the same parameters: serviceId is the data source name,
     * plus an SQL query and one table name.
     */
    private static String graph(String settings) {
        String parameters = "<parameters><parametergroup name=\"settingService\">"
                + "<parameter name=\"serviceId\">" + settings + "</parameter></parametergroup>"
                + "<parameter name=\"sql\">SELECT * FROM TST_S.PEOPLE</parameter>"
                + "<parametertable name=\"tableNames\"><head><parameter name=\"tableName\"/></head>"
                + "<row><parameter name=\"tableName\">PEOPLE</parameter></row></parametertable></parameters>";
        return "<flownode id=\"root\" name=\"ProcessOperator\" atom=\"false\"><children>"
                + "<flownode id=\"db\" name=\"TstDbReader\"><outport name=\"dataOut\" dataType=\"/table\"/>" + parameters
                + "</flownode><flownode id=\"gd\" name=\"TstGdRdbReader\"><outport name=\"dataOut\" dataType=\"/table\"/>"
                + parameters + "</flownode></children></flownode>";
    }

    /**
     * params is a JSON string placed inside the JSON body, not a nested object.
     */
    private MockHttpServletResponse support(String settings, String operatorId, String supportInfo, String params)
            throws Exception {
        JsonObject info = new JsonObject();
        info.addProperty("graph", graph(settings));
        info.addProperty("operatorId", operatorId);
        info.addProperty("supportInfo", supportInfo);
        info.addProperty("params", params);
        return perform(call(HttpMethod.POST, "/support").contentType(MediaType.APPLICATION_JSON).content(info.toString()))
                .andReturn().getResponse();
    }

    /**
     * Every call is made against the reachable source; a status other than 200 fails with the body
     * as the message.
     */
    private String ok(String operatorId, String supportInfo, String params) throws Exception {
        MockHttpServletResponse response = support(source, operatorId, supportInfo, params);
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        return response.getContentAsString();
    }

    /** "SCHEMA.NAME" of each listed table */
    private List<String> tables(String operatorId, String params) throws Exception {
        List<String> names = new ArrayList<>();
        // listTables answers with objects that carry schema and name, joined here as SCHEMA.NAME.
        for (JsonElement e : JsonParser.parseString(ok(operatorId, "TableListDescriptor.listTables", params))
                .getAsJsonArray()) {
            names.add(e.getAsJsonObject().get("schema").getAsString() + "." + e.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /** "name:type" of each column of a table, from the AbstractGdRdbReaderDescriptor reader */
    private List<String> columns(String params) throws Exception {
        List<String> columns = new ArrayList<>();
        // getColumnSetMetadata answers with an object whose columns array gives each name and
        // type.
        for (JsonElement e : JsonParser.parseString(ok("gd", "TableListDescriptor.getColumnSetMetadata", params))
                .getAsJsonObject().getAsJsonArray("columns")) {
            columns.add(e.getAsJsonObject().get("name").getAsString() + ":" + e.getAsJsonObject().get("type").getAsString());
        }
        return columns;
    }

    @Test
    public void dbReaderPluginPreviewsAndListsTheUserDatabase() throws Exception {
        // With size 2, only rows 1 and 2 follow the header, and row 2's NULL name is empty, giving
        // "2,".
        assertEquals("ID,NAME\n1,ann\n2,", ok("db", "DBReaderOperatorDescriptor.readAsText",
                "{\"streamName\":\"TST_S.PEOPLE\",\"size\":2}"));
        // The pattern TST% keeps only TST_S among the database's schemas.
        assertEquals(JsonParser.parseString("[\"TST_S\"]"),
                JsonParser.parseString(ok("db", "TableListDescriptor.listSchemas", "{\"pattern\":\"TST%\"}")));
        assertEquals(List.of("TST_S.PEOPLE"), tables("db", "{\"schema\":\"TST_S\",\"pattern\":\"PEOPLE\"}"));
    }

    @Test
    public void textPreviewOfASqlResultHasAHeaderAndOneLinePerRow() throws Exception {
        // The rows come out in query order, cy before ann, one per line after the header.
        assertEquals("N\ncy\nann", ok("db", "DBReaderOperatorDescriptor.readAsTextBySql",
                "{\"sql\":\"SELECT NAME N FROM TST_S.PEOPLE WHERE NAME IS NOT NULL ORDER BY NAME DESC\",\"size\":10}"));
        // A query without rows gives the header line alone.
        assertEquals("N", ok("db", "DBReaderOperatorDescriptor.readAsTextBySql",
                "{\"sql\":\"SELECT NAME N FROM TST_S.PEOPLE WHERE ID > 9\",\"size\":10}"));
    }

    @Test
    public void rdbReaderListsTheTablesOfItsConnection() throws Exception {
        // every schema's tables, views left out; the pattern is a case-insensitive part of the name
        List<String> all = tables("gd", "{\"schema\":\"NONE\"}");
        // The schema value NONE still lists every schema's tables.
        assertTrue(all.toString(), all.containsAll(List.of("TST_S.PEOPLE", "PUBLIC.ORDERS")));
        // PEOPLE_V is a view, so it is left out.
        assertFalse(all.toString(), all.contains("TST_S.PEOPLE_V"));
        // "eop" matches PEOPLE regardless of case; ORDERS does not contain it.
        assertEquals(List.of("TST_S.PEOPLE"), tables("gd", "{\"pattern\":\"eop\"}"));
        // catalogs and schemas are not listed
        assertEquals(0, JsonParser.parseString(ok("gd", "TableListDescriptor.listSchemas", "{}")).getAsJsonArray().size());
        // a table's columns; without a schema, the connection's own
        assertEquals(List.of("ID:Integer", "NAME:String"), columns("{\"schema\":\"TST_S\",\"table\":\"PEOPLE\"}"));
        // Without a schema, ORDERS is found in the connection's own schema. Column types come back
        // as the names Integer and String.
        assertEquals(List.of("ID:Integer"), columns("{\"table\":\"ORDERS\"}"));
    }

    @Test
    public void aDatabaseThatCannotBeReachedIsNamedInTheError() throws Exception {
        // The missing source makes connecting fail. The 500 response has a detail field naming the
        // database type and the name taken from the URL.
        MockHttpServletResponse response = support(missing, "gd", "TableListDescriptor.listTables", "{}");
        assertEquals(500, response.getStatus());
        String detail = JsonParser.parseString(response.getContentAsString()).getAsJsonObject().get("detail").getAsString();
        assertTrue(detail, detail.contains("failed to connect to database 'h2:nodb;IFEXISTS=TRUE'"));
    }
}
