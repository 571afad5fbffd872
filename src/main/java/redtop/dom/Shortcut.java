/*
 * Holds one desktop shortcut: a module name, description, icon name and a key-sorted map of
 * argument values, optionally backed by a RowMap whose column names are set per instance.
 * Arguments are pushed into a ModuleNode by refreshArguments, and the tree methods (saveTree,
 * undoTree, isClean, isEditable, isSignable) inspect or act on those same argument values by their
 * runtime type. freezeInterface records the selected index of every JTabbedPane and JList in a
 * component tree, and restoreInterface reapplies them, so it expects a prior freeze over the same
 * components.
 */
package redtop.dom;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.infobus.DataItem;
import javax.infobus.ImmediateAccess;
import javax.swing.JList;
import javax.swing.JTabbedPane;

import redtop.app.AppPane;
import redtop.ui.ReferenceSupport;
import redtop.ui.Wrapper;
import redtop.ui.widget.ModuleNode;
import redtop.util.Comparators;
import redtop.util.log.Logger;

/**
 * An instantiated shortcut: a module name, a description and an icon name, together with the arguments used
 * to configure the module on the desktop. A Shortcut constructed from a RowMap is persistent.
 */
public class Shortcut implements Cloneable {
    /**
     * Column names are instance fields, so each Shortcut can read its RowMap through different
     * columns; the constructor overrides the argument and icon columns.
     */
    public String MODULE_NAME_COL = "ModuleName";
    public String ICON_NAME_COL = "IconName";
    public String DESCRIPTION_COL = "Description";
    public String SHORTCUT_ARGS_COL = null;
    public String ARGS_NAME_COL = null;
    public String ARGS_VALUE_COL = null;

    private String moduleName = null;
    private String iconName;
    private String description = null;
    private RowMap source = null;
    private boolean loaded = false;
    private boolean persistent = false;

    /**
     * Sorted by key with the shared string comparator, so argument iteration order is stable
     * across all methods below.
     */
    private Map arguments = new TreeMap(Comparators.stringComparator);
    /**
     * Keyed by component objects; filled by freezeInterface and read by restoreInterface.
     */
    private Map interfaceState = new HashMap();

    private static String SHORTCUT_ARGS = "ShortcutArgs";

    public Shortcut(Object shortcutObj) {
        // Passes no argument columns, so loadArguments returns early for shortcuts built this way,
        // and "IconName" as the icon column.
        this(shortcutObj, null, null, null, null, "IconName", null);
    }

    public Shortcut(Object shortcutObj, String argsCol, String argName, String argValue, String moduleName, String iconName, String description) {
        if (argsCol != null) SHORTCUT_ARGS_COL = argsCol;
        if (argName != null) ARGS_NAME_COL = argName;
        if (argValue != null) ARGS_VALUE_COL = argValue;
        if (moduleName != null) {
            this.moduleName = moduleName;
        } else {
            // With no explicit module name, shortcutObj must be a RowMap whose module-name and
            // description columns hold ImmediateAccess items, otherwise a cast fails.
            RowMap r = (RowMap) shortcutObj;
            this.moduleName = ((ImmediateAccess)r.get(MODULE_NAME_COL)).getValueAsString();
            this.description = ((ImmediateAccess)r.get(DESCRIPTION_COL)).getValueAsString();
        }
        // The icon column is always replaced, even by null, which then skips reading the icon
        // below.
        ICON_NAME_COL = iconName;
        if (description != null) this.description = description;

        // Only a RowMap source makes the shortcut persistent and supplies an icon name; other
        // objects leave source and iconName null.
        if (shortcutObj instanceof RowMap) {
            RowMap r = (RowMap) shortcutObj;
            this.source = r;
            if (ICON_NAME_COL != null) this.iconName = ((ImmediateAccess)r.get(ICON_NAME_COL)).getValueAsString();
            persistent = true;
        }
    }

    public Object clone() {
        try {
            Shortcut s = (Shortcut) super.clone();
            // TreeMap and HashMap clones are shallow, so the copy gets its own maps but shares the
            // argument values, the component keys and the source RowMap.
            s.arguments = (Map) ((TreeMap) arguments).clone();
            s.interfaceState = (Map) ((HashMap) interfaceState).clone();
            return s;
        } catch (CloneNotSupportedException cce) {
        }

        // ie. it cannot happen
        return null;
    }

    /**
     * Takes a Shortcut parameter, so it overloads rather than overrides Object.equals; collections
     * that call equals(Object) use identity instead.
     */
    public boolean equals(Shortcut other) {
        if (other.arguments.equals(this.arguments) && other.moduleName.equals(this.moduleName)) {
            return true;
        }
        return false;
    }

    /**
     * true if this item was created from a persistent data item, or has been marked persistent.
     */
    public boolean isPersistent() {
        return persistent;
    }
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getModuleName() {
        return moduleName;
    }
    /** Reads the stored argument rows of the source, once; the values read are not kept. */
    public void loadArguments() {
        if (loaded) return;
        // The flag is set before the other checks, so later calls return at once even when the
        // first call found no source or argument column.
        loaded = true;
        if (source == null) return;
        if (SHORTCUT_ARGS_COL == null) return;

        AppPane ap = AppPane.getCurrentApp();
        ap.getDSM();
        Object rowList = source.get(SHORTCUT_ARGS_COL);
        if (rowList instanceof ImmediateAccess) {
            // The argument column holds an ImmediateAccess whose value is a RowList of row maps,
            // each carrying the name and value columns named by ARGS_NAME_COL and ARGS_VALUE_COL.
            RowList args = (RowList) ((ImmediateAccess)rowList).getValueAsObject();
            for (Iterator i = args.iterator(); i.hasNext(); ) {
                Map shortcutArg = (Map)i.next();
                String name = ((ImmediateAccess)shortcutArg.get(ARGS_NAME_COL)).getValueAsString();
                String value = ((ImmediateAccess)shortcutArg.get(ARGS_VALUE_COL)).getValueAsString();
            }
        }
    }
    public void setArgument(String key, Object value) {
        arguments.put(key, value);
    }

    public void freezeInterface(Component component) {
        if (component instanceof Container) {
            Container container = (Container)component;
            Component[] children = container.getComponents();
            for (int i = 0; i < children.length; i++) {
                freezeInterface(children[i]);
            }
        }

        if (component instanceof JTabbedPane) {
            interfaceState.put(component, new Integer(((JTabbedPane)component).getSelectedIndex()));
        } else if (component instanceof JList) {
            JList l = (JList) component;
            interfaceState.put(component, new Integer(l.getSelectedIndex()));
        }
    }
    public void restoreInterface(Component component) {
        if (component instanceof Container) {
            Container container = (Container)component;
            Component[] children = container.getComponents();
            for (int i = 0; i < children.length; i++) {
                restoreInterface(children[i]);
            }
        }

        if (component instanceof JTabbedPane) {
            ((JTabbedPane)component).setSelectedIndex(((Integer)interfaceState.get(component)).intValue());
        } else if (component instanceof JList) {
            JList l = (JList) component;
            l.setSelectedIndex(((Integer)interfaceState.get(component)).intValue());
        }
    }

    public void refreshArguments(ModuleNode module) {
        if (arguments == null) return;
        // The module's arguments are cleared first, so after the loop it holds only the values set
        // here.
        module.cleanArguments();
        for (Iterator i = arguments.keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            Object value = arguments.get(key);
            // ReferenceSupport values are only activated, not assigned to a wrapper; every other
            // value goes to the module wrapper with the same key, and keys without one are logged
            // at level 6 and skipped.
            if (value != null && value instanceof ReferenceSupport) {
                ((ReferenceSupport)value).setActive(true);
            } else {
                Wrapper w = module.getWrapper(key);
                if (w == null) {
                    Logger.logToCurrent(6, key+" is not a valid argument, it has no wrapper in module "+module, null, this,
                            shortcutClass == null ? (shortcutClass = loadClass("redtop.dom.Shortcut")) : shortcutClass);
                } else {
                    w.setObject(value);
                }
            }
        }
    }

    public void saveTree() {
        // Flushes each PersistentItem argument, passing true; values of other types are left
        // alone.
        for (Iterator i = arguments.keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            Object value = arguments.get(key);
            if (value instanceof DataSourceManager.PersistentItem) {
                DataSourceManager.PersistentItem pi = (DataSourceManager.PersistentItem)value;
                pi.flush(true);
            }
        }
    }
    public void undoTree() {
        for (Iterator i = arguments.keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            Object value = arguments.get(key);
            if (value instanceof DataSourceManager.PersistentItem) ((DataSourceManager.PersistentItem) value).undo(true);
            // Replacing the value of a key that already exists is not a structural change to a
            // TreeMap, so putting during this keySet iteration does not throw
            // ConcurrentModificationException.
            if (value instanceof RowMap) arguments.put(key, ((RowMap) value).getRowCache().get(((RowMap) value).getKey())); // read again
        }
    }
    public boolean isClean() {
        // Clean means every RowMap has save state 0 and every RowList has no pending deletions,
        // insertions or updates; other value types are ignored, and an empty map counts as clean.
        for (Iterator i = arguments.keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            Object value = arguments.get(key);
            if (value instanceof RowMap) {
                if (((RowMap)value).getSaveState() != 0) return false;
            } else if (value instanceof RowList) {
                RowList rl = (RowList) value;
                if (rl.hasDeletions() || rl.hasInsertions() || rl.hasUpdates()) return false;
            }
        }
        return true;
    }

    public boolean isEditable() {
        // Each DataItem with a Boolean or Map MUTABLE property overwrites the result, so the last
        // such argument decides: true then false gives false; with no DataItem arguments the
        // result is false.
        boolean editTf = false;
        for (Iterator i = arguments.keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            Object value = arguments.get(key);
            if (value instanceof DataItem) {
                try {
                    Object mutable = ((DataItem)value).getProperty("MUTABLE");
                    if (mutable == null) {
                        Logger.logToCurrent(9, " No mutability info provided by "+value, null, this,
                                shortcutClass == null ? (shortcutClass = loadClass("redtop.dom.Shortcut")) : shortcutClass);
                    } else if (mutable instanceof Boolean) {
                        editTf = ((Boolean)mutable).booleanValue();
                    } else if (mutable instanceof Map) {
                        editTf = true;
                    }
                } catch (Exception ex) {
                    Logger.logToCurrent(9, "Couldn't get mutability info from "+value, ex, this,
                            shortcutClass == null ? (shortcutClass = loadClass("redtop.dom.Shortcut")) : shortcutClass);
                }
            }
        }
        return editTf;
    }
    /** True only if the arguments are editable and every argument is a Map whose IsSignedTf is false. */
    public boolean isSignable() {
        // Empty arguments give false here, since isEditable finds no DataItem.
        if (!isEditable()) return false;

        int rowCount = 0;
        for (Iterator i = arguments.keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            Object value = arguments.get(key);
            if (value instanceof Map) {
                try {
                    Object o = ((Map)value).get("IsSignedTf");
                    if (o != null && o instanceof Boolean) {
                        if (((Boolean)o).booleanValue()) {
                            return false;  // one signed instance prohibits further editing
                        } else {
                            continue;
                        }
                    } else {
                        // A missing or non-Boolean IsSignedTf is logged at level 6 and treated as
                        // not signable.
                        Logger.logToCurrent(6, "Couldn't determine signed status of object "+o, null, this,
                                shortcutClass == null ? (shortcutClass = loadClass("redtop.dom.Shortcut")) : shortcutClass);
                        return false;
                    }
                } catch (Exception ex) {
                    return false;
                }
            } else {
                return false;
            }

        }
        return true;
    }

    public String getIconName() {
        return iconName;
    }

    public String toString() {
        // A blank description such as "  " falls back to the module name.
        if ((description != null) && (description.trim().length() > 0)) {
            return description;
        }
        return moduleName;
    }

    /**
     * Loaded lazily on first use, only to pass this class to the logger.
     */
    static Class shortcutClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // A missing class surfaces as NoClassDefFoundError carrying the original message.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
