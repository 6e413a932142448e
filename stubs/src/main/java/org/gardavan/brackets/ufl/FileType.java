/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): which entries a listing returns. */
package org.gardavan.brackets.ufl;

public enum FileType {
    FILE, DIRECTORY, ALL
}
