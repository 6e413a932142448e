/*
 * Serializable settings bean holding a work directory and the parent-first include and exclude
 * pattern arrays.
 */
package org.gardavan.sengee.engine;

import java.io.Serializable;

public class SengeeEngineConfiguration implements Serializable {
    protected String workDir;
    protected String[] parentFirstPatterns;
    protected String[] parentFirstExcludePatterns;

    public String getWorkDir() {
        return workDir;
    }

    /**
     * Ensures a trailing slash, so /tmp/work is stored as /tmp/work/. An empty string throws
     * StringIndexOutOfBoundsException and null throws NullPointerException.
     */
    public void setWorkDir(String workDir) {
        if (workDir.charAt(workDir.length() - 1) != '/') {
            workDir = workDir + '/';
        }
        this.workDir = workDir;
    }

    public String[] getParentFirstPatterns() {
        return parentFirstPatterns;
    }

    public void setParentFirstPatterns(String[] parentFirstPatterns) {
        this.parentFirstPatterns = parentFirstPatterns;
    }

    public String[] getParentFirstExcludePatterns() {
        return parentFirstExcludePatterns;
    }

    public void setParentFirstExcludePatterns(String[] parentFirstExcludePatterns) {
        this.parentFirstExcludePatterns = parentFirstExcludePatterns;
    }
}
