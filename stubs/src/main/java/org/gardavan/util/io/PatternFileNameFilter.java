/* Stand-in for the org.gardavan.util library (absent, not served by any registry): file names matching a regular
   expression. */
package org.gardavan.util.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class PatternFileNameFilter implements FilenameFilter {
    protected Pattern pattern;

    public PatternFileNameFilter(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    @Override
    public boolean accept(File dir, String name) {
        return pattern.matcher(name).matches();
    }
}
