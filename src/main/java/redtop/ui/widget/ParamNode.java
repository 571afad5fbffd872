package redtop.ui.widget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.infobus.ImmediateAccess;

import redtop.app.AppPane;
import redtop.dom.DataAccessThread;
import redtop.dom.Request;
import redtop.dom.RequestListener;
import redtop.dom.RowList;
import redtop.ui.ParameterParser;
import redtop.ui.QueueListener;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.Wrapper;
import redtop.util.Comparators;

/**
 * Collects parameter values from child nodes and re-runs its data request when one of them
 * changes.
 */
public class ParamNode extends TitleValueNameNode implements ReferenceListener, QueueListener {

	public Map paramMap = new HashMap(); // <String,Object>
	Map parameters = new TreeMap(Comparators.stringComparator); //<String,Map>
	public final Map parameterMap = new HashMap(); //<Object,Wrapper>
	Map properties;
	String trigger = null;
	private Object ref = null;
	public Object flag = null;
	private Wrapper myWrapper = null;
	private boolean queueEmpty = true;

	public ParamNode(Node parent, Map properties) {
		super(parent,properties);
		this.properties = properties;
		// trigger has the form function:ref=flag
		trigger = (String)properties.get("trigger");
		if (trigger != null) {
			int colon_index = trigger.indexOf(':');
			int equals_index = trigger.indexOf('=');
			if (colon_index < 0 || equals_index < 0);
			else {
				String trigger_function = trigger.substring(0,colon_index);
				String ref_tmp = trigger.substring(colon_index+1,equals_index);
				String trigger_flag = trigger.substring(equals_index+1);
				if (trigger_flag.indexOf('\'') == 0) {
					flag = trigger_flag.substring(1,trigger_flag.length()-1);
				} else if (trigger_flag.indexOf('\'') == -1) {
					try {
						flag = Integer.valueOf(trigger_flag);
					} catch (NumberFormatException _ex) {
						flag = null;	
					}
				}
				if (trigger_function.equals("equals")) {
					ref = ParameterParser.parseParameter("ref:".concat(String.valueOf(String.valueOf(ref_tmp))));
				}
			}
		}
	}

	public void resolveNaming() {
		if (name!=null) {
			try {
				if (value!=null && value instanceof ReferenceSupport) {
					((ReferenceSupport)value).resolve(this);
				}
			} catch (IllegalArgumentException _ex) {	}
			// Node.setWrapper hands this value to the parent's setWrapper, which records it under
			// this name.
			super.setWrapper(name,value);
			if (trigger != null) {
				// A trigger requires the parent to be a ParamNode. The map entry for this value is
				// set to the flag so that it can be matched against the selection later.
				Object param_value = ((ParamNode)parent).getParam(name);
				if (param_value != null)
					if (param_value instanceof HashMap)
						((HashMap)param_value).put(value,flag);
			}
		}
		
		Vector children = this.children;
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			Node child = (Node) iter.next();
			child.resolveNaming();
		} 
	}

	public void resolveLinking() {
		if (ref instanceof ReferenceSupport) {
			((ReferenceSupport)ref).resolve(this);
			((ReferenceSupport)ref).setReferenceListener(this);
			((ReferenceSupport)ref).setActive(true);
		}
		super.resolveLinking();
	}

	public Object getParam(String name) {
		return parameters.get(name);
	}

	boolean ql = false;
	/**
	 * The queue listener is added only on the first call. The first key for a name is stored with
	 * a marker. A second key adds MULTIPLE_STORAGE_VECTOR, which marks the name as having several
	 * sources. The map is cloned and replaced rather than changed in place.
	 */
	public void setWrapper(String name, Object key) {
		if (!ql) {
			ql = true;
			AppPane.reqEmpInd.addQueueListener(this);
		}
		Object value = parameters.get(name);
		Map map = null;
		if (value == null) {
			map = new HashMap();
			map.put(key,new String("FUTURE_FLAG_STORE"));
			parameters.put(name,map);
		} else 
		if (((Map)value).get("MULTIPLE_STORAGE_VECTOR") != null) {
			map = (HashMap)((HashMap)value).clone();
			map.put(key,new String());
		} else {
			map = (HashMap)((HashMap)value).clone();
			map.put("MULTIPLE_STORAGE_VECTOR","NULL_FLAG");
			map.put(key,new String());
		}
		parameters.put(name,map);
		handleSubParameters(name,key);
	}

	/**
	 * For a ReferenceSupport key, the value arrives later through deliverReferenceObject. Any
	 * other key is the parameter value itself.
	 */
	public void handleSubParameters(String name,Object key) {
		Object key2 = key;
		Wrapper myWrapper = new Wrapper(name);
		parameterMap.put(key2,myWrapper);
		if (key2 instanceof ReferenceSupport) {
			((ReferenceSupport)key2).setReferenceListener(this);
			((ReferenceSupport)key2).setActive(true);
		} else {
			paramMap.put(name,key2);
		}
	}
	
	private ImmediateAccess oia = null;
	int Budha = 0;
	public void deliverReferenceObject(ReferenceSupport ref, Object obj,boolean unknown) {
		if (name.equals("LookupList") || this.ref != null) {
			Budha = AppPane.sequence;
			AppPane.sequence++;
		}
		// An ImmediateAccess is unwrapped to its value before use.
		if (obj instanceof ImmediateAccess) {
			oia = (ImmediateAccess)obj;
			obj = oia.getValueAsObject();
		} else {
			oia = null;
		}

		// A delivery from a parameter source is handled here. A delivery from this node's own
		// trigger ref is handled in the else branch.
		if (ref != this.ref) {
			Set parameters_set = parameters.entrySet();
			for (Iterator it = parameters_set.iterator(); it.hasNext();) {
				java.util.Map.Entry e = (java.util.Map.Entry)it.next();
				Object o = e.getValue();
				Object multVec = ((HashMap)o).get("MULTIPLE_STORAGE_VECTOR");
				if (multVec == null) {
					// With a single source, the first name whose map holds this key gets the value
					// and a requery. The break stops at that name.
					if (((Map)o).get(ref) != null) {
						if (name.equals("LookupList")) {}

						ParamNode tmp = this;
						Wrapper WrapRef = (Wrapper)tmp.parameterMap.get(ref);
						WrapRef.setObject(obj);
						String parent_name = (String)e.getKey();
						paramMap.put(parent_name,obj);
						tmp.handleReQuery();
						break;
					}
				} else {
					if (name.equals("LookupList")) {}

					Wrapper WrapRef = (Wrapper)parameterMap.get(ref);
					if (obj == null) {
						WrapRef.setObject(null);
					} else {
						WrapRef.setObject(obj);
						String parent_name = (String)e.getKey();
					}
					// With several sources, the value only reaches paramMap when the stored
					// selection equals this key's entry, which is its flag.
					if (multVec.equals(((Map)o).get(ref))) {
						String parent_name = (String)e.getKey();
						paramMap.put(parent_name,obj);
						if (name.equals("LookupList")) {}
						handleReQuery();
					}
				}
			}

		} else if (flag.equals(obj) && value instanceof RequestListener) {
			ParamNode tmp = (ParamNode)parent;
			Object o = null;
			  o = tmp.getParam(name);
			if (o != null) if (o instanceof HashMap) if (((HashMap)o).get("MULTIPLE_STORAGE_VECTOR")!=null) {
			  if (!name.equals("LookupList") && this.ref != null) {}
			  ((Map)o).put("MULTIPLE_STORAGE_VECTOR",obj);
			  Wrapper WrapperName = (Wrapper)tmp.parameterMap.get(value);
			  if (!name.equals("LookupList") && this.ref != null) {}

			  Object value = WrapperName.getObject();

			  if (value != null) {

				tmp.paramMap.put(name,value);
				tmp.handleReQuery();
			  }
			}
		}
		if (name.equals("LookupList")) {}
	}

	public void handleReQueryTI() {
		for (Iterator i = paramMap.entrySet().iterator(); i.hasNext();) {
			java.util.Map.Entry e = (java.util.Map.Entry)i.next();
			Object item = e.getValue();
			String name = (String)e.getKey();
		}
		String value = (String)properties.get("value");
		int colon_index = value.indexOf(':');
		String protocol = value.substring(0,colon_index);
		// The value property is protocol:address with its last character dropped. For example,
		// p:abc; gives address abc.
		String address = value.substring(colon_index+1,value.length()-1);
		List result = (List)((Map)AppPane.getCurrentApp().getDSM().get(address)).get(paramMap);
		Wrapper wrapper = getWrapper(name);
		wrapper.setObject(result);
	}
		
	public void handleReQuery() {
		// While the request queue is not empty, requeries are skipped. The QueueListener callbacks
		// keep queueEmpty up to date.
		if (queueEmpty) {
			for (Iterator i = paramMap.entrySet().iterator(); i.hasNext();) {
				java.util.Map.Entry e = (java.util.Map.Entry)i.next();
				Object item = e.getValue();
				String name = (String)e.getKey();
			}
			String value = (String)properties.get("value");
			int colon_index = value.indexOf(':');
			String protocol = value.substring(0,colon_index);
			String address = value.substring(colon_index+1,value.length()-1);
			DataAccessThread dat = DataAccessThread.getCurrent();
			// The request runs on the DataAccessThread. The result is looked up with the whole
			// paramMap as the key.
			dat.processRequest(new Request(new RequestListener() {
				public void deliverObject(Object obj, boolean error) {
					obj = (obj==null)?null:obj;
					RowList result = (RowList)((Map)obj).get(paramMap);
					Wrapper wrapper = getWrapper(name);
					wrapper.setObject(result);
				}
			}) {
				public void process() {
					deliverObject((AppPane.getCurrentApp().getDSM().get(address)),false);
				}
			});
		}
	}

	public void queueIsEmpty() {
		queueEmpty = true;
	}

	public void queueIsNotEmpty() {
		queueEmpty = false;
	}
}
