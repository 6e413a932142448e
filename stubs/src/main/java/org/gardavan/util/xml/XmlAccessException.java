/* Stand-in for the org.gardavan.util library (absent, not served by any registry): reading or writing XML failed
   (checked). */
package org.gardavan.util.xml;

public class XmlAccessException extends Exception {
    private static final long serialVersionUID = 1L;

    public XmlAccessException(String message) {
        super(message);
    }

    public XmlAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    public XmlAccessException(Throwable cause) {
        super(cause);
    }
}
