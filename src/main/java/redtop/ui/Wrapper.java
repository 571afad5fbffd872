package redtop.ui;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.infobus.DataItem;
import javax.infobus.DataItemAddedEvent;
import javax.infobus.DataItemChangeListener;
import javax.infobus.DataItemChangeManager;
import javax.infobus.DataItemDeletedEvent;
import javax.infobus.DataItemRevokedEvent;
import javax.infobus.DataItemValueChangedEvent;
import javax.infobus.ImmediateAccess;
import javax.infobus.RowsetCursorMovedEvent;

import redtop.dom.DataAccessThread;
import redtop.dom.Request;
import redtop.dom.RequestListener;
import redtop.dom.requests.PropertyRequest;
import redtop.dom.requests.RowPropertyRequest;
import redtop.util.Comparators;
import redtop.util.log.Logger;

/** A Wrapper element is used to construct a UI module tree.
 * A wrapper may contain a reference to an
 * <strong>active</strong> object. 
 * DataItems update themselves; when a plain Map is the object of the wrapper,
 * changes made through setProperty() are propagated to the listeners by the wrapper itself.
 * <br><br>
 * Wrappers register with their parent when they get their first listener and
 * unregister when the last listener is removed, so changes on lower levels are
 * pulled through the chain of wrappers.
 */
public class Wrapper implements DataItemChangeListener, RequestListener {
    
    /**
     * Keyed by listener, so each listener has one property, and adding it again replaces that
     * property. While non-empty, this wrapper is registered with its parent and with its objects'
     * change managers.
     */
    public Map listeners = Collections.synchronizedMap(new TreeMap(Comparators.hashComparator));

    /**
     * Sub-wrappers are created on demand by getSubWrapper, without synchronization.
     */
    private Map children=new TreeMap(Comparators.stringComparator);

    private String name;

    private Wrapper parent=null;

    /**
     * Inherited by sub-wrappers. It decides whether property requests are queued or run in the
     * calling thread.
     */
    private boolean async=true;

    /** mutability refers to whether the object can be saved or not, e.g. as a form field.
     * mutability is assumed true by default.
     */
    private boolean mutable=true;

    /**
     * Starts as NO_DATA, which handleDelivery passes to property listeners unchanged.
     */
    private Object object=Result.NO_DATA;

    /** mapObject caches a supporting Map <b>representing</b> the object.*/

    private Map mapObject=null;

    public final static String DEFAULT_WRAPPER_NAME = "default"; // this is the name of the wrapper used in the default (or Global) Redtop namespace.

    public Wrapper(String name) { 
        this.name=name;
    }

    public String getName() { return name; }

    public Wrapper(String name,boolean async) { 
        this.name=name; 
        this.async=async;
    }

    public synchronized void setObject(Object obj) {
        setObjectInternals(obj);
    }

    /** set the object of this wrapper to 'obj'.
     * <p> DataItem:<br>
     * if there are listeners, it removes ourselves from the current object, if it is
     * a DataItemChangeManager. Then it registers itself as a listener on the new
     * object if a DataItemChangeManager, and updates the listeners.<br>
     * <p> List object:<br>
     * the first element of the list is cached as the map representing the object.
     *
     * @param obj may be a Map, in which case it is assumed a dataSet of sorts.
     */
    private void setObjectInternals(Object obj) {
        // ImmediateAccess is unwrapped, so the wrapper holds the plain value.
        if(obj!=null && obj instanceof ImmediateAccess)
            obj=((ImmediateAccess)obj).getValueAsObject();
        // Identity check: passing the same object again notifies nobody, even if its contents
        // changed.
        if(this.object==obj)
            return;
        // Change registrations exist only while there are listeners, so only then are they moved
        // from the old objects to the new ones.
        if(!listeners.isEmpty()) {
            if(object!=null && object instanceof DataItemChangeManager)
                ((DataItemChangeManager)object).removeDataItemChangeListener(this);
            if(mapObject!=null && mapObject instanceof DataItemChangeManager)
                ((DataItemChangeManager)mapObject).removeDataItemChangeListener(this);
        }
        object=obj;
        try {
            // mapObject is the first row of a List. An empty list or any other object leaves it
            // null.
            if(obj instanceof List)
                mapObject=(Map)(((List)obj).get(0));
            else
                mapObject=null;
        } catch(IndexOutOfBoundsException e) {
            mapObject=null;
        }
        if(!listeners.isEmpty()) {
            if(object!=null && object instanceof DataItemChangeManager)
                ((DataItemChangeManager)object).addDataItemChangeListener(this);
            if(mapObject!=null && mapObject instanceof DataItemChangeManager) 
                ((DataItemChangeManager)mapObject).addDataItemChangeListener(this);
            // Only listeners already present are notified; with none, nothing is delivered until
            // one is added.
            dataItemValueChanged(new DataItemValueChangedEvent(this,obj,null));
        }
    }

    public synchronized Object getObject() { 
        return object;
    }

    /** get a sub-wrapper for a property */
    public Wrapper getSubWrapper(String name) {
        Wrapper w=(Wrapper)children.get(name);
        if(w==null) {
            // The child shares async and knows its parent, but registers with it only when it gets
            // its first listener.
            w=new Wrapper(name,async);
            w.parent=this;
            children.put(name,w);
        }
        return w;
    }

    /** add a request listener, called when something relevant
     *  happens to the  component's  object that this wrapper
     * is wrapping. Typically a request is something like
     * "give me this.property", where this is the object
     * wrapped within the Wrapper.
     *
     * When the listeners list is empty, we register on the parent chain and then listen to any
     * contained DataItemChangeManagers, so that future changes, even on the lowest level, get pulled through.
     */
    public void addRequestListener(RequestListener listener,String property) {
        // Order matters. The parent delivers this wrapper's object first, while listeners is still
        // empty, so setObjectInternals registers nothing; the registrations below then attach to
        // that object. A later asynchronous delivery finds listeners non-empty and moves them
        // itself.
        if(listeners.isEmpty()) {
            if(parent!=null) {
                parent.addRequestListener(this,name);   // propagate up the pipe
            }
            if(object instanceof DataItemChangeManager) // object is IAC, we must listen to changes.
                ((DataItemChangeManager)object).addDataItemChangeListener(this);
            if(mapObject instanceof DataItemChangeManager) // represented object is IAC, we must listen to changes.
                ((DataItemChangeManager)mapObject).addDataItemChangeListener(this);
        }
        // Delivered before the put, so the new listener is not yet in the map during its own first
        // delivery.
        handleDelivery(listener,property); // pull in the new requestor
        listeners.put(listener,property);
    }

    public void removeRequestListener(RequestListener listener) {
        listeners.remove(listener);
        // Mirrors addRequestListener. When the last listener leaves, the change registrations are
        // dropped, then the registration with the parent.
        if(listeners.isEmpty()) {
            if(object instanceof DataItemChangeManager) // object is IAC, we shall no longer listen to changes.
                ((DataItemChangeManager)object).removeDataItemChangeListener(this);
            if(mapObject instanceof DataItemChangeManager) // represented object is IAC, we shall no longer listen to changes.
                ((DataItemChangeManager)mapObject).removeDataItemChangeListener(this);
            if(parent!=null)
                parent.removeRequestListener(this);
        }
    }

    /** set the property on the object.
     * This is several cases:
     *
     * 1. DataItem
     * <p>When the underlying object is a DataItem instance, the DataItem notifies its listeners itself.
     *
     *
     * 2. generic Map object
     * <p> Also affects the object, but the listeners are updated directly by this wrapper.
     *
     * If the object is not a Map, the cached map representing the object is used instead, if any.
     *
     * @param key is the name of the property
     * @param obj is the new object.
     * @return false if there is no map to set the property on.
     */
    public synchronized boolean setProperty(String key,Object obj) {
        Object o=object;
        // null and non-Map objects fall back to the cached first row of a list.
        if(object==null || !(object instanceof Map)) {
            if(mapObject==null)
                return false;
            o=mapObject;
        }
        ((Map)o).put(key,obj);
        // A DataItem reports the change itself.
        if(!(o instanceof DataItem))
            updateListeners();          // if underlying object is a plain Map, we don't get a call back, so we have to do it ourselves.
        return true;

    }
    protected void updateListeners() {
        String property=null;
        Iterator iter = null;
        // Any failure ends the whole pass. Listeners after the failing one are not updated this
        // time, and the log names the property being delivered.
        try {
            for(iter=listeners.entrySet().iterator();iter.hasNext();) {
                Map.Entry entry=(Map.Entry)iter.next();
                RequestListener l=(RequestListener)entry.getKey();
                property=(String)entry.getValue();
                handleDelivery(l,property);       // update request.
            }
        } catch(Throwable e) {
             Logger.logToCurrent(9,"Updating listener on: "+property,e,this,Wrapper.class);
        }
    }

    public void dataItemValueChanged(DataItemValueChangedEvent e) {
        updateListeners();
    }

    public void dataItemAdded(DataItemAddedEvent e) {
        updateListeners();
    }

    public void dataItemDeleted(DataItemDeletedEvent e) {
        updateListeners();
    }

    /**
     * Instead of notifying listeners, this asks the parent to deliver this wrapper's object
     * afresh, which replaces it through deliverObject. Without a parent nothing happens.
     */
    public void dataItemRevoked(DataItemRevokedEvent e) {
        if(parent!=null)
            parent.handleDelivery(this,name);    // update request.
    }

    public void rowsetCursorMoved(RowsetCursorMovedEvent e) {
        updateListeners();
    }

    /** deliverObject is the general update to the Wrapper and its object!
     * It also synchronizes the function, avoiding the conflict of several activating requests simultaneously!
     */

    public synchronized void deliverObject(Object obj,boolean mutable) {
        // Set before setObjectInternals, so listeners notified during it see the new mutability.
        this.mutable=mutable;
        setObjectInternals(obj);
    }


    /** get all active/registered properties */
    public Iterator getActiveProperties() {
        // Values may be null, meaning a listener on the object itself.
        return listeners.values().iterator();
    }

    /** the difference from deliverObject() is that this method
     * looks at the object, and schedule requests on it, to get the
     * actual property.
     * <p>
     * object.property is delivered!
     * <p>
     * if property is null, the object itself is delivered.
     */

    public synchronized void handleDelivery(RequestListener listener,String property) {
        // Every result for a property is delivered as not writable; only the object itself
        // (property null) carries the mutable flag. A List is read as its row 0, a missing row
        // becomes a missing attribute, and error results pass down unchanged so a failure higher
        // in the chain reaches every wrapper below.
        if(property!=null) {
            Request r=null;
            // Identity check against the shared NO_DATA instance.
            if(object==Result.NO_DATA) // we treat this case here, as this is intra-tree communication among Wrapper objects
                listener.deliverObject(Result.NO_DATA,false);
            else if(object==null) // we allow a null value to eliminate an attribute prefetch!
                listener.deliverObject(object,false);
            else if(object instanceof Map)
                r=new PropertyRequest(listener,(Map)object,property); // the request returns results, or new Result.NoSuchAttribute's
            else if(object instanceof List)
                r=new RowPropertyRequest(listener, (List)object,0,property); // always the first row of a list accessed like a property.
            else if(object instanceof Result.NoSuchRow) // shouldn't really happen, we shouldn't request data on this
                listener.deliverObject(new Result.NoSuchAttribute(object,property),false);
            else if(object instanceof Result.NoSuchAttribute)
                listener.deliverObject(object,false); // don't try to keep looking under this scalar value
            else if(object instanceof Result.MiscException)
                listener.deliverObject(object,false); // ^ same ^
            else if(object instanceof Throwable) { // should never happen
                Result.MiscException e=new Result.MiscException((Throwable)object);
                listener.deliverObject(e,false);
                Logger.logToCurrent(9,"An Exception occured",e,object,Wrapper.class);
            } else if(object instanceof Result.NoPropertySupport)
                listener.deliverObject(object,false);
            else {
            Result.NoPropertySupport e=new Result.NoPropertySupport(object);
                listener.deliverObject(e,false);
                Logger.logToCurrent(9,"Object can't support properties, "+property+" on class: "+object.getClass(),e,object,Wrapper.class);
            }
            // Only Map and List objects produce a request. When async, it is queued on the current
            // DataAccessThread; otherwise it runs in the calling thread while this wrapper's lock
            // is held.
            if(r!=null) {
                if(async)
                    DataAccessThread.getCurrent().queueRequest(r);
                else
                    DataAccessThread.getCurrent().processRequest(r);
            }
        } else
            listener.deliverObject(object,mutable);
    }

    public String toString() {
        return "WRAPPER: "+name+"("+object+")";
    }

}
