/*
 * Holds one module's name, its root AWT component and its named Wrapper parameters. A parameter
 * value that is a ReferenceSupport delivers its object to the wrapper through a listener, and is
 * kept so that setActive can switch all of them together.
 */
package redtop.ui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Module
{
    private String name;
    private Map parameterMap = new HashMap();
    private Component rootComponent;

    public Module(String name)
    { 
	this.name = name; 
    }
	
    public String getName() 
    { 
	return name; 
    }
    
    public void setWrapper(String parameterName, Wrapper wrapper)
    {
	parameterMap.put(parameterName, wrapper);
    }
    
    /**
     * Plain values, and null, go to the wrapper at once. A ReferenceSupport is kept in
     * parameterValues, and the wrapper is handed each object it delivers, whatever the removed
     * flag says.
     */
    public void setWrapper(String parameterName, final Wrapper wrapper, Object obj)
    {
	parameterMap.put(parameterName, wrapper);
	if(obj == null || !(obj instanceof ReferenceSupport))
	    wrapper.setObject(obj);
	else
	{
	    parameterValues.add(obj);
	    ((ReferenceSupport)obj).setReferenceListener(new ReferenceListener()
		{
		    public void deliverReferenceObject(ReferenceSupport rs, Object obj, boolean removed)
		    {
			wrapper.setObject(obj);
		    }
		});
	}
    }

    public Wrapper resolve(String parameterName)
    {
	return (Wrapper)parameterMap.get(parameterName);
    }

    public void setRootComponent(Component cmp)
    {
	rootComponent = cmp;
    }

    public Component getRootComponent()
    {
	return rootComponent; 
    }

    /**
     * Holds only ReferenceSupport objects, since setActive casts each element.
     */
    private ArrayList parameterValues = new ArrayList();
    private boolean active = false;

    public void setActive(boolean state)
    {
	// Setting the state it already has does nothing, so references are not toggled twice.
	if(active == state)
	    return;
	active = state;
	for(Object obj : parameterValues)
	    ((ReferenceSupport)obj).setActive(active);
    }

}
