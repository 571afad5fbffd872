package redtop.util.math;

import java.util.Map;

/**
 * A boolean operation, usually between non-trivial expressions.  Ie,
 * {<i>x</i> <tt>&&</tt> <i>y</i>} or {<i>x</i> <tt>||</tt> <i>y</i>}.
 */
class BoolExpNode extends ExpNode
{
    private ExpNode 	left;
    private ExpNode		right;
    private int				operation;		// how to combine them
	
    boolean isConstant()		{	return left.isConstant() && right.isConstant();	}

    ExpNode resolve(MethodLibrary methodLibrary)
    {	 left = left.resolve( methodLibrary);
        right = right.resolve( methodLibrary);
		// With both sides constant, the node is replaced by its Boolean result.
		if(left.isConstant() && right.isConstant())
			return new ConstExpNode( evaluate( null));
		return this;
    }
    
    /**
     * The right side is evaluated only when the left side does not already settle the result. For
     * example, with and, a zero left side returns FALSE without touching the right.
     */
    Object evaluate(Map vmap)
    {
        double x1 = ExpressionParser.toDouble( left.evaluate( vmap));
        // 11 is logical and; any other operation is logical or
        if(operation == 11)
			return (x1 != 0.0 ? forceBool( right.evaluate( vmap)) : Boolean.FALSE);
		if(x1 != 0.0)
			return Boolean.TRUE;			
		return forceBool( right.evaluate( vmap));
    }
	
	/**
	 * A non-Boolean value counts as true exactly when its numeric value is nonzero.
	 */
	Boolean forceBool(Object o)
	{	return (o instanceof Boolean)	
					? (Boolean)o
					: new Boolean( ExpressionParser.toDouble( o) != 0.0);
	}
            
    BoolExpNode(int op, ExpNode x1, ExpNode x2)
    {
        left = x1;
        right = x2;
        operation = op;
    }

    public String toString()
    {   return "< " + left.toString() + " BoolOp" + operation + " " + right.toString() + " >";
    }
}
