/*
 * Rewrites flow metadata so that a debug run can start from cached data. The findStartNodes
 * methods collect the start nodes that FlowMetadataUtils finds upstream of one or more end node
 * ids, using a filter that matches any node whose id is in the cached operator id set.
 * replaceStartNodesName then works on such a node set: each node whose id equals a cachepoint's
 * operator id is renamed to the cache operator and given a single cacheId parameter. The metadata
 * objects are changed in place, so callers see the rewrite in their own flow tree.
 */
package org.gardavan.sengee.debuger;

import java.util.HashSet;
import java.util.Set;

import org.gardavan.configx.parameter.Parameter;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.util.FlowMetadataUtils;

public abstract class CachePointHelper
{
    public static final String CACHE_OPERATOR = "debugCacheOperator";

    public static final String PARAM_CACHE_ID = "cacheId";

    public static Set<FlowNodeMetadata> findStartNodes(
            FlowNodeMetadata flowNodeMetadata, Set<String> endIds,
            Set<String> cachedOpIds)
    {
        // Results for every end id are merged into one HashSet, so a node reached from several end
        // ids is kept once, as far as FlowNodeMetadata equality allows.
        Set<FlowNodeMetadata> flowNodeMetadataSet = new HashSet<FlowNodeMetadata>();
        for (String endId : endIds)
        {
            flowNodeMetadataSet.addAll(FlowMetadataUtils.findStartNodes(
                    flowNodeMetadata, endId, new CachepointIdsFilter(
                            cachedOpIds)));
        }

        return flowNodeMetadataSet;
    }

    public static Set<FlowNodeMetadata> findStartNodes(
            FlowNodeMetadata flowNodeMetadata, String endId,
            Set<String> cachedOpIds)
    {
        // Single-end form of the method above, with the same filter built from cachedOpIds.
        return FlowMetadataUtils.findStartNodes(flowNodeMetadata, endId,
                new CachepointIdsFilter(cachedOpIds));
    }

    public static void replaceStartNodesName(
            Set<FlowNodeMetadata> flowNodeMetadataSet, Set<Cachepoint> cachepoints)
    {
        // A null or empty cachepoint set leaves every node untouched.
        if (cachepoints == null || cachepoints.size() == 0)
        {
            return;
        }
        // Each start node is compared with each cachepoint by operator id, so the cost is nodes
        // times cachepoints.
        for (FlowNodeMetadata startNodeMetadata : flowNodeMetadataSet)
        {
            for (Cachepoint cachepoint : cachepoints)
            {
                if (cachepoint.getOperatorId().equals(startNodeMetadata.getId()))
                {
                    FlowMetadataUtils.replaceMetadataName(startNodeMetadata,
                            CACHE_OPERATOR);

                    // Clearing first makes cacheId the only parameter, and the node's own
                    // parameters are lost. If two cachepoints share an operator id, the one
                    // visited last decides the cacheId.
                    startNodeMetadata.getParameters().getParameters().clear();
                    startNodeMetadata.getParameters().getParameters()
                            .add(createCacheIdParameter(cachepoint.getCacheId()));
                }
            }
        }
    }

    protected static Parameter createCacheIdParameter(String cacheId)
    {
        Parameter parameter = new Parameter(PARAM_CACHE_ID);
        parameter.setValue(cacheId);
        return parameter;
    }

    static class CachepointIdsFilter
            implements FlowMetadataUtils.FlowNodeMetadataFilter
    {
        protected Set<String> cachepointIds;

        public CachepointIdsFilter(Set<String> cachepointIds)
        {
            this.cachepointIds = cachepointIds;
        }

        @Override
        public boolean match(FlowNodeMetadata flowNodeMetadata)
        {
            // A null id set matches no node.
            if (cachepointIds == null)
            {
                return false;
            }
            else if (cachepointIds.contains(flowNodeMetadata.getId()))
            {
                return true;
            }

            return false;
        }
    }
}
