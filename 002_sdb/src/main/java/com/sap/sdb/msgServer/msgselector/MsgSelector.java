/*
 * Compiles a JMS selector string in the constructor, then decides for each message whether it
 * matches. tokenize splits the text, a recursive-descent parser from parseOr down to parsePrimary
 * builds a tree of Node objects, and isSelected evaluates that tree against the message.
 * Evaluation uses null as the unknown value: a missing property, a type mismatch or an unknown
 * operand yields null, and only TRUE selects. The token array and position are used only while the
 * constructor parses.
 */
package com.sap.sdb.msgServer.msgselector;

import java.util.Vector;
import java.util.regex.Pattern;

import javax.jms.DeliveryMode;
import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.Message;

/**
 * JMS message selector: the conditional expression is parsed once and evaluated against the
 * header fields and properties of each message, with SQL's three-valued logic (an unknown
 * value, e.g. a missing property, never selects). An empty selector selects every message.
 */
public class MsgSelector {

    private final String mySelector;
    private final Node myRoot;
    /**
     * Parser state: the token list and the index of the next unread token; myTokens stays null for
     * an empty selector.
     */
    private String[] myTokens;
    private int myPos;

    public MsgSelector(String selector) throws InvalidSelectorException {
        mySelector = selector;
        // A null or blank selector leaves myRoot null, which isSelected treats as matching every
        // message.
        if (selector == null || selector.trim().length() == 0) {
            myRoot = null;
            return;
        }
        myTokens = tokenize(selector);
        myPos = 0;
        myRoot = parseOr();
        // Tokens left over after a complete expression, as in a = 1 b, are rejected here rather
        // than ignored.
        if (myPos < myTokens.length) {
            throw new InvalidSelectorException("unexpected <" + myTokens[myPos] + "> in selector: " + selector);
        }
    }

    public String getSelector() {
        return mySelector;
    }

    public boolean isSelected(Message msg) {
        try {
            // Only Boolean.TRUE selects; FALSE, unknown and a non-Boolean result such as a bare
            // number do not.
            return myRoot == null || Boolean.TRUE.equals(myRoot.eval(msg));
        } catch (JMSException ex) {
            // A JMSException while a header or property is read counts as not selected.
            return false;
        }
    }

    // ---------------------------------------------------------------- tokens

    private static String[] tokenize(String s) throws InvalidSelectorException {
        Vector tokens = new Vector();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (c == '\'') {
                // Scans to the closing quote; a doubled quote is skipped as part of the literal,
                // so 'it''s' is one token with its quotes kept. Reaching the end first is an
                // error.
                for (i++; ; i++) {
                    if (i >= s.length())
                        throw new InvalidSelectorException("unterminated string in selector: " + s);
                    if (s.charAt(i) == '\'') {
                        if (i + 1 < s.length() && s.charAt(i + 1) == '\'')
                            i++;
                        else
                            break;
                    }
                }
                i++;
            } else if (Character.isJavaIdentifierStart(c)) {
                while (i < s.length() && Character.isJavaIdentifierPart(s.charAt(i)))
                    i++;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) {
                // Digits, letters and dots continue a number, and a sign does so only right after
                // E, so 1.5E-3 and 10L are single tokens; malformed text such as 12ab is rejected
                // later by parsePrimary.
                while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '.'
                        || ((s.charAt(i) == '+' || s.charAt(i) == '-') && Character.toUpperCase(s.charAt(i - 1)) == 'E')))
                    i++;
            } else if ((c == '<' || c == '>') && i + 1 < s.length() && (s.charAt(i + 1) == '=' || (c == '<' && s.charAt(i + 1) == '>'))) {
                // Takes the two-character operators <=, >= and <>; a lone < or > falls through to
                // the single-character branch.
                i += 2;
            } else if ("=<>+-*/(),".indexOf(c) >= 0) {
                i++;
            } else {
                // Any other character, such as the ! of !=, makes the selector invalid.
                throw new InvalidSelectorException("invalid character <" + c + "> in selector: " + s);
            }
            tokens.add(s.substring(start, i));
        }
        return (String[]) tokens.toArray(new String[tokens.size()]);
    }

    private String peek() {
        // Returns an empty string at the end, which no keyword or operator matches, so accept
        // fails and parsePrimary reports the end.
        return (myPos < myTokens.length) ? myTokens[myPos] : "";
    }

    private boolean accept(String token) {
        // Case-insensitive, so keywords such as and or Between are accepted in any case.
        if (peek().equalsIgnoreCase(token)) {
            myPos++;
            return true;
        }
        return false;
    }

    private void expect(String token) throws InvalidSelectorException {
        if (!accept(token))
            throw new InvalidSelectorException("<" + token + "> expected at <" + peek() + "> in selector: " + mySelector);
    }

    // ---------------------------------------------------------------- parser

    private Node parseOr() throws InvalidSelectorException {
        // Each level parses the next tighter one and folds repeated operators to the left, so a OR
        // b AND c becomes a OR (b AND c).
        Node left = parseAnd();
        while (accept("OR"))
            left = new Logical(false, left, parseAnd());
        return left;
    }

    private Node parseAnd() throws InvalidSelectorException {
        Node left = parseNot();
        while (accept("AND"))
            left = new Logical(true, left, parseNot());
        return left;
    }

    private Node parseNot() throws InvalidSelectorException {
        if (accept("NOT"))
            return new Not(parseNot());
        return parseCondition();
    }

    private Node parseCondition() throws InvalidSelectorException {
        Node left = parseSum();
        String op = peek();
        // Only one comparison per condition, so in a < b < c the second < is left over and the
        // constructor rejects it.
        if (op.equals("=") || op.equals("<>") || op.equals("<") || op.equals(">") || op.equals("<=") || op.equals(">=")) {
            myPos++;
            return new Compare(op, left, parseSum());
        }
        if (accept("IS")) {
            boolean not = accept("NOT");
            expect("NULL");
            // IS NULL and IS NOT NULL always give TRUE or FALSE, never unknown.
            return negate(not, new IsNull(left));
        }
        // A NOT here belongs to BETWEEN, IN or LIKE after the operand; parseNot has already taken
        // any NOT before an operand.
        boolean not = accept("NOT");
        if (accept("BETWEEN")) {
            Node low = parseSum();
            expect("AND");
            // x BETWEEN low AND high is built as x >= low AND x <= high, so x is evaluated twice,
            // and an unknown bound gives unknown unless the other comparison is FALSE.
            Node between = new Logical(true, new Compare(">=", left, low), new Compare("<=", left, parseSum()));
            return negate(not, between);
        }
        if (accept("IN")) {
            expect("(");
            Vector values = new Vector();
            do {
                // The list accepts only string literals, so IN can match string values only.
                values.add(parseString());
            } while (accept(","));
            expect(")");
            return negate(not, new In(left, values));
        }
        if (accept("LIKE")) {
            String pattern = parseString();
            String escape = accept("ESCAPE") ? parseString() : null;
            // The pattern and escape must be string literals; Like uses the escape only when it is
            // exactly one character.
            return negate(not, new Like(left, pattern, escape));
        }
        if (not)
            throw new InvalidSelectorException("BETWEEN, IN or LIKE expected after NOT in selector: " + mySelector);
        return left;
    }

    private static Node negate(boolean not, Node node) {
        return not ? new Not(node) : node;
    }

    private String parseString() throws InvalidSelectorException {
        String token = peek();
        if (!token.startsWith("'"))
            throw new InvalidSelectorException("string literal expected at <" + token + "> in selector: " + mySelector);
        myPos++;
        // Strips the outer quotes and restores doubled quotes, so 'it''s' yields it's.
        return token.substring(1, token.length() - 1).replaceAll("''", "'");
    }

    private Node parseSum() throws InvalidSelectorException {
        Node left = parseProduct();
        while (peek().equals("+") || peek().equals("-"))
            left = new Arithmetic(myTokens[myPos++].charAt(0), left, parseProduct());
        return left;
    }

    private Node parseProduct() throws InvalidSelectorException {
        Node left = parseUnary();
        while (peek().equals("*") || peek().equals("/"))
            left = new Arithmetic(myTokens[myPos++].charAt(0), left, parseUnary());
        return left;
    }

    private Node parseUnary() throws InvalidSelectorException {
        if (accept("-"))
            return new Arithmetic('-', new Literal(new Long(0)), parseUnary());
        if (accept("+"))
            return parseUnary();
        return parsePrimary();
    }

    private Node parsePrimary() throws InvalidSelectorException {
        String token = peek();
        if (token.length() == 0)
            throw new InvalidSelectorException("unexpected end of selector: " + mySelector);
        if (accept("(")) {
            Node inner = parseOr();
            expect(")");
            return inner;
        }
        if (token.startsWith("'"))
            return new Literal(parseString());
        myPos++;
        // TRUE and FALSE match in any case before the identifier check, so they never become
        // property names.
        if (token.equalsIgnoreCase("TRUE"))
            return new Literal(Boolean.TRUE);
        if (token.equalsIgnoreCase("FALSE"))
            return new Literal(Boolean.FALSE);
        if (Character.isDigit(token.charAt(0)) || token.charAt(0) == '.') {
            try {
                // An L suffix gives a Long; a dot, an E, or an F or D suffix gives a Double;
                // anything else gives a Long. So 10L and 10 give Long 10 and 1e3 gives Double
                // 1000.0, while out-of-range or malformed text throws InvalidSelectorException.
                String number = token.toUpperCase();
                if (number.endsWith("L"))
                    return new Literal(Long.valueOf(number.substring(0, number.length() - 1)));
                if (number.indexOf('.') >= 0 || number.indexOf('E') >= 0 || number.endsWith("F") || number.endsWith("D"))
                    return new Literal(Double.valueOf(number));
                return new Literal(Long.valueOf(number));
            } catch (NumberFormatException ex) {
                throw new InvalidSelectorException("invalid number <" + token + "> in selector: " + mySelector);
            }
        }
        // Reserved words cannot be identifiers, and a token such as * or ) that reaches here is
        // unexpected.
        if (Character.isJavaIdentifierStart(token.charAt(0)) && !isReserved(token))
            return new Identifier(token);
        throw new InvalidSelectorException("unexpected <" + token + "> in selector: " + mySelector);
    }

    private static boolean isReserved(String word) {
        String[] reserved = {"NOT", "AND", "OR", "BETWEEN", "LIKE", "IN", "IS", "NULL", "ESCAPE"};
        for (int i = 0; i < reserved.length; i++)
            if (reserved[i].equalsIgnoreCase(word))
                return true;
        return false;
    }

    // ---------------------------------------------------------------- evaluation

    private abstract static class Node {
        /**
         * Yields a Boolean, Long, Double, String or null, where null stands for an unknown value.
         */
        abstract Object eval(Message msg) throws JMSException;
    }

    private static class Literal extends Node {
        private final Object myValue;

        Literal(Object value) {
            myValue = value;
        }

        Object eval(Message msg) {
            return myValue;
        }
    }

    private static class Identifier extends Node {
        private final String myName;

        Identifier(String name) {
            myName = name;
        }

        Object eval(Message msg) throws JMSException {
            Object value;
            // Header names match exactly, including case. JMSDeliveryMode maps to the strings
            // PERSISTENT or NON_PERSISTENT, and any other name is read as a message property,
            // which is null when absent.
            if (myName.equals("JMSDeliveryMode"))
                value = (msg.getJMSDeliveryMode() == DeliveryMode.PERSISTENT) ? "PERSISTENT" : "NON_PERSISTENT";
            else if (myName.equals("JMSPriority"))
                value = new Long(msg.getJMSPriority());
            else if (myName.equals("JMSMessageID"))
                value = msg.getJMSMessageID();
            else if (myName.equals("JMSTimestamp"))
                value = new Long(msg.getJMSTimestamp());
            else if (myName.equals("JMSCorrelationID"))
                value = msg.getJMSCorrelationID();
            else if (myName.equals("JMSType"))
                value = msg.getJMSType();
            else
                value = msg.getObjectProperty(myName);
            // Widens Byte, Short and Integer to Long and Float to Double, so Compare and
            // Arithmetic meet only Long and Double.
            if (value instanceof Byte || value instanceof Short || value instanceof Integer)
                return new Long(((Number) value).longValue());
            if (value instanceof Float)
                return new Double(((Float) value).doubleValue());
            return value;
        }
    }

    private static class Not extends Node {
        private final Node myNode;

        Not(Node node) {
            myNode = node;
        }

        Object eval(Message msg) throws JMSException {
            Object value = myNode.eval(msg);
            // NOT of unknown, or of a non-Boolean value, is unknown.
            return (value instanceof Boolean) ? Boolean.valueOf(!((Boolean) value).booleanValue()) : null;
        }
    }

    private static class Logical extends Node {
        private final boolean myIsAnd;
        private final Node myLeft, myRight;

        Logical(boolean isAnd, Node left, Node right) {
            myIsAnd = isAnd;
            myLeft = left;
            myRight = right;
        }

        Object eval(Message msg) throws JMSException {
            // Both sides are always evaluated; there is no short-circuit.
            Object left = myLeft.eval(msg);
            Object right = myRight.eval(msg);
            // FALSE decides an AND and TRUE an OR, whatever the other side holds: AND of unknown
            // and FALSE is FALSE, but AND of unknown and TRUE stays unknown.
            Boolean decisive = Boolean.valueOf(!myIsAnd);
            if (decisive.equals(left) || decisive.equals(right))
                return decisive;
            // Two Booleans, neither of them decisive, give TRUE for AND and FALSE for OR; anything
            // else, including a number operand, is unknown.
            if (left instanceof Boolean && right instanceof Boolean)
                return Boolean.valueOf(myIsAnd);
            return null;
        }
    }

    private static class Compare extends Node {
        private final String myOp;
        private final Node myLeft, myRight;

        Compare(String op, Node left, Node right) {
            myOp = op;
            myLeft = left;
            myRight = right;
        }

        Object eval(Message msg) throws JMSException {
            Object left = myLeft.eval(msg);
            Object right = myRight.eval(msg);
            int cmp;
            if (left instanceof Number && right instanceof Number) {
                // Two Longs compare exactly; if a Double is involved, both sides compare as
                // double, so 1 = 1.0 is TRUE.
                cmp = (left instanceof Long && right instanceof Long) ? ((Long) left).compareTo((Long) right)
                        : Double.compare(((Number) left).doubleValue(), ((Number) right).doubleValue());
            } else if (left != null && right != null && left.getClass() == right.getClass()
                    && (myOp.equals("=") || myOp.equals("<>"))) {
                // Non-numbers of the same class, such as two Strings or two Booleans, support only
                // = and <>; ordering them, mixing types or a null operand gives unknown.
                cmp = left.equals(right) ? 0 : 1;
            } else {
                return null;
            }
            if (myOp.equals("="))
                return Boolean.valueOf(cmp == 0);
            if (myOp.equals("<>"))
                return Boolean.valueOf(cmp != 0);
            if (myOp.equals("<"))
                return Boolean.valueOf(cmp < 0);
            if (myOp.equals(">"))
                return Boolean.valueOf(cmp > 0);
            if (myOp.equals("<="))
                return Boolean.valueOf(cmp <= 0);
            return Boolean.valueOf(cmp >= 0);
        }
    }

    private static class Arithmetic extends Node {
        private final char myOp;
        private final Node myLeft, myRight;

        Arithmetic(char op, Node left, Node right) {
            myOp = op;
            myLeft = left;
            myRight = right;
        }

        Object eval(Message msg) throws JMSException {
            Object left = myLeft.eval(msg);
            Object right = myRight.eval(msg);
            if (!(left instanceof Number && right instanceof Number))
                return null;
            // Two Longs keep long arithmetic, wrapping on overflow as Java does, except for
            // division, which always uses double, so 7 / 2 is 3.5.
            if (left instanceof Long && right instanceof Long && myOp != '/') {
                long a = ((Long) left).longValue(), b = ((Long) right).longValue();
                return new Long(myOp == '+' ? a + b : myOp == '-' ? a - b : a * b);
            }
            // Division by zero in double yields infinity or NaN rather than an exception.
            double a = ((Number) left).doubleValue(), b = ((Number) right).doubleValue();
            return new Double(myOp == '+' ? a + b : myOp == '-' ? a - b : myOp == '*' ? a * b : a / b);
        }
    }

    private static class IsNull extends Node {
        private final Node myNode;

        IsNull(Node node) {
            myNode = node;
        }

        Object eval(Message msg) throws JMSException {
            // Any non-null value, of whatever type, gives FALSE.
            return Boolean.valueOf(myNode.eval(msg) == null);
        }
    }

    private static class In extends Node {
        private final Node myNode;
        private final Vector myValues;

        In(Node node, Vector values) {
            myNode = node;
            myValues = values;
        }

        Object eval(Message msg) throws JMSException {
            Object value = myNode.eval(msg);
            // Matching uses equals, so it is case-sensitive; a null or non-String value gives
            // unknown, and NOT IN keeps it unknown.
            return (value instanceof String) ? Boolean.valueOf(myValues.contains(value)) : null;
        }
    }

    private static class Like extends Node {
        private final Node myNode;
        private final Pattern myPattern;

        Like(Node node, String pattern, String escape) {
            myNode = node;
            StringBuffer regex = new StringBuffer();
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                // The escape character makes the next pattern character literal, so with escape !
                // the pattern a!_% means a literal a_ followed by any text; an escape as the last
                // character is treated like any other pattern character.
                if (escape != null && escape.length() == 1 && c == escape.charAt(0) && i + 1 < pattern.length())
                    regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
                else if (c == '%')
                    regex.append(".*");
                else if (c == '_')
                    regex.append('.');
                else
                    regex.append(Pattern.quote(String.valueOf(c)));
            }
            // DOTALL lets % and _ also match line terminators; matches requires the whole value to
            // fit, and a non-String value gives unknown.
            myPattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
        }

        Object eval(Message msg) throws JMSException {
            Object value = myNode.eval(msg);
            return (value instanceof String) ? Boolean.valueOf(myPattern.matcher((String) value).matches()) : null;
        }
    }
}
