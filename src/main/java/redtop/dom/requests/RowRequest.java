/*
 * Finds one row in a list and delivers it together with its mutability flag, either by index or by
 * scanning for the first row whose named column equals a given value. Mutability comes from a
 * Boolean "MUTABLE" property on rows that are DataItems. Delivery sits in finally blocks, so the
 * listener receives something on every path, including after the early returns in the catch
 * blocks.
 */
package redtop.dom.requests;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.infobus.DataItem;
import javax.infobus.ImmediateAccess;

import redtop.dom.Request;
import redtop.dom.RequestListener;
import redtop.ui.Result;

public class RowRequest extends Request {
    private Object producer;
    /**
     * Used only when name is null; the by-value constructor leaves it at 0.
     */
    private int row;
    private String name = null;
    private Object value = null;

    public RowRequest(RequestListener source, List producer, int row) {

        super(source);
        this.producer = producer;
        this.row = row;
    }

    public RowRequest(RequestListener source, List producer, String name, Object value) {

        super(source);
        this.producer = producer;
        this.name=name;
        this.value=value;
    }

    public void process() {
        boolean mutability = false;
        Object result = null;
        if (name==null)
        {
	        //locate by rownum
			try {
				result = ((List)producer).get(row);
				if (result instanceof DataItem) {
					Object b = ((DataItem)result).getProperty("MUTABLE");
					if (b instanceof Boolean) mutability = ((Boolean)b).booleanValue();
				}
					
			} catch(ArrayIndexOutOfBoundsException err) {
				// The finally block still runs after this return, so this error result is what
				// gets delivered.
				result= new Result.NoSuchRow(producer, String.valueOf(row));
				mutability = false;
				return;
			} catch (Exception err) {
				result=new Result.MiscException(err);
				mutability = false;
				return;
			} finally { deliverObject(result, mutability);}
        }
        else
        {
        	//locate by finding value in row 
        	Iterator iter = null;
        	if (producer instanceof List) iter = ((List)producer).iterator();
       		try {
	       		while (iter.hasNext()){
	       			Map m = (Map)iter.next();
	       			if (m instanceof DataItem) {
	       				// Overwritten row by row, so the flag delivered is the one from the last
	       				// inspected row that had a Boolean property.
	       				Object b = ((DataItem)m).getProperty("MUTABLE");
	       				if (b instanceof Boolean) mutability = ((Boolean)b).booleanValue();
	       			}
		       			
	       			Object ido = ((ImmediateAccess)m.get(name)).getValueAsObject();
					// Null-safe match: a null search value matches a null column value.
					if (ido == null ? value == null : ido.equals(value))
					{
						// Stops at the first match; if nothing matches, result stays null and null
						// is delivered.
						result = m;
						break;
					}
				};
        	} catch (Exception err) {
        		result = new Result.MiscException(err);
        		mutability = false;
        		return;
        	} finally
        	{
        		deliverObject(result, mutability);
        	}
        }
    }
}
