package org.gardavan.sengee.fs;

import java.io.IOException;
import java.net.URI;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.gardavan.sengee.exception.SengeeRuntimeException;

/**
 * Client of a node file system, which a work node serves over FTP. The node is reached at the
 * host of its service url (the FTP port is the url's own when the url is an ftp url, else the
 * FTP default); the user logs in with the password the node registered for it (its own name,
 * see NodzFileSystemUserManager.registUser) and starts in the root path of fsRoot
 * ("nodeId:/path").
 */
public class NodzFileSystemClient {
    protected String serviceUrl;

    protected String fsRoot;

    protected String userName;

    public NodzFileSystemClient(String serviceUrl, String fsRoot, String userName) {
        this.serviceUrl = serviceUrl;
        this.fsRoot = fsRoot;
        this.userName = userName;
    }

    /**
     * Returns a client that is connected, logged in, in passive binary mode and in the root
     * directory of the file system. The caller lists with it and disconnects it.
     */
    public FTPClient getFtpClient() {
        URI uri = URI.create(serviceUrl);
        int port = "ftp".equalsIgnoreCase(uri.getScheme()) && uri.getPort() > 0
                ? uri.getPort() : FTP.DEFAULT_PORT;
        FTPClient ftpClient = new FTPClient();
        try {
            ftpClient.connect(uri.getHost(), port);
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                throw new IOException(String.format("The node file system %s refused the connection: %s",
                        serviceUrl, ftpClient.getReplyString()));
            }
            if (!ftpClient.login(userName, userName)) {
                throw new IOException(String.format("The user %s can not log in to the node file system %s",
                        userName, serviceUrl));
            }
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            String rootPath = getRootPath();
            if (!rootPath.isEmpty() && !ftpClient.changeWorkingDirectory(rootPath)) {
                throw new IOException(String.format("There is no directory %s on the node file system %s",
                        rootPath, serviceUrl));
            }
            return ftpClient;
        } catch (IOException e) {
            try {
                if (ftpClient.isConnected()) {
                    ftpClient.disconnect();
                }
            } catch (IOException ex) {
                e.addSuppressed(ex);
            }
            throw new SengeeRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The path part of fsRoot, after the node id and ':'.
     */
    protected String getRootPath() {
        int index = fsRoot.indexOf(':');
        return index < 0 ? fsRoot : fsRoot.substring(index + 1);
    }
}
