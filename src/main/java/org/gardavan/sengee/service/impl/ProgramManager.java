/*
 * Turns an uploaded program package into a PROGRAM-type process graph, or refreshes an existing
 * one. ProgramPackageReader reads the zip and passes a temporary directory and the parsed
 * descriptor to a handler. The handler creates or updates the graph through ProcessGraphService
 * and then calls updateMemento on the graph's current memento. updateMemento copies the
 * descriptor's command, properties and component XML into the memento, replaces its variables, and
 * uploads the main archive and dependency jars through JarGate. The class-wide transaction rolls
 * back on any Throwable.
 */
package org.gardavan.sengee.service.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.util.CompoxUtils;
import org.gardavan.pluginx.JarBean;
import org.gardavan.pluginx.PluginDescriptor;
import org.gardavan.pluginx.dev.PluginDirHandler;
import org.gardavan.pluginx.jg.JarGate;
import org.gardavan.pluginx.util.DependencyUtils;
import org.gardavan.sengee.devpkg.ProgramPackageReader;
import org.gardavan.sengee.devpkg.ProgramPluginDescriptor;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.ProcessType;
import org.gardavan.sengee.domain.core.GeeGraphVariable;
import org.gardavan.sengee.domain.core.GeeProcessGraph;
import org.gardavan.sengee.domain.core.GeeProcessGraphMemento;
import org.gardavan.sengee.dto.DtoProcessGraph;
import org.gardavan.sengee.dto.DtoProcessGraphMemento;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.repository.ProcessGraphMementoRepository;
import org.gardavan.sengee.repository.ProcessGraphRepository;
import org.gardavan.sengee.repository.VariableRepository;
import org.gardavan.sengee.service.ProcessGraphService;
import org.gardavan.sengee.service.ProgramService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.variable.VariableDescriptor;
import org.gardavan.sengee.variable.VariableUtils;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.wangee.exception.WangeeRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Throwable.class)
public class ProgramManager implements ProgramService {

    protected static Logger logger = LoggerFactory.getLogger(ProgramManager.class);

    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;

    @Value("${program.package.path}")
    protected String programPackagePath;

    @Autowired
    protected ProcessGraphMementoRepository processGraphMementoRepository;

    @Autowired
    protected ProcessGraphRepository processGraphRepository;

    @Autowired
    protected VariableRepository variableRepository;

    @Autowired
    protected JarGate jarGate;

    @Autowired
    protected ProcessGraphService processGraphService;

    @Override
    public DtoProcessGraph createProgramProcess(String principal, String groupId,
                                                InputStream inputStream)
            throws IOException {
        // The group is checked before the stream is read, so an unknown group fails without the
        // package being unpacked.
        final GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(groupId);
        ProgramPackageReader programPackageReader = new ProgramPackageReader(programPackagePath);
        DtoProcessGraph ret = (DtoProcessGraph) programPackageReader.readZipDescriptor(inputStream, new PluginDirHandler<DtoProcessGraph>() {
            @Override
            public DtoProcessGraph handle(String tempDir, PluginDescriptor pluginDescriptor) throws IOException {
                ProgramPluginDescriptor programPluginDescriptor = (ProgramPluginDescriptor) pluginDescriptor;

                DtoProcessGraph dtoProcessGraph = new DtoProcessGraph();
                dtoProcessGraph.setGraphType(ProcessType.PROGRAM.name());
                dtoProcessGraph.setGroupId(geeGroup.getId());
                dtoProcessGraph.setCreator(principal);
                dtoProcessGraph.setAlias(programPluginDescriptor.getName());
                dtoProcessGraph.setCfVersion(programPluginDescriptor.getCfVersion());
                dtoProcessGraph.setDevLang(programPluginDescriptor.getDevLang());
                dtoProcessGraph.setComputionFramework(programPluginDescriptor.getComputionFramework());
                dtoProcessGraph.setPortrait(programPluginDescriptor.getPortrait());
                // Graph XML is left empty on the DTO. updateMemento fills it on the memento when
                // the package declares component descriptors.
                dtoProcessGraph.setGraphXml(null);

                DtoProcessGraph result = processGraphService.create(dtoProcessGraph);
                // The create call returns the memento that the new graph points to, and
                // updateMemento writes the package details into that memento.
                updateMemento(tempDir, programPluginDescriptor, result.getCurrentMementoId());
                return result;
            }
        });

        return ret;
    }

    /**
     * Replaces the memento's variable set as a whole. Variables built from the group parameter and
     * the component descriptors get ordinals 0, 1, 2 and so on in list order, all rows owned by
     * the memento id are deleted, and the new rows are then saved.
     */
    protected void updateVariables(GeeProcessGraphMemento memento,
                                   GroupParameter groupParameter,
                                   List<CompoxDescriptor> compoxDescriptors) {
        List<VariableDescriptor> variableDescriptors = VariableUtils.buildVariableDescriptors(groupParameter, compoxDescriptors);
        List<GeeGraphVariable> graphVariables = new LinkedList<>();
        int i = 0;
        for (VariableDescriptor variableDescriptor : variableDescriptors) {
            GeeGraphVariable geeGraphVariable = new GeeGraphVariable(variableDescriptor);
            geeGraphVariable.setOwnerId(memento.getId());
            geeGraphVariable.setProcessGraphMemento(memento);
            geeGraphVariable.setOrdinal(i++);
            graphVariables.add(geeGraphVariable);
        }
        variableRepository.deleteAllByOwnerId(memento.getId());
        variableRepository.saveAll(graphVariables);
    }

    @Override
    public DtoProcessGraph updateProgramProcess(String principal, String processId,
                                                InputStream inputStream) throws IOException {
        final GeeProcessGraph process = serviceManagerHelper.getAndCheckProcess(processId);
        // Only processes of type PROGRAM may be refreshed from a package, and any other graph type
        // is rejected before the stream is read.
        if (!ProcessType.PROGRAM.name().equals(process.getGraphType())) {
            throw new SengeeRuntimeException("只有程序过程可以上传程序包");
        }
        ProgramPackageReader programPackageReader = new ProgramPackageReader(programPackagePath);
        DtoProcessGraph result = (DtoProcessGraph) programPackageReader.readZipDescriptor(inputStream, new PluginDirHandler<DtoProcessGraph>() {
            @Override
            public DtoProcessGraph handle(String tempDir, PluginDescriptor pluginDescriptor) throws IOException {
                ProgramPluginDescriptor programPluginDescriptor = (ProgramPluginDescriptor) pluginDescriptor;

                // The language and framework version are compared only when the stored process has
                // a value for them. The computation framework is always compared, so the new
                // package has to declare the framework the process already uses.
                if (process.getDevLang() != null && !process.getDevLang().equals(programPluginDescriptor.getDevLang())) {
                    throw new SengeeRuntimeException("开发语言不匹配");
                }
                if (!programPluginDescriptor.getComputionFramework().equals(process.getComputionFramework())) {
                    throw new SengeeRuntimeException("计算框架不匹配");
                }
                if (process.getCfVersion() != null && !process.getCfVersion().equals(programPluginDescriptor.getCfVersion())) {
                    throw new SengeeRuntimeException("计算框架版本不匹配");
                }
                DtoProcessGraph dtoProcessGraph = new DtoProcessGraph();
                dtoProcessGraph.setId(processId);
                dtoProcessGraph.setLastModifier(principal);
                dtoProcessGraph.setGraphType(ProcessType.PROGRAM.name());
                dtoProcessGraph.setAlias(programPluginDescriptor.getName());
                dtoProcessGraph.setPortrait(programPluginDescriptor.getPortrait());
                dtoProcessGraph.setGraphXml(null);
                // The update result supplies the current memento id, so the update has to finish
                // before updateMemento runs.
                dtoProcessGraph = processGraphService.update(dtoProcessGraph);
                updateMemento(tempDir, programPluginDescriptor, dtoProcessGraph.getCurrentMementoId());
                return dtoProcessGraph;
            }
        });

        return result;
    }

    private void updateMemento(String tempDir, ProgramPluginDescriptor programPluginDescriptor,
                               String mementoId)
            throws IOException {
        GeeProcessGraphMemento memento = serviceManagerHelper.getAndCheckMemento(mementoId);
        memento.setDependencies(GsonUtils.toJson(programPluginDescriptor.getDependencies()));
        memento.setMainCommand(programPluginDescriptor.getMainCommand());
        // Prefixes the archive name with the current milliseconds so that each upload gets a new
        // remote name. For example, "app.jar" at 12345 ms becomes "12345-app.jar", which is stored
        // on the memento and used as the upload target.
        String timedMainArchive = String.format("%s-%s", System.currentTimeMillis(), programPluginDescriptor.getMainArchive());
        memento.setMainArchive(timedMainArchive);
        memento.setProviderId(programPluginDescriptor.getProvider());
        memento.setCommandParams(programPluginDescriptor.getCommandParams());
        memento.setProps(GsonUtils.toJson(programPluginDescriptor.getProps()));

        List<CompoxDescriptor> compoxDescriptors = programPluginDescriptor.getCompoxDescriptors();
        // A null or empty component list leaves the memento's existing graph XML unchanged.
        if (compoxDescriptors != null && compoxDescriptors.size() > 0) {
            try {
                memento.setGraphXml(CompoxUtils.list2XmlString(compoxDescriptors));
            } catch (XmlAccessException e) {
                throw new SengeeRuntimeException("Translate compox descriptors to string failed!", e);
            }
        }

        // The memento is saved before the variables are rebuilt, because each new variable refers
        // to it.
        processGraphMementoRepository.saveAndFlush(memento);
        updateVariables(memento, programPluginDescriptor.getParameters(), compoxDescriptors);

        Set<String> resultDepsJars = new LinkedHashSet<>();
        List<String> dependencies = programPluginDescriptor.getDependencies();
        // Dependencies are resolved to jar beans, and each one is expected under "deps/<jar>" in
        // the temp directory. The LinkedHashSet drops duplicate paths while keeping their order.
        Set<JarBean> jarBeans = DependencyUtils.calcJarBeans(new LinkedHashSet<>(dependencies));
        for (JarBean jarBean : jarBeans) {
            resultDepsJars.add(String.format("%s/%s", "deps", jarBean.getJar()));
        }

        // Built only for the error message. The file that is actually used comes from
        // resolveInDir.
        String localMainArchiveFile = String.format("%s/%s", tempDir, programPluginDescriptor.getMainArchive());
        File file = resolveInDir(tempDir, programPluginDescriptor.getMainArchive());
        // A missing main archive aborts with an exception, which rolls back the memento and
        // variable changes. A missing dependency jar is only logged by uploadJar.
        if (file.exists() && file.isFile()) {
            uploadJar(timedMainArchive, file, false);
            for (String jar : resultDepsJars) {
                File f = resolveInDir(tempDir, jar);
                // Dependency jars are uploaded under their bare file names with no time prefix.
                // Because overwrite is false, a jar already on the gate under that name is not
                // replaced.
                uploadJar(f.getName(), f, false);
            }
        } else {
            throw new WangeeRuntimeException(String.format("mainArchiveFile '%s' does not exists..", localMainArchiveFile));
        }
    }

    /**
     * Both paths are made canonical before they are compared, so ".." segments and links are
     * resolved first. A name such as "../x.jar" resolves outside the base directory and throws,
     * instead of returning a file there.
     */
    private File resolveInDir(String baseDir, String name) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File file = new File(base, name).getCanonicalFile();
        if (!file.toPath().startsWith(base.toPath())) {
            throw new WangeeRuntimeException(String.format("file '%s' is outside of '%s'", name, baseDir));
        }
        return file;
    }

    /**
     * A local path that is missing or is not a regular file is only logged, and the upload is
     * skipped. The stream is closed in the finally block even when the upload throws.
     */
    protected void uploadJar(String remoteFile, File localFile, boolean overwrite) throws IOException {
        if (!localFile.exists() || !localFile.isFile()) {
            logger.warn("file '{}' does not exists... ", localFile.getAbsolutePath());
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(localFile);
            jarGate.uploadJar(remoteFile, inputStream, overwrite);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    @Override
    public DtoProcessGraph deleteProgramProcess(String principal, String processId) {

        return null;
    }

    @Override
    public DtoProcessGraphMemento deleteMemento(String principal, String mementoId) {
        return null;
    }
}
