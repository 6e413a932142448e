/* Stand-in for the org.gardavan.util library (absent, not served by any registry): version steps. */
package org.gardavan.util.bizo;

import java.math.BigDecimal;

public class VersionUtils {
    /**
     * Adds the step to the version. Decimal versions add as numbers: ("0.1", "0.1") gives "0.2",
     * ("0.9", "0.1") gives "1.0". Dotted versions add part by part, the parts after the step's
     * last one restarting at 0: ("1.0.3", "0.1") gives "1.1.0". Without a version the step itself
     * is the first version.
     */
    public static String incrementVersion(String version, String step) {
        if (version == null || version.trim().isEmpty()) {
            return step;
        }
        String v = version.trim();
        String s = step.trim();
        if (v.matches("\\d+(\\.\\d+)?") && s.matches("\\d+(\\.\\d+)?")) {
            return new BigDecimal(v).add(new BigDecimal(s)).toPlainString();
        }
        String[] parts = v.split("\\.");
        String[] steps = s.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.max(parts.length, steps.length); i++) {
            long part = i < parts.length ? Long.parseLong(parts[i]) : 0;
            if (i < steps.length) {
                part += Long.parseLong(steps[i]);
            } else {
                part = 0;
            }
            sb.append(i == 0 ? "" : ".").append(part);
        }
        return sb.toString();
    }
}
