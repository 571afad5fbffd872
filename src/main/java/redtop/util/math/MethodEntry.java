package redtop.util.math;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A public static method callable from expressions; entries of the same name
 * (the overloads) are chained through <code>nextEntry()</code>, narrower parameter types first.
 */
public class MethodEntry
{
    // primitive parameter types in widening order, and the wrappers of their arguments
    private static final Class[] PRIMITIVES = { Byte.TYPE, Short.TYPE, Character.TYPE, Integer.TYPE,
                                                Long.TYPE, Float.TYPE, Double.TYPE };
    private static final Class[] WRAPPERS = { Byte.class, Short.class, Character.class, Integer.class,
                                              Long.class, Float.class, Double.class };

    private Method		method;
    private MethodEntry	next;

    MethodEntry(Method m, MethodEntry n)
    {	method = m;
        next = n;
    }

    Method getMethod()				{	return method;	}

    void setNextEntry(MethodEntry n)	{	next = n;	}

    public MethodEntry nextEntry()		{	return next;	}

    /**
     * True if the method can take these arguments: same count, each an instance of the
     * parameter type, or for a primitive parameter a wrapper that widens to it.
     */
    public boolean matches(Object[] args)
    {	Class[] types = method.getParameterTypes();
        if(types.length != args.length)
            return false;
        for(int i = 0; i < types.length; i++){
            if(!accepts( types[i], args[i]))
                return false;
        }
        return true;
    }

    private static boolean accepts(Class type, Object arg)
    {	if(!type.isPrimitive())
            return arg == null || type.isInstance( arg);
        if(arg == null)
            return false;
        if(type == Boolean.TYPE)
            return arg instanceof Boolean;
        int p = indexOf( PRIMITIVES, type), a = indexOf( WRAPPERS, arg.getClass());
        return a >= 0 && (a == p || (a < p && p != 2));		// nothing widens to char
    }

    private static int indexOf(Class[] classes, Class c)
    {	for(int i = 0; i < classes.length; i++){
            if(classes[i] == c)
                return i;
        }
        return -1;
    }

    /**
     * Rank of the parameter types, to order overloads from narrow to wide.
     */
    int rank()
    {	int r = 0;
        Class[] types = method.getParameterTypes();
        for(int i = 0; i < types.length; i++){
            int p = indexOf( PRIMITIVES, types[i]);
            r += (p >= 0 ? p : PRIMITIVES.length);
        }
        return r;
    }

    public Object invoke(Object[] args)
    {	try{
            return method.invoke( null, args);
        }catch(InvocationTargetException e){
            Throwable t = e.getTargetException();
            if(t instanceof RuntimeException)
                throw (RuntimeException)t;
            throw new IllegalArgumentException( method.getName() + ": " + t);
        }catch(IllegalAccessException e){
            throw new IllegalArgumentException( method.getName() + ": " + e);
        }
    }

    public String toString()
    {	return method.toString();
    }
}
