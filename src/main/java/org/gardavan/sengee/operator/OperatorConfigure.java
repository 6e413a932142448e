/*
 * Spring configuration properties bound under the sengee.operator prefix, giving directories and
 * files for operator upload, loading, portraits, help docs and group definitions, most with
 * defaults. After binding, initialize settles uploadDir.
 */
package org.gardavan.sengee.operator;

import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.util.io.PathUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "sengee.operator")
public class OperatorConfigure {
    public static final String create = "create";
    public static final String update = "update";

    private String uploadDir;
    private String loadOperator;
    private List<String> scanPackages;
    /**
     * No accessor uses this field name, so it binds through setOperateGroupsFile as the
     * operateGroupsFile property.
     */
    private String operateTypesFile = "classpath:operator/operatorGroups.xml";
    /**
     * Used here only to derive the default upload directory; it has a setter but no getter.
     */
    private String operatorBaseDir = "./data/operators";
    private String portraitPath = "./config/operator/portraits";
    private String helpDocPath = "./config/operator/helpDoc";
    private String dbLoad = "true";
    private String opLibFile = "./config/operator/oplib.xml";

    private boolean uploadOperators = true;

    /**
     * Returns the location with a classpath: prefix, adding one when it is absent, e.g.
     * operator/groups.xml becomes classpath:operator/groups.xml; null stays null.
     */
    public String getOperateGroupsFile() {
        if (operateTypesFile == null)
            return null;

        if (operateTypesFile.startsWith("classpath:")) {
            return operateTypesFile;
        }

        return String.format("classpath:%s", operateTypesFile);
    }

    /**
     * Runs after properties are bound, so a blank uploadDir is derived from the final
     * operatorBaseDir, e.g. the default base dir gives ./data/operators/upload/. A configured
     * uploadDir is made canonical instead, while the derived one is not.
     */
    @PostConstruct
    public void initialize() {
        if (StringUtils.isBlank(uploadDir)) {
            uploadDir = String.format("%s%s", operatorBaseDir, "/upload/");
        } else {
            uploadDir = PathUtils.translatePath2CanonicalPath(uploadDir);
        }
    }

    public void setOperateGroupsFile(String operateTypesFile) {
        this.operateTypesFile = operateTypesFile;
    }

    public void setOperatorBaseDir(String operatorBaseDir) {
        this.operatorBaseDir = operatorBaseDir;
    }

    public String getLoadOperator() {
        return loadOperator;
    }

    public void setLoadOperator(String loadOperator) {
        this.loadOperator = loadOperator;
    }

    public List<String> getScanPackages() {
        return scanPackages;
    }

    public void setScanPackages(List<String> scanPackages) {
        this.scanPackages = scanPackages;
    }

    public String getDbLoad() {
        return dbLoad;
    }

    public void setDbLoad(String dbLoad) {
        this.dbLoad = dbLoad;
    }

    public String getUploadDir() {
        return uploadDir;
    }

    public void setUploadDir(String uploadDir) {
        this.uploadDir = uploadDir;
    }

    public String getPortraitPath() {
        return portraitPath;
    }

    public void setPortraitPath(String portraitPath) {
        this.portraitPath = portraitPath;
    }

    public String getHelpDocPath() {
        return helpDocPath;
    }

    public void setHelpDocPath(String helpDocPath) {
        this.helpDocPath = helpDocPath;
    }

    public boolean isUploadOperators() {
        return uploadOperators;
    }

    public void setUploadOperators(boolean uploadOperators) {
        this.uploadOperators = uploadOperators;
    }

    public String getOpLibFile() {
        return opLibFile;
    }

    public void setOpLibFile(String opLibFile) {
        this.opLibFile = opLibFile;
    }
}
