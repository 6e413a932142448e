/*
 * The shared parent of OperationInterruptionException and RuntimeDependencyException, and a
 * subtype of DydkRuntimeException. Catching this type handles both subtypes together. Its
 * constructors only forward messages, causes, or code-plus-parameter pairs to the superclass.
 */
package org.gardavan.sengee.exception;

import org.gardavan.base.exceptions.DydkRuntimeException;

/**
 * 操作运行时异常
 * 
 *
 */
public class OperationRuntimeException extends DydkRuntimeException
{

    public OperationRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public OperationRuntimeException(String message)
    {
        super(message);
    }

    public OperationRuntimeException(Throwable cause)
    {
        super(cause);
    }

    public OperationRuntimeException(String exceptionCode,
            String[] exceptionParams)
    {
        super(exceptionCode, exceptionParams);
    }

    public OperationRuntimeException(String exceptionCode,
            String[] exceptionParams, Throwable cause)
    {
        super(exceptionCode, exceptionParams, cause);
    }

}
