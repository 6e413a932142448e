/*
 * Exception for this package that hands each constructor straight to DydkException, taking a
 * message, a cause or both, or an exception code with its string parameters and an optional cause.
 */
package org.gardavan.sengee.moxpr;

import org.gardavan.base.exceptions.DydkException;

public class MoxprException extends DydkException
{
    public MoxprException(String message, Throwable cause)
    {
	super(message, cause);
    }

    public MoxprException(String message)
    {
	super(message);
    }

    public MoxprException(Throwable cause)
    {
	super(cause);
    }

    public MoxprException(String exceptionCode, String[] exceptionParams)
    {
	super(exceptionCode, exceptionParams);
    }

    public MoxprException(String exceptionCode, String[] exceptionParams, Throwable cause)
    {
	super(exceptionCode, exceptionParams, cause);
    }
}
