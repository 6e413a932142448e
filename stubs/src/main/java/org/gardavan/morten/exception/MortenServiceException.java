/* Stand-in for the org.gardavan.morten library (absent, not served by any registry): checked failure of the cluster's service
   registry. */
package org.gardavan.morten.exception;

public class MortenServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public MortenServiceException(String message) {
        super(message);
    }

    public MortenServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public MortenServiceException(Throwable cause) {
        super(cause);
    }
}
