/*
 * Builds dated model paths under /sengee/model from a relative path, using one shared date
 * formatter.
 */
package org.gardavan.sengee.service;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.Validate;

public abstract class ModelServiceConstant
{
    /**
     * SimpleDateFormat is not thread-safe, so its use below holds this instance's lock; dates
     * follow the default time zone.
     */
    protected static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    public static final String SENGEE_MODEL_DIR = "/sengee/model";

    /**
     * Example: "a/b" and "/a/b" both give "/sengee/model/<today as yyyy-MM-dd>/a/b". Only one
     * leading slash is removed, so "//a" keeps a double slash.
     */
    public static String buildModelPath(String pathWithoutDate)
    {
        // Validate.notEmpty throws NullPointerException for null and IllegalArgumentException for
        // "".
        Validate.notEmpty(pathWithoutDate, "modelDir is empty!");
        if (pathWithoutDate.charAt(0) == '/') {
            pathWithoutDate = pathWithoutDate.substring(1);
        }
        // The path can only be empty here when the argument was exactly "/".
        if (pathWithoutDate.isEmpty()) {
            throw new IllegalArgumentException("Invalid model dir!");
        }
        String date;
        synchronized (simpleDateFormat) {
            date = simpleDateFormat.format(new Date());
        }
        return String.format("%s/%s/%s", SENGEE_MODEL_DIR,
                date, pathWithoutDate);
    }
}
