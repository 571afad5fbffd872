/*
 * Turns a Protégé instance tree into an editor for one knowledge base and a query browser over an
 * external data source. When the user selects a class or instance, the panel re-roots the tree,
 * updates its bottom bar and moves the diagram panel reached through `base.graph`. The create
 * methods add new classes and instances after pick dialogs, then attach frame listeners that
 * finish the work once the user edits the new frame. `find` builds a query string from an
 * instance's slot values and sends it to a lazily created `DataSourceManager`; `expand` and `load`
 * turn returned rows into instances, while `plan`, `getPath`, `spawn`, `build`, `join` and
 * `anchor` follow relation chains. Those steps share `path`, `forward`, `reverse`, `anchored`,
 * `nuance` and `cache`, so `plan` must fill `path` before `spawn` reads it, and `setBase` must run
 * before any selection or creation.
 */
package com.fenroria;

import Graph.Graph_2;
import Graph.Node;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import edu.stanford.smi.protege.event.FrameAdapter;
import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Facet;
import edu.stanford.smi.protege.model.Frame;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Project;
import edu.stanford.smi.protege.model.Slot;
import edu.stanford.smi.protege.model.ValueType;
import edu.stanford.smi.protege.ui.DisplayUtilities;
import edu.stanford.smi.protege.ui.ProjectManager;
import edu.stanford.smi.protege.ui.SetDisplaySlotPanel;
import edu.stanford.smi.protege.util.ComponentFactory;
import edu.stanford.smi.protege.util.LabeledComponent;
import edu.stanford.smi.protege.util.SelectableList;
import edu.stanford.smi.protege.widget.instance_tree.InstanceTreeTreePanel;
import edu.stanford.smi.protege.widget.instance_tree.Tree;
import edu.stanford.smi.protege.widget.instance_tree.node.ITRoot;
import edu.stanford.smi.protege.widget.instance_tree.node.InstanceNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.infobus.DataItemChangeManager;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import redtop.dom.DataSourceBroker;
import redtop.dom.DataSourceInfo;
import redtop.dom.DataSourceManager;
import redtop.dom.RowList;
import redtop.dom.RowMap;

/**
 * Keeps its own handles on the tree wrapper, its Swing tree and its model so it can re-root the
 * tree and scan top-level nodes without going through the superclass.
 */
class ONTOSpaceInstanceTree extends InstanceTreeTreePanel
{



	ONTOSpaceInstanceTree(Tree tree, SelectableList selections)
	{ super(tree, selections);
	  this._tree = tree;
	  // The cast assumes the wrapper's widget is a `JTree`; `isVisible` and `getIndex` read the
	  // model taken from it.
	  this.tree = (JTree) _tree.getWidget();
	  model = this.tree.getModel();
	}

	/**
	 * Most later methods dereference `base.graph` without a null check, so this must be called
	 * before selections or create actions reach the panel.
	 */
	protected void setBase(ONTOBaseTab bt)
	{ base = bt; }

	/**
	 * Lays out the tree in a scroll pane with four header buttons in the centre, a display-slot
	 * panel above it and a status bar below it. The status bar holds the meta-level button, the
	 * current class name and a row count.
	 */
	protected JComponent createTreePanel()
	{ JPanel panel = ComponentFactory.createPanel();
	  panel.setLayout(new BorderLayout(10, 10));
	  // `setSelection` later replaces this header text with the selected root class name.
	  header = new LabeledComponent("HYPER-TREE", new JScrollPane(super._tree.getWidget()));
	  header.addHeaderButton(getViewAction());
	  header.addHeaderButton(getCreateAction());
	  header.addHeaderButton(getReferencersAction());
	  header.addHeaderButton(getDeleteAction());
	  panel.add(header, BorderLayout.CENTER);
	  _setDisplaySlotPanel = new SetDisplaySlotPanel();
	  panel.add(_setDisplaySlotPanel, BorderLayout.NORTH);
	  // Stays hidden until `setItem` shows the display slots of a chosen class or instance;
	  // selecting a metaclass hides it again.
	  _setDisplaySlotPanel.setVisible(false);

	  buttonM0 = new JButton();
	  // The icon paths are resolved against the working directory. `ImageIcon` does not throw when
	  // a file is absent, so the button then simply has no picture.
	  iconM0 = new ImageIcon(System.getProperty("user.dir") + "/images/Down.gif");
	  iconM1 = new ImageIcon(System.getProperty("user.dir") + "/images/Up.gif");
	  labelM1 = new JLabel();
	  total = new JLabel();
	  // The selection listener is registered only when the panel is built, so selections reach
	  // `setSelection` or `setItem` only after this method has run.
	  addSelectionListener(new ONTOSpaceInstanceTreeSelectionListener(this));

	  buttonM0.setIcon(iconM0);
	  buttonM0.setToolTipText("Meta level");
	  buttonM0.setPreferredSize(new Dimension(27, 27));
	  // Enabled only after `setItem` has shown a class or instance; `setSelection` disables it
	  // again when a metaclass becomes the root.
	  buttonM0.setEnabled(false);
	  buttonM0.addActionListener(new ONTOSpaceInstanceTreeMetaLevelListener(this));

	  JPanel buttons = ComponentFactory.createPanel();
	  buttons.setLayout(new XYLayout());
	  buttons.add(buttonM0);
	  // Fixed positions: the class-name label sits at x=30 with width 200, and the row-count label
	  // starts at x=230, right after it.
	  buttons.add(labelM1, new XYConstraints(30, 0, 200, 30));
	  buttons.add(total, new XYConstraints(230, 0, buttons.getWidth(), 30));

	  panel.add(buttons, BorderLayout.SOUTH);
	  return panel;
	}

	

	/**
	 * Works out the class to display: a class is used as it is, and an instance contributes its
	 * direct type. It then shows that class's display slots, switches the meta-level button to the
	 * "up" icon, moves the diagram and starts the animation unless it is already running.
	 */
	final void setItem(Frame item)
	{ if (item == null || base == null) return;
	  // The previous label text is read before it is overwritten, so the row count is cleared only
	  // when a different class is shown. Choosing the same class again keeps the count produced by
	  // `expand`.
	  String name = labelM1.getText();
	  Cls cls = null;
	  if (item instanceof Cls) cls = (Cls) item;
	  else if (item instanceof Instance) cls = ((Instance) item).getDirectType();
	  _setDisplaySlotPanel.setCls(cls);
	  _setDisplaySlotPanel.setVisible(true);	
	  buttonM0.setIcon(iconM1);
	  buttonM0.setEnabled(true);
	  setDiagram(cls);
	  if (!Graph_2.treeM.bAnimat) base.graph.ctrlGPanel.animat_start();
	  labelM1.setText(cls.getName());
	  if (!cls.getName().equals(name)) total.setText("");
	}


	/**
	 * Tries to open a diagram for the class, falling back through a series of names; every
	 * `Throwable` thrown by `cb_gotodgr` counts as "no such diagram". The order is: the class
	 * name, then the class's `:INIT` value, then its `:SIGN` value. After that it tries the class
	 * named by `:SIGN` (recursively) and, for dotted names, a rotated form.
	 */
	final void setDiagram(Cls cls)
	{ if (cls == null) return;
	  KnowledgeBase kb = ProjectManager.getProjectManager().getCurrentProject().getKnowledgeBase();
	  String name = cls.getName();
	  try
	  { base.graph.ctrlGPanel.cb_gotodgr(name);
	  }
	  catch (Throwable e1)
	  { try
	    { Slot slot = kb.getSlot(":INIT");
	      // The cast assumes `:INIT` holds a String; a non-String value throws
	      // `ClassCastException`, which drops into the `:SIGN` attempt.
	      String init = (String) cls.getOwnSlotValue(slot);
	      if (init == name) return;
	      name = init;
	      base.graph.ctrlGPanel.cb_gotodgr(name);
	    }
	    catch (Throwable e2)
	    { try
	      { Slot slot = kb.getSlot(":SIGN");
	        name = (String) cls.getOwnSlotValue(slot);
	        base.graph.ctrlGPanel.cb_gotodgr(name);
	      }
	      catch (Throwable e3)
	      {
		if  (name == null) return;
		Cls meta = kb.getCls(name);
		// When the `:SIGN` value names a class in the knowledge base, the whole lookup is repeated
		// for that class before the dotted-name attempts below.
		if (meta != null) setDiagram(meta);
		if (name == null) return;
		String orig = name;
		int n1 = name.indexOf(".");
		// Only names with a dot after the first character take this branch. Example: "A.B" is
		// tried as is, then as "B.A.B", because the text after the first dot is put in front of
		// the full name.
		if (n1 > 0)
		{ try { base.graph.ctrlGPanel.cb_gotodgr(orig); }
		  catch (Throwable e4)
		  { name = name.substring(n1 + 1) + "." + orig;
		    try { base.graph.ctrlGPanel.cb_gotodgr(name); }
		    catch (Throwable e5) { }
		  }
		}
	      }
	    }
	  }
	}

	/**
	 * Clears the message line unless it is asleep, unchecks everything in the tree and saves; a
	 * save failure is printed but does not stop the selection. A class becomes the new tree root;
	 * for a metaclass the status bar is reset and the diagram is chosen here. Any other class or
	 * frame goes through `setItem`.
	 */
	protected void setSelection(Frame inst)
	{ 	  if (!base.graph.messt.bSleep) base.graph.messt.setMsg("");
	  Graph_2.treeM.uncheck_all();
	  try { Graph_2.treeM.save_pl(); }
	  catch (Exception e) { e.printStackTrace(); }
	  
	  if (inst instanceof Cls)
	  { root = (Cls) inst;
	    String name = root.getName();
	    header.setHeaderLabel(name);
	    resetInstanceTreeRoot(root);
	    if (root.isClsMetaCls())
	    { buttonM0.setIcon(iconM0);
	      _setDisplaySlotPanel.setVisible(false);
	      buttonM0.setEnabled(false);
	      labelM1.setText("");
	      total.setText("");
	      // For a metaclass under `Navigator.DATA`, first tries a diagram named exactly after the
	      // class. If that fails, it qualifies the part before the first dot with a superclass
	      // name.
	      if (root.hasSuperclass(Navigator.DATA))
	      { try
		{ base.graph.ctrlGPanel.cb_gotodgr(name);
		  if (!Graph_2.treeM.bAnimat) base.graph.ctrlGPanel.animat_start();
		}
	        catch (Exception e)
		{ int n1 = name.indexOf(".");
		  String str = name.substring(0, (n1 > 0)? n1 : name.length());
		  Cls super1 = null;
		  // `super1` ends up as the last direct superclass the iterator returns. Example: class
		  // "X.Y" with superclass "S" gives `str` "X" and the qualified name "S.X".
		  Iterator i = root.getDirectSuperclasses().iterator();
		  while (i.hasNext()) super1 = (Cls) i.next();
		  String qlf = super1.getName() + "." + str;
		  try
		  { base.graph.ctrlGPanel.cb_gotodgr(qlf);
		    if (!Graph_2.treeM.bAnimat) base.graph.ctrlGPanel.animat_start();
		  }
		  catch (Exception e3) { return; }
                  // For dotted names, only the graph nodes labelled with the part before or after
                  // the dot stay fixed; all others are released before `prolog_all` runs. With
                  // "X.Y", nodes labelled "X" or "Y" stay fixed.
                  if (n1>0)
		  { String end = name.substring(n1 + 1);
		    Vector s1 = base.graph.panel.vnode;
		    Enumeration vnum = s1.elements();
		    Node nd;
		    // The enumeration and the index advance together, so each node in `vnode` is visited
		    // exactly once.
		    for(int ip1 = 0; ip1 < s1.size(); ip1++)
		    { nd = (Node)vnum.nextElement();
		      nd.fixed = false;
		      if (nd.lbl.equals(str) || nd.lbl.equals(end))
		      { nd.fixed = true;
		      }
		    }
		    Graph_2.treeM.prolog_all();
		    if (!Graph_2.treeM.bAnimat) base.graph.ctrlGPanel.animat_start();
		  }
		}
	      }
	    }
	    else setItem(inst);
	  }
	  else setItem(inst);
	}
	
	/**
	 * Rebuilds the tree from the instances the class reports through `getInstances`, then reloads
	 * the root so the view shows them.
	 */
	protected void resetInstanceTreeRoot(Cls root)
	{ ITRoot newRoot = new ITRoot(root.getInstances());
	  _tree.setRoot(newRoot);
	  _tree.root.reload();
	}


	protected Action getCreateAction()
	{ return new ONTOSpaceInstanceTreeCreateAction(this, "Create Instance");
	}
	
	/**
	 * Builds an input class for `parent` and opens it for editing. First it finds or creates a `^`
	 * container under `STATE^` and a `>` container under `TUPLE>` named after `extension`. Either
	 * the user picks an existing subclass of the `>` container, or a new one is made by copying
	 * the non-system template slots of the class named by the parent's `:ARGS`. The template
	 * listener receives `links` before `aggregate` fills it, so it sees the filled map.
	 */
	final void createPrimitive(Cls parent, Cls concept, Cls extension)
	{ if (parent == null)
	    throw new IllegalArgumentException
		("Illegal parent: null");
	  Collection slots = parent.getDirectTemplateSlots();
	  if (slots.isEmpty())
	    throw new IllegalArgumentException
		("Extension is empty: "+ parent.getName());
	    
	  if (concept == null)
	    throw new IllegalArgumentException
		("Illegal concept: null");

	  Project project = parent.getProject();
	  KnowledgeBase kb = project.getKnowledgeBase();

	  kb.getCls(":DIRECTED-BINARY-RELATION");

	  kb.getSlot(":FROM");
	  kb.getSlot(":TO");

	  Cls state = kb.getCls("STATE^");
	  Cls thing = kb.getCls("MODEL<");
	  kb.getCls("TYPE^^");
	  Cls container = kb.getCls("TUPLE>");
	  Slot sign = kb.getSlot(":SIGN");
	  kb.getSlot(":INIT");
	  Slot key = kb.getSlot(":ARGS");
	  // The parent must inherit from `STATE^` or `MODEL<`; other parents are refused before
	  // anything is created.
	  if ( !parent.hasSuperclass(state)
	    && !parent.hasSuperclass(thing))
	    throw new IllegalArgumentException
		("Illegal extension: "+ parent.getName());
	  String typeName = extension.getName();
	  
	  // Example: an `extension` named "Order" leads to lookups of "Order^" and "Order>", and each
	  // is created only when absent.
	  Cls parentType = kb.getCls(typeName +"^");
	  if (parentType == null)
	  { parentType =
		kb.createCls(Graph_2.navig.getUniqueName(typeName +"^"), Arrays.asList(new Cls[] { state }), extension);
	    parentType.setDocumentation("@ontobase stereotype = Object Container");
	  }

	  Cls conceptType = kb.getCls(typeName +">");
	  if (conceptType == null)
	  { conceptType =
		kb.createCls(Graph_2.navig.getUniqueName(typeName +">"), Arrays.asList(new Cls[] { container }), extension);
	    conceptType.setDocumentation("@ontobase stereotype = Type Container");
	  }

	  Collection choices = conceptType.getSubclasses();
	  Cls defn = DisplayUtilities.pickCls
		(this, kb, choices, "OK-Choose/CANCEL-Create input for "+ conceptType.getName());

	  // A new input class is built when the dialog is cancelled, and also when only one subclass
	  // exists, even if the user picked it.
	  if (defn == null || choices.size() == 1)
	  {
	    String w = (String)parent.getOwnSlotValue(key);
	    if (w == null) throw new IllegalArgumentException
		("Missing key: "+ parent.getName());
	    Cls wc = kb.getCls(w);
	    if (wc == null) throw new IllegalArgumentException
		("Illegal key: "+ w);
	    // A null name lets the knowledge base generate one; that generated name is passed to the
	    // listener as `instName`.
	    defn = kb.createCls(null, Arrays.asList(new Cls[] { conceptType }));
	    
	    boolean isEmpty = true;
	    Iterator slotIt = wc.getTemplateSlots().iterator();
	    while (slotIt.hasNext())
	    { Slot st = (Slot) slotIt.next();
		// Slots whose names begin with ':' are skipped here, as in the other loops of this class;
		// only user slots and their facet values are copied from the key class.
		if (st.getName().startsWith(":")) continue;
		isEmpty = false;
      	        defn.addDirectTemplateSlot(st);
	        Iterator fcIt = wc.getTemplateFacets(st).iterator();
	        while (fcIt.hasNext())
		{ Facet fc = (Facet) fcIt.next();
	          defn.setTemplateFacetValue(st, fc, wc.getTemplateFacetValue(st, fc));
  		}
	    }
	    if (isEmpty) throw new IllegalArgumentException
		("Extension is empty: "+ parent.getName());
	    
	    // Storing the parent's name in `:SIGN` records where the new input came from; `reify`
	    // later reads the `:SIGN` of the picked key class to find its ground.
	    defn.setOwnSlotValue(sign, parent.getName());
	    defn.setDocumentation("STOP! before you re- "+
		"name this class, pick any slot(s) for pre- conditions and"+
		" delete all other slots!");
	  }

	  String instName = defn.getName();
	  

	  HashMap links = new HashMap();

	  adapter = new ONTOSpaceInstanceTreeTemplateListener(this, instName, defn, kb, concept, links, parentType);

	  defn.addFrameListener(adapter);
		  
	  project.show(defn);
	       
	  // `aggregate` maps each class reachable through required instance slots to its data slots.
	  // The listener created above holds this same map object.
	  aggregate(parent, links);
	}

	/**
	 * Makes a new class named after `cxt` with `^` appended and places it under `cxt2` with
	 * metaclass `cxt`. Its template slots are the ones the user picks from all the data slots
	 * gathered in `links`. It returns null when the user picks none, which callers treat as a
	 * cancel.
	 */
	final Cls reify(Map links, Cls comp, Cls cxt, Cls cxt2)
	{ if (links == null || cxt == null) throw new IllegalArgumentException
	      ("Illegal concept or extension: null");
	  if (links.isEmpty()) throw new IllegalArgumentException
	      ("Malformed or empty extension: "+ cxt.getName());

	  if (comp == null || comp.getTemplateSlots().isEmpty()) throw new IllegalArgumentException
	      ("Malformed or empty key "+ comp);

	  KnowledgeBase kb = cxt2.getKnowledgeBase();
	  Cls relation = kb.getCls(":DIRECTED-BINARY-RELATION");
	  Cls state = kb.getCls("STATE^");
	  Cls thing = kb.getCls("MODEL<");
	  kb.getCls("TUPLE>");
	  
	  Slot sign = kb.getSlot(":SIGN");
	  Slot init = kb.getSlot(":INIT");
	  Slot key = kb.getSlot(":ARGS");

	  String name = cxt.getName();

	  Collection slots = new HashSet();
	  Iterator li = links.values().iterator();
	  while (li.hasNext()) slots.addAll((Collection)li.next());
	  slots = DisplayUtilities.pickSlots
	      (this, slots, "Compose "+ name +
	      (comp == null? " template" : " tuple"));
	  if (slots.isEmpty()) return null;
	  
	  String comps = (String)comp.getOwnSlotValue(sign);
	  if (comps == null) throw new IllegalArgumentException
	      ("Not grounded: "+comp.getName());
	  Cls comps1 = kb.getCls(comps);
	  if (comps1 == null) throw new IllegalArgumentException
	      ("Illegal ground: "+ comps);
	  
	  // If "name^" already exists, a unique variant is used, so every call creates a new class.
	  Cls defn = kb.getCls(name+"^");
	  if (defn == null)
	      defn = kb.createCls(name+"^", Arrays.asList(new Cls[] { cxt2 }));
	  else
	      defn =
		kb.createCls(Graph_2.navig.getUniqueName(name+"^"), Arrays.asList(new Cls[] { cxt2 }));

	  defn.setDocumentation("@ontobase stereotype = Data Object");
	  defn.setDirectType(cxt);
	  // Picks the `:SIGN` for the new class from the ground `comps1`. For a relation or a
	  // `STATE^`/`MODEL<` class the result equals `comps` itself, for example "Foo". Any other
	  // ground contributes its own `:SIGN`, which is one hop further along the chain.
	  if (comps1.hasSuperclass(relation))
	  { defn.setOwnSlotValue(sign, comp.getOwnSlotValue(sign));
	  }
	  else if (comps1.hasSuperclass(state) || comps1.hasSuperclass(thing)) 
	  { defn.setOwnSlotValue(sign, comps1.getName());
	  }
	  else
	  { defn.setOwnSlotValue(sign, comps1.getOwnSlotValue(sign));
	  }
	  defn.setOwnSlotValue(init, "Q:");

	  Slot slot;
	  Cls scls;
	  Iterator i4 = slots.iterator();
	  while (i4.hasNext())
	  { slot = (Slot) i4.next();
	    // Each slot's `:SIGN` was set by `aggregate` to the name of the class holding it; that
	    // class supplies the facet values copied onto the new class.
	    scls = kb.getCls((String)slot.getOwnSlotValue(sign));

	    defn.addDirectTemplateSlot(slot);
	    Iterator fcIt = scls.getTemplateFacets(slot).iterator();
	    while(fcIt.hasNext())
	    { Facet fc = (Facet) fcIt.next();
	      defn.setTemplateFacetValue(slot, fc, scls.getTemplateFacetValue(slot, fc));
	    }
	  }
	  
	  // `:ARGS` records the key class. `anchor` and `createCategory` read it back to find the key
	  // of an instance's type.
	  defn.setOwnSlotValue(key, comp.getName());
	  return defn;
	}


	/**
	 * Collects, for `cxt` and every class reachable through required instance-valued slots, the
	 * set of its data slots. Each data slot's `:SIGN` is set to the owning class's name. A
	 * `STATE^` class is first replaced by the class its `:SIGN` names.
	 */
	private void aggregate(Cls cxt, Map links)
	{ if (cxt == null) throw new IllegalArgumentException
	      ("Illegal parent: null");

	  KnowledgeBase kb = cxt.getKnowledgeBase();
	  Cls state = kb.getCls("STATE^");
	  kb.getCls("MODEL<");
	  Slot sign = kb.getSlot(":SIGN");

	  if (cxt.hasSuperclass(state))
	  { String s1 = (String)cxt.getOwnSlotValue(sign);
	    if (s1 == null) throw new IllegalArgumentException
		("Not grounded: "+cxt.getName());
	    cxt = kb.getCls(s1);
	    if (cxt == null) throw new IllegalArgumentException
		("Illegal ground: "+ s1);
	  }  
	  
	  Collection slots = cxt.getDirectTemplateSlots();
	  if (slots.isEmpty())
	    throw new IllegalArgumentException
		("Malformed or empty extension: "+ cxt.getName());
	    
	  Cls _cxt;
	  Slot _slot
		  ;
	  Collection scls;
	  Set values = new HashSet();

	  // The class is entered with an empty set before its slots are scanned; the `containsKey`
	  // test below then stops the recursion from entering a class twice, even through cycles.
	  links.put(cxt, values);

	  Iterator i = slots.iterator();
	  while (i.hasNext())
	  { try
	    { _slot = (Slot) i.next();
	    // Instance-valued slots with minimum cardinality 0 are neither followed nor collected;
	    // only required links are followed.
	    if (cxt.getTemplateSlotValueType(_slot) == ValueType.INSTANCE)
	    { if (cxt.getTemplateSlotMinimumCardinality(_slot) > 0)
	      {
		scls = cxt.getTemplateSlotAllowedClses(_slot);
		Iterator ii = scls.iterator();
		while (ii.hasNext())
		{ _cxt = (Cls) ii.next();
		  if (!links.containsKey(_cxt))
		  aggregate(_cxt, links);
		}
	      }
	    }
	    else
	    { _slot.setOwnSlotValue(sign, cxt.getName());
	      values.add(_slot);
	    }
	    }
	    catch (UnsupportedOperationException e)
	    { base.graph.messt.setMsg(e.getMessage());
	    }
	  }
	}


	/**
	 * Starts a creation from a `STATE^` class. If the user picks an activity from
	 * `Navigator.TUPLESPACE`, the call is routed by kind: a direct `DATA` subclass goes to
	 * `createConcept`, a relation parent to `createCategory`, and anything else to
	 * `createPrimitive`. In the last two cases the activity's first listed superclass is passed
	 * along.
	 */
	final void createContext(Cls parent)
	{ if (parent == null)
	    throw new IllegalArgumentException
		("Illegal parent: null");
	  Project project = parent.getProject();
	  KnowledgeBase kb = project.getKnowledgeBase();
	  Cls relation = kb.getCls(":DIRECTED-BINARY-RELATION");

	  Cls superparent = kb.getCls("STATE^");
	  if (!parent.hasSuperclass(superparent))
	    throw new IllegalArgumentException
		("Illegal parent: "+ parent.getName());

	  Cls concept = DisplayUtilities.pickCls
		(this, kb, Navigator.TUPLESPACE, "OK-Choose/CANCEL-Create activity");
	  if (concept != null)
	  { if (concept.hasDirectSuperclass(Navigator.DATA))
	    { createConcept(parent, concept);
	    }
	    else if (parent.hasSuperclass(relation))
	    { Collection si = concept.getSuperclasses();
	      Cls superclass = (Cls)si.iterator().next();
	      createCategory(parent, concept, superclass);
	    }
	    else
	    { Collection si = concept.getSuperclasses();
	      Cls superclass = (Cls)si.iterator().next();
	      createPrimitive(parent, concept, superclass);
	    }
	    return;
	  }

	  // nothing chosen: create a new activity and finish once it is renamed
	  Cls activity = kb.createCls(null, Navigator.TUPLESPACE, Navigator.DATA);
	  String instName = activity.getName();
	  activity.setDocumentation("NOTE: new name must reflect general activity. ");

	  // The activity listener receives the generated name so it can tell when the user has renamed
	  // the new class.
	  adapter = new ONTOSpaceInstanceTreeActivityListener(this, instName, activity, parent, kb);

	  activity.addFrameListener(adapter);

	  project.show(activity);
	}
	    
	/**
	 * Asks for a step of `useCase`, taken from its direct subclasses. A pick made when there are
	 * at least two choices goes on to `createCategory` for relation parents or to
	 * `createPrimitive` otherwise. A cancel, or a single choice, creates a new step under
	 * `useCase` that the step listener finishes once it is renamed.
	 */
	final void createConcept(Cls parent, Cls useCase)
	{ if (useCase == null)
	    throw new IllegalArgumentException
		("Illegal context: null");
	  Project project = useCase.getProject();
	  KnowledgeBase kb = useCase.getKnowledgeBase();
	  Cls relation = kb.getCls(":DIRECTED-BINARY-RELATION");
	  Cls state = kb.getCls("STATE^");
	  Cls thing = kb.getCls("MODEL<");
	  if ( !parent.hasSuperclass(state)
            && !parent.hasSuperclass(thing))
	    throw new IllegalArgumentException
		("Illegal extension: "+ parent.getName());
	  
	  Collection subs = useCase.getDirectSubclasses();
	  Cls direct =
	      DisplayUtilities.pickCls(this, kb, subs,
	      "OK-Choose/CANCEL-Create step in "+ useCase.getName());

	  if (direct != null && subs.size() > 1)
	  { if (parent.hasSuperclass(relation))
	    { createCategory(parent, direct, useCase);
	    }
	    else
	    { createPrimitive(parent, direct, useCase);
	    }
	  }
	  else
	  { Cls c1 = kb.createCls(null, Arrays.asList(new Cls[] { useCase })); 
	    String instName = c1.getName();
	    c1.setDocumentation("NOTE: new name must reflect a distinct step. ");

	    adapter = new ONTOSpaceInstanceTreeStepListener(this, instName, parent, relation, useCase, kb);

	    c1.addFrameListener(adapter);
	      
	    project.show(c1);
	  }
	}

	/**
	 * Creates an event class for a relation parent. It gathers the parent's data slots, lets the
	 * user choose an input key from the keys of the relation's FROM and TO ends, and builds a
	 * signature class with `reify`. It then wraps that class in a read-only "<name>" class under
	 * the `<intension>` stream and creates a first example instance.
	 */
	final void createCategory(Cls parent, Cls comp, Cls intension)
	{ if (intension == null)
	     throw new IllegalArgumentException
		("Illegal intention: null");
	  if (parent == null)
	     throw new IllegalArgumentException
		("Illegal extension: null");
	  if (comp == null)
	     throw new IllegalArgumentException
		("Illegal concept: null");

	  Project project = intension.getProject();
	  KnowledgeBase kb = project.getKnowledgeBase();
	  Cls binary = kb.getCls(":DIRECTED-BINARY-RELATION");
	  Slot from = kb.getSlot(":FROM");
	  Slot to = kb.getSlot(":TO");
	  Cls state = kb.getCls("STATE^");
	  Slot init = kb.getSlot(":INIT");
	  Slot key = kb.getSlot(":ARGS");
	  Slot sign = kb.getSlot(":SIGN");
	  
	  Cls parentSuper = parent;
	  Cls inSign = parent;
	  {
	    // For a `DATA` parent, `parentSuper` becomes the first direct superclass under `STATE^`;
	    // if there is none, it is left as the last superclass listed. `inSign` becomes the class
	    // named by the parent's `:SIGN`.
	    if (parent.hasType(Navigator.DATA))
	    { Iterator i = parent.getDirectSuperclasses().iterator();
	      while (i.hasNext())
      	      { parentSuper = (Cls) i.next();
                if (parentSuper.hasSuperclass(state)) break;
	      }
	      String w = (String)parent.getOwnSlotValue(sign);
	      if (w == null) throw new IllegalArgumentException
		("Not grounded: "+parent.getName());
	      inSign = kb.getCls(w);
	    }
	  }

	  
	  Map links = new HashMap();
	  aggregate(parent, links);
	  if (links.isEmpty()) throw new IllegalArgumentException
		("Malformed or empty extension: "+ parent.getName());
	  
	  // Only the first allowed class of FROM and of TO is used, so each end of the relation must
	  // list at least one.
	  Iterator ib = parent.getTemplateSlotAllowedClses(from).iterator();
	  if (!ib.hasNext()) throw new IllegalArgumentException
		("Malformed binary relation: "+ parent.getName());
	  Cls from_cls = (Cls) ib.next();
	  Iterator it = parent.getTemplateSlotAllowedClses(to).iterator();
	  if (!it.hasNext()) throw new IllegalArgumentException
		("Malformed binary relation: "+ parent.getName());
	  Cls to_cls = (Cls) it.next();

	  String from_w = (String)from_cls.getOwnSlotValue(key);
	  if (from_w == null) throw new IllegalArgumentException
		("Missing key: "+ from_cls.getName());
	  Cls from_key = kb.getCls(from_w);
	  if (from_key == null) throw new IllegalArgumentException
		("Unknown class: " + from_w);

	  Collection choU = new ArrayList(2);
	  choU.add(from_key);

	  String to_w = (String)to_cls.getOwnSlotValue(key);
	  if (to_w == null) throw new IllegalArgumentException
	    ("Missing key: "+ to_cls.getName());
	  Cls to_key = kb.getCls(to_w);
	  if (to_key == null) throw new IllegalStateException
	    ("Unknown class: "+ to_w);
	  choU.add(to_key);

	  // Cancelling this dialog leaves `instCls` null, and `reify` then rejects the null key with
	  // `IllegalArgumentException`.
	  Cls instCls = DisplayUtilities.pickCls
	    (this, kb, choU, "Choose input for "+ parentSuper.getName());

	  // Example: an intension "Ship" uses "Ship^" under `STATE^` and "<Ship>" under the binary
	  // relation, creating each only when absent.
	  Cls signature =
	    kb.getCls(intension.getName() +"^");
	  if (signature == null)
	  { signature = kb.createCls(Graph_2.navig.getUniqueName(intension.getName() +"^"), Arrays.asList(new Cls[] { state }), intension);
	    signature.setDocumentation("@ontobase stereotype = Object Container");
	  }

	  Cls stream =
	    kb.getCls("<"+ intension.getName() +">");
	  if (stream == null)
	  { stream = kb.createCls(Graph_2.navig.getUniqueName("<"+ intension.getName() +">"), Arrays.asList(new Cls[] { binary }), intension);
	    stream.setDocumentation("@ontobase stereotype = Stream");
	  }

	  Cls pltsg = reify(links, instCls, comp, signature);
	  if (pltsg == null) return;

	  // Example: a signature class "Ev^" gets a wrapper named from "<Ev^>", made unique, under the
	  // stream, with the signature's metaclass.
	  Cls sigCls = kb.createCls
	    (Graph_2.navig.getUniqueName("<"+ pltsg.getName() +">"),
	    Arrays.asList(new Cls[] { stream }), pltsg.getDirectType());

	  sigCls.setDocumentation("@ontobase stereotype = Event");
	  sigCls.setTemplateSlotAllowedClses(from, Arrays.asList(new Cls[] { from_cls }));
	  sigCls.setTemplateSlotAllowedClses(to, Arrays.asList(new Cls[] { to_cls }));
	  sigCls.setTemplateSlotMinimumCardinality(from, 1);
	  sigCls.setTemplateSlotMinimumCardinality(to, 1);
	  sigCls.setOwnSlotValue(sign, inSign.getName());
	  sigCls.setOwnSlotValue(init, parentSuper.getOwnSlotValue(init));
	  sigCls.setOwnSlotValue(key, pltsg.getOwnSlotValue(key));
	  sigCls.addDirectSuperclass(pltsg);

	  sigCls.setEditable(false);

	  pltsg.setOwnSlotValue(sign, sigCls.getName());
		
	  // Creates the first example instance of the chosen key; the tab then selects the new event
	  // class by name.
	  createEvent(pltsg, instCls);

	  base.setSelection(sigCls.getName());
	}

	/**
	 * Creates an instance of `to_cls` with a generated name and opens it. The example listener
	 * keeps the generated name and `parent` so it can react to later edits.
	 */
	final void createEvent(Cls parent, Cls to_cls)
	{
	  if (parent == null)
	    throw new IllegalArgumentException
		("Illegal state: null");
	  if (to_cls == null)
	    throw new IllegalArgumentException
		("Illegal key: null");

	  Project project = parent.getProject();
	  KnowledgeBase kb = project.getKnowledgeBase();
	  Instance inst = kb.createInstance(null, to_cls);
	  String instName = inst.getName();

	  adapter = new ONTOSpaceInstanceTreeExampleListener(this, instName, parent);
	  
	  inst.addFrameListener(adapter);
	
	  project.show(inst);
	}


	/**
	 * Runs a query for `rtframe`. It resolves which classes stand for the choice, the assumed
	 * result type and the chain, builds a query of the form "Class/arg=value,...", fetches data
	 * and creates a result instance of `assume`. Rows are tried one after another until a match
	 * completes or the rows run out.
	 */
	final void find(Frame rtframe, Cls assume)
	{ KnowledgeBase kb = rtframe.getKnowledgeBase();
	  kb.getSlot(":ARGS");
	  Slot sign = kb.getSlot(":SIGN");
	  Cls state = kb.getCls("STATE^");
	  Cls thing = kb.getCls("MODEL<");
	  Cls type = kb.getCls("TYPE^^");
	  Cls container = kb.getCls("TUPLE>");
	  Cls relation = kb.getCls(":DIRECTED-BINARY-RELATION");
	  Slot from = kb.getSlot(":FROM");
	  Slot to = kb.getSlot(":TO");
	  Cls extension = (Cls) rtframe.getOwnSlotValue
	    (kb.getSlot(":DIRECT-TYPE"));
	  Slot slot;
	  Object value;
	  Cls choice;
	  Cls scls = null;

	  String rn1, rn2;

	  // A `STATE^` or `TYPE^^` assumption keeps the frame's own type as `choice`; its ground, when
	  // that is a relation, becomes the new `assume`.
	  if (assume != null
	  && ( assume.hasSuperclass(state)
	    || assume.hasSuperclass(type)))
	  { choice = extension;
	    scls = assume;
	    if (!assume.hasSuperclass(relation))
	    { String ref = (String)assume.getOwnSlotValue(sign);
	      if (ref == null) throw new IllegalArgumentException
		("Not grounded: "+ extension.getName());
	      scls = kb.getCls(ref);
	      if (scls == null) throw new IllegalArgumentException
		("Illegal ground: "+ ref);
	    }
	    if (scls.hasSuperclass(relation))
	    { assume = scls;
	    }
	  }
	  else if (assume != null)
	  { if (assume.hasSuperclass(container))
	    { choice = assume;
	      assume = extension;
	    }
	    else
	    { choice = extension;
	    }

	    String ref = (String)extension.getOwnSlotValue(sign);
	    if (ref == null) throw new IllegalArgumentException
		("Not grounded: "+ extension.getName());
	    extension = kb.getCls(ref);
	    if (extension == null) throw new IllegalArgumentException
		("Illegal ground: "+ ref);

	    if (extension.hasSuperclass(relation))
	    { assume = extension;
	      ref = (String)extension.getOwnSlotValue(sign);
	      if (ref == null) throw new IllegalArgumentException
		("Not grounded: "+ extension.getName());
	      scls = kb.getCls(ref);
	      if (scls == null) throw new IllegalArgumentException
		("Illegal ground: "+ ref);
	    }
	    else
	    { scls = extension;
	    }
	  }
	  else
	  { choice = extension;
	  }
	  rn1 = identify(rtframe, choice);
	  // Example: `choice` "Order" and the identity "id=7,total=3" give `rn2` "Order/id=7,total=3".
	  rn2 = choice.getName() +'/'+ rn1;

	  // Frames whose type is a `TUPLE>` container are renamed after their identity. If an instance
	  // with that name already exists, this frame is deleted and the existing one is used instead,
	  // so two frames never share a name.
	  if (((Cls)rtframe.getOwnSlotValue
	    (kb.getSlot(":DIRECT-TYPE"))).hasSuperclass(container))
	  { Instance instance1 = kb.getInstance(rn2);
	    if (instance1 != null)
	    { kb.deleteFrame(rtframe);
	      rtframe = instance1;
	    }
	    else
	    { rtframe.setName(rn2);
	    }
	  }

	  if (!choice.hasSuperclass(state) && !choice.hasSuperclass(thing))
	  { String ref = (String)choice.getOwnSlotValue(sign);
	    if (ref == null) throw new IllegalArgumentException
		("Not grounded: "+ extension.getName());
	    extension = kb.getCls(ref);
	    if (extension == null) throw new IllegalArgumentException
		("Illegal ground: "+ ref);
	  }
	  
	  ValueType vtype;
	  Instance rtinst;

	  StringBuffer rn3 = new StringBuffer(extension.getName());
	  rn3.append('/');
	  
	  Instance inst = (Instance) rtframe;
	  Iterator si = inst.getOwnSlots().iterator();
	  while (si.hasNext())
	  { slot = (Slot) si.next();

	    if (slot.getName().startsWith(":")) continue;
	    if (choice !=null)
	    { if (!choice.hasTemplateSlot(slot)) continue;
	    }
	    
	    value = inst.getOwnSlotValue(slot);

	    // The value type is read from `extension`, not `choice`; instance-valued slots never enter
	    // the query.
	    vtype = extension.getTemplateSlotValueType(slot);
	    if (vtype == ValueType.INSTANCE)
	    {
	      continue;
	    }


	    String nm = (String) choice.getTemplateFacetValue(slot, kb.getFacet("$OBO"));
	    // When the `$OBO` facet is "=", an empty value just drops the slot instead of requiring a
	    // `$SIGN` facet.
	    if (value == null && "=".equals(nm)) continue;

	    String arg = null;
	    if (assume != null
	     && ( assume.hasSuperclass(state)
	       || assume.hasSuperclass(type) ))
	    { arg = (String) choice.getTemplateFacetValue(slot, kb.getFacet("$SIGN"));
	    }
	    else if (assume != null)
	    { arg = (String) assume.getTemplateFacetValue(slot, kb.getFacet("$SIGN"));
	    }
	    else
	    { arg = (String) extension.getTemplateFacetValue(slot, kb.getFacet("$SIGN"));
	    }
	    if (arg == null) throw new IllegalArgumentException
		("Attribute not grounded: "+ slot.getName());
	    // Only arguments found past the first character of `rn1` are added. Example: with `rn1`
	    // "id=7,name=Ann", the argument "name" (index 5) is appended, giving "Person/name=Ann",
	    // while "id" (index 0) is not.
	    if (value != null && rn1 != null && rn1.indexOf(arg) > 0)
	    { if (rn3.charAt(rn3.length()-1) != '/') rn3.append(',');
	      rn3 = rn3.append(arg).append("=").append(value);
	    }
	  }

	  base.graph.messt.setMsg("Query: "+ rn3);
	  

	  Object data = null;
	  // The data source manager is created on first use and kept in `dsm`, and `build` reuses it.
	  // Only the three listed exception types are turned into messages; others propagate.
	  try
	  { if (dsm == null) dsm =
	      (new DataSourceBroker(Navigator.dataAccess, kb)).getDSM();
	    data = dsm.get(rn3.toString());
	  }
	  catch (ArrayIndexOutOfBoundsException e1)
	  { base.graph.messt.setMsg(e1.getMessage());
	  }
	  catch (UnsupportedOperationException e1)
	  { base.graph.messt.setMsg(e1.getMessage());
	  }
	  catch (DataSourceInfo.ColumnIndexOutOfBoundsException e3)
	  { base.graph.messt.setMsg(e3.getMessage());
	  }
	  
	  if (data == null || assume == null) return;
	  
	  Cls pltsg = null;

	  // `plan` fills `path` for relation assumptions; `spawn` below follows it from each candidate
	  // row.
	  if (scls != null && assume.hasSuperclass(relation))
	  { pltsg = plan(ground(extension), scls);
	  }

	  // The result starts as a placeholder with a generated name. `_rn3` keeps that name so a
	  // failed attempt can undo the renames made by `anchor`.
	  rtinst = kb.createInstance(null, assume);
	  String _rn3 = rtinst.getName();

	  // Per-attempt state is reset here and again in `finally`, because `anchor` and `join` record
	  // visited types and slots in these fields.
	  anchored.clear();
	  forward.clear();
	  reverse.clear();
	  nuance = false;

	  // try further rows until a complete match is found or none is left
	  while (true)
	  { try
	    { Instance info = expand(data, extension, null, null);
	      if (info != null)
	      { anchor(info, rtinst);
	        join(rtinst, info);
	      }
	      else
	      { kb.deleteInstance(rtinst);
	        break;
	      }
	      
	      if (pltsg != null)
	      { Instance xinfo = spawn(pltsg, rtinst, 0, info);
	        // If the chain gives no other endpoint than the start row, that row is treated as a
	        // miss and the next one is tried.
	        if (xinfo == null || xinfo == info)
	        { rtinst.setName(_rn3);
	          nuance = true;
	          continue;
	        }
	        else
	        {
	  	  rtinst.setOwnSlotValue(from, info);
	  	  rtinst.setOwnSlotValue(to, xinfo);
	        }
	      }
	      return;
	    }
	    catch (IllegalArgumentException i)
	    { rtinst.setName(_rn3);
	      nuance = true;
	    }
	    catch (Exception xce)
	    { xce.printStackTrace(System.out);
	      kb.deleteInstance(rtinst);
	      base.graph.messt.setMsg("See Java console or system log for details.");
	      return;
	    }
	    finally
	    { anchored.clear();
	      forward.clear();
	      reverse.clear();
	    }
	  }
	  nuance = false; // given up: later expansions (View, popup) start afresh
	}

	/**
	 * The ordered chain of slots from `plan`/`getPath`; `spawn` reads entry `i` at depth `i`.
	 */
	private LinkedList path =
	    new LinkedList();
	/**
	 * Slots already followed by `join` in this attempt, with their inverses in `reverse`, so the
	 * same link is not fetched twice.
	 */
	private ArrayList forward = new ArrayList();
	private ArrayList reverse = new ArrayList();
	/**
	 * Names of types whose values `anchor` has already copied during this attempt.
	 */
	private Set anchored = new HashSet();

	/**
	 * Follows `path` from depth `i`: it fetches the row linked from `info` through slot `path[i]`,
	 * then recurses with that row. It returns the instance reached at the end of the path, `info`
	 * itself when there are no steps left, or null when a step yields nothing.
	 */
	private Instance spawn(Cls cxt, Instance rtinst, int i, Instance info)
	{ if (info == null || i >= path.size()) return info;

	  Slot pliedInverse;
	  Slot plied;
	  plied = (Slot) path.get(i);
	  pliedInverse = plied.getInverseSlot();
	  // The slot orientation is chosen so that the inverse is a direct template slot of `cxt`; if
	  // neither direction is, the chain is refused.
	  if (!cxt.hasDirectTemplateSlot(pliedInverse))
	  { pliedInverse = plied;
	    plied = plied.getInverseSlot();
	  }
	  if (!cxt.hasDirectTemplateSlot(pliedInverse))
	  throw new IllegalArgumentException
	      ("Malformed chain: "+cxt.getName());

	  Cls pliedAllowed = (Cls)cxt.getTemplateSlotAllowedClses(plied).iterator().next();
	  if (pliedAllowed == null) throw new IllegalArgumentException
	      ("Malformed chain: "+cxt.getName());
	  String spawnBase = rtinst.getName();
	  Instance info1 = null;
	  // After a rejected step the loop tries again with `nuance` set, so `expand` moves on to
	  // another row for the same step.
	  while (info != null && info1 == null)
	  { try
	    { info1 = build(pliedAllowed, rtinst, plied, info);
	      if (info1 != null)
	      { info1 = spawn(cxt, rtinst, i+1, info1);
	      }
	      else return null;
	    }
	    catch (IllegalArgumentException i_a_e)
	    { rtinst.setName(spawnBase);
	    }
	    nuance = true;
	  }
	  return info1;
	}
	private Instance build(Cls cxt, Instance rtinst, Slot plied, Instance info)
	{ String rn3 = info.getName();
	  int b3i = rn3.lastIndexOf("@");
	  if (b3i > 0)
	  { rn3 = rn3.substring(b3i);
	  }
	  StringBuffer _rn3 = new StringBuffer(rn3);
	  if (_rn3.charAt(_rn3.length()-1) != '/') _rn3.append('/');
	  _rn3.append(plied.getName());

	  Object data = null;
	  // Relies on `dsm` having been created by `find`. Index errors are ignored, and data errors
	  // are shown as "No data" with null returned.
	  try
	  { data = dsm.get(_rn3.toString());
	  }
	  catch (ArrayIndexOutOfBoundsException i)
	  {
	  }                                 
	  catch (IllegalArgumentException i)
	  {
	    base.graph.messt.setMsg("No data: "+ i.getMessage());
	  }                                 
	  catch (DataSourceInfo.ColumnIndexOutOfBoundsException c)
	  {
	    base.graph.messt.setMsg("No data: "+ c.getMessage());
	  }
	  if (!(data instanceof RowMap.ColValue)) return null;

	  // Passing `plied` and `info` makes `expand` attach the new row to `info` and register change
	  // listeners for that slot.
	  Instance info1 = expand(data, cxt, plied, info);
	  if (info1 != null)
	  { anchor(info1, rtinst);
	    join(rtinst, info1); 
	  }
	  return info1;
	}

	private Cls plan(String value, Cls eyCls)
	{ KnowledgeBase kb = eyCls.getKnowledgeBase();
	  Cls relation = kb.getCls(":DIRECTED-BINARY-RELATION");
	  Slot from = kb.getSlot(":FROM");
	  Slot to = kb.getSlot(":TO");
	  kb.getCls("STATE^");
	  Cls thing = kb.getCls("MODEL<");
	  Cls type = kb.getCls("TYPE^^");
	  kb.getSlot(":ARGS");
	  Slot init = kb.getSlot(":INIT");
	  Slot sign = kb.getSlot(":SIGN");

	  if ( !(eyCls.hasSuperclass(relation))
	    && !(eyCls.hasSuperclass(type)) )
	  throw new IllegalArgumentException
	      ("Not relation: "+eyCls.getName());
	  
	  String fromSign = null;
	  Cls from_cls = null;
	  String toSign = null;
	  Cls to_cls = null;
	  if (eyCls.hasSuperclass(relation))
	  { Iterator it = null;
	    Cls fcls = null;
	    it = eyCls.getTemplateSlotAllowedClses(from).iterator();
	    if (!it.hasNext()) throw new IllegalArgumentException
	        ("Malformed relation: "+eyCls.getName());
	    fcls = (Cls) it.next();
	
	    fromSign = (String)fcls.getOwnSlotValue(sign);
	    if (fromSign == null) throw new IllegalArgumentException
		("Not grounded: "+fcls.getName());
	    from_cls = kb.getCls(fromSign);
	    if (from_cls == null || !from_cls.hasSuperclass(thing))
	    throw new IllegalArgumentException
		("Illegal ground "+fromSign);
	    
	    it = eyCls.getTemplateSlotAllowedClses(to).iterator();
	    if (!it.hasNext()) throw new IllegalArgumentException
	        ("Malformed relation: "+eyCls.getName());
	    fcls = (Cls) it.next();
	
	    toSign = (String)fcls.getOwnSlotValue(sign);
	    if (toSign == null) throw new IllegalArgumentException
		("Not grounded: "+fcls.getName());
	    to_cls = kb.getCls(toSign);
	    if (to_cls == null || !to_cls.hasSuperclass(thing))
	    throw new IllegalArgumentException
		("Illegal ground "+toSign);

	    String fdireSign = (String)eyCls.getOwnSlotValue(sign);
	    if (fdireSign == null) throw new IllegalArgumentException
		("Not grounded: "+eyCls.getName());
	    eyCls = kb.getCls(fdireSign);
	    if (eyCls == null || !eyCls.hasSuperclass(type))
	    throw new IllegalArgumentException
		("Illegal ground "+ fdireSign);
	  }
	  else
	  { String fdireSign = (String)eyCls.getOwnSlotValue(init);
	    if (fdireSign == null) throw new IllegalArgumentException
		("Not complete: "+eyCls.getName());
	    int k1 = fdireSign.indexOf(".");
	    if (k1 < 0) throw new IllegalArgumentException
		("Illegal type: "+ fdireSign);
	    String head = fdireSign.substring(0, fdireSign.indexOf("."));
	    String tail = fdireSign.substring(fdireSign.indexOf(".") + 1);
	    from_cls = kb.getCls("@"+head);
	    to_cls = kb.getCls("@"+tail);
	  }

	  // The two ends must exist and differ, otherwise the direction of the chain could not be told
	  // apart.
	  if (to_cls == null || from_cls == null || to_cls.equals(from_cls)) throw new IllegalArgumentException
	      ("Illegal relation: "+ eyCls.getName());

	  fromSign = (String)from_cls.getOwnSlotValue(sign);
	  toSign = (String)to_cls.getOwnSlotValue(sign);
	  // `path` is cleared only here, so it describes the most recent plan until the next call.
	  path.clear();
	  if (fromSign.equals(value))
	  { getPath(from_cls, to_cls, eyCls);
	  }
	  else if (toSign.equals(value))
	  { getPath(to_cls, from_cls, eyCls);
	  }
	  else throw new IllegalArgumentException
	      ("Illegal chain: "+ eyCls.getName());

	  // Returns the `TYPE^^` class, not the relation; `spawn` looks up the chain slots on it.
	  return eyCls;
	}
	/**
	 * Fetches, for the row instance `key`, every required instance-valued link of its ground type
	 * that is not on the chain and not yet followed. Each result is anchored and joined into `cxt`
	 * through `build`, which can recurse back here.
	 */
	private void join(Instance cxt, Instance key)
	{ KnowledgeBase kb = key.getKnowledgeBase();
	  kb.getSlot(":SIGN");
	  Cls thing = kb.getCls("MODEL<");
	  Cls type = (Cls) key.getOwnSlotValue(kb.getSlot(":DIRECT-TYPE"));
	  // A type outside `MODEL<` is mapped to "@" plus its ground. Example: ground "Cust" means the
	  // class "@Cust".
	  if (!type.hasSuperclass(thing))
	  { String fdireSign = ground(type);
	    if (fdireSign == null) throw new IllegalArgumentException
		("Not grounded: "+type.getName());
	    type = kb.getCls("@"+ fdireSign);
	    if (type == null || !type.hasSuperclass(thing))
	    throw new IllegalArgumentException
		("Illegal ground: "+ fdireSign);
	  }
	  
	  Collection slots = type.getDirectTemplateSlots();
	  Slot slot;
	  Iterator i = slots.iterator();
	  while (i.hasNext())
	  { slot = (Slot) i.next();
	    if (path.contains(slot) || path.contains(slot.getInverseSlot()) ||
	    forward.contains(slot) || reverse.contains(slot)) continue; 
	    
	    if ( type.getTemplateSlotValueType(slot) == ValueType.INSTANCE
	    && type.getTemplateSlotMinimumCardinality(slot) > 0)
	    {
	      Collection scls = type.getTemplateSlotAllowedClses(slot);
	      Iterator ii = scls.iterator();
	      while (ii.hasNext())
	      { Cls _cls = (Cls) ii.next();
		// The slot and its inverse are recorded before `build` runs, so a recursive `join` reached
		// through it skips this link.
		forward.add(slot);
		reverse.add(slot.getInverseSlot());
		build(_cls, cxt, slot, key);
	      }
	    }
	  }
	}
	/**
	 * Copies the data values of row instance `cxt` into result `instC` and extends `instC`'s name
	 * with each single-valued required value. A type is handled once per attempt. Example: result
	 * type "Order", `$SIGN` "id" and value 7 give "Order/id=7"; a second such slot adds ",d=x".
	 */
	private void anchor(Instance cxt, Instance instC)
	{ KnowledgeBase kb = cxt.getKnowledgeBase();
	  Slot key = kb.getSlot(":ARGS");
	  kb.getSlot(":INIT");
	  Slot sign = kb.getSlot(":SIGN");
	  Cls type = (Cls) cxt.getOwnSlotValue(kb.getSlot(":DIRECT-TYPE"));
	  if (anchored.contains(type.getName())) return;
	  else
	  { Cls typeC = (Cls) instC.getOwnSlotValue(kb.getSlot(":DIRECT-TYPE"));
	    // Before any copy, the result type's `:ARGS` key and that key's `:SIGN` ground must both
	    // resolve, otherwise the attempt is rejected.
	    String w = (String)typeC.getOwnSlotValue(key);
	    if (w == null) throw new IllegalArgumentException
		("Missing key: "+ typeC.getName());
	    Cls wc = kb.getCls(w);
	    if (wc == null) throw new IllegalArgumentException
		("Illegal key: "+ w);
	    String w2 = (String)wc.getOwnSlotValue(sign);
	    if (w2 == null) throw new IllegalArgumentException
		("Not grounded: "+wc.getName());
	    Cls _cls = kb.getCls(w2);
	    if (_cls == null) throw new IllegalArgumentException
		("Illegal ground: "+ w2);
	    Collection slots = cxt.getOwnSlots();
	    Slot slot;
	    Object value;
	    Collection values;
	    Iterator i = slots.iterator();
	    while (i.hasNext())
	    { slot = (Slot) i.next();
	      if (slot.getName().startsWith(":")) continue;

	      if (type.getTemplateSlotValueType(slot) == ValueType.INSTANCE) continue;
	      value = cxt.getOwnSlotValue(slot);
	      if (value != null)
	      { if (instC.hasOwnSlot(slot)
		&& !value.equals(instC.getOwnSlotValue(slot)))
		instC.setOwnSlotValue(slot, value);
		// With several facet values the last one read wins; with none the bound stays 0, so such
		// slots never extend the name.
		values = cxt.getOwnSlotFacetValues(slot, kb.getFacet(":MINIMUM-CARDINALITY"));
		int min = 0;
		Iterator i2 = values.iterator();
		while (i2.hasNext()) min = ((Integer) i2.next()).intValue();
		values = cxt.getOwnSlotFacetValues(slot, kb.getFacet(":MAXIMUM-CARDINALITY"));
		int max = 0;
		i2 = values.iterator();
		while (i2.hasNext()) max = ((Integer) i2.next()).intValue();
		if (min == 1 && max == 1)
		{ StringBuffer _rn2 = new StringBuffer();
		  if (instC.getName().indexOf('/') < 0) _rn2.append(typeC.getName()).append('/');
		  else _rn2.append(instC.getName()).append(',');
		  instC.setName(_rn2.append((String)type.getTemplateFacetValue(slot, kb.getFacet("$SIGN"))).append("=").append(value).toString());
		}
	      }
	    }
	  }
	  // The type is recorded only after a full pass; a pass that throws leaves it unrecorded.
	  anchored.add(type.getName());
	}

	/**
	 * Set after a failed match so that the next `expand` skips the row just tried. It is cleared
	 * by `load` when it creates a new instance, by `expand` after each row it passes over, and by
	 * `find` when it gives up.
	 */
	private boolean nuance = false;
	/**
	 * Turns fetched data into an instance of `assume`. A column value is unwrapped first, a single
	 * row is loaded directly, and a row list is walked with an iterator cached by the list's text
	 * so repeated calls continue where the previous one stopped. When `atr` and `rtframe` are
	 * given, a new instance is also added to `rtframe`'s `atr` slot.
	 */
	final Instance expand(Object orig, Cls assume, Slot atr, Frame rtframe)
	{ Object data = orig;
	  Instance info = null;
	  RowMap rel;
	  int k = 0;
	  
	  if (data instanceof RowMap.ColValue)
	  { data = ((RowMap.ColValue)data).getValueAsObject();
	    // A listener is registered on every call that unwraps such a value, not only the first.
	    if (data instanceof DataItemChangeManager)
	    { ((DataItemChangeManager)data).addDataItemChangeListener(
	      new ONTOSpaceInstanceTreeDataItemListener(rtframe, atr));
	    }
	  }

	  if (data instanceof RowMap)
	  { if (nuance) return null;
	    // Only the presence of the key matters; a row seen before is loaded again without being
	    // reattached.
	    rel = (RowMap) cache.get(data.toString());
	    if (rel != null)
	    { info = load(assume, (RowMap)data, null);
	    }
	    else
	    { cache.put(data.toString(), data);
	      info = load(assume, (RowMap)data, null);
	      if (info != null)
	      { if (atr != null && rtframe != null && !(rtframe.getOwnSlotValues(atr)).contains(info))
	        { rtframe.addOwnSlotValue(atr, info);
		}
	      }
	    }
	  }
	  else if (data instanceof RowList)
	  { RowList bag = (RowList)data;
	    k = bag.size();
	    if (k > 0)
	    { total.setText(String.valueOf(k));
	      Iterator i = (Iterator) cache.get(bag.toString());
	      if (i == null)
	      { i = bag.iterator();
	        cache.put(bag.toString(), i);
	      }
	      k = 0;
	      while (i.hasNext())
	      { k++;
	        info = load(assume, (RowMap)i.next(), bag);
	        if (info != null && info != selected)
	        { if (atr != null && rtframe != null)
		  { if (!(rtframe.getOwnSlotValues(atr)).contains(info))
		    { rtframe.addOwnSlotValue(atr, info);
		      return info;
		    }
		  }
		  else if (!nuance || k > 1) return info;
		}
		nuance = false;
	      }
	    }
	  }
	  return info;
	}

	/**
	 * Finds or creates the instance named by the row's text, filled with the row's columns, and
	 * for classes outside `MODEL<` also a second instance named from the part after the last '@'.
	 * It returns the full instance, not that second one.
	 */
	private Instance load(Cls node, RowMap data, RowList bag)
	{
	  KnowledgeBase kb = node.getKnowledgeBase();
	  kb.getSlot(":SIGN");
	  Cls thing = kb.getCls("MODEL<");
	  
	  String ref;
	  String slotName;


	  if (!node.hasType(Navigator.DATA))
	  throw new IllegalArgumentException
	      ("Not a data: "+node.getName());

	  String txt = data.toString();
	  int num = txt.lastIndexOf("@");
	  if (num < 0)
	    throw new IllegalArgumentException
		("Invalid data: "+ txt);
	  Instance inst = kb.getInstance(txt);
	  
	  Instance instC;
	  String guide = null;
	  Cls typeC = node;
	  if (!node.hasSuperclass(thing))
	  { guide = ground(node);
	    if (guide == null) throw new IllegalArgumentException
		("Not grounded: "+node.getName());
	    typeC = kb.getCls("@"+ guide);
	    if (typeC == null) throw new IllegalArgumentException
		("Invalid ground: "+ guide);
	  }
	  if (inst == null)
	  { nuance = false;
            inst = kb.createInstance(txt, typeC);
	    Iterator slotIt = typeC.getDirectTemplateSlots().iterator();
	    while (slotIt.hasNext())
	    { slotName = null;
	    try
	    { Slot plied = (Slot) slotIt.next();
	      slotName = plied.getName();
	      if (slotName.startsWith(":")) continue;
	      ref = null;
	      Object cell = null;
	      // Instance-valued slots are looked up by slot name, other slots by their `$SIGN` facet;
	      // only non-instance values are stored here.
	      if (inst.getOwnSlotValueType(plied) == ValueType.INSTANCE)
	      { ref = slotName;
	      }
	      else
	      { ref = (String) typeC.getTemplateFacetValue(plied, kb.getFacet("$SIGN"));
	      }
	      if (ref == null) 
	      throw new IllegalArgumentException
		("Attribute not grounded: "+slotName);

	      cell = data.get(ref);
	      if (cell instanceof RowMap.ColValue)
	      { RowMap.ColValue value = (RowMap.ColValue)cell;
		if (inst.getOwnSlotValueType(plied) != ValueType.INSTANCE)
		{ inst.setOwnSlotValue(plied, value.getValueAsObject());
		}
	      }
	    }
	    catch (DataSourceInfo.ColumnIndexOutOfBoundsException c)
	    { base.graph.messt.setMsg(c.getMessage());
	    }                                 
	    catch (ArrayIndexOutOfBoundsException a)
	    {
	    }                                 
	    catch (IllegalArgumentException i)
	    {
	      base.graph.messt.setMsg(i.getMessage());
	    }
	    catch (Throwable t) {}
	    }
	  }

	  if (!node.hasSuperclass(thing))
	  { txt = txt.substring(num+1).replaceFirst(guide, node.getName());
	    instC = kb.getInstance(txt);
	    if (instC == null)
	    { instC = kb.createInstance(txt, node);
	      copy(inst, instC);
	    }
	  }
	  return inst;
	}


	/**
	 * Copies values into `compact`'s non-system slots from matching slots of `original`; slots
	 * only `original` has are ignored.
	 */
	void copy(Instance original, Instance compact)
	{ Slot slot;

	  Collection slots = compact.getOwnSlots();
	  Iterator i = slots.iterator();
	  while (i.hasNext())
	  { slot = (Slot) i.next();
	    if (slot.getName().startsWith(":")) continue;
	    if (original.hasOwnSlot(slot))
	    { compact.setOwnSlotValue(slot, original.getOwnSlotValue(slot));
	    }
	  }
	}


	/**
	 * Checks only the direct children of the tree root, each assumed to be an instance node.
	 */
	private boolean isVisible(Instance instC)
	{ Object root = model.getRoot();
	  int count = model.getChildCount(root);
	  Instance a;
	  for (int i = 0; i < count; i++)
	  { a = ((InstanceNode)model.getChild(root, i)).getInstance();
	    if (((Object)a).equals(instC)) return true;
	  }
	  return false;
	}

	/**
	 * Returns the child's position under the root; an instance that is absent also gives 0, the
	 * same as the first child.
	 */
	private int getIndex(Instance instC)
	{ int index = 0;
	  Object root = model.getRoot();
	  int count = model.getChildCount(root);
	  Instance a = null;
	  for (int i = 0; i < count; i++)
	  { a = ((InstanceNode)model.getChild(root, i)).getInstance();
	    if (((Object)a).equals(instC)) return i;
	  }
	  return index;
	}	

	/**
	 * Extends `path` with inverse slots leading from end `c1` to end `c2` of chain class `eyCls`.
	 * For each chain slot whose allowed class grounds to `c1`, it appends that slot's inverse and
	 * continues from the inverse's ground. It stops when that ground is `c2`. Slots added on a
	 * branch that does not reach `c2` stay in `path`.
	 */
	private void getPath(Cls c1, Cls c2, Cls eyCls)
	{ KnowledgeBase kb = ProjectManager.getProjectManager().getCurrentProject().getKnowledgeBase();
	  Slot sign = kb.getSlot(":SIGN");
	  Cls thing = kb.getCls("MODEL<");
	  Cls type = kb.getCls("TYPE^^");
	  if (!eyCls.hasSuperclass(type))
	  throw new IllegalArgumentException
	      ("Not a chain: "+eyCls.getName());
	  if (!c1.hasSuperclass(thing))
	  throw new IllegalArgumentException
	      ("Not a ground: "+c1.getName());
	  if (!c2.hasSuperclass(thing))
	  throw new IllegalArgumentException
	      ("Not a ground: "+c2.getName());

	  String fromSign = (String)c2.getOwnSlotValue(sign);
	  if (fromSign == null) throw new IllegalArgumentException
		("Not grounded: "+c2.getName());

	  Collection slots = eyCls.getTemplateSlots();
	  Cls _cls;
	  Slot _slot, _inverse;
	  Iterator i = slots.iterator();
	  while (i.hasNext())
	  { _cls = null;
	    _slot = (Slot) i.next();
	    Iterator i2 = eyCls.getTemplateSlotAllowedClses(_slot).iterator();
	    if (i2.hasNext())
	    { _cls = (Cls)i2.next();
	      String w = (String)_cls.getOwnSlotValue(sign);
	      if (w == null) throw new IllegalArgumentException
		("Not grounded: "+_cls.getName());
	      _cls = kb.getCls(w);
	      if (_cls == null) throw new IllegalArgumentException
		("Illegal ground: "+ w);
	    }

	    // Slots already in `path`, in either direction, are skipped so the search does not walk
	    // back along the chain.
	    if (_cls != null && _cls.equals(c1) && !path.contains(_slot) && !path.contains(_slot.getInverseSlot()))
	    { _inverse = _slot.getInverseSlot();
	      i2 = eyCls.getTemplateSlotAllowedClses(_inverse).iterator();
	      if (i2.hasNext())
	      { path.add(_inverse);
		_cls = (Cls)i2.next();
		String w = (String)_cls.getOwnSlotValue(sign);
	        if (w == null) throw new IllegalArgumentException
		  ("Not grounded: "+_cls.getName());
		_cls = kb.getCls(w);
	        if (_cls == null) throw new IllegalArgumentException
		  ("Illegal ground: "+ w);
		if (_cls.equals(c2)) return;
		else getPath(_cls, c2, eyCls);
	      }
	    }
	  }
	}

	/**
	 * Lists "slot=value" for every non-system own slot of `cxt` that `rtd` declares (all slots
	 * when `rtd` is null), skipping empty values. Example: "id=7,name=Ann". A frame with no values
	 * is rejected.
	 */
	private String identify(Frame cxt, Cls rtd)
	{ Slot slot;
	  Object value;
	  StringBuffer sb = new StringBuffer();
	  
	  Collection slots = cxt.getOwnSlots();
	  Iterator i = slots.iterator();
	  boolean protocol = false;
	  while (i.hasNext())
	  { slot = (Slot) i.next();
	    if (slot.getName().startsWith(":")) continue;
	    if (rtd != null && !rtd.hasTemplateSlot(slot)) continue;

	    value = cxt.getOwnSlotValue(slot); 
	    if (value != null)
	    { protocol = true;
	      if (sb.length() > 0) sb.append(',');
	      sb.append(slot.getName()).append("=").append(value);
	    }
	  }
	  if (!protocol) throw new IllegalArgumentException
	      ("Unidentified frame: "+ cxt.getName());
	  return sb.toString();
	}


	// follows the :SIGN references until a MODEL< class is reached
	private String ground(Cls node)
	{ KnowledgeBase kb = ProjectManager.getProjectManager().getCurrentProject().getKnowledgeBase();
	  Slot sign = kb.getSlot(":SIGN");
	  Cls thing = kb.getCls("MODEL<");
	  String ref = (String)node.getOwnSlotValue(sign);
	  while (ref != null && !node.hasSuperclass(thing))
	  { node = kb.getCls(ref);
	    ref = (String)node.getOwnSlotValue(sign);
	  }
	  return ref;
	}



	protected Action getViewAction()
	{ return new ONTOSpaceInstanceTreeViewAction(this, "View Instance", this);
	}

	/**
	 * Allows delete only when every selected item is a top-level instance or a non-instance frame;
	 * any slot refuses it. A null selection refuses it, while an empty one allows it.
	 */
	protected boolean enableDelete()
	{ Object selection;
	  Collection coll = _tree.getSelection();
	  if (coll == null) return false;
	  Iterator i = coll.iterator();
	  while (i.hasNext())
	  { selection = i.next();
             if (selection instanceof Slot) return false;
	     else
             { if (selection instanceof Instance)
	       { if (!isTopInstance((Instance)selection)) return false;
	       }
	     }
	  }
	  return true;
	}



	/**
	 * Created on the first `find` and reused by `build`.
	 */
	DataSourceManager dsm;

	ONTOBaseTab base;
	Tree _tree;
	private JTree tree;
	private TreeModel model;
	/**
	 * `expand` never returns this frame from a row list.
	 */
	Frame selected;
	Cls root;
	/**
	 * Holds the listener from the most recent create call; each create method replaces it.
	 */
	FrameAdapter adapter;
	/**
	 * Maps the text of a fetched row to the row, or the text of a row list to its iterator;
	 * nothing here removes entries, so list iteration resumes across calls.
	 */
	HashMap cache = new HashMap();

	SetDisplaySlotPanel _setDisplaySlotPanel;
	JButton buttonM0;
	ImageIcon iconM0;
	ImageIcon iconM1;
	JLabel labelM1;
	JLabel total;
	LabeledComponent header;

}
