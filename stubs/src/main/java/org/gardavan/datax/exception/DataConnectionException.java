/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): a data source connection failed
   (checked). */
package org.gardavan.datax.exception;

import org.gardavan.base.exceptions.DydkException;

public class DataConnectionException extends DydkException {
    private static final long serialVersionUID = 1L;

    public DataConnectionException(String message) {
        super(message);
    }

    public DataConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataConnectionException(Throwable cause) {
        super(cause);
    }
}
