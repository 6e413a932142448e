/*
 * An exception type with no state or behaviour of its own. Every constructor passes its arguments
 * unchanged to DydkRuntimeException, so callers can choose a plain message, a cause, or an
 * exception code with parameter strings.
 */
package org.gardavan.sengee.exception;

import org.gardavan.base.exceptions.DydkRuntimeException;

/**
 * 中断读取异常
 * 
 *
 */
public class InterruptReadingException extends DydkRuntimeException
{

    public InterruptReadingException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InterruptReadingException(String message)
    {
        super(message);
    }

    public InterruptReadingException(Throwable cause)
    {
        super(cause);
    }

    /**
     * The exception code and its parameter array go to the superclass as they are; any message
     * built from them comes from DydkRuntimeException.
     */
    public InterruptReadingException(String exceptionCode,
            String[] exceptionParams)
    {
        super(exceptionCode, exceptionParams);
    }

    public InterruptReadingException(String exceptionCode,
            String[] exceptionParams, Throwable cause)
    {
        super(exceptionCode, exceptionParams, cause);
    }

}
