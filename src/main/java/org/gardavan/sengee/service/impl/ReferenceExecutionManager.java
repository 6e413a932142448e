/*
 * Builds ProcessGraph objects, holding graph XML, operator dependencies and running properties,
 * for callers reached through the cluster node manager, with which the bean registers itself at
 * startup. The memento overload loads a stored process graph, accepts only the oyez framework,
 * cleans the parsed graph, gathers dependencies and swaps operator names for classes before
 * serializing. The task overload starts from a task's saved XML, turns classes back into names,
 * repeats the dependency and name-to-class steps for the job's framework, and returns only the one
 * child node matching the operator id.
 */
package org.gardavan.sengee.service.impl;

import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.morten.exception.MortenServiceException;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.dispatcher.OperatorWicketImpl;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.core.GeeProcessTask;
import org.gardavan.sengee.dto.DtoProcessGraph;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.helper.ProcessGraphHelper;
import org.gardavan.sengee.repository.ProcessTaskRepository;
import org.gardavan.sengee.service.ProcessGraph;
import org.gardavan.sengee.service.ProcessGraphService;
import org.gardavan.sengee.service.ReferenceExecutionService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.yee.rpc.ServiceType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Throwable.class)
public class ReferenceExecutionManager implements ReferenceExecutionService {

	@Autowired
	protected ProcessGraphService processGraphService;

	@Autowired
	protected ServiceManagerHelper serviceManagerHelper;

	@Autowired
	protected MortenJpaNodeManager mortenJpaNodeManager;

	@Autowired
	protected ProcessTaskRepository processTaskRepository;

	@Autowired
	protected OperatorWicketImpl operatorWicket;

	/**
	 * Registering as ServiceType.CLUSTER exposes ReferenceExecutionService through
	 * MortenJpaNodeManager; a MortenServiceException here fails bean creation.
	 */
	@PostConstruct
	public void init() throws MortenServiceException {
		mortenJpaNodeManager.registService(ReferenceExecutionService.class,
				this, ServiceType.CLUSTER);
	}

	@Override
	public ProcessGraph getProcessGraph(String mementoId,
			Map<String, Object> mapParams) {
		DtoProcessGraph dtoProcessGraph = processGraphService
				.getByMementoId(mementoId);
		// Only oyez graphs are served; any other framework throws before the group is looked up.
		if (dtoProcessGraph
				.getComputionFramework() != ComputionFramework.oyez) {
			throw new SengeeRuntimeException("not oyez computionfrwmework");
		}
		// Checks the graph's group and supplies its resource space, which the result carries as
		// "ctx.resourceSpace".
		GeeGroup geeGroup = serviceManagerHelper
				.getAndCheckGroup(dtoProcessGraph.getGroupId());
		FlowNodeMetadata flowNodeMetadata = ProcessGraphHelper
				.loadFlowNodeMetadata(dtoProcessGraph.isEncrypt(),
						dtoProcessGraph.getGraphXml(), mapParams);
		// Comments are stripped and orphans removed first, so the dependency step and the
		// serialized XML both see the cleaned graph.
		ProcessGraphHelper.stripOffComment(flowNodeMetadata);
		FlowMetadataUtils.removeOrphans(flowNodeMetadata);
		Map<String, Set<String>> dependencies = ProcessGraphHelper
				.assemblyDependencies(flowNodeMetadata,
						ComputionFramework.oyez.name(), operatorWicket);
		// Dependencies are read while operators still carry names; only afterwards are names
		// replaced with classes.
		ProcessGraphHelper.replaceOperatorName2Clazz(flowNodeMetadata,
				ComputionFramework.oyez.name(), operatorWicket);
		String graphXml;
		try {
			graphXml = FlowMetadataUtils
					.flowNodeMetadata2String(flowNodeMetadata);
		} catch (XmlAccessException e) {
			// XmlAccessException is checked, so it is rethrown unchecked, which the class-level
			// rollbackFor also covers.
			throw new RuntimeException(e);
		}
		ProcessGraph apiGraph = new ProcessGraph();
		apiGraph.setDependencies(dependencies);
		apiGraph.setGraphXml(graphXml);
		apiGraph.getRunningProps().put("ctx.resourceSpace",
				geeGroup.getResourceSpace());
		return apiGraph;
	}

	@Override
	public ProcessGraph getProcessGraph(String operatorId, String taskId,
			Map<String, Object> mapParams) {
		GeeProcessTask geeProcessTask = processTaskRepository.findById(taskId)
				.orElseThrow(() -> new SengeeRuntimeException(
						"process task not found: " + taskId));
		// Task XML is always loaded with the encrypt flag off.
		FlowNodeMetadata flowNodeMetadata = ProcessGraphHelper
				.loadFlowNodeMetadata(false, geeProcessTask.getNewGraphXml(),
						mapParams);
		// The saved XML is brought back to operator names first, so the dependency and
		// name-to-class steps below get the same input form as in the memento overload.
		ProcessGraphHelper.replaceOperatorClazz2Name(flowNodeMetadata,
				operatorWicket);
		Map<String, Set<String>> dependencies = ProcessGraphHelper
				.assemblyDependencies(flowNodeMetadata,
						geeProcessTask.getProcessJob().getProcessGraph()
								.getComputionFramework().name(),
						operatorWicket);
		ProcessGraphHelper.replaceOperatorName2Clazz(flowNodeMetadata,
				geeProcessTask.getProcessJob()
						.getProcessGraph().getComputionFramework().name(),
				operatorWicket);
		FlowNodeMetadata result;
		try {
			result = null;
			// Only direct children are searched; the first one whose id equals operatorId is
			// serialized alone, alongside the dependency map of the whole graph.
			for (FlowNodeMetadata child : flowNodeMetadata.getChildren()) {
				if (child.getId().equals(operatorId)) {
					result = child;
					break;
				}
			}
			ProcessGraph apiGraph = new ProcessGraph();
			apiGraph.setDependencies(dependencies);
			apiGraph.setGraphXml(FlowMetadataUtils.translate2String(result));
			return apiGraph;
		} catch (Exception e) {
			throw new SengeeRuntimeException(e);
		}
	}

}
