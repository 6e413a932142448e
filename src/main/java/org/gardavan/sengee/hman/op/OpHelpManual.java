/*
 * Marks a chapter tree's root as a whole operator help manual; it adds no behavior.
 */
package org.gardavan.sengee.hman.op;

import org.gardavan.sengee.hman.EditableManChapter;

public class OpHelpManual extends EditableManChapter {
    public OpHelpManual(String name, int level) {
        super(name, level);
    }
}
