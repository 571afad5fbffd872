package redtop.util.math;

import java.util.Map;

/**
 * A variable leaf in the parse tree: its value is looked up by name in the variable Map.
 */
class VarExpNode extends ExpNode
{
    private String name;

    VarExpNode(String s)
    {	name = s;
    }

    boolean isConstant()
    {	return false;
    }

    ExpNode resolve(MethodLibrary x)
    {	return this;
    }

    Object evaluate(Map vmap)
    {	return vmap == null ? null : vmap.get( name);
    }

    public String toString()
    {	return name;
    }
}
