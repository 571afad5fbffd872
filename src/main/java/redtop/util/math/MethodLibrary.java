package redtop.util.math;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The methods an expression may call: the public static methods of the given classes,
 * looked up by name.
 */
public class MethodLibrary
{
    private Map entries = new HashMap();	// name -> first MethodEntry of its overloads

    public MethodLibrary(Class[] classes)
    {	for(int i = 0; i < classes.length; i++){
            Method[] methods = classes[i].getMethods();
            for(int j = 0; j < methods.length; j++){
                if(Modifier.isStatic( methods[j].getModifiers()))
                    add( new MethodEntry( methods[j], null));
            }
        }
    }

    // inserts e among the overloads of its name, narrow parameter types first
    private void add(MethodEntry e)
    {	String name = e.getMethod().getName();
        MethodEntry prev = null, cur = (MethodEntry)entries.get( name);
        while(cur != null && cur.rank() <= e.rank()){
            prev = cur;
            cur = cur.nextEntry();
        }
        e.setNextEntry( cur);
        if(prev == null)
            entries.put( name, e);
        else
            prev.setNextEntry( e);
    }

    /**
     * @param name method name
     * @param argTypes exact parameter types, or null for the first of all overloads
     * @return the entry, or null if there is no such method
     */
    public MethodEntry findMethod(String name, Class[] argTypes)
    {	MethodEntry e = (MethodEntry)entries.get( name);
        if(argTypes != null){
            while(e != null && !Arrays.equals( e.getMethod().getParameterTypes(), argTypes))
                e = e.nextEntry();
        }
        return e;
    }
}
