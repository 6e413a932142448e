/*
 * Serves REST endpoints for node file systems, each reading stored records through NodzFsService.
 * The single-record endpoint looks up a per-node user manager registered under "nodzfs.<id>",
 * registers the caller with it, then returns the record's URL after decrypting it with the shared
 * AesSecurity instance. The listing endpoint returns only resource ids. The directory endpoint
 * decrypts the same URL, opens an FTP client for the current user and returns the names of
 * directories under a path.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.gardavan.morten.exception.MortenServiceException;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.domain.res.GeeNodzFs;
import org.gardavan.sengee.fs.NodzFileSystemClient;
import org.gardavan.sengee.fs.NodzFileSystemUserManager;
import org.gardavan.sengee.service.NodzFsService;
import org.gardavan.sengee.web.WebRequestContext;
import org.gardavan.util.encrypt.AesSecurity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "NodzFs", tags = "节点文件系统管理", consumes = "application/json", produces = "application/json")
@RequestMapping("nodzFs")
@RestController
public class NodzFsController extends BaseController {
    @Autowired
    private NodzFsService nodzFsService;
    @Autowired
    private MortenJpaNodeManager mortenJpaNodeManager;

    @ApiOperation(value = "获取节点文件系统url", notes = "返回URL", response = String.class)
    @RequestMapping(value = "/get/{id}/{userName}", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<String> getNodzFs(@ApiParam(value = "ID") @PathVariable("id") String id, @ApiParam(value = "UserName") @PathVariable("userName") String userName) throws MortenServiceException, GeneralSecurityException {
        // A null record is handled only when the result is built, so the user-manager lookup and
        // registration below still run for an id with no stored record.
        GeeNodzFs geeNodzFs = nodzFsService.getById(id);
        // register the user on the node's file system before handing out its URL
        NodzFileSystemUserManager nodzFileSystemUserManager = (NodzFileSystemUserManager)mortenJpaNodeManager.lookupNamedService(String.format("nodzfs.%s",id));
        // the authenticated user is registered; without one (no token) the name in the path is
        String user = WebRequestContext.getUserName() != null ? WebRequestContext.getUserName() : userName;
        // The chosen name is passed as both arguments of registUser.
        nodzFileSystemUserManager.registUser(user,user);
        // An id with no record gives an empty string rather than an error; otherwise the URL is
        // stored encrypted and only the decrypted form is returned.
        return of(geeNodzFs == null ?  "" : new String(AesSecurity.defaultInstantce.decrypt(geeNodzFs.getUrl())));
    }

    @ApiOperation(value = "获取所有节点文件系统", notes = "返回名称数组", response = String.class)
    @RequestMapping(value = "/getNodzFs", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<String[]> getRootGroups() throws MortenServiceException, IOException {
        List<GeeNodzFs> geeNodzFs = nodzFsService.getAllNodzFs();
        // Each record is reduced to its resource id, so no URL leaves this endpoint, and no
        // records give an empty array.
        return of(geeNodzFs.stream().map(GeeNodzFs::getResId).collect(Collectors.toList()).toArray(new String[]{}));
    }

    @ApiOperation(value = "测试获取根目录下文件夹", notes = "返回名称数组", response = String.class)
    @RequestMapping(value = "/getDirectory", method = RequestMethod.GET)
    public ResponseEntity<String[]> testNodeFsClient(@ApiParam(value = "ID") @RequestParam("id") String id, @ApiParam("路径") @RequestParam("path") String path) throws GeneralSecurityException, IOException {
        GeeNodzFs geeNodzFs = nodzFsService.getById(id);
        // The client gets the decrypted URL, a root made of the id plus ":/" (id "n1" gives
        // "n1:/") and the name of the current request user.
        NodzFileSystemClient nodzFileSystemClient = new NodzFileSystemClient(new String(AesSecurity.defaultInstantce.decrypt(geeNodzFs.getUrl())), id + ":/", WebRequestContext.getUserName());
        FTPClient ftpClient = nodzFileSystemClient.getFtpClient();
        try {
            // listDirectories returns only directory entries under the given path, and only their
            // names are kept.
            return of(Arrays.stream(ftpClient.listDirectories(path)).map(FTPFile::getName).collect(Collectors.toList()).toArray(new String[]{}));
        } finally {
            // Disconnecting in finally closes the FTP connection whether the listing succeeds or
            // throws.
            ftpClient.disconnect();
        }
    }
}
