/*
 * An operation exception that can also carry an operator id. No constructor sets that id. It is
 * filled in afterwards through setOperatorId, and getOperatorId reads it back for whoever catches
 * the exception.
 */
package org.gardavan.sengee.exception;

/**
 * 运行时依赖异常
 * 
 *
 */
public class RuntimeDependencyException extends OperationRuntimeException
{

    /**
     * Stays null until setOperatorId is called, because every constructor leaves it unset.
     */
    protected String operatorId;

    public RuntimeDependencyException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RuntimeDependencyException(String message)
    {
        super(message);
    }

    public RuntimeDependencyException(Throwable cause)
    {
        super(cause);
    }

    public RuntimeDependencyException(String exceptionCode,
            String[] exceptionParams)
    {
        super(exceptionCode, exceptionParams);
    }

    public RuntimeDependencyException(String exceptionCode,
            String[] exceptionParams, Throwable cause)
    {
        super(exceptionCode, exceptionParams, cause);
    }

    public String getOperatorId()
    {
        return operatorId;
    }

    public void setOperatorId(String operatorId)
    {
        this.operatorId = operatorId;
    }

}
