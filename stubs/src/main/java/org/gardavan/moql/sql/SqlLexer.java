/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): splits SQL into tokens and writes them back for a dialect. */
package org.gardavan.moql.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.gardavan.moql.MoqlException;

public abstract class SqlLexer {

    public enum Kind {
        /** unquoted word: keyword or identifier */
        WORD,
        /** `quoted` identifier; text is the bare name */
        QUOTED,
        /** "double quoted" text, kept as written (an identifier or, in MySQL, a string) */
        DQUOTED,
        /** 'string'; text is the unescaped content */
        STRING,
        NUMBER,
        SYMBOL
    }

    public static class Token {
        protected Kind kind;
        protected String text;

        public Token(Kind kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        public Kind getKind() {
            return kind;
        }

        public String getText() {
            return text;
        }

        public boolean isWord(String word) {
            return kind == Kind.WORD && text.equalsIgnoreCase(word);
        }

        public boolean isSymbol(String symbol) {
            return kind == Kind.SYMBOL && text.equals(symbol);
        }

        @Override
        public String toString() {
            return text;
        }
    }

    protected static final String[] SYMBOLS = { "<=", ">=", "<>", "!=", "||", "::" };

    /**
     * Words before which "(" is written with a space; after other words "(" opens a call.
     */
    protected static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE",
            "AND", "OR", "NOT", "IN", "ON", "AS", "EXISTS", "JOIN", "BY", "WHEN", "THEN", "ELSE", "CASE",
            "BETWEEN", "LIKE", "IS", "USING", "VALUES", "ALL", "ANY", "SOME", "HAVING", "LIMIT", "OFFSET",
            "UNION", "DISTINCT", "END"));

    public static List<Token> tokenize(String sql) throws MoqlException {
        List<Token> tokens = new ArrayList<Token>();
        int i = 0;
        int length = sql.length();
        while (i < length) {
            char c = sql.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (sql.startsWith("--", i)) {
                int end = sql.indexOf('\n', i);
                i = end == -1 ? length : end + 1;
            } else if (sql.startsWith("/*", i)) {
                int end = sql.indexOf("*/", i + 2);
                if (end == -1) {
                    throw new MoqlException("Unclosed comment in SQL!");
                }
                i = end + 2;
            } else if (c == '\'') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (true) {
                    if (i >= length) {
                        throw new MoqlException("Unclosed string in SQL!");
                    }
                    char ch = sql.charAt(i);
                    if (ch == '\'') {
                        if (i + 1 < length && sql.charAt(i + 1) == '\'') {
                            sb.append('\'');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    sb.append(ch);
                    i++;
                }
                tokens.add(new Token(Kind.STRING, sb.toString()));
            } else if (c == '`' || c == '"') {
                int end = sql.indexOf(c, i + 1);
                if (end == -1) {
                    throw new MoqlException("Unclosed quoted identifier in SQL!");
                }
                if (c == '`') {
                    tokens.add(new Token(Kind.QUOTED, sql.substring(i + 1, end)));
                } else {
                    tokens.add(new Token(Kind.DQUOTED, sql.substring(i, end + 1)));
                }
                i = end + 1;
            } else if (Character.isDigit(c)) {
                int start = i;
                while (i < length && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
                if (i < length && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
                    i++;
                    if (i < length && (sql.charAt(i) == '+' || sql.charAt(i) == '-')) {
                        i++;
                    }
                    while (i < length && Character.isDigit(sql.charAt(i))) {
                        i++;
                    }
                }
                tokens.add(new Token(Kind.NUMBER, sql.substring(start, i)));
            } else if (Character.isLetter(c) || c == '_' || c == '$' || c == '@' || c == '#') {
                int start = i;
                while (i < length && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'
                        || sql.charAt(i) == '$' || sql.charAt(i) == '@' || sql.charAt(i) == '#')) {
                    i++;
                }
                tokens.add(new Token(Kind.WORD, sql.substring(start, i)));
            } else {
                String symbol = String.valueOf(c);
                for (String s : SYMBOLS) {
                    if (sql.startsWith(s, i)) {
                        symbol = s;
                        break;
                    }
                }
                tokens.add(new Token(Kind.SYMBOL, symbol));
                i += symbol.length();
            }
        }
        return tokens;
    }

    /**
     * Writes tokens as SQL text; quoted identifiers get the dialect's quotes (backticks when the
     * dialect is null, the form kept in syntax trees).
     */
    public static String render(List<Token> tokens, SqlDialectType dialect) {
        StringBuilder sb = new StringBuilder();
        Token prev = null;
        boolean prevUnary = false;
        for (Token token : tokens) {
            boolean space = sb.length() > 0;
            if (token.isSymbol(",") || token.isSymbol(")") || token.isSymbol(".")) {
                space = false;
            }
            if (prev != null && (prev.isSymbol("(") || prev.isSymbol(".") || prevUnary)) {
                space = false;
            }
            if (token.isSymbol("(") && prev != null && (prev.kind == Kind.QUOTED
                    || (prev.kind == Kind.WORD && !KEYWORDS.contains(prev.text.toUpperCase(Locale.ROOT))))) {
                space = false;
            }
            if (space) {
                sb.append(' ');
            }
            sb.append(toText(token, dialect));
            prevUnary = (token.isSymbol("-") || token.isSymbol("+")) && (prev == null
                    || (prev.kind == Kind.SYMBOL && !prev.isSymbol(")"))
                    || (prev.kind == Kind.WORD && KEYWORDS.contains(prev.text.toUpperCase(Locale.ROOT))));
            prev = token;
        }
        return sb.toString();
    }

    public static String toText(Token token, SqlDialectType dialect) {
        switch (token.kind) {
        case STRING:
            return "'" + token.text.replace("'", "''") + "'";
        case QUOTED:
            if (dialect == null || dialect == SqlDialectType.MYSQL) {
                return "`" + token.text + "`";
            }
            if (dialect == SqlDialectType.SQLSERVER) {
                return "[" + token.text + "]";
            }
            return "\"" + token.text + "\"";
        default:
            return token.text;
        }
    }
}
