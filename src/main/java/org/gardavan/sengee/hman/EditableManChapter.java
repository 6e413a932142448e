/*
 * A named chapter of a markdown manual with a level above zero, its own flexmark nodes and an
 * ordered list of child chapters, which together form a tree. The constructor strips a trailing
 * "[updated]" marker from the name, matched in any letter case, and keeps it as a flag that
 * chapter merging reads.
 */
package org.gardavan.sengee.hman;

import com.vladsch.flexmark.util.ast.Node;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class EditableManChapter implements Serializable {
    public static final String UPDATED_SUFFIX = "[updated]";

    protected String name;

    protected int level;

    protected boolean updated = false;

    protected List<Node> nodes = new LinkedList<>();

    protected List<EditableManChapter> childChapters = new LinkedList<>();

    /**
     * The marker test runs on a lower-cased copy, but the name is cut at its last '[' in the
     * original text, so "Setup [Updated]" gives the name "Setup " with its trailing space and
     * updated set to true.
     */
    public EditableManChapter(String name, int level) {
        Validate.notEmpty(name, "name is empty!");
        Validate.isTrue(level > 0, "Invalid level!");
        String temp = name.toLowerCase();
        if (temp.endsWith(UPDATED_SUFFIX)) {
            updated = true;
            int inx = name.lastIndexOf('[');
            this.name = name.substring(0, inx);
        } else {
            this.name = name;
        }
        this.level = level;
    }

    public String getName() {
        return name;
    }

    /**
     * Renaming neither strips the "[updated]" marker nor changes the updated flag.
     */
    public void setName(String name) {
        Validate.notEmpty(name, "name is empty!");
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public boolean isUpdated() {
        return updated;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    public List<EditableManChapter> getChildChapters() {
        return childChapters;
    }

    /**
     * Matches names exactly and returns the first such child, or null; stored names have any
     * "[updated]" marker already stripped.
     */
    public EditableManChapter getChildChapterByName(String name) {
        for (EditableManChapter chapter : childChapters) {
            if (chapter.getName().equals(name)) {
                return chapter;
            }
        }

        return null;
    }

    public void setChildChapters(List<EditableManChapter> childChapters) {
        this.childChapters = childChapters;
    }

}
