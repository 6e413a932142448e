/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): recursive-descent parser of MoQL operands. */
package org.gardavan.moql.operand.factory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.gardavan.moql.MoqlException;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandValues;
import org.gardavan.moql.operand.constant.BooleanConstant;
import org.gardavan.moql.operand.constant.DoubleConstant;
import org.gardavan.moql.operand.constant.LongConstant;
import org.gardavan.moql.operand.constant.NullConstant;
import org.gardavan.moql.operand.constant.StringConstant;
import org.gardavan.moql.operand.expression.ArithmeticExpression;
import org.gardavan.moql.operand.expression.BitwiseExpression;
import org.gardavan.moql.operand.expression.OperandsExpression;
import org.gardavan.moql.operand.expression.ParenExpression;
import org.gardavan.moql.operand.expression.RangeExpression;
import org.gardavan.moql.operand.expression.array.ArrayExpression;
import org.gardavan.moql.operand.expression.logic.AndExpression;
import org.gardavan.moql.operand.expression.logic.NotExpression;
import org.gardavan.moql.operand.expression.logic.OrExpression;
import org.gardavan.moql.operand.expression.member.MemberFunctionExpression;
import org.gardavan.moql.operand.expression.member.MemberMethod;
import org.gardavan.moql.operand.expression.member.MemberVariableExpression;
import org.gardavan.moql.operand.expression.relation.BetweenExpression;
import org.gardavan.moql.operand.expression.relation.ComparisonExpression;
import org.gardavan.moql.operand.expression.relation.InExpression;
import org.gardavan.moql.operand.expression.relation.IsNullExpression;
import org.gardavan.moql.operand.expression.relation.LikeExpression;
import org.gardavan.moql.operand.variable.SingleVariable;

/**
 * Grammar, loosest binding first:
 * <pre>
 * or       := and (("or" | "||") and)*
 * and      := not (("and" | "&amp;&amp;") not)*
 * not      := ("not" | "!") not | relation
 * relation := bitOr [ relOp bitOr | ["not"] "like" bitOr | ["not"] "in" bitOr
 *             | ["not"] "between" bitOr "and" bitOr | "is" ["not"] "null" ]
 * bitOr    := bitXor ("|" bitXor)*      bitXor := bitAnd ("^" bitAnd)*
 * bitAnd   := shift ("&amp;" shift)*        shift  := add (("&lt;&lt;" | "&gt;&gt;") add)*
 * add      := mul (("+" | "-") mul)*    mul    := unary (("*" | "/" | "%") unary)*
 * unary    := ("-" | "+" | "~") unary | postfix      (a minus before a number folds into it)
 * postfix  := primary ("." name ["(" args ")"])*
 * primary  := number | 'text' | "text" | true | false | null | name ["(" args ")"]
 *             | "(" or ("," or)* ")" | "[" [args] "]"
 * </pre>
 * Keywords are case-insensitive; function names are case-sensitive.
 */
class OperandParser {
    protected enum Kind {
        NUMBER, STRING, NAME, SYMBOL, END
    }

    protected static class Token {
        Kind kind;
        String text;
        int pos;

        Token(Kind kind, String text, int pos) {
            this.kind = kind;
            this.text = text;
            this.pos = pos;
        }
    }

    protected static final String[] SYMBOLS = { "<<", ">>", "<=", ">=", "<>", "!=", "==", "&&", "||", "(", ")",
            "[", "]", ",", ".", "+", "-", "*", "/", "%", "&", "|", "^", "~", "=", "<", ">", "!" };
    protected static final String[] RELATION_OPERATORS = { "=", "==", "!=", "<>", "<", "<=", ">", ">=" };

    protected OperandFactoryImpl factory;
    protected String text;
    protected List<Token> tokens = new ArrayList<Token>();
    protected int current = 0;

    OperandParser(OperandFactoryImpl factory, String text) {
        this.factory = factory;
        this.text = text;
    }

    Operand parse() throws MoqlException {
        tokenize();
        Operand operand = parseOr();
        if (peek().kind != Kind.END) {
            throw error(peek());
        }
        return operand;
    }

    // ---- tokens

    protected void tokenize() throws MoqlException {
        int i = 0;
        int length = text.length();
        while (i < length) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isDigit(c)) {
                int start = i;
                while (i < length && Character.isDigit(text.charAt(i))) {
                    i++;
                }
                if (i + 1 < length && text.charAt(i) == '.' && Character.isDigit(text.charAt(i + 1))) {
                    i++;
                    while (i < length && Character.isDigit(text.charAt(i))) {
                        i++;
                    }
                }
                if (i < length && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
                    int j = i + 1;
                    if (j < length && (text.charAt(j) == '+' || text.charAt(j) == '-')) {
                        j++;
                    }
                    if (j < length && Character.isDigit(text.charAt(j))) {
                        i = j;
                        while (i < length && Character.isDigit(text.charAt(i))) {
                            i++;
                        }
                    }
                }
                tokens.add(new Token(Kind.NUMBER, text.substring(start, i), start));
            } else if (c == '\'' || c == '"') {
                int start = i;
                StringBuilder sb = new StringBuilder();
                i++;
                while (true) {
                    if (i >= length) {
                        throw new MoqlException(String.format("Unclosed string at %d in '%s'!", start, text));
                    }
                    char ch = text.charAt(i);
                    if (ch == c) {
                        // a doubled quote stands for one quote
                        if (i + 1 < length && text.charAt(i + 1) == c) {
                            sb.append(c);
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    sb.append(ch);
                    i++;
                }
                tokens.add(new Token(Kind.STRING, sb.toString(), start));
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                int start = i;
                while (i < length && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'
                        || text.charAt(i) == '$')) {
                    i++;
                }
                tokens.add(new Token(Kind.NAME, text.substring(start, i), start));
            } else {
                String symbol = null;
                for (String s : SYMBOLS) {
                    if (text.startsWith(s, i)) {
                        symbol = s;
                        break;
                    }
                }
                if (symbol == null) {
                    throw new MoqlException(String.format("Unexpected character '%c' at %d in '%s'!", c, i, text));
                }
                tokens.add(new Token(Kind.SYMBOL, symbol, i));
                i += symbol.length();
            }
        }
        tokens.add(new Token(Kind.END, "", length));
    }

    protected Token peek() {
        return tokens.get(current);
    }

    protected Token peek(int ahead) {
        return tokens.get(Math.min(current + ahead, tokens.size() - 1));
    }

    protected Token next() {
        Token token = tokens.get(current);
        if (token.kind != Kind.END) {
            current++;
        }
        return token;
    }

    protected static boolean isSymbol(Token token, String symbol) {
        return token.kind == Kind.SYMBOL && token.text.equals(symbol);
    }

    protected static boolean isKeyword(Token token, String keyword) {
        return token.kind == Kind.NAME && token.text.equalsIgnoreCase(keyword);
    }

    protected void expectSymbol(String symbol) throws MoqlException {
        if (!isSymbol(peek(), symbol)) {
            throw error(peek());
        }
        next();
    }

    protected MoqlException error(Token token) {
        if (token.kind == Kind.END) {
            return new MoqlException(String.format("Unexpected end of '%s'!", text));
        }
        return new MoqlException(String.format("Unexpected '%s' at %d in '%s'!", token.text, token.pos, text));
    }

    // ---- grammar

    protected Operand parseOr() throws MoqlException {
        Operand left = parseAnd();
        while (isKeyword(peek(), "or") || isSymbol(peek(), "||")) {
            next();
            left = new OrExpression(left, parseAnd());
        }
        return left;
    }

    protected Operand parseAnd() throws MoqlException {
        Operand left = parseNot();
        while (isKeyword(peek(), "and") || isSymbol(peek(), "&&")) {
            next();
            left = new AndExpression(left, parseNot());
        }
        return left;
    }

    protected Operand parseNot() throws MoqlException {
        if (isKeyword(peek(), "not") || isSymbol(peek(), "!")) {
            next();
            return new NotExpression(parseNot());
        }
        return parseRelation();
    }

    protected Operand parseRelation() throws MoqlException {
        Operand left = parseBitOr();
        Token token = peek();
        if (token.kind == Kind.SYMBOL) {
            for (String operator : RELATION_OPERATORS) {
                if (token.text.equals(operator)) {
                    next();
                    return new ComparisonExpression(operator, left, parseBitOr());
                }
            }
            return left;
        }
        boolean not = false;
        if (isKeyword(token, "not") && (isKeyword(peek(1), "like") || isKeyword(peek(1), "in")
                || isKeyword(peek(1), "between"))) {
            next();
            not = true;
            token = peek();
        }
        if (isKeyword(token, "like")) {
            next();
            return new LikeExpression(left, parseBitOr(), not);
        }
        if (isKeyword(token, "in")) {
            next();
            return new InExpression(left, parseBitOr(), not);
        }
        if (isKeyword(token, "between")) {
            next();
            Operand lower = parseBitOr();
            if (!isKeyword(peek(), "and")) {
                throw error(peek());
            }
            next();
            return new BetweenExpression(left, new RangeExpression(lower, parseBitOr()), not);
        }
        if (isKeyword(token, "is")) {
            next();
            if (isKeyword(peek(), "not")) {
                next();
                not = true;
            }
            if (!isKeyword(peek(), "null")) {
                throw error(peek());
            }
            next();
            return new IsNullExpression(left, not);
        }
        return left;
    }

    protected Operand parseBitOr() throws MoqlException {
        Operand left = parseBitXor();
        while (isSymbol(peek(), "|")) {
            next();
            left = new BitwiseExpression("|", left, parseBitXor());
        }
        return left;
    }

    protected Operand parseBitXor() throws MoqlException {
        Operand left = parseBitAnd();
        while (isSymbol(peek(), "^")) {
            next();
            left = new BitwiseExpression("^", left, parseBitAnd());
        }
        return left;
    }

    protected Operand parseBitAnd() throws MoqlException {
        Operand left = parseShift();
        while (isSymbol(peek(), "&")) {
            next();
            left = new BitwiseExpression("&", left, parseShift());
        }
        return left;
    }

    protected Operand parseShift() throws MoqlException {
        Operand left = parseAdditive();
        while (isSymbol(peek(), "<<") || isSymbol(peek(), ">>")) {
            String operator = next().text;
            left = new BitwiseExpression(operator, left, parseAdditive());
        }
        return left;
    }

    protected Operand parseAdditive() throws MoqlException {
        Operand left = parseMultiplicative();
        while (isSymbol(peek(), "+") || isSymbol(peek(), "-")) {
            String operator = next().text;
            left = new ArithmeticExpression(operator, left, parseMultiplicative());
        }
        return left;
    }

    protected Operand parseMultiplicative() throws MoqlException {
        Operand left = parseUnary();
        while (isSymbol(peek(), "*") || isSymbol(peek(), "/") || isSymbol(peek(), "%")) {
            String operator = next().text;
            left = new ArithmeticExpression(operator, left, parseUnary());
        }
        return left;
    }

    protected Operand parseUnary() throws MoqlException {
        if (isSymbol(peek(), "-")) {
            next();
            Operand operand = parseUnary();
            if (operand instanceof LongConstant) {
                return new LongConstant(-(Long) operand.operate((Object[]) null));
            }
            if (operand instanceof DoubleConstant) {
                return new DoubleConstant(-(Double) operand.operate((Object[]) null));
            }
            return new ArithmeticExpression("-", null, operand);
        }
        if (isSymbol(peek(), "+")) {
            next();
            return parseUnary();
        }
        if (isSymbol(peek(), "~")) {
            next();
            return new BitwiseExpression("~", null, parseUnary());
        }
        return parsePostfix();
    }

    protected Operand parsePostfix() throws MoqlException {
        Operand operand = parsePrimary();
        while (isSymbol(peek(), ".")) {
            next();
            Token member = next();
            if (member.kind != Kind.NAME) {
                throw error(member);
            }
            if (isSymbol(peek(), "(")) {
                next();
                List<Operand> args = parseArguments(")");
                operand = new MemberFunctionExpression(operand, new MemberMethod(member.text, args));
            } else {
                operand = new MemberVariableExpression(operand, member.text, factory.getMemberVisitors());
            }
        }
        return operand;
    }

    protected Operand parsePrimary() throws MoqlException {
        Token token = next();
        switch (token.kind) {
        case NUMBER:
            Number number = OperandValues.parseNumber(token.text);
            if (number instanceof Long) {
                return new LongConstant((Long) number);
            }
            return new DoubleConstant(Double.valueOf(token.text));
        case STRING:
            return new StringConstant(token.text);
        case NAME:
            String lower = token.text.toLowerCase(Locale.ROOT);
            if (lower.equals("true") || lower.equals("false")) {
                return new BooleanConstant(Boolean.valueOf(lower));
            }
            if (lower.equals("null")) {
                return new NullConstant();
            }
            if (lower.equals("and") || lower.equals("or") || lower.equals("not") || lower.equals("like")
                    || lower.equals("in") || lower.equals("is") || lower.equals("between")) {
                throw error(token);
            }
            if (isSymbol(peek(), "(")) {
                next();
                List<Operand> args = parseArguments(")");
                return factory.createFunction(token.text, args);
            }
            return new SingleVariable(token.text);
        case SYMBOL:
            if (token.text.equals("(")) {
                List<Operand> operands = parseArguments(")");
                if (operands.isEmpty()) {
                    throw error(token);
                }
                if (operands.size() == 1) {
                    return new ParenExpression(operands.get(0));
                }
                return new OperandsExpression(operands);
            }
            if (token.text.equals("[")) {
                return new ArrayExpression(parseArguments("]"));
            }
            throw error(token);
        default:
            throw error(token);
        }
    }

    /**
     * Comma-separated operands up to the closing symbol, which is consumed; may be empty.
     */
    protected List<Operand> parseArguments(String close) throws MoqlException {
        List<Operand> args = new ArrayList<Operand>();
        if (isSymbol(peek(), close)) {
            next();
            return args;
        }
        args.add(parseOr());
        while (isSymbol(peek(), ",")) {
            next();
            args.add(parseOr());
        }
        expectSymbol(close);
        return args;
    }
}
