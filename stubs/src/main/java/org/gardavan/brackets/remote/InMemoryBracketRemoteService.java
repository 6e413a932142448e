/* Stand-in for the brackets data-source server (absent, not rebuilt): keeps in memory the data sources it reads at
   start from its folder (one <name>.xml each) and those it is given (through the BracketListener calls), and lists
   their objects itself: files through a broker for file-system sources, schemas and tables through JDBC for database
   sources. Declare it as a bean (application-bean.xml). */
package org.gardavan.brackets.remote;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.gardavan.brackets.ds.DataSourceCategory;
import org.gardavan.brackets.dto.DataObjectDto;
import org.gardavan.brackets.dto.DataSourceDto;
import org.gardavan.brackets.fs.BrokerFactory;
import org.gardavan.brackets.jdbc.BracketDBConnectionFactory;
import org.gardavan.brackets.listener.BracketListener;
import org.gardavan.brackets.ufl.FileType;
import org.gardavan.brackets.ufl.UniformFile;
import org.gardavan.brackets.ufl.UniformFileBroker;
import org.gardavan.brackets.util.DBConfigurationUtils;
import org.gardavan.brackets.util.FSConfigurationUtils;
import org.gardavan.brackets.util.ParameterFinder;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.datax.exception.DataConnectionException;
import org.gardavan.util.xml.XmlAccessException;

public class InMemoryBracketRemoteService implements BracketRemoteService, BracketListener {
    public static final String PARAM_CONNECTION_SETTINGS = "connectionSettings";

    protected Map<String, DataSourceDto> dataSources = new LinkedHashMap<String, DataSourceDto>();

    /** Folder of the data sources read at start (load); none when null. */
    protected String folder;

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * Adds a data source for each file <name>.xml of the folder: a dataSource element whose sourceType and
     * descriptorType attributes are those of the source and whose parameters element is its settings.
     */
    public void load() throws DocumentException {
        File[] files = folder == null ? null : new File(folder).listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            Element root = new SAXReader().read(file).getRootElement();
            addDataSource(file.getName().substring(0, file.getName().length() - ".xml".length()),
                    root.attributeValue("sourceType"), root.attributeValue("descriptorType"),
                    root.element("parameters").asXML());
        }
    }

    @Override
    public synchronized void addDataSource(String name, String sourceType, String descriptorType,
            String xmlConfiguration) {
        dataSources.put(name, new DataSourceDto(name, sourceType, descriptorType, xmlConfiguration));
    }

    @Override
    public synchronized void updateDataSource(String name, String sourceType, String descriptorType,
            String xmlConfiguration) {
        dataSources.put(name, new DataSourceDto(name, sourceType, descriptorType, xmlConfiguration));
    }

    @Override
    public synchronized void deleteDataSource(String name) {
        dataSources.remove(name);
    }

    @Override
    public synchronized List<DataSourceDto> xmlConfigurations(String descriptorNames,
            List<DataSourceCategory> categories) {
        Set<String> names = descriptorNames == null ? null : new HashSet<String>(Arrays.asList(descriptorNames.split(",")));
        List<DataSourceDto> result = new LinkedList<DataSourceDto>();
        for (DataSourceDto dataSource : dataSources.values()) {
            if (names != null && !names.contains(dataSource.getSourceType())) {
                continue;
            }
            if (categories != null && !categories.isEmpty() && !inCategories(dataSource, categories)) {
                continue;
            }
            result.add(dataSource);
        }
        return result;
    }

    protected boolean inCategories(DataSourceDto dataSource, List<DataSourceCategory> categories) {
        for (DataSourceCategory category : categories) {
            if (category.name().equalsIgnoreCase(dataSource.getDescriptorType())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized DataSourceDto xmlConfiguration(String name) {
        return dataSources.get(name);
    }

    /**
     * A source with a brokerType setting lists the files of the folder parentUri (the root when
     * null); a source with database settings lists its schemas, or with a schema as parentUri
     * the tables and views of that schema ("schema.table" URLs). Other sources have no objects here.
     */
    @Override
    public List<DataObjectDto> getChildrenDataObjects(String id, String parentUri) {
        DataSourceDto dataSource = xmlConfiguration(id);
        if (dataSource == null) {
            throw new IllegalArgumentException(String.format("Data source '%s' does not exist!", id));
        }
        try {
            GroupParameter settings = ParameterUtils.fromXmlString2Group(dataSource.getXmlConfiguration());
            if (ParameterFinder.findValue(settings, FSConfigurationUtils.PARAM_BROKER_TYPE) != null) {
                return listFiles(settings, parentUri);
            }
            Parameterization connectionSettings = ParameterFinder.find(settings, PARAM_CONNECTION_SETTINGS);
            if (connectionSettings instanceof GroupParameter) {
                return listTables((GroupParameter) connectionSettings, parentUri);
            }
            if (ParameterFinder.findValue(settings, DBConfigurationUtils.PARAM_URL) != null) {
                return listTables(settings, parentUri);
            }
            return new LinkedList<DataObjectDto>();
        } catch (XmlAccessException | IOException | SQLException | DataConnectionException e) {
            throw new IllegalStateException(String.format("List objects of data source '%s' failed!", id), e);
        }
    }

    protected List<DataObjectDto> listFiles(GroupParameter settings, String parentUri) throws IOException {
        List<DataObjectDto> result = new LinkedList<DataObjectDto>();
        UniformFileBroker broker = BrokerFactory.createBroker(FSConfigurationUtils.readUflBrokerConfiguration(settings));
        try {
            broker.initialize(null);
            UniformFile folder = broker.openFile(broker.buildUfl(parentUri));
            for (UniformFile file : folder.listFiles(FileType.ALL)) {
                result.add(new DataObjectDto(file.getUfl().getName(), file.getUfl().toString()));
            }
        } finally {
            broker.destroy();
        }
        return result;
    }

    protected List<DataObjectDto> listTables(GroupParameter connectionSettings, String parentUri)
            throws SQLException, DataConnectionException {
        List<DataObjectDto> result = new LinkedList<DataObjectDto>();
        try (Connection connection = BracketDBConnectionFactory.createConnection(
                DBConfigurationUtils.readConnectionSettings(connectionSettings, null), getClass().getClassLoader())) {
            DatabaseMetaData metaData = connection.getMetaData();
            if (parentUri == null || parentUri.isEmpty()) {
                try (ResultSet rs = metaData.getSchemas()) {
                    while (rs.next()) {
                        String schema = rs.getString("TABLE_SCHEM");
                        result.add(new DataObjectDto(schema, schema));
                    }
                }
            } else {
                try (ResultSet rs = metaData.getTables(null, parentUri, "%", new String[] { "TABLE", "VIEW" })) {
                    while (rs.next()) {
                        String table = rs.getString("TABLE_NAME");
                        result.add(new DataObjectDto(table, parentUri + "." + table));
                    }
                }
            }
        }
        return result;
    }
}
