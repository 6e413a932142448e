/*
 * Contract to lease a token and to check whether a token is valid.
 */
package org.gardavan.sengee.service;

public interface JobAuthService
{
    void lease(String token);

    boolean validate(String token);
}
