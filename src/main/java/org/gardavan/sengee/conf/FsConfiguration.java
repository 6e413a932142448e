/*
 * Mutable holder for file-system settings: a parameter file path, a base directory, a broker name
 * and type, and a list of configuration file paths. Each field is read and written only through
 * its plain getter and setter, with no checks.
 */
package org.gardavan.sengee.conf;

import java.util.ArrayList;
import java.util.List;

public class FsConfiguration {
    /**
     * parameter file
     */
    protected String parameterFile;
    /**
     * base directory
     */
    protected String baseDir;
    /**
     * broker name
     */
    protected String brokerName;
    /**
     * broker type
     */
    protected String brokerType;
    /**
     * configuration files
     */
    protected List<String> confFiles = new ArrayList<String>();

    public String getParameterFile() {
        return parameterFile;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public String getBrokerType() {
        return brokerType;
    }

    /**
     * Returns the list itself, so a caller that adds to it changes this configuration; it starts
     * empty.
     */
    public List<String> getConfFiles() {
        return confFiles;
    }

    public void setParameterFile(String parameterFile) {
        this.parameterFile = parameterFile;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public void setBrokerName(String brokerName) {
        this.brokerName = brokerName;
    }

    public void setBrokerType(String brokerType) {
        this.brokerType = brokerType;
    }

    /**
     * Stores the reference as given; passing null makes getConfFiles return null instead of the
     * empty default.
     */
    public void setConfFiles(List<String> confFiles) {
        this.confFiles = confFiles;
    }

}
