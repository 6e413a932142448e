/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): how to open a JDBC connection
   to a user's database. */
package org.gardavan.brackets.db;

import java.io.Serializable;

public class BracketDBConnectionSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dbType;

    private String url;

    private String dbName;

    private String user;

    private String password;

    /** JDBC driver class; when absent the driver accepting the URL is used. */
    private String driver;

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }
}
