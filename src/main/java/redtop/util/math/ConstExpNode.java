/*
 * Holds a fixed value as a leaf of the tree: evaluate returns it whatever the variable map holds,
 * and resolve returns the node unchanged.
 */
package redtop.util.math;

import java.util.Map;

/**
 * A constant leaf in the parse tree.
 */
class ConstExpNode extends ExpNode
{
    private Object value = null;
    
	Object getValue()
	{	return value;	}
	
    boolean isConstant()
    {       return true;
    }
    
    ConstExpNode(Object n)
    {	value = n;
    }
    
	/**
	 * Boxes the char as a Character value.
	 */
	ConstExpNode(char c)
	{	value = new Character( c);
	}
	
    ExpNode resolve(MethodLibrary x)
        {       return this;
        }

    Object evaluate(Map ignored)
        {       return value;
        }
    
    public String toString()
        {       return value.toString();
        }
}
