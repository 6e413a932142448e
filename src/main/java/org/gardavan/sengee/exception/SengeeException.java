package org.gardavan.sengee.exception;

import org.gardavan.base.exceptions.DydkException;

/**
 * Forwards every constructor form to DydkException, adding no state. Unlike
 * SengeeRuntimeException, it extends DydkException rather than DydkRuntimeException, so code that
 * chooses between the two picks the other superclass line.
 */
public class SengeeException extends DydkException
{

    public SengeeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SengeeException(String message)
    {
        super(message);
    }

    public SengeeException(Throwable cause)
    {
        super(cause);
    }

    public SengeeException(String exceptionCode,
            String[] exceptionParams)
    {
        super(exceptionCode, exceptionParams);
    }

    public SengeeException(String exceptionCode,
            String[] exceptionParams, Throwable cause)
    {
        super(exceptionCode, exceptionParams, cause);
    }
}
