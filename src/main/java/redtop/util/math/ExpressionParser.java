package redtop.util.math;

import java.util.Date;
import java.util.Map;

/**
 * Parses an expression into a tree of ExpNodes, resolves its method calls through a
 * MethodLibrary and evaluates it against a Map of variables.
 * <p>Operators, loosest first: <tt>c ? a : b</tt>; <tt>||</tt>; <tt>&amp;&amp;</tt>;
 * <tt>== = != &lt;&gt;</tt>; <tt>&lt; &lt;= &gt; &gt;=</tt>; <tt>+ - &amp;</tt> (<tt>&amp;</tt> joins strings,
 * <tt>+</tt> joins when a side is a String); <tt>* /</tt>; unary <tt>- ! +</tt>.
 * Operands: numbers (evaluated as Doubles), quoted strings, <tt>true</tt>, <tt>false</tt>,
 * variables (names, may contain dots), calls <tt>name(arg, ...)</tt> and parentheses.
 */
public class ExpressionParser
{
    private String		text;
    private int			pos;
    private ExpNode		root;

    /**
     * @throws IllegalArgumentException if the expression cannot be parsed
     */
    public ExpressionParser(String expression, MethodLibrary methodLibrary)
    {	text = expression;
        pos = 0;
        ExpNode e = parseConditional();
        skipSpace();
        if(pos < text.length())
            throw error( "Unexpected '" + text.charAt( pos) + "'");
        root = e.resolve( methodLibrary);
    }

    /**
     * @param variables values of the variables by name (may be null)
     */
    public Object evaluate(Map variables)
    {	return root.evaluate( variables);
    }

    public String toString()
    {	return root.toString();
    }

    /**
     * Numeric value of an operand: Number as is, Boolean 1/0, Character its code, Date its time,
     * null 0, anything else its text as a number or NaN.
     */
    public static double toDouble(Object o)
    {	if(o instanceof Number)
            return ((Number)o).doubleValue();
        if(o instanceof Boolean)
            return ((Boolean)o).booleanValue() ? 1.0 : 0.0;
        if(o instanceof Character)
            return ((Character)o).charValue();
        if(o instanceof Date)
            return ((Date)o).getTime();
        if(o == null)
            return 0.0;
        try{
            return Double.parseDouble( o.toString().trim());
        }catch(NumberFormatException e){
            return Double.NaN;
        }
    }

    private ExpNode parseConditional()
    {	ExpNode c = parseBinary( 0);
        if(!accept( "?"))
            return c;
        ExpNode a = parseConditional();
        expect( ":");
        return new ConditionalExpNode( c, a, parseConditional());
    }

    // operator levels, loosest first; codes as in BinaryExpNode / BoolExpNode
    private static final String[][] OPERATORS = {
        { "||" }, { "&&" }, { "==", "!=", "<>", "=" }, { "<=", ">=", "<", ">" }, { "+", "-", "&" }, { "*", "/" } };
    private static final int[][] CODES = {
        { 12 }, { 11 }, { 5, 13, 13, 6 }, { 8, 10, 7, 9 }, { 2, 3, 14 }, { 1, 4 } };

    private ExpNode parseBinary(int level)
    {	if(level == OPERATORS.length)
            return parseUnary();
        ExpNode left = parseBinary( level + 1);
        for(;;){
            int i = 0;
            while(i < OPERATORS[level].length && !accept( OPERATORS[level][i]))
                i++;
            if(i == OPERATORS[level].length)
                return left;
            ExpNode right = parseBinary( level + 1);
            left = (level < 2) ? (ExpNode)new BoolExpNode( CODES[level][i], left, right)
                               : new BinaryExpNode( CODES[level][i], left, right);
        }
    }

    private ExpNode parseUnary()
    {	if(accept( "-"))
            return new BinaryExpNode( 3, new ConstExpNode( new Double( 0.0)), parseUnary());
        if(accept( "!"))
            return new ConditionalExpNode( parseUnary(), new ConstExpNode( Boolean.FALSE), new ConstExpNode( Boolean.TRUE));
        if(accept( "+"))
            return parseUnary();
        return parsePrimary();
    }

    private ExpNode parsePrimary()
    {	skipSpace();
        if(pos >= text.length())
            throw error( "Operand expected");
        char c = text.charAt( pos);
        if(accept( "(")){
            ExpNode e = parseConditional();
            expect( ")");
            return e;
        }
        if(c == '"' || c == '\'')
            return new ConstExpNode( parseString( c).intern());
        int start = pos;
        if(Character.isDigit( c) || c == '.'){
            while(pos < text.length() && (Character.isDigit( text.charAt( pos)) || text.charAt( pos) == '.'))
                pos++;
            if(pos < text.length() && (text.charAt( pos) == 'e' || text.charAt( pos) == 'E')){
                pos++;
                if(pos < text.length() && (text.charAt( pos) == '-' || text.charAt( pos) == '+'))
                    pos++;
                while(pos < text.length() && Character.isDigit( text.charAt( pos)))
                    pos++;
            }
            try{
                return new ConstExpNode( Double.valueOf( text.substring( start, pos)));
            }catch(NumberFormatException e){
                throw error( "Bad number '" + text.substring( start, pos) + "'");
            }
        }
        if(!Character.isJavaIdentifierStart( c))
            throw error( "Unexpected '" + c + "'");
        while(pos < text.length() && (Character.isJavaIdentifierPart( text.charAt( pos)) || text.charAt( pos) == '.'))
            pos++;
        String name = text.substring( start, pos);
        if(name.equals( "true"))
            return new ConstExpNode( Boolean.TRUE);
        if(name.equals( "false"))
            return new ConstExpNode( Boolean.FALSE);
        if(!accept( "("))
            return new VarExpNode( name);
        CallNode call = new CallNode();
        call.setMethod( name);
        if(!accept( ")")){
            do{
                call.addArg( parseConditional());
            }while(accept( ","));
            expect( ")");
        }
        return call;
    }

    // a quoted string; a backslash takes the next character as it is
    private String parseString(char quote)
    {	StringBuffer b = new StringBuffer();
        for(pos++; pos < text.length(); pos++){
            char c = text.charAt( pos);
            if(c == quote){
                pos++;
                return b.toString();
            }
            if(c == '\\' && pos + 1 < text.length())
                c = text.charAt( ++pos);
            b.append( c);
        }
        throw error( "Unterminated string");
    }

    private void skipSpace()
    {	while(pos < text.length() && Character.isWhitespace( text.charAt( pos)))
            pos++;
    }

    // consumes op if it comes next, but not as the start of a longer operator
    private boolean accept(String op)
    {	skipSpace();
        if(!text.startsWith( op, pos))
            return false;
        int end = pos + op.length();
        if(end < text.length() && op.length() == 1){
            char n = text.charAt( end);
            char c = op.charAt( 0);
            if((c == '&' && n == '&') || (c == '|' && n == '|') || (c == '!' && n == '=')
                || (c == '<' && n == '>') || ((c == '<' || c == '>' || c == '=') && n == '='))
                return false;
        }
        pos = end;
        return true;
    }

    private void expect(String op)
    {	if(!accept( op))
            throw error( "'" + op + "' expected");
    }

    private IllegalArgumentException error(String message)
    {	return new IllegalArgumentException( message + " at " + pos + " in \"" + text + "\"");
    }
}
