package redtop.ui;

import javax.infobus.ImmediateAccess;

import redtop.dom.RowList;
import redtop.dom.RowMap;
import redtop.ui.widget.Node;

/** convenience class, add-on to simplify the implementation
 * of the {@link ReferenceSupport} interface for different widgets.
 */

public abstract class ReferenceHelper implements ReferenceSupport {
    /** the listener that receives the delivered object */
    ReferenceListener refList=null;

    /** object to store, in map form, if this implementation assumes an entire dataset.
     */
    protected RowMap objToStore=null;

    /** object to deliver */
    protected Object objToDeliver=null;

    /**
     * setActive below does nothing, so isActive stays true unless a subclass changes it.
     */
    boolean active=true;  // assume direct behavior by default (widgets that don't support e.g. activation can ignore)

    /** properties if there were more than one levels worth e.g. customer.address */
    protected String[] properties=null;

    public void setReferenceListener(ReferenceListener listener) { this.refList=listener; }

    public void resolve(Node node) {}

    /**
     * properties is always replaced, but a non-RowMap leaves objToStore at its previous value.
     */
    public void setObject(Object o,String[] properties) { 
        this.properties=properties;
        if(o instanceof RowMap)
            this.objToStore=(RowMap)o; // note: don't store other results (eg. DataItem)
    }

    public Object getObject() { return objToDeliver; }

    public void setValue(Object obj) { setValue(obj,true); }
    
    public abstract void setValue(Object obj,boolean mutable); 
    
    public void setActive(boolean active) {
    }

    public boolean isActive() { return active; }

    /** deliver our single object (nothing special) to our ReferenceListener
     */
    public void deliverObject() {
        // Always delivered as not writable.
        if(refList!=null)
            this.refList.deliverReferenceObject(this,objToDeliver,false);
    }

    /** traverses to the map and returns the value of the last property in it */
    public  Object traverseOffMapToColumn() {
        // Example: with properties {"customer","address","street"}, the walk covers "customer" and
        // "address", then "street" is read from the resulting map. A RowList uses its first row,
        // and anything else, including null, is returned as is.
        Object obj=traverseOffMapToMap();
        if(obj instanceof RowMap) {
            obj=((RowMap)obj).get(properties[properties.length-1]);   
            if(obj instanceof ImmediateAccess)
                obj=((ImmediateAccess)obj).getValueAsObject();
        } else if(obj instanceof RowList) {
            obj=((RowList)obj).get(0);
            obj=((RowMap)obj).get(properties[properties.length-1]); 
            if(obj instanceof ImmediateAccess)
                obj=((ImmediateAccess)obj).getValueAsObject();
        }
        return obj;
    }

    /** used in relation with {@link #setObject(Object, String[])} to get a Map that has been filled with data from a tabular widget
     */
    public Object traverseOffMapToMap() {
        Object obj=null;
        RowMap map;
        // Returns null when properties or a stored RowMap is missing. With a single property the
        // loop does not run and the stored map itself is returned.
        if(properties!=null && objToStore instanceof RowMap) {
            obj=map=objToStore; // assume the entire objToStore map is there.
            // The last property is left for traverseOffMapToColumn.
            for(int n=0;n<properties.length-1;n++) {
                obj=map.get(properties[n]);
                if(obj instanceof ImmediateAccess) {
                    obj=((ImmediateAccess)obj).getValueAsObject();
                    // A null value ends the walk and the result is null.
                    if(obj==null) {
                        obj=null;
                        break;
                    } else if(obj instanceof RowList)
                        map=(RowMap)(((RowList)obj).get(0));
                }
                if(obj instanceof RowMap)
                    map=(RowMap)obj;
            }
        }
        // A list reached through ImmediateAccess moves the walk into its first row while obj keeps
        // the list; here it becomes that row.
        if(obj instanceof RowList)
            obj=(RowMap)(((RowList)obj).get(0));
        return obj;
    }

}
