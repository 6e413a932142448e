/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): parses a plain SELECT statement into its clauses and writes the XML syntax tree. */
package org.gardavan.moql.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.gardavan.moql.MoqlException;
import org.gardavan.moql.SelectorDefinition;
import org.gardavan.moql.metadata.SelectorMetadata;
import org.gardavan.moql.sql.SqlLexer;
import org.gardavan.moql.sql.SqlLexer.Kind;
import org.gardavan.moql.sql.SqlLexer.Token;

/**
 * Understands SELECT [DISTINCT] [TOP n] columns [FROM ...] [WHERE ...] [GROUP BY ...] [HAVING ...]
 * [ORDER BY ...] [LIMIT n | LIMIT m, n] [OFFSET m [ROWS]] [FETCH FIRST|NEXT n ROWS ONLY].
 * Sub-queries stay inside their clause text; UNION and the like are rejected.
 */
public abstract class MoqlParser {

    /**
     * The second argument is accepted for compatibility and not used.
     */
    public static SelectorDefinition parseMoql(String moql, boolean flag) throws MoqlException {
        if (moql == null || moql.trim().isEmpty()) {
            throw new MoqlException("The SQL is empty!");
        }
        List<Token> tokens = SqlLexer.tokenize(moql);
        while (!tokens.isEmpty() && tokens.get(tokens.size() - 1).isSymbol(";")) {
            tokens.remove(tokens.size() - 1);
        }
        if (tokens.isEmpty() || !tokens.get(0).isWord("SELECT")) {
            throw new MoqlException("Only SELECT statements are supported!");
        }
        Map<String, List<Token>> clauses = splitClauses(tokens);
        SelectorMetadata metadata = new SelectorMetadata();
        readSelect(clauses.get("SELECT"), metadata);
        if (clauses.containsKey("FROM")) {
            metadata.setFrom(toText(clauses.get("FROM"), "FROM"));
        }
        if (clauses.containsKey("WHERE")) {
            metadata.setWhere(toText(clauses.get("WHERE"), "WHERE"));
        }
        if (clauses.containsKey("GROUP BY")) {
            for (List<Token> item : splitByComma(clauses.get("GROUP BY"))) {
                metadata.getGroupBy().add(toText(item, "GROUP BY"));
            }
        }
        if (clauses.containsKey("HAVING")) {
            metadata.setHaving(toText(clauses.get("HAVING"), "HAVING"));
        }
        if (clauses.containsKey("ORDER BY")) {
            for (List<Token> item : splitByComma(clauses.get("ORDER BY"))) {
                boolean descending = false;
                Token last = item.isEmpty() ? null : item.get(item.size() - 1);
                if (last != null && (last.isWord("ASC") || last.isWord("DESC"))) {
                    descending = last.isWord("DESC");
                    item = item.subList(0, item.size() - 1);
                }
                metadata.getOrderBy().add(new SelectorMetadata.OrderColumn(toText(item, "ORDER BY"), descending));
            }
        }
        readLimit(clauses, metadata);
        return metadata;
    }

    public static String translateMetadata2Xml(SelectorDefinition selectorDefinition) throws MoqlException {
        if (!(selectorDefinition instanceof SelectorMetadata)) {
            throw new MoqlException("Unsupported selector definition!");
        }
        return ((SelectorMetadata) selectorDefinition).toXml();
    }

    /**
     * Tokens of each top-level clause, keyed by its keyword.
     */
    protected static Map<String, List<Token>> splitClauses(List<Token> tokens) throws MoqlException {
        Map<String, List<Token>> clauses = new LinkedHashMap<String, List<Token>>();
        List<Token> current = null;
        int depth = 0;
        for (int i = 0; i < tokens.size(); i++) {
            Token token = tokens.get(i);
            if (token.isSymbol("(")) {
                depth++;
            } else if (token.isSymbol(")")) {
                depth--;
                if (depth < 0) {
                    throw new MoqlException("Unbalanced ')' in SQL!");
                }
            } else if (depth == 0 && token.getKind() == Kind.WORD) {
                String word = token.getText().toUpperCase(Locale.ROOT);
                if (word.equals("UNION") || word.equals("INTERSECT") || word.equals("EXCEPT")
                        || word.equals("MINUS")) {
                    throw new MoqlException(String.format("'%s' is not supported!", word));
                }
                String clause = null;
                if (word.equals("SELECT") || word.equals("FROM") || word.equals("WHERE") || word.equals("HAVING")
                        || word.equals("LIMIT") || word.equals("OFFSET") || word.equals("FETCH")) {
                    clause = word;
                } else if ((word.equals("GROUP") || word.equals("ORDER")) && i + 1 < tokens.size()
                        && tokens.get(i + 1).isWord("BY")) {
                    clause = word + " BY";
                    i++;
                }
                if (clause != null) {
                    if (clauses.containsKey(clause)) {
                        throw new MoqlException(String.format("Duplicate '%s' clause!", clause));
                    }
                    current = new ArrayList<Token>();
                    clauses.put(clause, current);
                    continue;
                }
            }
            current.add(token);
        }
        if (depth != 0) {
            throw new MoqlException("Unbalanced '(' in SQL!");
        }
        return clauses;
    }

    protected static void readSelect(List<Token> tokens, SelectorMetadata metadata) throws MoqlException {
        int start = 0;
        if (start < tokens.size() && (tokens.get(start).isWord("DISTINCT") || tokens.get(start).isWord("ALL"))) {
            metadata.setDistinct(tokens.get(start).isWord("DISTINCT"));
            start++;
        }
        if (start < tokens.size() && tokens.get(start).isWord("TOP")) {
            start++;
            boolean paren = start < tokens.size() && tokens.get(start).isSymbol("(");
            if (paren) {
                start++;
            }
            metadata.setLimit(toNumber(start < tokens.size() ? tokens.get(start) : null));
            start += paren ? 2 : 1;
        }
        List<Token> rest = tokens.subList(Math.min(start, tokens.size()), tokens.size());
        for (List<Token> item : splitByComma(rest)) {
            String alias = null;
            int n = item.size();
            if (n >= 3 && item.get(n - 2).isWord("AS")) {
                alias = SqlLexer.toText(item.get(n - 1), null);
                item = item.subList(0, n - 2);
            } else if (n >= 2 && isName(item.get(n - 1)) && (isName(item.get(n - 2))
                    || item.get(n - 2).isSymbol(")") || item.get(n - 2).getKind() == Kind.STRING
                    || item.get(n - 2).getKind() == Kind.NUMBER)) {
                alias = SqlLexer.toText(item.get(n - 1), null);
                item = item.subList(0, n - 1);
            }
            metadata.getColumns().add(new SelectorMetadata.SelectColumn(toText(item, "SELECT"), alias));
        }
    }

    protected static boolean isName(Token token) {
        return token.getKind() == Kind.QUOTED || token.getKind() == Kind.DQUOTED
                || (token.getKind() == Kind.WORD && !token.isWord("END") && !token.isWord("NULL")
                        && !token.isWord("TRUE") && !token.isWord("FALSE"));
    }

    protected static void readLimit(Map<String, List<Token>> clauses, SelectorMetadata metadata)
            throws MoqlException {
        List<Token> limit = clauses.get("LIMIT");
        if (limit != null) {
            if (limit.size() == 1) {
                metadata.setLimit(toNumber(limit.get(0)));
            } else if (limit.size() == 3 && limit.get(1).isSymbol(",")) {
                metadata.setOffset(toNumber(limit.get(0)));
                metadata.setLimit(toNumber(limit.get(2)));
            } else {
                throw new MoqlException("Invalid LIMIT clause!");
            }
        }
        List<Token> offset = clauses.get("OFFSET");
        if (offset != null) {
            if (offset.isEmpty() || offset.size() > 2
                    || (offset.size() == 2 && !offset.get(1).isWord("ROW") && !offset.get(1).isWord("ROWS"))) {
                throw new MoqlException("Invalid OFFSET clause!");
            }
            metadata.setOffset(toNumber(offset.get(0)));
        }
        List<Token> fetch = clauses.get("FETCH");
        if (fetch != null) {
            if (fetch.size() != 4 || !(fetch.get(0).isWord("FIRST") || fetch.get(0).isWord("NEXT"))
                    || !(fetch.get(2).isWord("ROW") || fetch.get(2).isWord("ROWS")) || !fetch.get(3).isWord("ONLY")) {
                throw new MoqlException("Invalid FETCH clause!");
            }
            metadata.setLimit(toNumber(fetch.get(1)));
        }
    }

    protected static Long toNumber(Token token) throws MoqlException {
        if (token == null || token.getKind() != Kind.NUMBER) {
            throw new MoqlException(String.format("A row count is expected instead of '%s'!", token));
        }
        try {
            return Long.valueOf(token.getText());
        } catch (NumberFormatException e) {
            throw new MoqlException(String.format("Invalid row count '%s'!", token), e);
        }
    }

    protected static List<List<Token>> splitByComma(List<Token> tokens) throws MoqlException {
        List<List<Token>> items = new ArrayList<List<Token>>();
        List<Token> item = new ArrayList<Token>();
        int depth = 0;
        for (Token token : tokens) {
            if (token.isSymbol("(")) {
                depth++;
            } else if (token.isSymbol(")")) {
                depth--;
            } else if (depth == 0 && token.isSymbol(",")) {
                items.add(item);
                item = new ArrayList<Token>();
                continue;
            }
            item.add(token);
        }
        items.add(item);
        for (List<Token> i : items) {
            if (i.isEmpty()) {
                throw new MoqlException("Empty item in a column list!");
            }
        }
        return items;
    }

    protected static String toText(List<Token> tokens, String clause) throws MoqlException {
        if (tokens.isEmpty()) {
            throw new MoqlException(String.format("The '%s' clause is empty!", clause));
        }
        return SqlLexer.render(tokens, null);
    }
}
