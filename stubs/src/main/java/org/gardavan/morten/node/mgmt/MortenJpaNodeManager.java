/* Stand-in for the org.gardavan.morten library (absent, not served by any registry): the cluster in process. This server is a
   node; other in-process nodes (engine-node stand-ins) join through joinNode. Node rows live in the server's database. */
package org.gardavan.morten.node.mgmt;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.gardavan.domain.core.LifeFiller;
import org.gardavan.morten.exception.MortenServiceException;
import org.gardavan.morten.node.NodePropsHelper;
import org.gardavan.morten.node.domain.MortenNode;
import org.gardavan.morten.node.repository.MortenNodeRepository;
import org.gardavan.yee.rpc.ServiceType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Services are kept per node and by interface; named services are kept cluster-wide. A node is
 * online from joinNode (initialize for this node) until leaveNode (destroy); its row stays.
 */
public class MortenJpaNodeManager implements MortenServiceManager {
    public static final String PROP_NODE_ID = "morten.node.id";
    public static final String PROP_NODE_NAME = "morten.node.name";
    public static final String PROP_NODE_ADDRESS = "morten.node.address";
    public static final String PROP_NODE_LOCATION = "morten.node.location";
    public static final String PROP_NODE_TAGS = "morten.node.tags";

    private static final Logger logger = LoggerFactory.getLogger(MortenJpaNodeManager.class);

    @Autowired
    protected MortenNodeRepository mortenNodeRepository;

    protected Properties properties;
    protected String localNodeId;

    protected Map<String, MortenNode> onlineNodes = new ConcurrentHashMap<>();
    protected Map<String, Map<Class<?>, Object>> nodeServices = new ConcurrentHashMap<>();
    protected Map<String, Object> namedServices = new ConcurrentHashMap<>();

    public MortenJpaNodeManager(Properties properties) {
        this.properties = properties;
        this.localNodeId = properties.getProperty(PROP_NODE_ID, localHostName());
        this.nodeServices.put(localNodeId, new ConcurrentHashMap<>());
    }

    protected static String localHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }

    public String getLocalNodeId() {
        return localNodeId;
    }

    /**
     * Joins this server as a node: its row is created or refreshed and it goes online.
     */
    public void initialize() {
        MortenNode node = new MortenNode(localNodeId);
        node.setName(properties.getProperty(PROP_NODE_NAME, localNodeId));
        node.setIpAddress(properties.getProperty(PROP_NODE_ADDRESS, "127.0.0.1"));
        node.setLocation(properties.getProperty(PROP_NODE_LOCATION, "local"));
        node.setTags(properties.getProperty(PROP_NODE_TAGS, "nodeTypes:sengee"));
        joinNode(node);
    }

    public void destroy() {
        leaveNode(localNodeId);
    }

    /**
     * Brings a node online. A stored row keeps its tags (they may have been edited); name,
     * address and location are refreshed from the joining node.
     */
    public MortenNode joinNode(MortenNode node) {
        MortenNode stored = mortenNodeRepository.findById(node.getId()).orElse(null);
        if (stored != null) {
            stored.setName(node.getName());
            stored.setIpAddress(node.getIpAddress());
            stored.setLocation(node.getLocation());
            if (stored.getTags() == null || stored.getTags().isEmpty()) {
                stored.setTags(node.getTags());
            }
            node = stored;
        }
        LifeFiller.fill(node);
        node = mortenNodeRepository.save(node);
        nodeServices.putIfAbsent(node.getId(), new ConcurrentHashMap<>());
        onlineNodes.put(node.getId(), node);
        logger.info("Node '{}' joined the cluster with tags '{}'.", node.getId(), node.getTags());
        return node;
    }

    /**
     * Takes a node offline and drops the services it offered by interface.
     */
    public void leaveNode(String nodeId) {
        onlineNodes.remove(nodeId);
        if (!nodeId.equals(localNodeId)) {
            nodeServices.remove(nodeId);
        }
        logger.info("Node '{}' left the cluster.", nodeId);
    }

    public List<MortenNode> getAllMortenNodes() {
        return mortenNodeRepository.findAll();
    }

    public MortenNode getMortenNode(String id) {
        return mortenNodeRepository.findById(id).orElse(null);
    }

    public MortenNode getOnlineNode(String id) {
        return onlineNodes.get(id);
    }

    public void removeMortenNode(String id) {
        mortenNodeRepository.findById(id).ifPresent(mortenNodeRepository::delete);
    }

    public void updateMortenNode(MortenNode mortenNode) {
        MortenNode saved = mortenNodeRepository.save(mortenNode);
        onlineNodes.computeIfPresent(saved.getId(), (id, old) -> saved);
    }

    /**
     * This node's supplier first, then that of any online node offering the interface; null when
     * none does.
     */
    public Object lookup(Class<?> serviceInterface) throws MortenServiceException {
        Object service = nodeServices.get(localNodeId).get(serviceInterface);
        if (service != null) {
            return service;
        }
        for (String nodeId : onlineNodes.keySet()) {
            Map<Class<?>, Object> services = nodeServices.get(nodeId);
            if (services != null && services.get(serviceInterface) != null) {
                return services.get(serviceInterface);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> T lookup(String nodeId, Class<T> serviceInterface) {
        Map<Class<?>, Object> services = nodeServices.get(nodeId);
        return services == null ? null : (T) services.get(serviceInterface);
    }

    public Set<String> lookupAllDestinations(Class<?> serviceInterface) {
        Set<String> destinations = new LinkedHashSet<>();
        for (String nodeId : onlineNodes.keySet()) {
            Map<Class<?>, Object> services = nodeServices.get(nodeId);
            if (services != null && services.containsKey(serviceInterface)) {
                destinations.add(nodeId);
            }
        }
        return destinations;
    }

    /**
     * Online nodes offering the interface whose tags hold every value asked for under each key.
     */
    public Set<String> lookupByTags(Class<?> serviceInterface, Map<String, String[]> tags) {
        Set<String> result = new LinkedHashSet<>();
        for (String nodeId : lookupAllDestinations(serviceInterface)) {
            MortenNode node = onlineNodes.get(nodeId);
            if (node != null && tagsMatch(NodePropsHelper.string2Tags(node.getTags()), tags)) {
                result.add(nodeId);
            }
        }
        return result;
    }

    protected boolean tagsMatch(Map<String, String[]> nodeTags, Map<String, String[]> wanted) {
        for (Map.Entry<String, String[]> entry : wanted.entrySet()) {
            String[] values = nodeTags.get(entry.getKey());
            if (values == null || !Arrays.asList(values).containsAll(Arrays.asList(entry.getValue()))) {
                return false;
            }
        }
        return true;
    }

    public Object lookupNamedService(String serviceName) throws MortenServiceException {
        return namedServices.get(serviceName);
    }

    public void registService(Class<?> serviceInterface, Object serviceSupplier, ServiceType serviceType)
            throws MortenServiceException {
        registService(localNodeId, serviceInterface, serviceSupplier);
    }

    /**
     * Registers a service offered by the given node, e.g. an in-process engine node.
     */
    public void registService(String nodeId, Class<?> serviceInterface, Object serviceSupplier)
            throws MortenServiceException {
        Map<Class<?>, Object> services = nodeServices.computeIfAbsent(nodeId, id -> new ConcurrentHashMap<>());
        Object existing = services.putIfAbsent(serviceInterface, serviceSupplier);
        if (existing != null && existing != serviceSupplier) {
            throw new MortenServiceException(String.format("The service '%s' of node '%s' has been registered!",
                    serviceInterface.getName(), nodeId));
        }
    }

    public boolean unregistService(Class<?> serviceInterface, Object serviceSupplier)
            throws MortenServiceException {
        return unregistService(localNodeId, serviceInterface, serviceSupplier);
    }

    public boolean unregistService(String nodeId, Class<?> serviceInterface, Object serviceSupplier)
            throws MortenServiceException {
        Map<Class<?>, Object> services = nodeServices.get(nodeId);
        return services != null && services.remove(serviceInterface, serviceSupplier);
    }

    public void registNamedService(String serviceName, Class<?> serviceInterface, Object serviceSupplier)
            throws MortenServiceException {
        Object existing = namedServices.putIfAbsent(serviceName, serviceSupplier);
        if (existing != null && existing != serviceSupplier) {
            throw new MortenServiceException(String.format("The service named '%s' has been registered!",
                    serviceName));
        }
    }

    public boolean unregistNamedService(String serviceName) throws MortenServiceException {
        return namedServices.remove(serviceName) != null;
    }

    /**
     * Every node is in this process, so a callback needs no remote proxy.
     */
    @Override
    public Object delegate(Object callbackObject, Class<?> delegatedClass) {
        return callbackObject;
    }

    @Override
    public Object undelegate(Object delegateObject) {
        return delegateObject;
    }
}
