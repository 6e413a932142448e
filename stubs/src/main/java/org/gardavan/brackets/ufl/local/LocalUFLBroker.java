/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): broker over the local file system
   ("lfs://name"), files under baseDir, through Hadoop's local FileSystem client. */
package org.gardavan.brackets.ufl.local;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.hadoop.fs.Path;
import org.gardavan.brackets.ufl.UFL;
import org.gardavan.brackets.ufl.hdfs.HdfsUFLBroker;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.footstone.auth.AuthSettingsService;

public class LocalUFLBroker extends HdfsUFLBroker {

    public LocalUFLBroker(String url, String baseDir, List<Parameterization> propParams) {
        super(url, baseDir, propParams);
    }

    /** baseDir (relative to the working directory) is made when missing. */
    @Override
    public void initialize(AuthSettingsService authSettingsService) throws IOException {
        File base = new File(baseDir == null || baseDir.isEmpty() ? "." : baseDir).getCanonicalFile();
        if (!base.isDirectory() && !base.mkdirs()) {
            throw new IOException(String.format("Base directory '%s' cannot be made!", base));
        }
        fileSystem = openLocalFileSystem();
        basePath = fileSystem.makeQualified(new Path(base.toURI()));
    }

    /** The absolute local path of the file (no scheme). */
    @Override
    public String toRealPath(UFL ufl) {
        return toPath(ufl).toUri().getPath();
    }
}
