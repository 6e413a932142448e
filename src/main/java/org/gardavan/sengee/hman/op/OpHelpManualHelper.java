/*
 * Turns markdown help text into a tree of chapters, edits and merges such trees, and renders them
 * back to HTML. parse builds a flexmark Document, and buildManual groups its top-level blocks
 * under heading chapters. merge overlays a variant manual onto a base manual, and
 * replaceParameters renames parameter chapters to their aliases. toHtml writes the tree back as
 * markdown with regenerated headings, reparses it and renders HTML, giving level 4 and deeper
 * headings an id. Merged manuals reuse the chapter objects of base and variant without copying
 * them, so renaming a merged chapter also renames it in the manual it came from.
 */
package org.gardavan.sengee.hman.op;

import com.vladsch.flexmark.ast.Heading;
import com.vladsch.flexmark.ext.tables.TablesExtension;
import com.vladsch.flexmark.html.AttributeProvider;
import com.vladsch.flexmark.html.AttributeProviderFactory;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.html.IndependentAttributeProviderFactory;
import com.vladsch.flexmark.html.renderer.AttributablePart;
import com.vladsch.flexmark.html.renderer.LinkResolverContext;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.ast.Document;
import com.vladsch.flexmark.util.ast.Node;
import com.vladsch.flexmark.util.data.DataHolder;
import com.vladsch.flexmark.util.data.MutableDataHolder;
import com.vladsch.flexmark.util.data.MutableDataSet;
import com.vladsch.flexmark.util.html.MutableAttributes;
import com.vladsch.flexmark.util.misc.Extension;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.gardavan.base.lang.Pair;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.sengee.hman.EditableManChapter;
import org.gardavan.sengee.util.OpParameterHelper;
import org.jetbrains.annotations.NotNull;

public abstract class OpHelpManualHelper {

    /**
     * Parses with an empty option set; the String overload does the same.
     */
    public static OpHelpManual parse(Reader reader) throws IOException {
        MutableDataSet options = new MutableDataSet();
        return parse(reader, options);
    }

    public static OpHelpManual parse(String content) {
        MutableDataSet options = new MutableDataSet();
        return parse(content, options);
    }

    /**
     * The whole reader is parsed first, and the chapter tree is built from the finished Document.
     */
    public static OpHelpManual parse(Reader reader, DataHolder options)
            throws IOException {
        Parser parser = Parser.builder(options).build();
        Document doc = parser.parseReader(reader);

        return buildManual(doc);
    }

    public static OpHelpManual parse(String content, DataHolder options) {
        Parser parser = Parser.builder(options).build();
        Document doc = parser.parse(content);

        return buildManual(doc);
    }

    /**
     * Only top-level blocks are read. The document must open with a level 1 heading, because every
     * block goes into the current chapter. Level 2 and 3 headings both hang directly under the
     * manual. Every level 4+ heading hangs flat under the latest level 2/3 chapter, or under the
     * manual before any such chapter, so the nesting among them is kept only by their levels. An
     * empty document returns null.
     */
    public static OpHelpManual buildManual(Document doc) {
        OpHelpManual manual = null;
        EditableManChapter parentChapter = null;
        EditableManChapter activeChapter = null;
        for (Node node : doc.getChildren()) {
            if (node instanceof Heading) {
                Heading heading = (Heading) node;
                if (heading.getLevel() == 1) {
                    // A second level 1 heading rejects the whole document instead of starting
                    // another manual.
                    if (manual != null) {
                        throw new IllegalArgumentException(String.format(
                                "Has one more level 1 heading, '%s'!",
                                heading.getText()));
                    }
                    manual = createManual(heading);
                    activeChapter = manual;
                    parentChapter = manual;
                } else if (heading.getLevel() == 2 || heading.getLevel() == 3) {
                    // The name is the heading text; a heading with no text fails the non-empty
                    // name check in EditableManChapter.
                    activeChapter = new EditableManChapter(heading.getText()
                            .toStringOrNull(), heading.getLevel());
                    manual.getChildChapters().add(activeChapter);
                    parentChapter = activeChapter;
                } else if (heading.getLevel() >= 4) {
                    activeChapter = new EditableManChapter(heading.getText()
                            .toStringOrNull(), heading.getLevel());
                    parentChapter.getChildChapters().add(activeChapter);
                }
                // The heading node itself becomes the chapter's first node, and toText later
                // replaces its text with a regenerated heading.
                activeChapter.getNodes().add(node);
            } else {
                activeChapter.getNodes().add(node);
            }
        }

        return manual;
    }

    /**
     * Takes the heading's level for the manual, which buildManual only reaches with level 1.
     */
    protected static OpHelpManual createManual(Heading heading) {
        OpHelpManual manual = new OpHelpManual(heading.getText()
                .toStringOrNull(), heading.getLevel());
        return manual;
    }

    /**
     * The manual's own nodes are overlaid by position: with 5 base nodes and 2 variant nodes, the
     * result holds the variant's 2 and then base nodes 2 to 4. Children come from mergeChapter,
     * whose own nodes are not used here, so base children that the variant does not name are
     * dropped.
     */
    public static OpHelpManual merge(OpHelpManual base, OpHelpManual variant) {
        OpHelpManual merged = new OpHelpManual(base.getName(), base.getLevel());
        merged.getNodes().addAll(variant.getNodes());
        if (base.getNodes().size() > variant.getNodes().size()) {
            List<Node> nodes = base.getNodes();
            for (int i = variant.getNodes().size(); i < nodes.size(); i++) {
                merged.getNodes().add(nodes.get(i));
            }
        }
        EditableManChapter mergedChapter = mergeChapter(base, variant);
        merged.getChildChapters().addAll(mergedChapter.getChildChapters());

        return merged;
    }

    /**
     * Only the first top-level chapter whose name equals chapterName is processed. The group is
     * passed to stripOffTabParameter only when such a chapter exists.
     */
    public static void replaceParameters(OpHelpManual base, String chapterName, GroupParameter groupParameter) {
        for (EditableManChapter manChapter : base.getChildChapters()) {
            if (manChapter.getName().equals(chapterName)) {
                OpParameterHelper.stripOffTabParameter(groupParameter);
                Map<String, ParameterAlias> parameterAliasMap = loadAsParameterAliasMap(groupParameter);
                replaceParameter(manChapter, parameterAliasMap);
                break;
            }
        }
    }

    /**
     * buildManual keeps deeper headings as a flat list, so nesting is rebuilt here from their
     * levels. Example with paramChapter at level 3 and children a(4), x(5), b(4): a is looked up
     * in the root map. x, being deeper, is looked up in a's child map, and a is pushed. At b the
     * stack is popped back to paramChapter, and b is looked up in the root map. Children must be
     * deeper than paramChapter, or the loop below empties the stack and peek throws
     * EmptyStackException.
     */
    protected static void replaceParameter(EditableManChapter paramChapter,
                                           Map<String, ParameterAlias> parameterAliasMap) {
        if (parameterAliasMap == null) {
            return;
        }

        // the stack holds the enclosing chapters by heading level together with
        // the alias map of their child parameters
        Stack<Pair<EditableManChapter, Map<String, ParameterAlias>>> chapterStack = new Stack<>();
        Pair<EditableManChapter, Map<String, ParameterAlias>> prev = new Pair<>(
                paramChapter, parameterAliasMap);
        chapterStack.push(prev);
        for (EditableManChapter chapter : paramChapter.getChildChapters()) {
            boolean pushStack = false;
            Map<String, ParameterAlias> paramAliasMap = null;
            if (prev.getKey().getLevel() < chapter.getLevel()) {
                paramAliasMap = prev.getValue();
                pushStack = true;
            } else if (prev.getKey().getLevel() == chapter.getLevel()) {
                paramAliasMap = chapterStack.peek().getValue();
            } else {
                while (true) {
                    Pair<EditableManChapter, Map<String, ParameterAlias>> pair = chapterStack
                            .peek();
                    if (pair.getKey().getLevel() < chapter.getLevel()) {
                        paramAliasMap = chapterStack.peek().getValue();
                        break;
                    }
                    chapterStack.pop();
                }
            }
            if (paramAliasMap == null) {
                continue;
            }
            ParameterAlias parameterAlias = findParameter(chapter.getName(),
                    paramAliasMap);
            // When no alias is found, prev stays unchanged, so deeper headings below an unmatched
            // one are still looked up against the last matched chapter's children.
            if (parameterAlias != null) {
                if (pushStack && chapterStack.peek() != prev) {
                    chapterStack.push(prev);
                }
                // A parameter without c_Alias leaves the heading name as it is.
                if (parameterAlias.alias != null) {
                    chapter.setName(parameterAlias.alias);
                }

                prev = new Pair<>(chapter,
                        parameterAlias.childMap);
            }
        }
    }

    /**
     * Looks for the exact name first and then one level down in each child map. If two groups hold
     * a child with the same name, HashMap iteration order decides which one is returned.
     */
    protected static ParameterAlias findParameter(String name,
                                                  Map<String, ParameterAlias> parameterAliasMap) {
        ParameterAlias parameterAlias = parameterAliasMap.get(name);
        if (parameterAlias != null) {
            return parameterAlias;
        }

        for (ParameterAlias paramAlias : parameterAliasMap.values()) {
            if (paramAlias.childMap != null) {
                ParameterAlias childAlias = paramAlias.childMap.get(name);
                if (childAlias != null) {
                    return childAlias;
                }
            }
        }

        return null;
    }

    /**
     * Builds a name-keyed tree of aliases in which later duplicates overwrite earlier ones. Plain
     * parameters keep an empty child map, groups recurse, and every other kind is cast to
     * TableParameter, which fails with ClassCastException for any other type.
     */
    protected static Map<String, ParameterAlias> loadAsParameterAliasMap(
            GroupParameter groupParameter) {
        Map<String, ParameterAlias> parameterAliasMap = new HashMap<>();
        for (Parameterization parameterization : groupParameter.getParameters()) {
            String alias = parameterization
                    .getCtrlProperty("c_Alias");
            if (parameterization instanceof Parameter) {
                parameterAliasMap.put(parameterization.getName(),
                        new ParameterAlias(parameterization.getName(), alias));
            } else if (parameterization instanceof GroupParameter) {
                ParameterAlias parameterAlias = new ParameterAlias(
                        parameterization.getName(), alias);
                parameterAlias.childMap = loadAsParameterAliasMap((GroupParameter) parameterization);
                parameterAliasMap.put(parameterization.getName(),
                        parameterAlias);
            } else {
                ParameterAlias parameterAlias = new ParameterAlias(
                        parameterization.getName(), alias);
                parameterAlias.childMap = loadAsParameterAliasMap((TableParameter) parameterization);
                parameterAliasMap.put(parameterization.getName(),
                        parameterAlias);
            }
        }

        return parameterAliasMap;
    }

    /**
     * Maps only the parameters returned by getVHead, each with its c_Alias.
     */
    protected static Map<String, ParameterAlias> loadAsParameterAliasMap(TableParameter tableParameter) {
        Map<String, ParameterAlias> parameterAliasMap = new HashMap<>();
        for (Parameter parameter : tableParameter.getVHead().getParameters()) {
            String alias = parameter.getCtrlProperty("c_Alias");
            parameterAliasMap.put(parameter.getName(),
                    new ParameterAlias(parameter.getName(), alias));
        }

        return parameterAliasMap;
    }

    /**
     * Name and level come from base, but own nodes come only from variant, so an empty variant
     * leaves no heading node. Children follow variant order: base A,B,C merged with variant
     * A,D,B[updated] gives base's A, variant's D, and a recursive merge of both B chapters, while
     * C is dropped.
     */
    protected static EditableManChapter mergeChapter(EditableManChapter base,
                                                     EditableManChapter variant) {
        EditableManChapter mergedChapter = new EditableManChapter(
                base.getName(), base.getLevel());
        if (variant.getNodes().size() > 0) {
            mergedChapter.getNodes().addAll(variant.getNodes());
        }
        for (EditableManChapter chapter : variant.getChildChapters()) {
            EditableManChapter m = base.getChildChapterByName(chapter.getName());
            if (m == null) {
                mergedChapter.getChildChapters().add(chapter);
            } else {
                if (chapter.isUpdated()) {
                    mergedChapter.getChildChapters().add(
                            mergeChapter(m, chapter));
                } else {
                    mergedChapter.getChildChapters().add(m);
                }
            }
        }
        return mergedChapter;
    }

    /**
     * The tables extension is set in the options that toHtml uses for both parser and renderer.
     */
    public static String toHtml(OpHelpManual manual) {
        MutableDataSet options = new MutableDataSet();
        options.set(Parser.EXTENSIONS,
                Arrays.asList(TablesExtension.create()));
        return toHtml(manual, options);

    }

    /**
     * The manual is serialized to markdown and parsed again, so renamed chapters and stripped
     * "[updated]" markers appear in the rendered headings.
     */
    public static String toHtml(OpHelpManual manual, DataHolder options) {
        String text = toText(manual);
        Parser parser = Parser.builder(options).build();
        Document document = parser.parse(text);

        List<Extension> extensions = new LinkedList<>();
        extensions.add(OpHeadingExtension.create());
        HtmlRenderer renderer = HtmlRenderer.builder(options)
                .extensions(extensions).build();
        return renderer.render(document);
    }

    protected static String toText(EditableManChapter chapter) {
        StringBuffer sbuf = new StringBuffer();
        toText(sbuf, chapter);

        return sbuf.toString();
    }

    /**
     * Writes the tree depth-first, parent before children, and ends each node with '\n'. A heading
     * node is replaced by '#' repeated chapter-level times plus the chapter name, so a level 4
     * chapter named "rows" gives "#### rows".
     */
    protected static void toText(StringBuffer sbuf, EditableManChapter chapter) {
        for (Node node : chapter.getNodes()) {
            String data = node.getChars().toString();
            if (node instanceof Heading) {
                StringBuilder sbud = new StringBuilder();
                for (int i = 0; i < chapter.getLevel(); i++) {
                    sbud.append('#');
                }
                sbud.append(' ');
                sbud.append(chapter.getName());
                data = sbud.toString();
            }
            sbuf.append(data);
            sbuf.append('\n');
        }

        for (EditableManChapter child : chapter.getChildChapters()) {
            toText(sbuf, child);
        }
    }

    /**
     * Registers the heading attribute provider with the HTML renderer and leaves renderer options
     * unchanged.
     */
    static class OpHeadingExtension implements
            HtmlRenderer.HtmlRendererExtension {
        @Override
        public void rendererOptions(@NotNull MutableDataHolder mutableDataHolder) {

        }

        @Override
        public void extend(HtmlRenderer.@NotNull Builder builder, @NotNull String s) {
            builder.attributeProviderFactory(SampleAttributeProvider.Factory());
        }

        static OpHeadingExtension create() {
            return new OpHeadingExtension();
        }
    }

    /**
     * Gives each heading of level 4 or deeper an id equal to its text, so "#### rows" renders with
     * id="rows"; higher headings get no id.
     */
    static class SampleAttributeProvider implements AttributeProvider {
        static AttributeProviderFactory Factory() {
            return new IndependentAttributeProviderFactory() {
                @Override
                @NotNull
                public AttributeProvider apply(
                        @NotNull LinkResolverContext linkResolverContext) {
                    return new SampleAttributeProvider();
                }
            };
        }

        @Override
        public void setAttributes(@NotNull Node node,
                                  @NotNull AttributablePart attributablePart,
                                  @NotNull MutableAttributes mutableAttributes) {
            if (node instanceof Heading) {
                Heading h = ((Heading) node);
                if (h.getLevel() >= 4) {
                    mutableAttributes.addValue("id", h.getText()
                            .toStringOrNull());
                }
            }
        }
    }


    /**
     * One node of the alias tree that loadAsParameterAliasMap builds. The alias may be null, and
     * childMap starts empty and is replaced for groups and tables.
     */
    static class ParameterAlias {
        protected String name;

        protected String alias;

        protected Map<String, ParameterAlias> childMap = new HashMap<>();

        public ParameterAlias(String name, String alias) {
            this.name = name;
            this.alias = alias;
        }

        /**
         * Equality and hashing use the name only, so two entries with the same name and different
         * aliases compare equal, and a null name fails in hashCode.
         */
        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            ParameterAlias parameterAlias = (ParameterAlias) obj;
            return name.equals(parameterAlias.name);
        }
    }
}
