/*
 * Adds a JDBC Connection to the DB reader descriptor and uses it to list tables and to read a
 * table's column metadata. initializeConnection creates the connection lazily. It takes the
 * connection from the node wired to the "connIn" input port when one exists, and otherwise builds
 * one from the data-source settings. listTables and getColumnSetMetadata both call it first, and
 * innerDestroy closes and clears the field, so a later call obtains a new connection. Failures
 * surface as OperationRuntimeException with localized messages.
 */
package org.gardavan.sengee.op.reader.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.brackets.db.BracketDBConnectionSettings;
import org.gardavan.brackets.jdbc.BracketDBConnectionFactory;
import org.gardavan.brackets.util.DBConfigurationUtils;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.exception.DataConnectionException;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.TableEntry;
import org.gardavan.datax.util.jdbc.DBUtils;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.footstone.auth.AuthSettingsService;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.ResourceOfferDescriptor;

/**
 * Awareable RDB reader operation descriptor.
 * 
 */
public abstract class AbstractGdRdbReaderDescriptor extends AbstractGdDBReaderDescriptor {
    /**
     * Holds null until initializeConnection runs, and innerDestroy sets it back to null.
     */
    protected Connection connection;

    public AbstractGdRdbReaderDescriptor(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    /**
     * Synchronized, so two threads cannot both see null and obtain two connections.
     */
    protected synchronized void initializeConnection() {
        if (connection != null) {
            return;
        }

        FlowNode flowNode = getInportByName("connIn");

        // With no "connIn" port, the descriptor builds its own connection from the settings
        // service.
        if (null == flowNode) {
            connection = buildConnection();
        } else {
            try {
                ResourceOfferDescriptor resourceOfferDescriptor = (ResourceOfferDescriptor) flowNode;
                List<Object> resources = resourceOfferDescriptor.getResources();
                // An upstream node that offers no resources fails with "01001005.msg", which names
                // this alias and the upstream node's id.
                if (resources.size() == 0) {
                    throw new OperationRuntimeException(OperatorsI18nMessageResource
                            .format("01001005.msg", alias, flowNode.getId()));
                }
                // Only the first resource is used, and it must be a java.sql.Connection.
                connection = (Connection) resources.get(0);
            } catch (Throwable t) {
                // A ClassCastException means the node is not a ResourceOfferDescriptor or its
                // first resource is not a Connection; it is reported as "01001004.msg". The
                // empty-resources error thrown above is rethrown unchanged, and anything else is
                // wrapped as "01001000.msg".
                if (t instanceof ClassCastException) {
                    throw new OperationRuntimeException(
                            OperatorsI18nMessageResource.format("01001004.msg", alias));
                } else if (t instanceof OperationRuntimeException) {
                    throw (OperationRuntimeException) t;
                } else {
                    throw new OperationRuntimeException(OperatorsI18nMessageResource
                            .format("01001000.msg", alias, getId()), t);
                }
            }
        }
    }

    /**
     * Reads the "connectionSettings" subgroup, resolves it with the AuthSettingsService, and opens
     * the connection with this class's class loader.
     */
    protected Connection buildConnection() {
        GroupParameter groupParameter = getDataSourceParameters();
        CompilationContext compilationContext = (CompilationContext) flowContext;
        BracketDBConnectionSettings connectionSettings = DBConfigurationUtils
                .readConnectionSettings((GroupParameter) groupParameter
                        .getParameter("connectionSettings"),
                        (AuthSettingsService) compilationContext.lookupService(AuthSettingsService.class));
        try {
            return BracketDBConnectionFactory.createConnection(connectionSettings,
                    getClass().getClassLoader());
        } catch (DataConnectionException e) {
            // The message names the database as "type:name"; for example, dbType t and dbName n
            // give "t:n".
            throw new OperationRuntimeException(OperatorsI18nMessageResource.format("01001003.msg",
                    alias,
                    String.format("%s:%s", connectionSettings.getDbType(),
                            connectionSettings.getDbName())),
                    e);
        }
    }

    @Override
    protected void innerDestroy() {
        if (connection != null) {
            try {
                // A failure on close is ignored so that the field below is still cleared.
                connection.close();
            } catch (SQLException e) {
            }
            // This also applies to a connection that came from the "connIn" node, which is closed
            // here too.
            connection = null;
        }
    }

    @Override
    public List<TableEntry> listTables(String catalog, String schema, String pattern) {
        initializeConnection();

        try {
            // Lists only objects of type "TABLE" in the connection's current catalog; the catalog
            // and schema arguments are not used.
            List<TableEntry> tables = DBUtils.getTableList(connection, connection.getCatalog(),
                    new String[] { "TABLE" });
            for (Iterator<TableEntry> iterator = tables.iterator(); iterator.hasNext();) {
                TableEntry table = iterator.next();
                // A case-insensitive substring filter using the ROOT locale, where a null or empty
                // pattern keeps every table. For example, pattern "ORD" keeps "sales_orders".
                if (StringUtils.isNotEmpty(pattern) && !table.getName()
                        .toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT))) {
                    iterator.remove();
                }
            }
            return tables;
        } catch (SQLException e) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("01001000.msg", alias, getId()), e);
        }
    }

    @Override
    public ColumnSetMetadata getColumnSetMetadata(String catalog, String schema, String table) {
        initializeConnection();

        try {
            // A null or empty schema falls back to the connection's current schema. The catalog
            // argument is ignored in favour of the connection's catalog.
            if (StringUtils.isEmpty(schema)) {
                schema = connection.getSchema();
            }
            return DBUtils.getTableMetadata(connection, connection.getCatalog(), schema, table);
        } catch (SQLException e) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("01001000.msg", alias, getId()), e);
        }
    }

}
