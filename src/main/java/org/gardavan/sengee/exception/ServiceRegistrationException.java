package org.gardavan.sengee.exception;

/**
 * A service could not be registered with, or removed from, the cluster service registry.
 */
public class ServiceRegistrationException extends SengeeException
{
    private static final long serialVersionUID = 1L;

    public ServiceRegistrationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ServiceRegistrationException(String message)
    {
        super(message);
    }

    public ServiceRegistrationException(Throwable cause)
    {
        super(cause);
    }
}
