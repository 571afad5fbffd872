/*
 * Looks up one named property in a map producer and delivers the value together with whether it
 * may be changed. When the producer is a DataItem, mutability comes from its MUTABLE property. A
 * map gives a flag per property name, and a Boolean applies to every property. Anything else, or a
 * failure, means not mutable. Lookup failures become Result objects rather than thrown exceptions.
 */
package redtop.dom.requests;

import java.util.Map;

import javax.infobus.DataItem;

import redtop.dom.DataSourceInfo;
import redtop.dom.Request;
import redtop.dom.RequestListener;
import redtop.ui.Result;
import redtop.util.log.Logger;

public class PropertyRequest extends Request {
    private Object producer;
    private String property;

    public PropertyRequest(RequestListener source, Map producer, String property) {
        super(source);
        this.producer = producer;
        this.property = property;
    }
    public void process() {
        // A null producer gets only NoSuchDataSource, with no lookup.
        if (producer == null) {
            deliverObject(new Result.NoSuchDataSource(), false);
            return;
        }
        
        boolean mutability = false;
        if (producer instanceof DataItem)
            try {
                Object o = ((DataItem)producer).getProperty("MUTABLE");
                if (o == null) {
                    Logger.logToCurrent(9, "No mutability information for " + producer + "." + property,null, this, PropertyRequest.class);
                    mutability = false;
                } else if (o instanceof Map) {
                    Map mutabilityMap = (Map)o;
                    Boolean b = null;
                    b = (Boolean)mutabilityMap.get(property);
                    // A map with no entry for this property is logged and treated as not mutable.
                    if (b == null) Logger.logToCurrent(9, 
                    "No mutability information for " + producer + "." + property,null, this, PropertyRequest.class);
                    mutability = (b != null)? b.booleanValue() : false;
                } else if (o instanceof Boolean) mutability = ((Boolean)o).booleanValue();
                else mutability = false;
            } catch (Exception err) {
                // An exception here leaves mutability false, and the value lookup below still
                // runs.
                Logger.logToCurrent(9, 
                "Error getting mutability information for " + producer + "." + property,err, this, PropertyRequest.class);
            }
        
        
        Object v = null;
        try {
	        v = ((Map)producer).get(property);
		} catch (ArrayIndexOutOfBoundsException err) {
			v = new Result.NoSuchRow(producer, property);
			mutability = false;
			return;
		} catch (DataSourceInfo.ColumnIndexOutOfBoundsException err) {
		    Logger.logToCurrent(9,"Producer " + producer + " failed to deliver property " + property , err , this, PropertyRequest.class);
		    v = new Result.NoSuchAttribute(producer, property);
		    mutability = false;
		    return;
		} catch (Exception err) {
		   Logger.logToCurrent(9,"Producer " + producer + " failed to deliver property " + property, err , this, PropertyRequest.class);
		   v= new Result.MiscException(err);
		   mutability = false;
		   return; 
		} finally {
		    deliverObject(v, mutability);
		    
		}
		
		
    }
	public String toString() {
		return property;
	}
}
