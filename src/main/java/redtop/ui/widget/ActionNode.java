/*
 * Connects Swing widgets to application actions that are described by node attributes. The
 * constructor turns the "event" attribute into a bit mask and the "method" attribute into an
 * action id. setWrapper then gathers named parameters. The node is registered as an action, focus
 * or document listener. Each handler checks its bit in the mask and, if it is set, calls
 * triggeredByEvent, which dispatches on the action id. The actions log a prompt, hide a dialog,
 * run a transaction on the current app's data store, open a module or show it in a modal dialog,
 * copy values into wrappers, or add and remove rows of a list.
 */
package redtop.ui.widget;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.infobus.DbAccess;
import javax.infobus.ImmediateAccess;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import redtop.app.AppPane;
import redtop.dom.RowList;
import redtop.dom.RowMap;
import redtop.dom.Shortcut;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Wrapper;
import redtop.util.Comparators;
import redtop.util.log.Logger;

/**
 * 
 * ActionNode is an object that bridges the gap between widgets and actions.
 * Communication with other nodes in the tree is by wrapper. The node defines
 * the events which trigger its behavior; it listens to the underlying
 * components and implements the necessary handler functionality.
 * 
 * It is named, just as wrappers are named.
 */
public class ActionNode extends Node implements ActionListener,
        FocusListener, DocumentListener {

    /**
     * Parameters gathered by setWrapper. The map stays null until the first one arrives, so every
     * reader has to check for null.
     */
    protected Map parameters = null;

    /**
     * The event kinds are separate bits so they can be ORed into eventMask; "action,tab" gives 1 |
     * 4 = 5.
     */
    public static final int NO_EVENTS = 0;
    public static final int ACTION_EVENT = 1;
    public static final int ENTER_EVENT = 2;
    public static final int TAB_EVENT = 4;
    public static final int KEYSTROKE_EVENT = 8;

    protected int eventMask = NO_EVENTS;

    /**
     * True if any bit of e is set. With a mask of 5, hasEvent(ENTER_EVENT) is false and
     * hasEvent(ACTION_EVENT | ENTER_EVENT) is true.
     */
    public boolean hasEvent(int e) {
    	return ((eventMask & e) != 0);
    }
    
    /**
     * Action ids chosen by the "method" attribute and switched on in triggeredByEvent. A missing
     * or unrecognised method leaves NULL_ACTION, which does nothing.
     */
    protected static final int NULL_ACTION = 0;
    protected static final int PROMPT_ACTION = 1;
    protected static final int POPUP_ACTION = 2;
    protected static final int POPDOWN_ACTION = 3;
    protected static final int OPEN_ACTION = 4;
    protected static final int SAVE_ACTION = 6;
    protected static final int CHPASS_ACTION = 7;
    protected static final int TRANSACTION_ACTION = 8;
    protected static final int COMMIT_ACTION = 9;
    protected static final int ROLLBACK_ACTION = 10;
    protected static final int COPY_ACTION = 11;
    protected static final int INSERT_ACTION = 12;
    protected static final int DELETE_ACTION = 13;
    protected static final int UNDO_ACTION = 14;

    protected int methodID = NULL_ACTION;

    /**
     * Wrapper registered under the node's own name by resolveNaming; INSERT stores the newly
     * created row in it.
     */
    private Wrapper namedWrapper = null;

    protected static final String METHOD_TAG = "method";
    protected static final String ENABLED_TAG = "enabled";
    protected static final String TARGET_TAG = "target";

    protected static final String EVENT_TAG = "event";

    /**
     * Create an action node from its attributes.
     * 
     */
    public ActionNode(Node parent, Map attrs) {

        super(parent, attrs);

        if (name != null) {
        	namedWrapper = new Wrapper(name, false);
        }

        // Tokens are compared exactly, so " tab" with a space or "Action" is logged and adds no
        // bit. An attribute made only of such tokens leaves the mask at 0, and the node then
        // ignores every event.
        String eventDesc = (String) attrs.get(EVENT_TAG);
        if (eventDesc != null) {

	        StringTokenizer st = new StringTokenizer(eventDesc, ",");
	        while (st.hasMoreTokens()) {
	            String eventType = st.nextToken();
		        if (eventType.equals("action")) {
		            eventMask |= ACTION_EVENT;
		        }
		        else if (eventType.equals("enter")) {
		            eventMask |= ENTER_EVENT;
		        }
		        else if (eventType.equals("tab")) {
		            eventMask |= TAB_EVENT;
		        }
		        else if (eventType.equals("key")) {
			        eventMask |= KEYSTROKE_EVENT;
		        }
		        else {
		            Logger.logToCurrent(9,
		                    "Unrecognized event type "
		                            + eventType
		                            + " designated in action",
		                    null, this, ActionNode.class);
		        }

	        }
	        
        }
        else {
        	
        	//
        	// Default to listening for action, enter and tab events
        	// 
        	eventMask = (ACTION_EVENT | ENTER_EVENT | 
        			TAB_EVENT);
        }
        
        // Matching is case-sensitive, and a value with no branch keeps NULL_ACTION.
        String method = (String) attrs.get(METHOD_TAG);
        if (method != null) {
            if (method.equals("prompt")) {
                methodID = PROMPT_ACTION;
            }
            else if (method.equals("popup")) {
                methodID = POPUP_ACTION;
            }
            else if (method.equals("popdown")) {
                methodID = POPDOWN_ACTION;
            }
            else if (method.equals("open")) {
                methodID = OPEN_ACTION;
            }
            else if (method.equals("save")) {
                methodID = SAVE_ACTION;
            }
            else if (method.equals("undo")) {
            	methodID = UNDO_ACTION;
            }
            else if (method.equals("chpass")) {
                methodID = CHPASS_ACTION;
            }
            else if (method.equals("transaction")) {
                methodID = TRANSACTION_ACTION;
            }
            else if (method.equals("commit")) {
                methodID = COMMIT_ACTION;
            }
            else if (method.equals("rollback")) {
                methodID = ROLLBACK_ACTION;
            }
            else if (method.equals("copy")) {
                methodID = COPY_ACTION;
            }
            else if (method.equals("insert")) {
                methodID = INSERT_ACTION;
            }
            else if (method.equals("delete")) {
                methodID = DELETE_ACTION;
            }
        }       
        
    }

    /**
     * Collect additional "parameters" that give the ActionNode behavioral
     * variation.
     */
    public void setWrapper(String key, Object value) {

        if (parameters == null) {
        	// The map is ordered by Comparators.stringComparator, so later iteration over it, for
        	// shortcut arguments and insert values, follows key order. Setting a key again
        	// replaces its earlier value.
        	parameters = new TreeMap(Comparators.stringComparator);
        }
        parameters.put(key, value);
    }

    /**
     * setWrapper is overridden here to collect parameters, so super.setWrapper is called
     * explicitly to publish the node's own wrapper through Node. The loop then lets each child
     * register its names.
     */
    public void resolveNaming() {
        if (namedWrapper != null) {
        	super.setWrapper(name, namedWrapper);
        }
        for (Node nn : (Vector<Node>) children) {
            nn.resolveNaming();
        }
    }

    /**
     * On receipt of an entry-level event from a widget, take the
     * action for which the ActionNode is amply responsible.
     * 
     */
    public void actionPerformed(ActionEvent e) {
        if ((eventMask & ACTION_EVENT) != 0) {
            // The cast needs a JComponent source. Passing it on lets POPDOWN find the window that
            // encloses the widget.
            triggeredByEvent((JComponent) e.getSource());
        }
    }

    public void focusGained(FocusEvent e) {
        // Do nothing
    }

    /**
     * On receipt of an entry-level event from a widget, take the
     * action for which the ActionNode is amply responsible.
     * 
     */
    public void focusLost(FocusEvent e) {
        // Any loss of focus counts as the tab event, however the focus moved.
        if ((eventMask & TAB_EVENT) != 0) {
            triggeredByEvent((JComponent) e.getSource());
        }
    }

    /**
     * On receipt of an entry-level document event from a widget, take
     * the action for which the ActionNode is amply responsible.
     * 
     */
    public void insertUpdate(DocumentEvent e) {
        if ((eventMask & KEYSTROKE_EVENT) != 0) {
            // Document events give no widget, so null is passed, and a POPDOWN action triggered
            // this way only logs.
            triggeredByEvent(null);
        }
    }

    /**
     * On receipt of an entry-level document event from a widget, take
     * the action for which the ActionNode is amply responsible.
     * 
     */
    public void removeUpdate(DocumentEvent e) {
        if ((eventMask & KEYSTROKE_EVENT) != 0) {
            triggeredByEvent(null);
        }
    }

    /**
     * On receipt of an entry-level document event from a widget, take
     * the action for which the ActionNode is amply responsible.
     * 
     */
    public void changedUpdate(DocumentEvent e) {
        if ((eventMask & KEYSTROKE_EVENT) != 0) {
            triggeredByEvent(null);
        }
    }

    /**
     * If a key is present, return the mapped parameter. Otherwise, return a
     * default value.
     */
    private Object getDefaultingParameter(Map map, String key,
            Object defaultValue) {

        // A null map and a missing key both yield the default.
        if (map == null) {
            return defaultValue;
        }
        Object retval = map.get(key);
        if (retval == null) {
            return defaultValue;
        }
        return retval;
    }

    /**
     * Retrieve the value of the parameter with the given key. If the parameter
     * is a reference, the value is the reference's value. Otherwise, if the
     * parameter is the name of a wrapper, or failing that defaultWrapperName
     * names one, the result is the value of that wrapper.
     */
    private Object getReferenceOrWrapperValue(Map map, String key,
            String defaultWrapperName) {

        Object retval = null;
        Object obj = (map == null) ? null : map.get(key);
        // A reference parameter takes priority, and the default wrapper name is then ignored.
        if (obj instanceof ReferenceSupport) {
            retval = ReferenceWidgetHelper
                    .getReferenceValue((ReferenceSupport) obj);
        }
        else {

            Wrapper w = null;
            // A string parameter is taken as a wrapper name. The default name is used only when
            // the parameter is absent or of another type. For example, with no "list" parameter
            // and a default of "list", getWrapper("list") is looked up.
            if (obj instanceof String) {
                w = getWrapper((String) obj);
            }
            else if (defaultWrapperName != null) {
                w = getWrapper(defaultWrapperName);
            }
            if (w != null) {
                retval = w.getObject();
            }
            else {
                // The caller receives null here and then fails its own type check.
                Logger.logToCurrent(9, "Can't find parm " + key
                        + " or wrapper " + defaultWrapperName, null, this,
                        ActionNode.class);
            }
        }
        return retval;
    }

    /**
     * The user directed an action through one of the events to which the widget
     * monitors. Take action.
     * 
     */
    private void triggeredByEvent(JComponent comp) {
        // Some cases have no break and continue into the next one. SAVE and TRANSACTION run on
        // into COMMIT, and OPEN runs on into POPUP.
        switch (methodID) {
        
        case NULL_ACTION:
            return;

        case PROMPT_ACTION: {
            String msg = "No message given for prompt";
            // Level 6 is the default. A "level" parameter is parsed with Integer.parseInt, so
            // non-numeric text throws NumberFormatException out of the listener.
            int level = 6;
            if (parameters != null) {
                Object msgObj = parameters.get("message");
                if (msgObj != null) {
                    msg = msgObj.toString();
                }
                Object levelObj = parameters.get("level");
                if (levelObj != null) {
                    level = Integer.parseInt(levelObj.toString());
                }
            }
            Logger.logToCurrent(level, msg, null, this, ActionNode.class);
        }
            break;

        case POPDOWN_ACTION: {
            if (comp == null) {
                Logger.logToCurrent(9,
                        "Can't pop down on a key action", null, this,
                        ActionNode.class);
            }
            else {
                // The top-level ancestor is the enclosing window, and it is hidden only when it is
                // a JDialog.
                Container dlg = comp.getTopLevelAncestor();
                if (dlg instanceof JDialog) {
                    ((JDialog) dlg).setVisible(false);
                }
                else {
                    Logger.logToCurrent(9,
                            "PopDown button outside of dialog", null, this,
                            ActionNode.class);
                }
            }
        }
            break;

        // for SAVE, we set a transaction first
        case SAVE_ACTION:
        // Both SAVE and TRANSACTION begin a transaction, flush the data store, then fall into
        // COMMIT, so all three steps run in one trigger. Only the commit is guarded by the try
        // below.
        case TRANSACTION_ACTION:
            ((DbAccess) AppPane.getCurrentApp().getDSM().getDataAccess())
                    .beginTransaction();
            AppPane.getCurrentApp().getDSM().flush();

        case COMMIT_ACTION:
            // A failed commit is logged and not rethrown, so the listener returns normally.
            try {
                ((DbAccess) AppPane.getCurrentApp().getDSM().getDataAccess())
                        .commitTransaction();
            }
            catch (Exception e) {
                Logger.logToCurrent(9, "COMMIT_ACTION failed", e,
                        this, ActionNode.class);
            }

            break;

        case OPEN_ACTION:
            // Busy is set before the cache check. The failed check just below clears it, and so
            // does the successful OPEN path further down.
            AppPane.getCurrentApp().setBusy(true);
            // When checkCache returns false the open is dropped. Otherwise control falls into the
            // POPUP code with methodID still OPEN_ACTION, which the branches below test.
            if (!AppPane.getCurrentApp().checkCache()) {
                AppPane.getCurrentApp().setBusy(false);
                break;
            }
        case POPUP_ACTION:
            if (parameters == null) {
                Logger.logToCurrent(9,
                        "No parameters given for "
                                + ((methodID == OPEN_ACTION) ? "OPEN" : "POPUP")
                                + " action!", null, this, ActionNode.class);
            }
            else {

                Object targetObj = parameters.get("module");
                if (targetObj == null) {
                    Logger.logToCurrent(9, "No module name given for "
                            + ((methodID == OPEN_ACTION) ? "OPEN" : "POPUP")
                            + " action!", null, this, ActionNode.class);
                }
                else {

                    // The shortcut is built from the module parameter, whose string form also
                    // fills two of its text slots.
                    Shortcut shortcut = new Shortcut(targetObj, null, null, null, targetObj.toString(), null, targetObj.toString());
                    if (methodID == OPEN_ACTION) {
                        Object titleObj = parameters.get("SHORTCUT_TITLE");
                        // A String title is used as it is. A reference is first activated and then
                        // read, and a null value leaves the description unchanged.
                        if (titleObj instanceof String) {
                            shortcut.setDescription((String) titleObj);
                        }
                        else if (titleObj instanceof ReferenceSupport) {
                            ((ReferenceSupport) titleObj).setActive(true);
                            String title = (String) ReferenceWidgetHelper
                                    .getReferenceValue((ReferenceSupport) titleObj);
                            if (title != null) {
                                shortcut.setDescription(title);
                            }
                        }
                    }
                    // Every parameter except "module" and "SHORTCUT_TITLE" becomes a shortcut
                    // argument, with references replaced by their current values, in the map's key
                    // order.
                    for (Iterator it = parameters.keySet().iterator(); it
                            .hasNext();) {
                        String key = (String) it.next();
                        Object value = parameters.get(key);
                        if (value instanceof ReferenceSupport) {
                            value = ReferenceWidgetHelper
                                    .getReferenceValue((ReferenceSupport) value);
                        }
                        if (!(key.equals("module")
                                || key.equals("SHORTCUT_TITLE"))) {
                            shortcut.setArgument(key, value);
                        }
                    }
                    // OPEN hands the shortcut to the application and clears busy. POPUP instead
                    // shows a fresh ModuleWidget in a modal dialog owned by the application frame.
                    if (methodID == OPEN_ACTION) {
                        AppPane.getCurrentApp().setShortcut(shortcut);
                        AppPane.getCurrentApp().setBusy(false);
                    }
                    else {
	                    Frame appFrame = AppPane.getCurrentApp().getFrame();
	                    JDialog jd = new JDialog(appFrame, true);
	                    ModuleWidget mw = new ModuleWidget(false);
	                    mw.setOpaque(true);
	                    mw.setShortcut(shortcut);
	                    jd.getContentPane().add(mw);
	                    jd.pack();
	                    jd.setLocationRelativeTo(appFrame);
	                    // Showing a modal dialog blocks this call until the dialog is hidden, for
	                    // example by a POPDOWN action inside it.
	                    jd.show();
                    }
                }
            }
            break;

        case COPY_ACTION:

            // Each parameter key is used as a wrapper name, and its value is copied in without
            // resolving references. Keys that name no wrapper are skipped.
            Iterator it = parameters.entrySet().iterator();
            while (it.hasNext()) {
                Entry en = (Entry) it.next();
                Wrapper w = getWrapper((String) en.getKey());
                if (w != null) {
                    w.setObject(en.getValue());
                }
            }
            break;

        case INSERT_ACTION:

            Object listobj = null;
            // A wrapper named "list" is preferred. Only when none exists is the "list" parameter
            // resolved, with no default wrapper name.
            Wrapper listWrapper = getWrapper("list");
            if (listWrapper == null) {
                listobj = getReferenceOrWrapperValue(parameters, "list", null);
            }
            else {
                listobj = listWrapper.getObject();
            }

            Wrapper insertWrapper = getWrapper("selected");
            // An ImmediateAccess holder is unwrapped to its value before the RowList check.
            if (listobj instanceof ImmediateAccess) {
                listobj = ((ImmediateAccess) listobj).getValueAsObject();
            }

            if (!(listobj instanceof RowList)) {
                Logger.logToCurrent(9,
                        "Attempted to add a row to a non-rowlist object", null,
                        null, null);
                break;
            }

            // build a map comprised of names and values
            Map values = new TreeMap(Comparators.stringComparator);
            if (parameters != null) {
                for (it = parameters.keySet().iterator(); it.hasNext();) {
                    String key = (String) it.next();
                    Object value = parameters.get(key);
                    if (value instanceof ReferenceSupport) {
                        value = ReferenceWidgetHelper
                                .getReferenceValue((ReferenceSupport) value);
                        if (value instanceof ImmediateAccess) {
                            value = ((ImmediateAccess) value).getValueAsObject();
                        }
                    }
                    values.put(key, value);
                }
            }

            // create the new row
            RowMap newrow = ((RowList) listobj).createRowMap(values);

            // add the row to the list
            ((RowList) listobj).add(newrow);

            // fill the wrapper if we're to do so
            if (namedWrapper != null) {
                // Anything that later reads this node's named wrapper receives the row just added.
                namedWrapper.setObject(newrow);
            }

            break;

        case UNDO_ACTION:

            // The undo is delegated entirely to the current app's data store manager.
            AppPane.getCurrentApp().getDSM().undo();
            
            break;

        case ROLLBACK_ACTION:

            // A failed rollback is logged like a failed commit, and the listener returns normally.
            try {
                ((DbAccess) AppPane.getCurrentApp().getDSM().getDataAccess())
                        .rollbackTransaction();
            }
            catch (Exception e) {
                Logger.logToCurrent(9, "ROLLBACK_ACTION failed",
                        e, this, ActionNode.class);
            }
            break;

        case DELETE_ACTION:

            // The list and the row each use their parameter key as the default wrapper name and
            // are unwrapped from ImmediateAccess. Removal happens only when they resolve to a
            // RowList and a RowMap.
            Object refobj = getReferenceOrWrapperValue(parameters, "list",
                    "list");
            if (refobj instanceof ImmediateAccess) {
                refobj = ((ImmediateAccess) refobj).getValueAsObject();
            }

            Object row = getReferenceOrWrapperValue(parameters, "selected",
                    "selected");
            if (row instanceof ImmediateAccess) {
                row = ((ImmediateAccess) row).getValueAsObject();
            }

            if (!(refobj instanceof RowList && row instanceof RowMap)) {
                Logger.logToCurrent(9, "DELETE_ACTION: Bad row '"
                        + row + "' or list '" + refobj + "'", null, this,
                        ActionNode.class);
                break;
            }

            ((RowList) refobj).remove((RowMap) row);
            break;

        case CHPASS_ACTION:
            AppPane.getCurrentApp().passwordChange();
            break;

        default:
            // Every id the constructor can set has a case above, so this logs only if methodID has
            // been given some other value.
            Logger.logToCurrent(9, "Action #" + methodID
                    + " not implemented", null, this, ActionNode.class);
        }
    }
}
