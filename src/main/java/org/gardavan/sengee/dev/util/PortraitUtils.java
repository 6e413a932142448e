/*
 * Finds a portrait image for a named item under a directory and returns the file's bytes as a
 * Base64 string. readPortrait hands the lookup to readOperatorPortraitFile, which builds five
 * candidate paths in priority order. The first candidate that is a regular file and still lies
 * under the base directory after normalization wins. If no candidate matches, null flows back to
 * the caller instead of an exception.
 */
package org.gardavan.sengee.dev.util;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class PortraitUtils {

    public final static String BIG_PORTRAIT_PNG = "bigPortrait.png";
    public final static String BIG_PORTRAIT_SVG = "bigPortrait.svg";

    /**
     * Only a failure while reading the chosen file escapes as an IOException; "no portrait found"
     * is reported as null.
     */
    public static String readPortrait(String portraitPath, String name)
            throws IOException {
        File portraitFile = readOperatorPortraitFile(portraitPath, name);
        if (portraitFile != null) {
            byte[] bytes = org.apache.commons.io.FileUtils
                    .readFileToByteArray(portraitFile);
            return Base64.encodeBase64String(bytes);
        } else {
            return null;
        }
    }

    private static File readOperatorPortraitFile(String portraitPath,
            String name) {
        // Order is priority. For name "sort" in dir "p" the candidates are p/sort.svg,
        // p/sort-bigPortrait.svg, p/sort-bigPortrait.png, p/bigPortrait.svg, then
        // p/bigPortrait.png.
        List<File> files = new LinkedList<>();

        files.add(new File(
                String.format("%s/%s.svg", portraitPath, name)));

        files.add(new File(
                String.format("%s/%s-%s", portraitPath, name, BIG_PORTRAIT_SVG)));

        files.add(new File(
                String.format("%s/%s-%s", portraitPath, name, BIG_PORTRAIT_PNG)));

        files.add(new File(
                String.format("%s/%s", portraitPath, BIG_PORTRAIT_SVG)));

        files.add(new File(
                String.format("%s/%s", portraitPath, BIG_PORTRAIT_PNG)));

        File baseDir = new File(portraitPath);
        for (File portraitFile : files) {
            // The containment check rejects a name containing ".." that would normalize to a path
            // outside baseDir.
            if (portraitFile.isFile() && isInsideDir(baseDir, portraitFile)) {
                return portraitFile;
            }
        }
        return null;
    }

    private static boolean isInsideDir(File dir, File file) {
        // normalize() drops "." and ".." lexically without resolving symlinks. Path.startsWith
        // compares whole name elements, so "/a/bc" does not count as inside "/a/b".
        return file.getAbsoluteFile().toPath().normalize()
                .startsWith(dir.getAbsoluteFile().toPath().normalize());
    }
}
