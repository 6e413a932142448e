/*
 * Turns a process graph into an uninitialized SengeeEngine. The string overload parses the XML,
 * inlines each "ProcessReference" operator with the graph XML and variables of the memento it
 * names, then delegates to the metadata overload. That overload gathers per-component jar names
 * through ProcessGraphHelper, optionally rewrites operator names to class names, and wraps an
 * IsolatedComponentLoader in a FlowNodeBuilder. In that loader the "public" jars form the shared
 * base and every other entry becomes a named component, with jar names turned into URLs through
 * jarGate.
 */
package org.gardavan.sengee.engine;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.flowx.util.FlowNodeBuilder;
import org.gardavan.lang.util.ClassLoaderUtils;
import org.gardavan.lang.util.ExceptionUtils;
import org.gardavan.pluginx.jg.JarGate;
import org.gardavan.sengee.SengeeFlowScope;
import org.gardavan.sengee.domain.core.GeeProcessGraphMemento;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.helper.OperatorWicket;
import org.gardavan.sengee.helper.ProcessGraphHelper;
import org.gardavan.sengee.helper.ProcessReferenceHelper;
import org.gardavan.sengee.repository.ProcessGraphMementoRepository;
import org.gardavan.sengee.service.impl.SengeeCompilationContext;
import org.gardavan.sengee.util.SengeeI18nFormater;
import org.gardavan.util.cntr.IsolatedComponentLoader;
import org.gardavan.util.xml.XmlAccessException;

/**
 * Factory for sengee calculation engines
 *
 */
public class SengeeEngineFactory {

    protected SengeeEngineConfiguration configuration;

    protected JarGate jarGate;

    protected OperatorWicket operatorWicket;

    protected ProcessGraphMementoRepository processGraphMementoRepository;

    public SengeeEngineFactory(SengeeEngineConfiguration configuration,
                               JarGate jarGate,
                               OperatorWicket operatorWicket,
                               ProcessGraphMementoRepository processGraphMementoRepository) {
        // Each collaborator is checked here, so a missing one fails at construction with a
        // NullPointerException instead of during a later build.
        Validate.notNull(configuration, "configuration is null!");
        Validate.notNull(jarGate, "jarGate is null!");
        Validate.notNull(operatorWicket, "operatorWicket is null!");
        Validate.notNull(processGraphMementoRepository, "processGraphMementoRepository is null!");
        this.configuration = configuration;
        this.jarGate = jarGate;
        this.operatorWicket = operatorWicket;
        this.processGraphMementoRepository = processGraphMementoRepository;
    }

    public SengeeEngine buildSengeeEngine(String processGraph, SengeeCompilationContext sengeeCompilationContext,
                                          boolean replaceClazz, SengeeFlowScope sengeeFlowScope) {
        // Rejects null or empty text. References are expanded on the parsed metadata before
        // delegating, so the metadata overload receives the graph with referenced processes
        // already inlined.
        Validate.notEmpty(processGraph, "processGraph is null!");
        FlowNodeMetadata flowNodeMetadata = loadFlowNodeMetadata(processGraph);
        replaceProcessReferenceOperators(flowNodeMetadata);
        return buildSengeeEngine(flowNodeMetadata, sengeeCompilationContext, replaceClazz, sengeeFlowScope);
    }

    protected void replaceProcessReferenceOperators(FlowNodeMetadata flowNodeMetadata) {
        // Only operators of type "ProcessReference" are collected. They are replaced in list
        // order, so if a later one fails, the earlier replacements are already applied to the
        // metadata.
        List<FlowNodeMetadata> referenceOperators = ProcessReferenceHelper.findProcessReferenceOperators(flowNodeMetadata, Arrays.asList("ProcessReference"));

        for (FlowNodeMetadata referenceOperator : referenceOperators) {
            String mementoId = ProcessReferenceHelper.getProcessMementoId(referenceOperator);
            // An absent memento becomes null so the check below can report the missing id through
            // the 00000101.msg message.
            GeeProcessGraphMemento memento = processGraphMementoRepository.findById(mementoId).orElse(null);
            if (memento == null) {
                throw new SengeeRuntimeException(SengeeI18nFormater.format("00000101.msg", mementoId));
            }
            try {
                ProcessReferenceHelper.replaceReference2Process(referenceOperator, memento.getGraphXml(), memento.getVariables(), true);
            } catch (XmlAccessException e) {
                throw new SengeeRuntimeException(e.getMessage(), e);
            }
        }
    }

    public SengeeEngine buildSengeeEngine(FlowNodeMetadata flowNodeMetadata, SengeeCompilationContext sengeeCompilationContext,
                                          boolean replaceClazz, SengeeFlowScope sengeeFlowScope) {
        Validate.notNull(flowNodeMetadata, "flowNodeMetadata is null!");
        // Dependencies are collected before the optional rewrite below, so they are read from the
        // operator entries as passed in. The map goes from component key to jar names, and
        // buildFlowNodeBuilder treats the "public" key specially.
        Map<String, Set<String>> dependencies = ProcessGraphHelper.assemblyDependencies(flowNodeMetadata, "sengee", operatorWicket);
        if (replaceClazz) {
            ProcessGraphHelper.replaceOperatorName2Clazz(flowNodeMetadata, "sengee", operatorWicket);
        }
        FlowNodeBuilder flowNodeBuilder = buildFlowNodeBuilder(dependencies);

        // initialize is not called here; SengeeEngineManager calls it after building.
        return new SengeeEngine(flowNodeMetadata, flowNodeBuilder, sengeeCompilationContext,sengeeFlowScope);
    }

    protected FlowNodeMetadata loadFlowNodeMetadata(String processGraph) {
        try {
            return FlowMetadataUtils.loadFlowNodeMetadataFromString(processGraph);
        } catch (XmlAccessException e) {
            // The message arguments are the whole graph text and the full stack trace of the
            // cause.
            throw new OperationRuntimeException(SengeeI18nFormater.format("00000303.msg", processGraph, ExceptionUtils.stackTrace2String(e)));
        }
    }

    protected FlowNodeBuilder buildFlowNodeBuilder(Map<String, Set<String>> dependencies) {
        IsolatedComponentLoader componentLoader;
        URL[] urls = new URL[0];
        try {
            // Taking "public" out first keeps it from also being registered as a component, and it
            // removes that key from the caller's map. Example: {public=[a,b], opX=[c]} gives base
            // URLs for a and b plus a component opX with the URL for c. With no "public" entry the
            // base stays empty.
            Set<String> deps = dependencies.remove("public");
            if (deps != null) {
                urls = prepareDependencies(deps);
            }

            componentLoader = new IsolatedComponentLoader(urls, ClassLoaderUtils.getDefaultClassLoader(),
                    configuration.getParentFirstPatterns(), configuration.getParentFirstExcludePatterns());
            for (Map.Entry<String, Set<String>> entry : dependencies.entrySet()) {
                urls = prepareDependencies(entry.getValue());
                componentLoader.registComponent(entry.getKey(), urls);
            }
            return new FlowNodeBuilder(componentLoader);
        } catch (IOException e) {
            // An IOException for any jar, base or component, aborts the whole build.
            throw new SengeeRuntimeException("Invalid dependency url!", e);
        }
    }

    /**
     * Fills slots in iteration order and skips null or empty names. Example: {"a", "", "b"} gives
     * three slots with i ending at 2, so two URLs are returned. Without empty names the array is
     * returned as is.
     */
    protected URL[] prepareDependencies(Set<String> dependencies) throws IOException {
        URL[] urls = new URL[dependencies.size()];
        int i = 0;
        for (String dependency : dependencies) {
            if (StringUtils.isEmpty(dependency)) {
                continue;
            }
            urls[i++] = jarGate.getJarURL(dependency);
        }
        // drop the unused slots left by skipped empty dependencies
        return i == urls.length ? urls : Arrays.copyOf(urls, i);
    }
}
