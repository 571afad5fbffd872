package redtop.util.math;

import java.util.Map;

/**
 * A node in the evaluation tree of an expression parsed by 
 * {@link redtop.util.math.ExpressionParser ExpressionParser}.
 */
abstract class ExpNode
{
    /**
     * True if the expression does not depend on variables.
     */ 
    abstract boolean isConstant();
    /**
     * Ensure all methods are resolved.
     */
    abstract ExpNode resolve(MethodLibrary methodLibrary);
    /**
     * Evaluate the expression with the given variable values.
     * Null may be returned.
     */
    abstract Object evaluate(Map vmap);

}
