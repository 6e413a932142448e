/*
 * Builds operator metadata from classes carrying the OpDefiner annotation and keeps it in XML
 * profile files. Scanning finds the annotated classes, and each annotation becomes an
 * OperatorDefiner holding its attributes, tags, XML-encoded parameters, ports and compox
 * descriptors. scanOperatorProfiles2File merges these definers into the profiles already stored in
 * the target file and writes the result back. Definers for the "sengee" framework (or with no
 * framework) become or update profiles; definers for other frameworks are attached as implementers
 * of the profile with the same name. Other methods read a profile file back to extract flow node
 * profiles, compox descriptors or the compox names referenced by parameters.
 */
package org.gardavan.sengee.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gardavan.base.lang.TaggerUnit;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.configx.parameter.accessor.XmlParameterAccessor;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.flowx.annotation.Port;
import org.gardavan.flowx.annotation.TagPair;
import org.gardavan.flowx.exception.FlowxException;
import org.gardavan.flowx.metadata.FlowNodeProfile;
import org.gardavan.flowx.metadata.FlowPortProfile;
import org.gardavan.flowx.util.FlowNodeProfileUtils;
import org.gardavan.footstone.sightx.annotation.Compox;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.util.CompoxUtils;
import org.gardavan.footstone.sightx.util.CompoxesFormater;
import org.gardavan.lang.util.ClassLoaderUtils;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.debuger.DebuggerHelper;
import org.gardavan.sengee.exception.SengeeException;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.opp.OperatorDefiner;
import org.gardavan.sengee.opp.OperatorImplementer;
import org.gardavan.sengee.opp.OperatorProfile;
import org.gardavan.sengee.opp.OperatorProfileFormater;
import org.gardavan.util.io.PathUtils;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;

/**
 * <code>OperatorProfileUtils</code>是算子简介工具类
 *
 */
public abstract class OperatorProfileUtils {
    /**
     * 从包名扫描算子定义者
     *
     * @param packages
     * @return 算子定义者
     * @throws SengeeException
     */
    public static List<OperatorDefiner> scanOperatorDefiners(
            List<String> packages) throws SengeeException {
        // Any failure other than a SengeeException, including reflection or class-loading errors,
        // is rethrown as a SengeeException that keeps the original as its cause.
        try {
            // InnerClassFilter keeps only classes that carry an OpDefiner annotation, so every
            // class passed on to loadOperatorDefiners has one.
            Set<Class> opdClazzs = ClassLoaderUtils.scanPackages(packages,
                    new InnerClassFilter(), true);
            return loadOperatorDefiners(opdClazzs);
        } catch (Exception e) {
            if (e instanceof SengeeException) {
                throw (SengeeException) e;
            } else {
                throw new SengeeException(e.getMessage(), e);
            }
        }
    }

    /**
     * 载入算子定义者
     *
     * @param opdClazzs 算子定义者类
     * @return 算子定义者
     */
    public static List<OperatorDefiner> loadOperatorDefiners(
            Set<Class> opdClazzs) {
        // A LinkedList is returned, and its iterator supports remove. buildOperatorProfiles needs
        // that when it consumes this list.
        List<OperatorDefiner> operatorDefiners = new LinkedList<OperatorDefiner>();
        for (Class opdClazz : opdClazzs) {
            // This lookup returns null for a class without the annotation; loading would then fail
            // and be reported through the wrapper below.
            OpDefiner opDefiner = OperatorProfileUtils.getOpDefinerAnnotation(opdClazz);
            // Loading stops at the first class that fails. Parse errors (IllegalArgumentException
            // from loadGroupParameter) and any other Throwable become a SengeeRuntimeException
            // that names the class.
            try {
                OperatorDefiner operatorDefiner = loadOperatorDefiner(opDefiner);
                // The canonical name is stored and later shown in port validation errors. For a
                // nested class it uses dots, not the binary '$' form.
                operatorDefiner.setClazz(opdClazz.getCanonicalName());
                operatorDefiners.add(operatorDefiner);
            } catch (Throwable t) {
                throw new SengeeRuntimeException(String.format(
                        "load class %s failed!", opdClazz.getName()), t);
            }
        }
        return operatorDefiners;
    }

    /**
     * 获得算子定义的注解
     *
     * @param clazz 算子定义者类
     * @return 算子定义的注解<code>OpDefiner</code>
     */
    public static OpDefiner getOpDefinerAnnotation(Class clazz) {
        // Only the first OpDefiner found among the class's annotations is returned. Null means the
        // class is not an operator definer.
        Annotation[] annotations = clazz.getAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            if (annotations[i].annotationType().equals(OpDefiner.class)) {
                return (OpDefiner) annotations[i];
            }
        }
        return null;
    }

    /**
     * 载入算子定义
     *
     * @param opDefiner 算子定义注解
     * @return 算子定义者
     */
    public static OperatorDefiner loadOperatorDefiner(OpDefiner opDefiner) {
        // Scalar attributes are copied first, then tags, the parsed parameter group, ports and
        // compox descriptors. Ports and descriptors are appended to the definer's own lists.
        OperatorDefiner operatorDefiner = createOperatorDefiner(opDefiner);
        loadTags(operatorDefiner, opDefiner.tags());
        operatorDefiner.setParameters(loadGroupParameter(opDefiner.parameters()));
        if (opDefiner.inputPorts() != null) {
            operatorDefiner.getInputPorts().addAll(
                    loadPorts(opDefiner.inputPorts()));
        }
        if (opDefiner.outputPorts() != null) {
            operatorDefiner.getOutputPorts().addAll(
                    loadPorts(opDefiner.outputPorts()));
        }
        if (opDefiner.compoxes() != null) {
            operatorDefiner.getCompoxDescriptors().addAll(
                    loadCompoxDescriptors(opDefiner.compoxes()));
        }
        return operatorDefiner;
    }

    protected static GroupParameter loadGroupParameter(String parameters) {
        // A null or empty parameter string leaves the definer without a parameter group (null),
        // not with an empty one.
        if (parameters == null || parameters.length() == 0) {
            return null;
        }
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        XmlParameterAccessor xmlParameterAccessor = new XmlParameterAccessor();
        documentFormater.setFormater(xmlParameterAccessor);
        try {
            // The annotation's parameter string is parsed as an XML document; XmlParameterAccessor
            // collects the parameters it defines.
            documentFormater.importObjectFromString(parameters);
        } catch (XmlAccessException e) {
            // The checked XML error is turned into an unchecked one so it can pass through
            // loadOperatorDefiner, which declares no exceptions.
            throw new IllegalArgumentException(e);
        }
        GroupParameter groupParameter = new GroupParameter();
        // Only the accessor's collected parameter list is moved into a fresh GroupParameter. The
        // group itself has no other settings from the XML.
        groupParameter.getParameters().addAll(xmlParameterAccessor.getParameters());
        return groupParameter;
    }

    protected static OperatorDefiner createOperatorDefiner(OpDefiner opDefiner) {
        OperatorDefiner operatorDefiner = new OperatorDefiner();
        operatorDefiner.setName(opDefiner.name());
        operatorDefiner.setType(opDefiner.type());
        operatorDefiner.setPortrait(opDefiner.portrait());
        operatorDefiner.setComputionFramework(opDefiner.computionFramework());
        operatorDefiner.setVersion(opDefiner.version());
        operatorDefiner.setAtom(opDefiner.atom());
        operatorDefiner.setStackMode(opDefiner.stackMode());
        operatorDefiner.setBreaker(opDefiner.breaker());
        operatorDefiner.setTemplatable(opDefiner.templatable());
        operatorDefiner.setReplica(opDefiner.replica());
        operatorDefiner.setProvider(opDefiner.provider());
        // This is the only field not copied directly from an annotation attribute; DebuggerHelper
        // derives it from the whole annotation.
        operatorDefiner.setDebugCacheable(DebuggerHelper.isCacheableOperator(opDefiner));
        operatorDefiner.setSummary(opDefiner.summary());
        operatorDefiner.setLattices(opDefiner.lattices());
        operatorDefiner.setDependencyPolicy(opDefiner.dependencyPolicy());
        return operatorDefiner;
    }

    protected static void loadTags(TaggerUnit tagableMetadata, TagPair[] tagPairs) {
        // Tags are added in array order; how a repeated name is handled is up to
        // TaggerUnit.addTag.
        for (int i = 0; i < tagPairs.length; i++) {
            tagableMetadata.addTag(tagPairs[i].name(), tagPairs[i].value());
        }
    }

    protected static List<FlowPortProfile> loadPorts(Port[] ports) {
        List<FlowPortProfile> portProfiles = new LinkedList<FlowPortProfile>();
        // One FlowPortProfile is created per Port, keeping the declared order; validatePorts later
        // relies on the names.
        for (int i = 0; i < ports.length; i++) {
            FlowPortProfile portProfile = createFlowPortProfile(ports[i]);
            portProfiles.add(portProfile);
        }
        return portProfiles;
    }

    protected static List<CompoxDescriptor> loadCompoxDescriptors(Compox[] compoxes) {
        List<CompoxDescriptor> compoxDescriptors = new LinkedList<CompoxDescriptor>();
        for (int i = 0; i < compoxes.length; i++) {
            // Conversion of each Compox annotation is left to CompoxUtils. The ids are still local
            // here; globalCompoxId prefixes them only when descriptors are extracted.
            compoxDescriptors.add(CompoxUtils.loadCompoxDescriptor(compoxes[i]));
        }
        return compoxDescriptors;
    }

    protected static FlowPortProfile createFlowPortProfile(Port port) {
        // The port name is fixed at construction and is the key used by findPortProfileByName.
        FlowPortProfile portProfile = new FlowPortProfile(port.name());
        portProfile.setType(port.type());
        portProfile.setFlowDataType(port.flowDataType());
        portProfile.setOption(port.option());
        portProfile.setExtendable(port.extendable());
        portProfile.setVisiable(portProfile.getVisiable());
        portProfile.setLattice(port.lattice());
        portProfile.setConnectionLimit(port.connectionLimit());
        // FlowPortProfile is used through its TaggerUnit type so the same loadTags routine serves
        // both definers and ports.
        loadTags((TaggerUnit) portProfile, port.tags());
        return portProfile;
    }

    /**
     * 保存算子简介到文件
     *
     * @param operatorProfiles 算子简介
     * @param fileName         文件名字
     * @throws SengeeException
     */
    public static void operatorProfile2File(
            List<OperatorProfile> operatorProfiles, String fileName)
            throws SengeeException {
        // The formatter holds the profiles and DefaultDocumentFormater drives it to write the XML
        // file. XML errors surface as SengeeException.
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        OperatorProfileFormater operatorProfileFormater = new OperatorProfileFormater();
        operatorProfileFormater.setOperatorProfiles(operatorProfiles);
        documentFormater.setFormater(operatorProfileFormater);
        try {
            documentFormater.exportObjectToFile(fileName);
        } catch (XmlAccessException e) {
            throw new SengeeException(e.getMessage(), e);
        }
    }

    /**
     * 从包名扫描算子简介
     *
     * @param packages
     * @param fileName 保存算子简介文件名字
     * @throws SengeeException
     */
    public static void scanOperatorProfiles2File(List<String> packages, String fileName)
            throws SengeeException {
        List<OperatorDefiner> operatorDefiners = scanOperatorDefiners(packages);
        List<OperatorProfile> operatorProfiles = new LinkedList<OperatorProfile>();
        try {
            // Profiles already in the file are loaded first, so operators and implementers
            // recorded earlier survive a rescan and are updated rather than lost.
            operatorProfiles = OperatorProfileUtils.loadOperatorProfiles(fileName);
        } catch (SengeeException e) {
            // A missing file shows up as SengeeException, wrapping XmlAccessException, wrapping
            // FileNotFoundException. Only that case is accepted, and it starts from an empty list;
            // any other read error is rethrown.
            if (!(e.getCause().getCause() instanceof FileNotFoundException)) {
                throw e;
            }
        }
        operatorProfiles = buildOperatorProfiles(operatorProfiles, operatorDefiners);
        // The temporary name is the path part of fileName (from PathUtils.getFilePath) followed by
        // the current time in milliseconds.
        String tempFile = String.format("%s%s", PathUtils.getFilePath(fileName),
                System.currentTimeMillis());
        // Writing to the temporary file first means a failure during export leaves the existing
        // profile file as it was.
        operatorProfile2File(operatorProfiles, tempFile);
        // The old file is deleted before the rename so the temporary file can take its name.
        new File(fileName).delete();
        new File(tempFile).renameTo(new File(fileName));
    }

    /**
     * 从算子定义者中构造算子简介
     *
     * @param operatorProfiles 算子简介
     * @param operatorDefiners 算子定义者
     * @return 算子简介
     */
    public static List<OperatorProfile> buildOperatorProfiles(
            List<OperatorProfile> operatorProfiles,
            List<OperatorDefiner> operatorDefiners) {
        // Profiles are indexed by name. The two passes must run in this order: the first removes
        // every sengee definer from operatorDefiners (the caller's list is changed), so the second
        // sees only definers of other frameworks.
        Map<String, OperatorProfile> operatorProfileMap = toMap(operatorProfiles);
        buildOperatorProfiles(operatorProfileMap, operatorDefiners);
        buildOperatorImplementers(operatorProfileMap, operatorDefiners);
        // The result comes from HashMap values, so the order of the input list is not kept.
        return new ArrayList<OperatorProfile>(operatorProfileMap.values());
    }

    protected static Map<String, OperatorProfile> toMap(List<OperatorProfile> operatorProfiles) {
        Map<String, OperatorProfile> operatorProfileMap = new HashMap<String, OperatorProfile>();
        for (OperatorProfile operatorProfile : operatorProfiles) {
            // With two profiles of the same name, the later one replaces the earlier in the map.
            operatorProfileMap.put(operatorProfile.getName(), operatorProfile);
        }
        return operatorProfileMap;
    }

    protected static void buildOperatorProfiles(
            Map<String, OperatorProfile> operatorProfileMap,
            List<OperatorDefiner> operatorDefiners) {
        Iterator<OperatorDefiner> it = operatorDefiners.iterator();
        while (it.hasNext()) {
            OperatorDefiner operatorDefiner = it.next();
            // 非sengee框架的定义者留给后续作为实现者处理
            if (operatorDefiner.getComputionFramework() != null &&
                    !operatorDefiner.getComputionFramework().isEmpty() &&
                    !operatorDefiner.getComputionFramework().equals("sengee")) {
                continue;
            }
            OperatorProfile operatorProfile = operatorProfileMap.get(operatorDefiner.getName());
            if (operatorProfile == null) {
                // A new profile is built from the definer and stored under the profile's own name.
                operatorProfile = new OperatorProfile(operatorDefiner);
                operatorProfileMap.put(operatorProfile.getName(), operatorProfile);
            } else {
                // An existing profile, such as one loaded from the file, is updated in place from
                // the definer.
                operatorProfile.update(operatorDefiner);
            }
            // Removing the handled definer through the iterator is what keeps it out of the
            // implementer pass.
            it.remove();
        }
    }

    protected static void buildOperatorImplementers(
            Map<String, OperatorProfile> operatorProfileMap,
            List<OperatorDefiner> operatorDefiners) {
        Iterator<OperatorDefiner> it = operatorDefiners.iterator();
        while (it.hasNext()) {
            OperatorDefiner operatorDefiner = it.next();
            // An implementer is matched to its profile only by operator name.
            OperatorProfile operatorProfile = operatorProfileMap.get(operatorDefiner.getName());
            if (operatorProfile == null) {
                // A definer whose name has no profile is skipped without error, so it appears
                // nowhere in the output.
                continue;
            }
            // Validation runs before the implementer is stored, so an invalid definer throws
            // IllegalStateException and aborts the whole build.
            validateOperatorImplementer(operatorProfile, operatorDefiner);
            OperatorImplementer operatorImplementer = new OperatorImplementer(operatorDefiner);
            // Implementers are keyed by framework. A second definer for the same name and
            // framework replaces the first, for example a second "x" implementer of operator
            // "Join".
            operatorProfile.getOperatorImplementers().put(
                    operatorImplementer.getComputionFramework(),
                    operatorImplementer);
        }
    }

    protected static void validateOperatorImplementer(
            OperatorProfile operatorDescriptor,
            OperatorDefiner operatorImplementer) {
        // Input and output ports are checked separately, each against the profile's list of the
        // same direction.
        validatePorts(operatorImplementer, operatorDescriptor.getInputPorts(), operatorImplementer.getInputPorts());
        validatePorts(operatorImplementer, operatorDescriptor.getOutputPorts(), operatorImplementer.getOutputPorts());
        validateParameters(operatorImplementer, operatorDescriptor.getParameters(), operatorImplementer.getParameters());
    }

    protected static void validatePorts(
            OperatorDefiner operatorImplementer,
            List<FlowPortProfile> descriptorPortProfiles,
            List<FlowPortProfile> implementerPortProfiles) {
        // The check runs one way only: every implementer port must exist in the profile, but the
        // profile may have ports the implementer lacks. For example, implementer port "in2" fails
        // if the profile has only "in1".
        for (FlowPortProfile portProfile : implementerPortProfiles) {
            FlowPortProfile descriptorPortProfile = findPortProfileByName(portProfile.getName(), descriptorPortProfiles);
            if (descriptorPortProfile == null) {
                throw new IllegalStateException(String.format(
                        "The port '%s' of operator '%s' is invalid!",
                        portProfile.getName(), operatorImplementer.getClazz()));
            }
        }
    }

    protected static FlowPortProfile findPortProfileByName(
            String name,
            List<FlowPortProfile> portProfiles) {
        // This is a linear search by exact name; the first match wins, and null means not found.
        for (FlowPortProfile portProfile : portProfiles) {
            if (portProfile.getName().equals(name)) {
                return portProfile;
            }
        }
        return null;
    }

    protected static void validateParameters(
            OperatorDefiner operatorImplementer,
            GroupParameter descriptorParameters,
            GroupParameter implementerParameters) {
    }

    /**
     * 从文件载入算子简介
     *
     * @param fileName 文件名字
     * @return 算子简介
     * @throws SengeeException
     */
    public static List<OperatorProfile> loadOperatorProfiles(String fileName)
            throws SengeeException {
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        OperatorProfileFormater operatorProfileFormater = new OperatorProfileFormater();
        documentFormater.setFormater(operatorProfileFormater);
        try {
            // Any XML failure, including a missing file, is wrapped as SengeeException with the
            // XmlAccessException as its cause. scanOperatorProfiles2File relies on that chain.
            documentFormater.importObjectFromFile(fileName);
        } catch (XmlAccessException e) {
            throw new SengeeException(e.getMessage(), e);
        }
        // The formatter collects the profiles while the document is imported, so they are read
        // from it only afterwards.
        return operatorProfileFormater.getOperatorProfiles();
    }

    /**
     * 从输入流载入算子简介
     *
     * @param inputStream 输入流
     * @return 算子简介
     * @throws SengeeException
     */
    public static List<OperatorProfile> loadOperatorProfiles(InputStream inputStream)
            throws SengeeException {
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        OperatorProfileFormater operatorProfileFormater = new OperatorProfileFormater();
        documentFormater.setFormater(operatorProfileFormater);
        try {
            // This works like the file variant but reads from the given stream.
            documentFormater.importObject(inputStream);
        } catch (XmlAccessException e) {
            throw new SengeeException(e.getMessage(), e);
        }
        return operatorProfileFormater.getOperatorProfiles();
    }

    /**
     * 抽取流程节点简介
     *
     * @param operatorProfileName   算子简介文件名字
     * @param computionFramework    计算框架
     * @param flowNodeProfileName   流程节点简介文件
     * @throws SengeeException
     */
    public static void extractFlowNodeProfiles(String operatorProfileName, String computionFramework,
                                               String flowNodeProfileName) throws SengeeException {
            List<OperatorProfile> operatorProfiles = loadOperatorProfiles(operatorProfileName);
            List<FlowNodeProfile> flowNodeProfiles = new LinkedList<FlowNodeProfile>();
            for (OperatorProfile operatorProfile : operatorProfiles) {
                // A profile returns null when it has nothing for the requested framework; that
                // operator is left out of the output.
                FlowNodeProfile flowNodeProfile = operatorProfile.trans2FlowNodeProfile(computionFramework);
                if (flowNodeProfile == null) {
                    continue;
                }
                flowNodeProfiles.add(flowNodeProfile);
            }
            // Only the "sengee" output gets index entries inserted into the parameter groups;
            // other frameworks are written as extracted.
            if (computionFramework.equals("sengee")) {
                insertIndex(flowNodeProfiles);
            }
            try {
                // Writing is delegated to FlowNodeProfileUtils, and its FlowxException is
                // rewrapped as SengeeException.
                FlowNodeProfileUtils.flowNodeProfile2File(flowNodeProfiles, flowNodeProfileName);
            } catch (FlowxException e) {
                throw new SengeeException(e.getMessage(), e);
            }
    }

    protected static void insertIndex(List<FlowNodeProfile> flowNodeProfiles) {
        for (FlowNodeProfile flowNodeProfile : flowNodeProfiles) {
            GroupParameter groupParameter = flowNodeProfile.getParameters();
            // Nodes without a parameter group are skipped; the others are passed to
            // ParameterUtils.insertIndex with argument 1.
            if (groupParameter != null) {
                ParameterUtils.insertIndex(groupParameter, 1);
            }
        }
    }

    /**
     * 抽取计算单元描述
     *
     * @param operatorProfileName    算子简介文件
     * @param compoxDescriptorsFile  保存计算单元描述文件名字
     * @throws SengeeException
     */
    public static void extractCompoxDescriptors(
            String operatorProfileName,
            String compoxDescriptorsFile) throws SengeeException {
        // The profiles are read fresh from the file, so prefixing their descriptor ids below does
        // not affect any other copy.
        List<OperatorProfile> operatorProfiles = loadOperatorProfiles(operatorProfileName);
        // A HashSet merges descriptors that are equal under CompoxDescriptor's equals, and the
        // exported order is not defined.
        Set<CompoxDescriptor> compoxDescriptors = new HashSet<CompoxDescriptor>();
        for (OperatorProfile operatorProfile : operatorProfiles) {
            // Both the operator's own descriptors and each implementer's descriptors are prefixed
            // with the operator name. Equal local ids from different operators therefore stay
            // distinct.
            compoxDescriptors.addAll(globalCompoxId(operatorProfile.getName(), operatorProfile.getCompoxDescriptors()));
            for (OperatorImplementer operatorImplementer
                    : operatorProfile.getOperatorImplementers().values()) {
                compoxDescriptors.addAll(globalCompoxId(operatorProfile.getName(), operatorImplementer.getCompoxDescriptors()));
            }
        }
        exportCompoxDescriptors(compoxDescriptorsFile, new LinkedList<CompoxDescriptor>(compoxDescriptors));
    }

    /**
     * 抽取参数中引用的计算单元
     *
     * @param operatorProfileName   算子简介文件名字
     * @return 计算单元
     * @throws SengeeException
     */
    public static Set<String> extractCompoxes(String operatorProfileName) throws SengeeException {
        List<OperatorProfile> operatorProfiles = loadOperatorProfiles(operatorProfileName);
        Set<String> compoxes = new HashSet<String>();
        for (OperatorProfile operatorProfile : operatorProfiles) {
            // A profile without a parameter group is skipped entirely, so its implementers'
            // framework parameters are not scanned either.
            if (operatorProfile.getParameters() == null) {
                continue;
            }
            extractCompoxes(operatorProfile.getParameters(), compoxes);
            for (OperatorImplementer operatorImplementer
                    : operatorProfile.getOperatorImplementers().values()) {
                if (operatorImplementer.getCfkParameters() == null) {
                    continue;
                }
                // Implementer parameters (getCfkParameters) are scanned into the same set, so a
                // compox named in several places is counted once.
                extractCompoxes(operatorImplementer.getCfkParameters(), compoxes);
            }
        }
        return compoxes;
    }

    /**
     * 从参数群组中抽取计算单元
     *
     * @param groupParameter 参数群组
     * @param compoxes 计算单元
     * @throws SengeeException
     */
    public static void extractCompoxes(GroupParameter groupParameter,
                                       Set<String> compoxes) throws SengeeException {
        // Each parameter's "c_Compox" control property is collected when present. The walk
        // recurses into nested groups; for a table it reads only the parameters of its vertical
        // head.
        for (Parameterization parameterization : groupParameter.getParameters()) {
            String compox = parameterization.getCtrlProperty("c_Compox");
            if (compox != null) {
                compoxes.add(compox);
            }
            if (parameterization instanceof TableParameter) {
                TableParameter tp = (TableParameter) parameterization;
                // Only the head parameters' own properties are read here; table rows are not
                // visited.
                for (Parameter parameter : tp.getVHead().getParameters()) {
                    compox = parameter.getCtrlProperty("c_Compox");
                    if (compox != null) {
                        compoxes.add(compox);
                    }
                }
            } else if (parameterization instanceof GroupParameter) {
                extractCompoxes((GroupParameter) parameterization, compoxes);
            }
        }
    }

    // 以算子名字作为前缀，就地改写计算单元描述的标识
    protected static List<CompoxDescriptor> globalCompoxId(
            String operatorName,
            List<CompoxDescriptor> compoxDescriptors) {
        // Ids are changed on the descriptors passed in, for example operator "Join" with id "cfg"
        // gives "Join.cfg". Running it again on the same list would give "Join.Join.cfg".
        for (CompoxDescriptor compoxDescriptor : compoxDescriptors) {
            compoxDescriptor.setId(String.format("%s.%s", operatorName, compoxDescriptor.getId()));
        }
        return compoxDescriptors;
    }

    protected static void exportCompoxDescriptors(
            String fileName, List<CompoxDescriptor> compoxDescriptors)
            throws SengeeException {
        // Export mirrors operatorProfile2File, using CompoxesFormater to write the descriptor list
        // as XML.
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        CompoxesFormater compoxesFormater = new CompoxesFormater();
        documentFormater.setFormater(compoxesFormater);
        compoxesFormater.setCompoxDescriptors(compoxDescriptors);
        try {
            documentFormater.exportObjectToFile(fileName);
        } catch (XmlAccessException e) {
            throw new SengeeException(e.getMessage(), e);
        }
    }

    /**
     * Passed to the package scan so that only classes with an OpDefiner annotation are returned.
     */
    protected static class InnerClassFilter implements ClassLoaderUtils.ClassFilter {
        public boolean isMatch(Class clazz) {
            OpDefiner opDefiner = OperatorProfileUtils.getOpDefinerAnnotation(clazz);
            return opDefiner != null;
        }
    }
}
