/*
 * Represents a named method call. Argument expressions are collected by addArg, resolve binds the
 * call to a MethodLibrary entry, and evaluate invokes that entry with the evaluated argument
 * values.
 */
package redtop.util.math;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * A method call in the math parser.
 */
class CallNode extends ExpNode
{
    String			methodName;
	MethodEntry		me;
	Vector			args;

	CallNode()		{	args = new Vector();	}
	
	void setMethod(String s)		{	methodName = s;	}
	
	void addArg(ExpNode e)			{	args.addElement( e);	}
	
    boolean isConstant()
    {       return false;
    }
       
    ExpNode resolve(MethodLibrary methodLibrary)
    {   me = methodLibrary.findMethod( methodName, null);
		if( me == null)
			System.err.println("ERROR- Unable to find method " + methodName + " in library");
        Vector oldArgs = args;
        args = new Vector();
        // This starts true, so a call with no arguments is folded into a constant at resolve time.
        boolean argsConstant = true;
        for(Enumeration e = oldArgs.elements(); e.hasMoreElements(); ){
            ExpNode e1 = ((ExpNode)e.nextElement()).resolve( methodLibrary);
            argsConstant = argsConstant && e1.isConstant();
			args.addElement( e1);
		}
		if(argsConstant)
			return new ConstExpNode( evaluate( null));
		return this;
    }
    
    Object evaluate(Map vmap)
    {
		Object[] vals = new Object[ args.size()];
		for(int i = 0; i < vals.length; i++){
			vals[i] = ((ExpNode)args.elementAt(i)).evaluate( vmap);
		}
		MethodEntry m = me;
		// Walks the chained entries and invokes the first one whose matches accepts the values; if
		// none matches, the call yields null.
		while(m != null && !m.matches( vals))
			m = m.nextEntry();
		if(m != null)
			return m.invoke( vals);
		return null;
    }
            
    public String toString()
    {   String s = methodName + "(";
		for(Enumeration e = args.elements(); e.hasMoreElements(); ){
			s += ", " + e.nextElement().toString();
		}
		return s + ")";
    }
}
