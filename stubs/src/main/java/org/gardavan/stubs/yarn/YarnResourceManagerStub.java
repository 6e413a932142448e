/* Stand-in for the Yarn ResourceManager REST API (a host that is not here): answers /ws/v1/cluster/nodes and
   /ws/v1/cluster/scheduler on 127.0.0.1 from the nodes and queues it is started with, as YarnWsV1Client reads them. */
package org.gardavan.stubs.yarn;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.gardavan.sengee.resclu.CapacityResourceQuota;
import org.gardavan.sengee.resclu.QuantifyResourceQuota;
import org.gardavan.sengee.resclu.ResourceClusterNode;
import org.gardavan.sengee.resclu.ResourceQueue;

public class YarnResourceManagerStub implements Closeable {

    protected final List<ResourceClusterNode> nodes;

    /**
     * Queues carrying a CapacityResourceQuota are reported by a capacity scheduler, the others
     * (QuantifyResourceQuota) by a fair scheduler as children of its root queue.
     */
    protected final List<ResourceQueue> queues;

    protected final HttpServer server;

    /** port 0 picks a free port; see getServiceAddress. */
    public YarnResourceManagerStub(int port, List<ResourceClusterNode> nodes, List<ResourceQueue> queues)
            throws IOException {
        this.nodes = nodes;
        this.queues = queues;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The nodes reply carries only id, rack, state, container count and memory and vCore
        // figures, fewer than the Yarn ResourceManager gives (it also reports fields such as
        // nodeHostName, nodeHTTPAddress and healthReport). Contexts match by path prefix, so
        // /ws/v1/cluster/nodes/{id} also gets the whole list here, whereas the ResourceManager
        // answers with that one node.
        server.createContext("/ws/v1/cluster/nodes", exchange -> reply(exchange, this::nodesInfo));
        server.createContext("/ws/v1/cluster/scheduler", exchange -> reply(exchange, this::schedulerInfo));
        server.start();
    }

    /** The address a YARN resource cluster is given, e.g. http://127.0.0.1:8088 */
    public String getServiceAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    protected void reply(HttpExchange exchange, Supplier<Map<String, Object>> body) throws IOException {
        byte[] bytes = new Gson().toJson(body.get()).getBytes(StandardCharsets.UTF_8);
        // The reply is always JSON with status 200, whatever the method or Accept header. The
        // ResourceManager can also answer in XML and rejects methods it does not support.
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    protected Map<String, Object> nodesInfo() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (ResourceClusterNode node : nodes) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", node.getAddress());
            map.put("rack", node.getRack());
            map.put("state", node.getState());
            map.put("numContainers", node.getContainers());
            map.put("usedMemoryMB", node.getUsedMemSize());
            map.put("availMemoryMB", node.getAvailableMemSize());
            map.put("usedVirtualCores", node.getUsedVCores());
            map.put("availableVirtualCores", node.getAvailableVCores());
            list.add(map);
        }
        return object("nodes", object("node", list));
    }

    protected Map<String, Object> schedulerInfo() {
        boolean capacity = queues.stream().anyMatch(queue -> queue.getCapacityResourceQuota() != null);
        List<Map<String, Object>> list = new ArrayList<>();
        for (ResourceQueue queue : queues) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("queueName", queue.getName());
            if (capacity) {
                CapacityResourceQuota quota = queue.getCapacityResourceQuota();
                map.put("capacity", quota.getCapacity());
                map.put("maxCapacity", quota.getMaxCapacity());
                map.put("absoluteCapacity", quota.getAbsoluteCapacity());
                map.put("absoluteMaxCapacity", quota.getAbsoluteMaxCapacity());
                map.put("maxApplications", queue.getMaxApplications());
            } else {
                QuantifyResourceQuota quota = queue.getQuantifyResourceQuota();
                map.put("maxApps", queue.getMaxApplications());
                map.put("maxResources", resources(quota.getMaxMemSize(), quota.getMaxVCores()));
                map.put("steadyFairResources", resources(quota.getMemSize(), quota.getvCores()));
            }
            map.put("nodeLabels", queue.getNodeLabels());
            list.add(map);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        if (capacity) {
            // The capacity scheduler lists its queues directly under schedulerInfo.
            info.put("type", "capacityScheduler");
            info.put("queueName", "root");
            // The queue list sits directly under queues here, whereas the ResourceManager's
            // capacity scheduler wraps it as queues.queue.
            info.put("queues", list);
        } else {
            info.put("type", "fairScheduler");
            Map<String, Object> rootQueue = object("queueName", "root");
            rootQueue.put("childQueues", object("queue", list));
            info.put("rootQueue", rootQueue);
        }
        return object("scheduler", object("schedulerInfo", info));
    }

    protected Map<String, Object> resources(double memory, int vCores) {
        Map<String, Object> map = object("memory", memory);
        map.put("vCores", vCores);
        return map;
    }

    protected Map<String, Object> object(String name, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(name, value);
        return map;
    }

    /**
     * Starts the stand-in with two nodes and two queues: args [port (8088; 0 = free)] [fair|capacity (fair)].
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        boolean capacity = args.length > 1 && "capacity".equalsIgnoreCase(args[1]);
        List<ResourceClusterNode> nodes = Arrays.asList(
                node("127.0.0.1:45454", 2, 2048, 6144, 2, 6),
                node("127.0.0.1:45455", 0, 0, 8192, 0, 8));
        List<ResourceQueue> queues = Arrays.asList(
                queue("root.default", capacity, 60d, 8192d, 8),
                queue("root.analytics", capacity, 40d, 6144d, 6));
        YarnResourceManagerStub stub = new YarnResourceManagerStub(port, nodes, queues);
        System.out.println("Yarn ResourceManager stand-in (" + (capacity ? "capacity" : "fair")
                + " scheduler) at " + stub.getServiceAddress());
    }

    protected static ResourceClusterNode node(String id, int containers, int usedMem, int availMem, int usedVCores,
                                              int availVCores) {
        ResourceClusterNode node = new ResourceClusterNode();
        node.setAddress(id);
        node.setRack("/default-rack");
        node.setState("RUNNING");
        node.setContainers(containers);
        node.setUsedMemSize(usedMem);
        node.setAvailableMemSize(availMem);
        node.setUsedVCores(usedVCores);
        node.setAvailableVCores(availVCores);
        return node;
    }

    /** share: percent of the cluster for a capacity queue; memory and vCores: the fair queue's cap. */
    protected static ResourceQueue queue(String name, boolean capacity, double share, double memory, int vCores) {
        ResourceQueue queue = new ResourceQueue(name);
        if (capacity) {
            CapacityResourceQuota quota = new CapacityResourceQuota();
            quota.setCapacity(share);
            quota.setMaxCapacity(100d);
            quota.setAbsoluteCapacity(share);
            quota.setAbsoluteMaxCapacity(100d);
            queue.setCapacityResourceQuota(quota);
        } else {
            QuantifyResourceQuota quota = new QuantifyResourceQuota();
            quota.setMaxMemSize(memory);
            quota.setMaxVCores(vCores);
            quota.setMemSize(memory * share / 100);
            quota.setvCores((int) (vCores * share / 100));
            queue.setQuantifyResourceQuota(quota);
        }
        return queue;
    }
}
