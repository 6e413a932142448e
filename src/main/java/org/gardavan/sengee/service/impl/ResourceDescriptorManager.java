/*
 * Keeps resource descriptors in the database in step with the XML files in a configured directory,
 * and serves them along with SVG portraits from that same directory. At startup init parses every
 * XML file and assigns the default module. It then either saves each descriptor as new or copies
 * the file's fields onto the stored one with the same name and module. Finally it caches portrait
 * text keyed by lower-cased file name. Reads go to the repository, except getPortrait, which uses
 * only that cache.
 */
package org.gardavan.sengee.service.impl;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.gardavan.sengee.dev.util.PortraitUtils;
import org.gardavan.sengee.domain.core.GeeResourceDescriptor;
import org.gardavan.sengee.dto.DtoResourceDescriptor;
import org.gardavan.sengee.repository.GeeResourceDescriptorRepository;
import org.gardavan.sengee.service.ResourceDescriptorService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.util.DtoAssemblyHelper;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ResourceDescriptorManager implements ResourceDescriptorService {
    @Autowired
    protected GeeResourceDescriptorRepository geeResourceDescriptorRepository;
    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;

    protected static final String DEFAULT_MODULE = "default";
    protected static final String PORTRAIT_EXT = "svg";

    /**
     * Defaults to ./config/descriptor, resolved against the process working directory; both XML
     * descriptors and SVG portraits are read from this one directory, not its subdirectories.
     */
    @Value(value = "${sengee.descriptor.path:" + "./config/descriptor}")
    private String resDescriptorPath;

    /**
     * Filled by loadPortraits during init and only read afterwards; keys are lower-cased file
     * names without extension.
     */
    private Map<String, String> portraits = new HashMap<String, String>();

    @PostConstruct
    protected void init() throws XmlAccessException, IOException {
        Map<String,GeeResourceDescriptor> geeResourceDescriptors = loadDescriptors();
        Set<Map.Entry<String,GeeResourceDescriptor>> entries  = geeResourceDescriptors.entrySet();

        for(Map.Entry<String,GeeResourceDescriptor> entry: entries){
            // Matches on name plus the default module; a match keeps its name and module and takes
            // the other five fields from the file, so edits to the files replace stored values on
            // each start.
            GeeResourceDescriptor geeResourceDescriptor = geeResourceDescriptorRepository.findByNameAndModule(entry.getKey(), DEFAULT_MODULE);
            if(geeResourceDescriptor == null){
                geeResourceDescriptor = entry.getValue();
            }
            else {
                GeeResourceDescriptor value = entry.getValue();
                geeResourceDescriptor.setDescriptorXml(value.getDescriptorXml());
                geeResourceDescriptor.setAlias(value.getAlias());
                geeResourceDescriptor.setCompoxDescriptors(value.getCompoxDescriptors());
                geeResourceDescriptor.setTags(value.getTags());
                geeResourceDescriptor.setDescriptorCategory(value.getDescriptorCategory());
            }
            geeResourceDescriptorRepository.saveAndFlush(geeResourceDescriptor);
        }

        loadPortraits();
    }

    protected void loadPortraits() throws IOException {
        // The false argument keeps the search to the top level of the directory.
        Collection<File> files = FileUtils.listFiles(new File(resDescriptorPath), new String[]{PORTRAIT_EXT},false);

        for (File file : files) {
            if (file.isFile()) {
                int index = file.getName().lastIndexOf(".");
                // index > 0 skips a file whose name starts with its only dot, which would leave an
                // empty name.
                if (index > 0) {
                    String name = file.getName().substring(0,index);
                    // Lower-casing the key pairs with getPortrait, so lookups ignore case: Foo.svg
                    // is stored under foo and a request for FOO finds it.
                    portraits.put(name.toLowerCase(),readBigPortrait(name));
                }
            }
        }
    }

    protected String readBigPortrait(String name) throws IOException {
        return PortraitUtils.readPortrait(resDescriptorPath, name);
    }

    protected Map<String,GeeResourceDescriptor> loadDescriptors() throws XmlAccessException {
        Map<String,GeeResourceDescriptor> resourceDescriptors = new HashMap<String,GeeResourceDescriptor>();
        Collection<File> files = FileUtils.listFiles(new File(resDescriptorPath),new String[]{"xml"},false);

        for(File file: files) {
            GeeResourceDescriptor geeResourceDescriptor = loadDataSourceDescriptor(file.getAbsolutePath());
            geeResourceDescriptor.setModule(DEFAULT_MODULE);
            // Keyed by the name attribute, so of two files with the same name only the one listed
            // last survives, and FileUtils does not fix the listing order.
            resourceDescriptors.put(geeResourceDescriptor.getName(), geeResourceDescriptor);
        }
        return resourceDescriptors;
    }

    public static GeeResourceDescriptor loadDataSourceDescriptor(String fileName) throws XmlAccessException {
        ResourceDescriptorFormatter formatter = new ResourceDescriptorFormatter();
        DefaultDocumentFormater documentFormatter = new DefaultDocumentFormater();
        // The ResourceDescriptorFormatter is registered with the document formatter before the
        // file is imported, and its descriptor is read only after importObjectFromFile returns.
        documentFormatter.setFormater(formatter);
        documentFormatter.importObjectFromFile(fileName);
        return formatter.getGeeResourceDescriptor();
    }

    @Override
    public DtoResourceDescriptor get(String id) {
        GeeResourceDescriptor geeResourceDescriptor = geeResourceDescriptorRepository.findById(id).orElse(null);

        return DtoAssemblyHelper.createDtoResourceDescriptor(geeResourceDescriptor);
    }

    @Override
    public List<DtoResourceDescriptor> list() {
        // Without a module argument the list is limited to the default module that init assigns to
        // file-loaded descriptors.
        return list(DEFAULT_MODULE);
    }

    @Override
    public List<DtoResourceDescriptor> list(String module) {
        List<GeeResourceDescriptor> resourceDescriptors = geeResourceDescriptorRepository.findNamesByModules(module);
        return DtoAssemblyHelper.createDtoResourceDescriptors(resourceDescriptors);
    }

    @Override
    public String getCompox(String id) {
        GeeResourceDescriptor geeResourceDescriptor = serviceManagerHelper.getAndCheckResourceDescriptor(id);
        return geeResourceDescriptor.getCompoxDescriptors();
    }

    @Override
    public String getPortrait(String resourceDescriptorType) {
        // Returns null when no SVG with that name was found at startup; the argument must not be
        // null since it is lower-cased first.
        return portraits.get(resourceDescriptorType.toLowerCase());
    }
}
