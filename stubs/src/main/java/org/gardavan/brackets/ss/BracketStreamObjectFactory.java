/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): opens a channel of a stream
   service as a data object. No message broker is reached here (see StreamDataObject). */
package org.gardavan.brackets.ss;

import org.gardavan.brackets.ds.StreamDataObject;

public class BracketStreamObjectFactory {

    public static StreamDataObject createStreamObject(String channelUrl, StreamServiceConnectionSettings settings) {
        return new StreamDataObject(channelUrl, settings);
    }
}
