package org.gardavan.sengee.opd;

/**
 * Returns a string view of a resource for a given resource type.
 */
public interface ResourceDependencyDescriptor {

    String viewResource(String resourceType);
}
