package org.gardavan.sengee.exception;

import org.gardavan.base.exceptions.DydkRuntimeException;

/**
 * The DydkRuntimeException-based partner of SengeeException. It has the same five constructor
 * forms (message, message with cause, cause, code with parameters, and code with parameters and
 * cause), each passed straight to the superclass without extra state.
 */
public class SengeeRuntimeException extends DydkRuntimeException
{

    public SengeeRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SengeeRuntimeException(String message)
    {
        super(message);
    }

    public SengeeRuntimeException(Throwable cause)
    {
        super(cause);
    }

    public SengeeRuntimeException(String exceptionCode,
            String[] exceptionParams)
    {
        super(exceptionCode, exceptionParams);
    }

    public SengeeRuntimeException(String exceptionCode,
            String[] exceptionParams, Throwable cause)
    {
        super(exceptionCode, exceptionParams, cause);
    }
}
