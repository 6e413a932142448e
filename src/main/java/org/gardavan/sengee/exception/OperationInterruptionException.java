/*
 * A subtype of OperationRuntimeException with no fields or logic of its own. A catch for
 * OperationRuntimeException also catches it, while a catch for this type alone leaves other
 * operation errors alone. Each constructor forwards its arguments to the parent.
 */
package org.gardavan.sengee.exception;

/**
 * 操作中断异常
 * 
 *
 */
public class OperationInterruptionException extends OperationRuntimeException
{

    public OperationInterruptionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public OperationInterruptionException(String message)
    {
        super(message);
    }

    public OperationInterruptionException(Throwable cause)
    {
        super(cause);
    }

    public OperationInterruptionException(String exceptionCode,
            String[] exceptionParams)
    {
        super(exceptionCode, exceptionParams);
    }

    public OperationInterruptionException(String exceptionCode,
            String[] exceptionParams, Throwable cause)
    {
        super(exceptionCode, exceptionParams, cause);
    }

}
