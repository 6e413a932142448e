/*
 * Reads queue and node information from a YARN ResourceManager REST API. Call open before any
 * request, since it creates the pooled connection manager that doRequest hands to each generated
 * client; close releases it. Each public query appends a fixed path to the service address.
 * doRequest then runs a GET, and toMapObject parses the JSON body into nested Maps. Finally, the
 * read methods walk those maps into ResourceQueue or ResourceClusterNode objects. Queue parsing
 * picks the fair or capacity layout by whether rootQueue is present.
 */
package org.gardavan.sengee.resclu.yarn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.gardavan.sengee.resclu.CapacityResourceQuota;
import org.gardavan.sengee.resclu.QuantifyResourceQuota;
import org.gardavan.sengee.resclu.ResourceClusterNode;
import org.gardavan.sengee.resclu.ResourceQueue;
import org.gardavan.util.http.HttpClientHelper;

public class YarnWsV1Client {
    /**
     * Joined to serviceAddress with no separator, so the address should carry scheme, host and
     * port but no trailing slash.
     */
    public static String REST_SCHEDULER = "/ws/v1/cluster/scheduler";

    public static String REST_NODES = "/ws/v1/cluster/nodes";

    protected String serviceAddress;

    /**
     * Null until open runs, and close dereferences it, so open must precede both requests and
     * close.
     */
    protected PoolingHttpClientConnectionManager clientConnectionManager;

    public YarnWsV1Client(String serviceAddress) {
        Validate.notEmpty(serviceAddress, "serviceAddress is empty!");
        this.serviceAddress = serviceAddress;
    }

    public synchronized void open() throws IOException {
        clientConnectionManager = new PoolingHttpClientConnectionManager();
        // All requests go to the single serviceAddress host, so in practice the per-route limit of
        // 10 caps concurrent requests.
        clientConnectionManager.setMaxTotal(100);
        clientConnectionManager.setDefaultMaxPerRoute(10);
    }

    public synchronized void close() throws IOException {
        clientConnectionManager.close();
    }

    public List<ResourceQueue> getResourceQueues() throws IOException {
        String url = String.format("%s%s",serviceAddress,REST_SCHEDULER);
        Map map = doRequest(url,RequestBuilder.get(),null,null,null);
        return readResourceQueues(map);
    }

    public List<ResourceClusterNode> getClusterNodes() throws IOException {
        String url = String.format("%s%s", serviceAddress, REST_NODES);
        Map map = doRequest(url, RequestBuilder.get(), null, null, null);
        return readClusterNodes(map);
    }

    protected List<ResourceQueue> readResourceQueues(Map map) {
        // Expects the path scheduler.schedulerInfo; if either level is missing, a
        // NullPointerException is thrown.
        Map schMap = (Map) map.get("scheduler");
        Map schInfoMap = (Map) schMap.get("schedulerInfo");
        Map rootQueue = (Map) schInfoMap.get("rootQueue");
        // Only the fair scheduler's schedulerInfo carries rootQueue, so its absence selects the
        // capacity layout.
        if (rootQueue == null) { // capacity
            return readCapacityQueue(schInfoMap);
        } else { // fair
            return readFairQueue(rootQueue);
        }
    }

    protected List<ResourceClusterNode> readClusterNodes(Map map) {
        Map nodes = (Map) map.get("nodes");
        // If the node key is absent, the list is null and the loop throws.
        List<Map> nodeMap = (List<Map>) nodes.get("node");
        List<ResourceClusterNode> result = new LinkedList<ResourceClusterNode>();
        for(Map m:nodeMap) {
            result.add(readClusterNode(m));
        }
        return result;
    }

    protected ResourceClusterNode readClusterNode(Map map) {
        ResourceClusterNode node = new ResourceClusterNode();
        node.setRack((String) map.get("rack"));
        node.setState((String) map.get("state"));
        node.setAddress((String) map.get("id"));
        // Gson turns untyped JSON numbers into Double, hence the casts; intValue truncates, so
        // 2048.0 becomes 2048, and a missing field throws NullPointerException.
        node.setContainers(((Double) map.get("numContainers")).intValue());
        node.setUsedMemSize(((Double) map.get("usedMemoryMB")).intValue());
        node.setAvailableMemSize(((Double) map.get("availMemoryMB")).intValue());
        node.setUsedVCores(((Double) map.get("usedVirtualCores")).intValue());
        node.setAvailableVCores(((Double) map.get("availableVirtualCores")).intValue());
        return node;
    }

    protected List<ResourceQueue> readCapacityQueue(Map schInfoMap) {
        List<ResourceQueue> resourceQueues = new LinkedList<ResourceQueue>();
        // Accepts either a list of queue maps or a single map read as one queue. Only this level
        // is read, so childQueues stays empty.
        Object o = schInfoMap.get("queues");
        if (o instanceof List) {
            List<Map> queueList = (List<Map>) o;
            for (Map queueMap : queueList) {
                resourceQueues.add(readCapacityResourceQueue(queueMap));
            }
        } else {
            Map queueMap = (Map) o;
            resourceQueues.add(readCapacityResourceQueue(queueMap));
        }
        return resourceQueues;
    }

    protected ResourceQueue readCapacityResourceQueue(Map queueMap){
        ResourceQueue resourceQueue = new ResourceQueue();
        resourceQueue.setName((String) queueMap.get("queueName"));
        resourceQueue.setCapacityResourceQuota(readCapacityResourceQuota(queueMap));
        // Optional here: when the key is absent, the ResourceQueue default of 10000 stays.
        Double v = (Double) queueMap.get("maxApplications");
        if (v != null) {
            resourceQueue.setMaxApplications(v.intValue());
        }
        // Overwrites the "*" default even when the key is absent, which leaves null.
        resourceQueue.setNodeLabels((String)queueMap.get("nodeLabels"));
        return resourceQueue;
    }

    /**
     * Each of the four values is copied only when present; otherwise the quota keeps its own
     * default.
     */
    protected CapacityResourceQuota readCapacityResourceQuota(Map queueMap) {
        CapacityResourceQuota resourceQuota = new CapacityResourceQuota();
        Double v = (Double) queueMap.get("capacity");
        if (v != null) {
            resourceQuota.setCapacity(v.doubleValue());
        }
        v = (Double) queueMap.get("maxCapacity");
        if (v != null) {
            resourceQuota.setMaxCapacity(v.doubleValue());
        }
        v = (Double) queueMap.get("absoluteCapacity");
        if (v != null) {
            resourceQuota.setAbsoluteCapacity(v.doubleValue());
        }
        v = (Double) queueMap.get("absoluteMaxCapacity");
        if (v != null) {
            resourceQuota.setAbsoluteMaxCapacity(v.doubleValue());
        }
        return resourceQuota;
    }

    protected List<ResourceQueue> readFairQueue(Map queueMap) {
        List<ResourceQueue> resourceQueues = new LinkedList<ResourceQueue>();
        // Reads only the root's direct children, whose own childQueues are not descended into.
        Map queuesMap = (Map) queueMap.get("childQueues");
        Object o = queuesMap.get("queue");
        if (o instanceof List) {
            List<Map> queueList = (List<Map>) o;
            for (Map childQueueMap : queueList) {
                resourceQueues.add(readQuantifyResourceQueue(childQueueMap));
            }
        } else {
            Map childQueueMap = (Map) o;
            resourceQueues.add(readQuantifyResourceQueue(childQueueMap));
        }
        return resourceQueues;
    }

    protected ResourceQueue readQuantifyResourceQueue(Map queueMap) {
        ResourceQueue resourceQueue = new ResourceQueue();
        resourceQueue.setName((String) queueMap.get("queueName"));
        resourceQueue.setQuantifyResourceQuota(readQuantifyResourceQuota(queueMap));
        // Unlike the capacity path, maxApps is required here, and a missing key throws
        // NullPointerException.
        resourceQueue.setMaxApplications(((Double) queueMap
                .get("maxApps")).intValue());
        resourceQueue.setNodeLabels((String) queueMap
                        .get("nodeLabels"));
        return resourceQueue;
    }

    protected QuantifyResourceQuota readQuantifyResourceQuota(Map queueMap) {
        QuantifyResourceQuota resourceQuota = new QuantifyResourceQuota();
        // Both the maxResources and steadyFairResources objects and their memory and vCores keys
        // must be present, or unboxing throws. Memory stays a double, while vCores is truncated to
        // int.
        Map resMap = (Map) queueMap.get("maxResources");
        resourceQuota.setMaxMemSize((Double) resMap.get("memory"));
        resourceQuota.setMaxVCores(((Double) resMap.get("vCores")).intValue());
        resMap = (Map) queueMap.get("steadyFairResources");
        resourceQuota.setMemSize((Double) resMap.get("memory"));
        resourceQuota.setvCores(((Double) resMap.get("vCores")).intValue());
        return resourceQuota;
    }

    protected Map doRequest(String uri, RequestBuilder requestBuilder, Map<String, String> params,
                                 Map<String, String> headers, Map<String, String> formParams) throws IOException {
        HttpUriRequest httpUriRequest = HttpClientHelper.buildHttpUriRequest(uri, requestBuilder, params, headers, formParams, null);
        CloseableHttpClient httpClient = HttpClientHelper.generateClient(clientConnectionManager);
        CloseableHttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(httpUriRequest);
            // The finally block still runs after this return, so the response is drained and
            // closed whatever happens.
            return toMapObject(httpResponse);
        } finally {
            // httpResponse stays null if execute throws, so there is then nothing to release.
            if (httpResponse != null) {
                // Consuming the entity before close lets the pooled connection be reused rather
                // than discarded.
                EntityUtils.consumeQuietly(httpResponse.getEntity());
                httpResponse.close();
            }
        }
    }

    protected Map toMapObject(CloseableHttpResponse httpResponse) throws IOException {
        // The whole body is buffered and decoded as UTF-8, whatever charset the response declares.
        byte[] bytes = IOUtils.toByteArray(httpResponse.getEntity().getContent());
        String data = new String(bytes, "utf-8");
        // A body containing a RemoteException element becomes an IOException carrying the full
        // text; any other body must be JSON.
        if (data.indexOf("<RemoteException>") != -1) {
            throw new IOException(data);
        }
        JsonParser jsonParser = new JsonParser();
        Gson gson = new GsonBuilder().create();
        // Parsing into Map.class makes Gson build nested maps and lists with Double numbers, which
        // the read methods' casts rely on.
        return gson.fromJson(jsonParser.parse(data), Map.class);
    }
}
