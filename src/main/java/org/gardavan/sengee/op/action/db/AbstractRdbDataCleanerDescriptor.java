/*
 * Extends the data-cleaner base with a JDBC Connection that serves table listing and column
 * metadata lookup. initializeConnection obtains the connection once. It comes either from the node
 * wired to the "connIn" port, which must offer it as its first resource, or from the data-source
 * settings through BracketDBConnectionFactory. listTables and getColumnSetMetadata call it before
 * any query, and innerDestroy closes and clears it. JDBC failures are rethrown as
 * OperationRuntimeException with the 01001000 message and the original cause.
 */
package org.gardavan.sengee.op.action.db;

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
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.sd.TableEntry;
import org.gardavan.datax.util.jdbc.DBUtils;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.footstone.auth.AuthSettingsService;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.ResourceOfferDescriptor;

public abstract class AbstractRdbDataCleanerDescriptor
        extends AbstractDBDataCleanerDescriptor {

    /**
     * Null until initializeConnection runs; innerDestroy closes whichever connection is held,
     * whether built here or taken from the upstream node.
     */
    protected Connection connection;

    public AbstractRdbDataCleanerDescriptor(FlowNodeMetadata flowNodeMetadata,
                                            FlowNode parent,
                                            CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> flowPort) {
        // Output ports get no compiled column metadata from this descriptor.
        return null;
    }

    /**
     * Synchronized so the null check and the assignment happen together, and concurrent callers
     * cannot each open a connection.
     */
    protected synchronized void initializeConnection() {
        if (connection != null) {
            return;
        }
        // With nothing wired to "connIn", the descriptor opens its own connection from the
        // configured data source.
        FlowNode flowNode = getFromNodeByPortName("connIn");
        if (null == flowNode) {
            connection = buildConnection();
        } else {
            try {
                // The upstream node must be a resource offer, and its first resource must be a
                // Connection. A ClassCastException from either cast is reported as 01001004, an
                // empty resource list as 01001005, and any other failure is wrapped as 01001000
                // with its cause.
                ResourceOfferDescriptor resourceOfferDescriptor = (ResourceOfferDescriptor) flowNode;
                List<Object> resources = resourceOfferDescriptor.getResources();
                if (resources.size() == 0) {
                    throw new OperationRuntimeException(
                            OperatorsI18nMessageResource.format("01001005.msg",
                                    alias, flowNode.getId()));
                }
                // Only the first resource is used; any further resources offered by the node are
                // ignored.
                connection = (Connection) resources.get(0);
            } catch (Throwable t) {
                if (t instanceof ClassCastException) {
                    throw new OperationRuntimeException(OperatorsI18nMessageResource
                            .format("01001004.msg", alias));
                }
                // This rethrow keeps the 01001005 error raised inside the try from being caught
                // again and rewrapped as the generic 01001000 failure.
                if (t instanceof OperationRuntimeException) {
                    throw (OperationRuntimeException) t;
                }
                throw new OperationRuntimeException(
                        OperatorsI18nMessageResource.format("01001000.msg",
                                alias, getId()), t);
            }
        }
    }

    protected Connection buildConnection() {
        // The settings group must contain a nested "connectionSettings" group, which is read
        // together with the AuthSettingsService from the compilation context.
        GroupParameter groupParameter = getDataSourceParameters();
        CompilationContext compilationContext = (CompilationContext) flowContext;
        AuthSettingsService authSettingsService = (AuthSettingsService) compilationContext
                .lookupService(AuthSettingsService.class);
        BracketDBConnectionSettings connectionSettings = DBConfigurationUtils
                .readConnectionSettings(
                        (GroupParameter) groupParameter
                                .getParameter("connectionSettings"),
                        authSettingsService);
        try {
            // The concrete descriptor's class loader is passed to the factory rather than a fixed
            // loader.
            return BracketDBConnectionFactory.createConnection(connectionSettings,
                    this.getClass().getClassLoader());
        } catch (DataConnectionException e) {
            // The failure message names the target as type:name, for example "mysql:sales" for
            // dbType mysql and dbName sales.
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource
                            .format("01001003.msg", alias,
                                    String.format("%s:%s",
                                            connectionSettings.getDbType(),
                                            connectionSettings.getDbName())),
                    e);
        }
    }

    @Override
    protected void innerDestroy() {
        if (connection != null) {
            try {
                // A failure to close is swallowed so destroy always completes, and the field is
                // reset so a later initializeConnection obtains a fresh connection.
                connection.close();
            } catch (SQLException e) {
                // ignore me
            }
            connection = null;
        }
    }

    @Override
    public List<TableEntry> listTables(String catalog, String schema, String pattern) {
        initializeConnection();
        try {
            // Only entries of JDBC table type "TABLE" in the connection's current catalog are
            // listed, and the catalog and schema arguments are not used. The list is filtered in
            // place, so it must support removal.
            List<TableEntry> tables = DBUtils.getTableList(connection,
                    connection.getCatalog(), new String[]{"TABLE"});
            Iterator<TableEntry> iterator = tables.iterator();
            while (iterator.hasNext()) {
                TableEntry table = iterator.next();
                // The match is a case-insensitive substring test: pattern "ord" keeps "Orders" and
                // "PURCHASE_ORDER" but drops "customers", while a null or empty pattern keeps
                // every table.
                if (StringUtils.isNotEmpty(pattern) && !table.getName()
                        .toLowerCase(Locale.ROOT)
                        .contains(pattern.toLowerCase(Locale.ROOT))) {
                    iterator.remove();
                }
            }
            return tables;
        } catch (SQLException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("01001000.msg", alias, getId()), e);
        }
    }

    @Override
    public ColumnSetMetadata getColumnSetMetadata(String catalog,
                                                  String schema,
                                                  String table) {
        initializeConnection();
        try {
            // A null or empty schema falls back to the connection's current schema, and the
            // catalog argument is replaced by the connection's own catalog.
            if (StringUtils.isEmpty(schema)) {
                schema = connection.getSchema();
            }
            return DBUtils.getTableMetadata(connection, connection.getCatalog(),
                    schema, table);
        } catch (SQLException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("01001000.msg", alias, getId()), e);
        }
    }
}
