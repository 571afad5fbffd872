/*
 * Combines the values of two child expressions according to an integer op code, giving a Double
 * for arithmetic, a Boolean for comparisons and logic, or a String for joins. Resolving folds the
 * node into a constant once both children are constant.
 */
package redtop.util.math;

import java.util.Map;

/**
 * A binary operator operation in the math parser.
 */
class BinaryExpNode extends ExpNode
{
    private ExpNode		left;
    private ExpNode		right;
    private int			operation;		// how to combine it
	
    boolean isConstant()
    {	return left.isConstant() && right.isConstant();		}
    
    ExpNode resolve(MethodLibrary methodLibrary)
    {	left = left.resolve( methodLibrary);
        right = right.resolve( methodLibrary);
		// Folding passes a null map, which is enough because both children are constant.
		if(left.isConstant() && right.isConstant())
			return new ConstExpNode( evaluate( null));
        return this;
    }
    
    Object evaluate(Map vmap)
    {
        try{
			Object y1 = left.evaluate( vmap);
			Object y2 = right.evaluate( vmap);
            double x1 = ExpressionParser.toDouble( left.evaluate( vmap));
            double x2 = ExpressionParser.toDouble( right.evaluate( vmap));
			double x = 0.0;
            // Op codes not listed here leave x at 0.0, so they yield Double 0.0.
            switch(operation){
            case 1:		// product
                x = x1 * x2;
				break;
            case 2:		// sum, or string join if either side is a String
				// If either side is a String, the two sides are joined, with a null side adding
				// nothing; for example, "a" and Integer 3 give "a3".
				if( y1 instanceof String || y2 instanceof String)
					return (y1 == null ? "" : y1.toString()).concat( 
														y2 == null ? "" : y2.toString());
                x = x1 + x2;
				break;
            case 3:		// difference
                x = x1 - x2;
				break;
            case 4:		// division
                x = x1 / x2;
				break;
            case 5:		// equality
            case 6:
				// When the left value is a Number, the two sides are compared as doubles, so
				// Integer 2 equals Double 2.0; other values use equals, and two nulls are equal.
				return (y1 instanceof Number ? (x1 == x2) : (y1 == null ? y2 == null : y1.equals( y2))) ? Boolean.TRUE : Boolean.FALSE;
            case 13:	// inequality
				return (y1 instanceof Number ? (x1 != x2) : !(y1 == null ? y2 == null : y1.equals( y2))) ? Boolean.TRUE : Boolean.FALSE;
            case 7:
				return (x1 < x2) ? Boolean.TRUE : Boolean.FALSE;
            case 8:
				return (x1 <= x2) ? Boolean.TRUE : Boolean.FALSE;
            case 9:
				return (x1 > x2) ? Boolean.TRUE : Boolean.FALSE;
            case 10:
				return (x1 >= x2) ? Boolean.TRUE : Boolean.FALSE;
            case 11:	// logical and
				// Any nonzero value counts as true; for example, 0.5 and -3 give TRUE. Both sides
				// have already been evaluated before the switch.
				return (x1 != 0.0 && x2 != 0.0) ? Boolean.TRUE : Boolean.FALSE;
            case 12:	// logical or
				return (x1 != 0.0 || x2 != 0.0) ? Boolean.TRUE : Boolean.FALSE;
            case 14:	// string concatenation
				return (y1 == null ? "" : ( y1 instanceof String ? (String) y1 : y1.toString()))
									.concat(
										y2 == null ? "" : ( y2 instanceof String ? (String) y2 : y2.toString()));
            }
            // Arithmetic results are boxed as a Double. Division by zero gives infinity or NaN
            // rather than an exception.
            return new Double( x);
        }catch(ClassCastException e){
            // Any ClassCastException raised while evaluating makes this node evaluate to null.
            return null;
        }
    }
            
    BinaryExpNode(int op, ExpNode x1, ExpNode x2)
    {
        left = x1;
        right = x2;
        operation = op;
    }

    public String toString()
    {   return "< " + left.toString() + " op" + operation + " " + right.toString() + " >";
    }
}
