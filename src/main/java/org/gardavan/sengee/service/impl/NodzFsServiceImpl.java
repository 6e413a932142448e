/*
 * Stores named file-system URLs as GeeNodzFs records, encrypting each URL with the default
 * AesSecurity instance before it is saved. The record id is the name, so adding an existing name
 * overwrites its encrypted URL, and registFileSystem routes to the same upsert. The other methods
 * read or delete records by that id.
 */
package org.gardavan.sengee.service.impl;

import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Optional;

import org.gardavan.sengee.domain.res.GeeNodzFs;
import org.gardavan.sengee.repository.NodzFsRepository;
import org.gardavan.sengee.service.NodzFsService;
import org.gardavan.util.encrypt.AesSecurity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = { Throwable.class })
public class NodzFsServiceImpl implements NodzFsService {
    @Autowired
    protected NodzFsRepository nodzFsRepository;

    @Override
    public void addNodzFs(String name, String url) {
        // Looked up first so that the same name updates the stored record rather than creating a
        // second one.
        Optional<GeeNodzFs> geeNodzFsOptional = nodzFsRepository.findById(name);

        try {
            String en = AesSecurity.defaultInstantce.encrypt(url.getBytes());
            if (geeNodzFsOptional.isPresent()) {
                GeeNodzFs geeNodzFs = geeNodzFsOptional.get();
                geeNodzFs.setUrl(en);
                nodzFsRepository.saveAndFlush(geeNodzFs);
            } else{
                GeeNodzFs geeNodzFs = new GeeNodzFs();
                geeNodzFs.setResId(name);
                geeNodzFs.setUrl(en);
                nodzFsRepository.saveAndFlush(geeNodzFs);
            }
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked so the interface needs no checked exception; the class
            // transaction rolls back on it.
            throw new RuntimeException(e);
        }

    }

    @Override
    public void deleteNodzFs(String name) {
        nodzFsRepository.deleteById(name);
    }

    @Override
    public List<GeeNodzFs> addNodzFsSystem(String name, String url) {
        return nodzFsRepository.findAll();
    }

    public void registFileSystem(String name, String url) {
        addNodzFs(name, url);
    }

    @Override
    public GeeNodzFs getById(String id) {
        return nodzFsRepository.findById(id).orElse(null);
    }

    @Override
    public List<GeeNodzFs> getAllNodzFs() {
        return nodzFsRepository.findAll();
    }

}
