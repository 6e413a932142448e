/* Stand-in for the org.gardavan.txtx library (absent, not served by any registry): a time expression found in a text. */
package org.gardavan.txtx.time;

import java.io.Serializable;
import java.util.Date;

public class TimeSegment implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String text;
    protected int start;
    protected int end;
    protected Date time;

    public TimeSegment(String text, int start, int end, Date time) {
        this.text = text;
        this.start = start;
        this.end = end;
        this.time = time;
    }

    /** The matched text. */
    public String getText() {
        return text;
    }

    /** Offset of the first character in the searched text. */
    public int getStart() {
        return start;
    }

    /** Offset after the last character. */
    public int getEnd() {
        return end;
    }

    /** The moment the text stands for (local time zone). */
    public Date getTime() {
        return time;
    }

    @Override
    public String toString() {
        return text + "[" + start + "," + end + ")";
    }
}
