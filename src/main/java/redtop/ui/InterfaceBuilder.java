/*
 * Builds trees of UI nodes from nested maps, and builds those maps from flat screen-data rows that
 * it fetches through the current DataSourceManager. Each map's TYPE string selects a constructor
 * taking (Node parent, Map), registered by reflection when the class is initialised. buildModule
 * turns rows into nested maps, then buildModuleFromMap creates the nodes recursively through
 * buildNode and resolves naming and linking over the finished tree. Built modules are cached by
 * name in a read-only or a read-write cache, and flushCache empties both caches along with the
 * screen query data.
 */
package redtop.ui;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.infobus.ImmediateAccess;

import redtop.dom.DataSourceInfo;
import redtop.dom.DataSourceManager;
import redtop.ui.widget.ModuleNode;
import redtop.ui.widget.Node;
import redtop.util.Comparators;
import redtop.util.log.Logger;

public class InterfaceBuilder
{
    /**
     * Class objects filled in lazily: each is set the first time an expression finds it null and
     * calls loadClass, and is reused after that.
     */
    static Class interfaceBuilderClass;
    static Class actionNodeClass;
    static Class choiceNodeClass;
    static Class columnNodeClass;
    static Class embeddedNodeClass;
    static Class fieldNodeClass;
    static Class flushNodeClass;
    static Class moduleNodeClass;
    static Class nodeClass;
    static Class paramNodeClass;
    static Class repeatingSectionNodeClass;
    static Class sectionNodeClass;
    static Class switchedNodeClass;
    static Class tableNodeClass;
    static Class toolNodeClass;
    static Class treeNodeClass;
    static Class mapClass;

    /**
     * Cache of built modules keyed by module name; buildModule's readOnly flag picks this map or
     * readWriteMap, and the flag is used for nothing else here.
     */
    private static final TreeMap readOnlyMap = 
	new TreeMap(Comparators.stringComparator);
    private static final TreeMap readWriteMap = 
	new TreeMap(Comparators.stringComparator);
    /**
     * Maps a node type string, the TYPE value of a node map, to the (Node, Map) constructor of its
     * node class.
     */
    private static final Map constructorTable =
	new TreeMap(Comparators.stringComparator);
    /**
     * Parameter types every node class must declare, in the order buildNode passes them. It has to
     * be declared above the static block, because static initialisers run top to bottom and
     * addConstructor reads it.
     */
    private static Class [] prototypes =
    {
	nodeClass == null ? nodeClass=loadClass("redtop.ui.widget.Node") : nodeClass,
	mapClass == null ? mapClass=loadClass("java.util.Map") : mapClass
    };

    /**
     * Registers fourteen type names. If a class is missing, loadClass throws NoClassDefFoundError
     * and class initialisation fails. A class that lacks the (Node, Map) constructor is only
     * logged, and its type stays unregistered.
     */
    static
    {
	addConstructor("module", moduleNodeClass == null ? moduleNodeClass =
		       loadClass("redtop.ui.widget.ModuleNode")
		       : moduleNodeClass);
	addConstructor("section", sectionNodeClass == null ? sectionNodeClass =
		       loadClass("redtop.ui.widget.SectionNode")
		       : sectionNodeClass);
	addConstructor("parameter", paramNodeClass == null ? paramNodeClass =
		       loadClass("redtop.ui.widget.ParamNode")
		       : paramNodeClass);
	addConstructor("field", fieldNodeClass == null ? fieldNodeClass =
		       loadClass("redtop.ui.widget.FieldNode")
		       : fieldNodeClass);
	addConstructor("tool", toolNodeClass == null ? toolNodeClass =
		       loadClass("redtop.ui.widget.ToolNode")
		       : toolNodeClass);
	addConstructor("choice", choiceNodeClass == null ? choiceNodeClass =
		       loadClass("redtop.ui.widget.ChoiceNode")
		       : choiceNodeClass);
	addConstructor("action", actionNodeClass == null ? actionNodeClass =
		       loadClass("redtop.ui.widget.ActionNode")
		       : actionNodeClass);
	addConstructor("flush", flushNodeClass == null ? flushNodeClass =
		       loadClass("redtop.ui.widget.FlushNode")
		       : flushNodeClass);
	addConstructor("table", tableNodeClass == null ? tableNodeClass =
		       loadClass("redtop.ui.widget.TableNode")
		       : tableNodeClass);
	addConstructor("column", columnNodeClass == null ? columnNodeClass =
		       loadClass("redtop.ui.widget.ColumnNode")
		       : columnNodeClass);
	addConstructor("embedded", embeddedNodeClass == null ? embeddedNodeClass =
		       loadClass("redtop.ui.widget.EmbeddedNode")
		       : embeddedNodeClass);
	addConstructor("switchedpane", switchedNodeClass == null ? switchedNodeClass =
		       loadClass("redtop.ui.widget.SwitchedNode")
		       : switchedNodeClass);
	addConstructor("tree", treeNodeClass == null ? treeNodeClass =
		       loadClass("redtop.ui.widget.TreeNode")
		       : treeNodeClass);
	addConstructor("repeatingsection", repeatingSectionNodeClass == null ? 
		       repeatingSectionNodeClass = loadClass("redtop.ui.widget.RepeatingSectionNode")
		       : repeatingSectionNodeClass);
    }

    private static void addConstructor(String type, Class nodeClass)
    {
	try
	{
	    Constructor ctor = nodeClass.getConstructor(prototypes);
	    constructorTable.put(type, ctor);
	}
	catch(NoSuchMethodException e)
	{
	    Logger.logToCurrent(9,
				"Couldn't find node constructor for " + nodeClass.getName(),
				e, 
				null, 
				interfaceBuilderClass == null ? interfaceBuilderClass =
				loadClass("redtop.ui.InterfaceBuilder") :
				interfaceBuilderClass);
	}
    }
    
    private static DataSourceManager defaultDSM = null;

    /**
     * Reserved keys in node maps: TYPE holds the node type, and CHILDREN holds a List of child
     * maps in the order they were added.
     */
    static final String TYPE_TAG = "TYPE";
    static final String NAME_TAG = "name";
    static final String CHILDREN_TAG = "CHILDREN";

    /**
     * Returns null for a null map or a root that cannot be built. Naming is resolved before
     * linking, and both run only once the whole tree exists. The cast expects the root map's TYPE
     * to be "module".
     */
    public static ModuleNode buildModuleFromMap(Map map)
    {
	if(map == null)
	    return null;
	Node root = buildNode(map, null);
	if(root == null)
	    return null;
	root.resolveNaming();
	root.resolveLinking();
	return (ModuleNode)root;
    }

    public static ModuleNode buildModule(String moduleName, boolean readOnly)
    {
	ModuleNode rootNode = (ModuleNode)(readOnly ?
					   readOnlyMap.get(moduleName)
					   : readWriteMap.get(moduleName));
	// A cache hit returns the same ModuleNode instance to every caller until flushCache runs.
	if(rootNode != null)
	    return rootNode;
	DataSourceManager dsm = DataSourceManager.getCurrent();
	Map rootMap = null;
	// Keyed by integer ID, so the second pass visits rows in ascending ID order and children are
	// appended in that order.
	Map nodeMap = new TreeMap(Comparators.integerComparator);
	Map byIDMap = new TreeMap(Comparators.integerComparator);
	long startTime = System.currentTimeMillis();
	// Each row is a Map from column name to ImmediateAccess, read for the columns ID, PARENT_ID,
	// TYPE, NAME and VALUE.
	List dataList = (List)dsm.get("ScreenData/PACKAGE=" + moduleName);
	for(Object row : dataList)
	{
	    Map rowMap = (Map)row;
	    Integer id = Integer.valueOf(((ImmediateAccess)rowMap.get("ID")).getValueAsObject().toString());
	    nodeMap.put(id, rowMap);
	    // First pass: only "H" rows get a map, with their NAME as its TYPE. For example, ID 5 with
	    // NAME "field" gives byIDMap 5 → {TYPE=field}.
	    if("H".equals((String)((ImmediateAccess)rowMap.get("TYPE")).getValueAsObject()))
	    {
		Map newMap = new HashMap();
		byIDMap.put(id, newMap);
		newMap.put(TYPE_TAG, (String)((ImmediateAccess)rowMap.get("NAME")).getValueAsObject());
	    }
	}
	// Second pass: every row now finds its parent's map, whatever order the rows came in.
	for(Object node : nodeMap.values())
	{
	    Map rowMap = (Map)node;
	    Integer id = Integer.valueOf(((ImmediateAccess)rowMap.get("ID")).getValueAsObject().toString());
	    Integer parentID = Integer.valueOf(((ImmediateAccess)rowMap.get("PARENT_ID")).getValueAsObject().toString());
	    ImmediateAccess typeAccess = (ImmediateAccess)rowMap.get("TYPE");
	    // Only "H" rows have entries in byIDMap, so a parent is always a header row.
	    Map parent = (Map)byIDMap.get(parentID);
	    // A "P" row becomes a name→value entry in its parent's map. For example, NAME "label",
	    // VALUE "Total" under parent 5 gives {TYPE=field, label=Total}.
	    if("P".equals((String)typeAccess.getValueAsObject()))
	    {
		if(parent == null)
		    System.err.println("NO PARENT");
		parent.put((String)((ImmediateAccess)rowMap.get("NAME")).getValueAsObject(),
			   (String)((ImmediateAccess)rowMap.get("VALUE")).getValueAsObject());
	    }
	    else
	    {
		if(parent == null)
		{
		    // A row whose parent is not a header is taken as the root. If there are several, the
		    // last one in ID order wins.
		    rootMap = (Map)byIDMap.get(id);
		    continue;
		}
		List childList = (List) parent.get(CHILDREN_TAG);
		if(childList == null)
		{
		    childList = new ArrayList();
		    parent.put(CHILDREN_TAG, childList);
		}
		childList.add(byIDMap.get(id));
	    }
	}
	// When no root row was found, rootMap stays null and the build returns null. Failures are
	// logged and not cached, so the next call queries again.
	rootNode = buildModuleFromMap(rootMap);
	if(rootNode == null)
	{
	    Logger.logToCurrent(9, 
				" COULDN'T BUILD MODULE " + moduleName, 
				"Attempt was made to build module from root "+rootMap, 
				interfaceBuilderClass == null ? interfaceBuilderClass =
				loadClass("redtop.ui.InterfaceBuilder") :
				interfaceBuilderClass,
				interfaceBuilderClass == null ? interfaceBuilderClass =
				loadClass("redtop.ui.InterfaceBuilder") :
				interfaceBuilderClass);
	}
	else
	    if(readOnly)
		readOnlyMap.put(moduleName, rootNode);
	    else
		readWriteMap.put(moduleName, rootNode);
	return rootNode;
    }

    /**
     * Creates the node and then its subtree depth-first, passing the new node as the parent
     * argument of each child. The child results are not stored here.
     */
    private static Node buildNode(Map map, Node parent)
    {
	String type = (String)map.get(TYPE_TAG);
	Constructor ctor = (Constructor)constructorTable.get(type);
	if (ctor == null)
	{
	    Logger.logToCurrent(9, 
				"No valid node class for type " + type, 
				null,
				interfaceBuilderClass == null ? interfaceBuilderClass =
				loadClass("redtop.ui.InterfaceBuilder") :
				interfaceBuilderClass,
				interfaceBuilderClass == null ? interfaceBuilderClass =
				loadClass("redtop.ui.InterfaceBuilder") :
				interfaceBuilderClass);

	    return null;
	}
	Object [] arguments =
	{
	    parent, map
	};
	Node node = null;
	try
	{
	    // InvocationTargetException wraps whatever the constructor threw, so the log below reports
	    // its target, the real cause.
	    node = (Node)ctor.newInstance(arguments);
	    List children = (List)map.get(CHILDREN_TAG);
	    // A map without CHILDREN is a leaf.
	    if(children == null)
		return node;
	    for(Object childObj : children)
		{
		    Map child = (Map)childObj;
		    // A child that fails is logged inside its own call and its subtree is skipped, while
		    // its siblings are still built.
		    buildNode(child, node);
		}
	}
	catch(InvocationTargetException ite)
	{
	    Logger.logToCurrent(9, 
				"Exception while executing node constructor for " + type, 
				ite.getTargetException(),
				interfaceBuilderClass == null ? interfaceBuilderClass =
				loadClass("redtop.ui.InterfaceBuilder") :
				interfaceBuilderClass,
				interfaceBuilderClass == null ? interfaceBuilderClass =
				loadClass("redtop.ui.InterfaceBuilder") :
				interfaceBuilderClass);
	}
	catch(Exception e)
	{
	    Logger.logToCurrent(9, 
				"Could not invoke note constructor for " + type, 
				e,
				interfaceBuilderClass == null ? interfaceBuilderClass =
				loadClass("redtop.ui.InterfaceBuilder") :
				interfaceBuilderClass,
				interfaceBuilderClass == null ? interfaceBuilderClass =
				loadClass("redtop.ui.InterfaceBuilder") :
				interfaceBuilderClass);
	}
	// This is null if construction failed. If the failure came while building children, the
	// already created node is still returned.
	return node;
    }

    /**
     * Clears the ScreenData query cache and calls cleanArguments on every cached module before
     * emptying both caches, so the next buildModule rebuilds from fresh rows.
     */
    public static void flushCache()
    {
	DataSourceManager.QueryCache qc = (DataSourceManager.QueryCache)DataSourceManager.getCurrent().get("ScreenData");
	qc.clear();
	DataSourceManager.getCurrent().remove(((DataSourceInfo) qc.getDSI().getMasterDSI()).getName()); // the screen rows too: read them again
	for(ModuleNode root : (Collection<ModuleNode>)readOnlyMap.values())
	    root.cleanArguments();
	for(ModuleNode root : (Collection<ModuleNode>)readWriteMap.values())
	    root.cleanArguments();
	readOnlyMap.clear();
	readWriteMap.clear();
    }
    
    // return the class, throw NoClassDefFoundError if not found
    static Class loadClass(String className)
    {
	try
	{
	    return Class.forName(className);
	}
	catch (ClassNotFoundException e)
	{
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
