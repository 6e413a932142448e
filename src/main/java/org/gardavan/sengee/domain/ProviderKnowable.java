/*
 * Exposes the type, id and name of a provider.
 */
package org.gardavan.sengee.domain;

public interface ProviderKnowable
{
    ProviderType getProviderType();

    String getProviderId();

    String getProviderName();
}
