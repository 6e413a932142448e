/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): opens JDBC connections from
   connection settings, with the driver found through the caller's class loader. */
package org.gardavan.brackets.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.ServiceLoader;

import org.gardavan.brackets.db.BracketDBConnectionSettings;
import org.gardavan.datax.exception.DataConnectionException;

public class BracketDBConnectionFactory {

    /**
     * The named driver class, else the first driver of the class loader that accepts the URL,
     * else DriverManager.
     */
    public static Connection createConnection(BracketDBConnectionSettings settings, ClassLoader classLoader)
            throws DataConnectionException {
        String url = settings.getUrl();
        Properties info = new Properties();
        if (settings.getUser() != null) {
            info.setProperty("user", settings.getUser());
        }
        if (settings.getPassword() != null) {
            info.setProperty("password", settings.getPassword());
        }
        try {
            Driver driver = null;
            if (settings.getDriver() != null) {
                driver = (Driver) Class.forName(settings.getDriver(), true, classLoader).getDeclaredConstructor()
                        .newInstance();
            } else {
                for (Driver candidate : ServiceLoader.load(Driver.class, classLoader)) {
                    if (candidate.acceptsURL(url)) {
                        driver = candidate;
                        break;
                    }
                }
            }
            Connection connection = driver != null ? driver.connect(url, info) : DriverManager.getConnection(url, info);
            if (connection == null) {
                throw new DataConnectionException(String.format("No driver accepts '%s'!", url));
            }
            return connection;
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DataConnectionException(String.format("Connect to '%s' failed!", url), e);
        }
    }
}
