/*
 * Chooses between two subexpressions by a condition. A condition that converts to 0.0 counts as
 * false, and any other value counts as true.
 */
package redtop.util.math;

import java.util.Map;

/**
 * A conditional expression operation, perhaps the most complex formula that
 * the ExpressionParser handles:  Ie, {<i>cond</i> <tt>?</tt> 
 * <i>true-val</i> <tt>:</tt> <i>false-val</i>}.
 */
class ConditionalExpNode extends ExpNode
{
    private ExpNode cond; 
	private ExpNode affirmative;
	private ExpNode negative;
	      	
    boolean isConstant()
    {	return cond.isConstant() && affirmative.isConstant() && negative.isConstant();	}
    
    ExpNode resolve(MethodLibrary methodLibrary)
    {   cond = cond.resolve( methodLibrary);
		// A constant condition prunes the node: only the chosen branch is resolved and returned,
		// and the other is dropped. For example, a condition of 0 returns the resolved negative
		// branch.
		if( cond.isConstant()){
			if(ExpressionParser.toDouble( cond.evaluate( null)) == 0.0)
				return negative.resolve( methodLibrary);
			return affirmative.resolve( methodLibrary);
		}
		affirmative = affirmative.resolve( methodLibrary);
		negative = negative.resolve( methodLibrary);
		return this;
    }
    
    Object evaluate(Map vmap)
    {
		// Only the selected branch is evaluated on each call.
		if(ExpressionParser.toDouble( cond.evaluate( vmap)) == 0.0)
			return negative.evaluate( vmap);
		return affirmative.evaluate( vmap);

    }
            
    ConditionalExpNode( ExpNode cond, ExpNode affirmative, ExpNode negative)
    {	this.cond = cond;
        this.affirmative = affirmative;
        this.negative = negative;
    }

    public String toString()
    {   return "< " + cond.toString() + " ? " + affirmative.toString() 
							+ " : " + negative.toString() + " >";
    }
}
