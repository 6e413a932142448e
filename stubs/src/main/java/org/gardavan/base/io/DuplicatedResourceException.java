/* Stand-in for the org.gardavan.base library (absent, not served by any registry): a key or name is already taken (unchecked). */
package org.gardavan.base.io;

public class DuplicatedResourceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DuplicatedResourceException(String message) {
        super(message);
    }

    public DuplicatedResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
