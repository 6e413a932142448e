/*
 * Lists, updates and deletes work nodes by converting stored node records into work-node DTOs and
 * back. listWorkNodes loads every stored node, converts each with toDtoWorkNodes, then narrows the
 * list by node type, online state and tag values, in that order. Tags are kept as one string on
 * the stored node. toDtoWorkNodes parses that string into a map, and updateWorkNode rebuilds it
 * from the DTO's lists. Public methods run in a transaction that rolls back on any Throwable.
 */
package org.gardavan.sengee.service.impl;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.morten.node.NodePropsHelper;
import org.gardavan.morten.node.domain.MortenNode;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.dto.DtoWorkNode;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.service.WorkNodeService;
import org.gardavan.sengee.util.GeeLifeFiller;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;

@Service
@Transactional(rollbackFor = Throwable.class)
public class WorkNodeManager implements WorkNodeService
{
	@Autowired
	protected MortenJpaNodeManager mortenJpaNodeManager;

	/**
	 * A blank nodeType skips type filtering and a null tagName skips tag filtering. For example,
	 * nodeType "worker", online true, tagName "clusters" and tagValues {"c1"} keep a node only if
	 * its node types contain "worker", it has an online record, and its clusters include "c1".
	 */
	public List<DtoWorkNode> listWorkNodes(String nodeType, String tagName,
			String[] tagValues, boolean online)
	{
		List<MortenNode> mortenNodes = mortenJpaNodeManager
				.getAllMortenNodes();
		List<DtoWorkNode> dtoWorkNodes = toDtoWorkNodes(mortenNodes);
		List<DtoWorkNode> resultNodes = StringUtils.isBlank(nodeType)
				? dtoWorkNodes
				: dtoWorkNodes
						.stream().filter(dtoWorkNode -> dtoWorkNode
								.getNodeTypes().contains(nodeType))
						.collect(Collectors.toList());
		if (online)
		{
			resultNodes = resultNodes.stream()
					.filter(dtoWorkNode -> dtoWorkNode.isOnline())
					.collect(Collectors.toList());
		}
		if (tagName != null)
		{
			resultNodes = getWorkNodesByTags(resultNodes, tagName, tagValues);
		}
		return resultNodes;
	}

	protected List<DtoWorkNode> toDtoWorkNodes(List<MortenNode> mortenNodes)
	{
		List<DtoWorkNode> result = DtoUtils.copyArray(DtoWorkNode.class,
				mortenNodes,
				new DtoUtils.DtoCopyCallBack<MortenNode, DtoWorkNode>()
				{
					public void setProperty(MortenNode src, DtoWorkNode des)
					{
						// A node with a blank tags string gets no parsed tags copied in, and only
						// its online flag is set here.
						if (StringUtils.isNotBlank(src.getTags()))
						{
							Map<String, String[]> tags = NodePropsHelper
									.string2Tags(src.getTags());
							des.setNodeTags(tags);
							String[] obj = tags.get("nodeTypes");
							if (obj != null)
								des.getNodeTypes()
										.addAll(Arrays.asList(obj));
							obj = tags.get("cfTypes");
							if (obj != null)
								des.getCfTypes().addAll(Arrays.asList(obj));
							obj = tags.get("clusters");
							if (obj != null)
								des.getWorkClusters()
										.addAll(Arrays.asList(obj));
						}
						// A node counts as online when the node manager returns an online record
						// for its id, which is looked up once per node.
						des.setOnline(
								mortenJpaNodeManager.getOnlineNode(src
										.getId()) != null);
					}
				});
		return result;
	}

	/**
	 * A node is kept if any one of its values for tagName appears in tagValues. Nodes without that
	 * tag are dropped, and the break stops a node from being added twice.
	 */
	protected List<DtoWorkNode> getWorkNodesByTags(
			List<DtoWorkNode> mortenNodes, String tagName, String[] tagValues)
	{
		List<DtoWorkNode> tagNodes = new LinkedList<>();
		for (DtoWorkNode dtoNode : mortenNodes)
		{
			Map<String, String[]> tags = dtoNode.getNodeTags();
			String[] tvs = tags.get(tagName);
			if (tvs == null)
				continue;
			for (String tv : tvs)
			{
				if (Arrays.asList(tagValues).contains(tv))
				{
					tagNodes.add(dtoNode);
					break;
				}
			}
		}
		return tagNodes;
	}

	public DtoWorkNode updateWorkNode(DtoWorkNode dtoWorkNode)
	{
		MortenNode mortenNode = mortenJpaNodeManager
				.getMortenNode(dtoWorkNode.getId());
		if(mortenNode != null)
		{
			GeeLifeFiller.onUpdated(mortenNode, dtoWorkNode.getPrincipal());
			// Only these three keys are written back, so any other tag keys in the stored string
			// are not carried over. The LinkedHashMap keeps them in this order.
			Map<String, String[]> map = new LinkedHashMap<>();
			map.put("nodeTypes", dtoWorkNode.getNodeTypes().toArray(new String[0]));
			map.put("cfTypes", dtoWorkNode.getCfTypes().toArray(new String[0]));
			map.put("clusters", dtoWorkNode.getWorkClusters().toArray(new String[0]));
			mortenNode.setTags(NodePropsHelper.tags2String(map));
			mortenJpaNodeManager.updateMortenNode(mortenNode);
		}
		// The DTO passed in is returned whether or not a stored node was found.
		return dtoWorkNode;
	}

	public DtoWorkNode deleteWorkNode(String id)
	{
		MortenNode mortenNode = mortenJpaNodeManager.getMortenNode(id);
		if (mortenNode == null)
			return null;
		// The DTO is built before removal, so the returned copy still describes the deleted node.
		List<DtoWorkNode> dtoWorkNodes = toDtoWorkNodes(
				Arrays.asList(mortenNode));
        // Online nodes are refused, and the thrown exception also rolls back the transaction.
        if(mortenJpaNodeManager.getOnlineNode(id) != null)
        {
        	throw new SengeeRuntimeException("Cant not delete online node!");
        }
		mortenJpaNodeManager.removeMortenNode(id);
		return dtoWorkNodes.get(0);
	}
}
