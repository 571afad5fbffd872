/*
 * A Protégé instance-tree tab that shows a Graph_2 graph view to the right of the instance tree
 * and links it to the shared Navigator. initialize takes the Navigator's graph when Graph_2.navig
 * is already set, and otherwise creates and initialises one. It then registers this tab in
 * Navigator's static fields and reads connection settings from the direct subclasses of class
 * MODEL<. connect asks the Navigator to connect, builds the graph panels on the first success and
 * lays them into the right-hand panel. setSelection re-roots the instance tree at a named class.
 */
package com.fenroria;

import Graph.GraphPanel;
import Graph.Graph_2;
import Graph.MemHist;
import Graph.ctrlGraphPanel;
import Graph.infoGraphPanel;
import Graph.treeMenu;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.ui.InstanceDisplay;
import edu.stanford.smi.protege.widget.instance_tree.InstanceTreeTab;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import redtop.util.log.Logger;
import redtop.util.log.WriterLoggerDestination;

public class ONTOBaseTab
	    extends InstanceTreeTab
	{
		/**
		 * Comes from Navigator when Graph_2.navig exists; dispose sets it back to null.
		 */
		Graph_2 graph;
		ONTOSpaceUI oUI;
	    private JPanel dre = new JPanel(new BorderLayout());
	    private ScrollPane pScrollPane = new ScrollPane();

		public ONTOBaseTab() {
		}

		@Override
		public void initialize() {
			graph = Graph_2.navig != null ? Navigator.graph : new Graph_2(); // inside the Schema Analyser: its Graph_2
			// init runs only for a graph made here, not for one taken from Navigator.graph.
			if( Graph_2.navig == null ) graph.init();
			graph.controlFrame.setVisible(true);
			graph.controlPanel.setVisible(true);
			graph.connectButton.removeAll();
			// Each click goes to connect through connectButton_actionPerformed.
			graph.connectButton.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						connectButton_actionPerformed(e);
					}
				});
			dre.validate();
		    dre.setSize(new Dimension(900,900));
		    dre.setVisible(true);

			super.initialize();

			setIcon( new ImageIcon(System.getProperty("user.dir")+ "/images/logo.gif"));
			setLabel("OntoBase");
			setVisible(true);

			// A Navigator is built only when none exists, so an existing one keeps the graph and
			// tab it was built with.
			if( Graph_2.navig == null )
				Graph_2.navig = new Navigator(graph,this);
			Navigator.ontoBase = this; // Navigator.setSelection reaches the tab
			// PROJECT and KB must be set before the MODEL< lookup below, which goes through
			// Navigator.KB.
			Navigator.PROJECT = Navigator.PM.getCurrentProject();
			Navigator.KB = Navigator.PROJECT.getKnowledgeBase();
			Cls cls_MODEL = Navigator.KB.getCls("MODEL<");
			// Without a MODEL< class, no connection row is set and no automatic connect is tried.
			if( cls_MODEL != null) {
				subclasses: {
					// Each subclass that has all three slots passes its values to setConnRow, even
					// null or empty ones. The loop stops at the first subclass whose sign and init
					// are both non-empty, so that subclass's values are the last ones set.
					for (Iterator i = cls_MODEL.getDirectSubclasses().iterator(); i.hasNext();) {
						Cls cls = (Cls) i.next();
						if( cls.hasOwnSlot( Navigator.KB.getSlot(":SIGN") ) && cls.hasOwnSlot( Navigator.KB.getSlot(":INIT") ) && cls.hasOwnSlot( Navigator.KB.getSlot(":ARGS") ) ) {
							String sign = (String)cls.getOwnSlotValue( Navigator.KB.getSlot(":SIGN") );
							String init = (String)cls.getOwnSlotValue( Navigator.KB.getSlot(":INIT") );
							String args = (String)cls.getOwnSlotValue( Navigator.KB.getSlot(":ARGS") );
							graph.setConnRow(init,args,sign);
							if( sign != null && sign.length() > 0 && init != null && init.length() > 0 ) {
								// The automatic connect at start: on success glas1 is shown and
								// the start button hidden; on failure only a message is set.
								if( connect() ) {
									graph.glas1.setVisible( true );
									graph.startButton.setVisible( false );
									graph.messt.setMsg("OntoBase is ready to generate ontology from data source.");
								}
								else graph.messt.setMsg("After schema is imported, you can use OntoBase off-line.");
								break subclasses;
							}
						}
					}
				}
			}
			// The cast relies on createInstanceSplitter having set instance_tree_ui to an
			// ONTOSpaceUI.
			oUI = (ONTOSpaceUI) instance_tree_ui;
			oUI._tree.setBase(this);
			// Log to the console and to log.txt
			try {
				// If opening log.txt throws, the exception is swallowed and only the console
				// destination stays set.
				Logger.getCurrentLogger().setDestination(new WriterLoggerDestination(new OutputStreamWriter(System.out)),9);
				Logger.getCurrentLogger().setDestination(new WriterLoggerDestination(new FileWriter("log.txt")),4);
			} catch(Exception e) {
			}
		}

	    protected JComponent createInstanceSplitter() {
	        // The tree UI is built as an ONTOSpaceUI so that initialize can cast instance_tree_ui
	        // back to it.
	        instance_tree_ui = new ONTOSpaceUI(this, createClsList());
	        instance_tree_ui.tree.setRootVisible(false);
	        _instanceDisplay = new InstanceDisplay(getProject());
	        instance_tree_ui.setDisplay(_instanceDisplay);
	        JSplitPane tSplitter = createLeftRightSplitPane("InstanceTreeTab.right.left_right", 250);
	        tSplitter.setLeftComponent(instance_tree_ui.getPane().getLeftComponent());
	        tSplitter.setRightComponent(instance_tree_ui.getPane().getRightComponent());
	        // This second call replaces the UI's right pane with dre, so dre, which holds the
	        // graph panels, is what this splitter shows on the right.
	        tSplitter.setRightComponent(dre);
	        return tSplitter;
	    }

		 protected void resetInstanceTreeRoot(Cls root) {
			 super.resetInstanceTreeRoot(root);
			 // oUI is null until initialize has run, so an earlier call does only the superclass
			 // re-root.
			 if( oUI != null) {
			 	oUI._tree.setSelection(root);
			 	// After re-rooting, selected and cache are cleared so entries from the previous
			 	// root are not reused.
			 	oUI._tree.selected = null;
			 	oUI._tree.cache.clear();
			 }
		 }

	    public void dispose() {
	    	super.dispose();
	    	// graph is set to null after destroy, so this tab drops its reference.
	    	graph.destroy();
	    	graph = null;
	    }

		void showAllCPanel( boolean bShow ) {
			// Needs graph.panel and ctrlGPanel to exist, as connect ensures. Each call creates a
			// new infoGraphPanel sized to dre's current width.
			graph.ctrlGPanel.setSize(getWidth(), 27);
			dre.add("North",graph.ctrlGPanel);
			graph.pScrollPane.add(graph.panel);
			dre.add("Center",graph.pScrollPane);
			graph.infoGPanel = new infoGraphPanel(graph.panel, graph, dre.getWidth());
			dre.add("South",graph.infoGPanel);
			// bShow toggles the start button, cb_gotodgr and the open button together.
			graph.startButton.setVisible(bShow);
			graph.ctrlGPanel.cb_gotodgr.setEnabled( bShow );
			graph.ctrlGPanel.openButton.setVisible( bShow );
			graph.ctrlGPanel.openButton.setEnabled( bShow );
		}

		final void connectButton_actionPerformed(ActionEvent e) {
			connect();
		}

		/**
		 * Returns true only when Navigator.connect(false) succeeds; any exception is printed to
		 * System.out and reported as false.
		 */
		boolean connect() {
			try
			{
				Navigator.ontoBase = this;
				if( Graph_2.navig.connect(false) )
				{
					// Panels are built only on the first successful connect; a later connect
					// reuses them and adds them to dre again.
					if( graph.panel == null) {
						Graph_2.treeM = new treeMenu(graph);
						graph.panel = new GraphPanel(graph);
				    	graph.ctrlGPanel = new ctrlGraphPanel(graph.panel,graph);
				    	graph.mH = new MemHist(graph);
				    }
				    showAllCPanel(true);
				    graph.statBFC(true);
				    return true;
				}
		  	    return false;
			}
			catch (Exception exc)
			{
				exc.printStackTrace (System.out);
				return false;
			}
		}

		public void setSelection( String clsName ) {
        	// Looks up clsName in the current project's knowledge base; an unknown name is
        	// ignored.
        	KnowledgeBase kb = Navigator.PM.getCurrentProject().getKnowledgeBase();
        	Cls selected = kb.getCls(clsName);
        	if( selected != null && selected != oUI._tree.root ) { // already the root: keep the tree and its selection
	        	// transmitSelection gets a one-element collection, and then the tree is re-rooted
	        	// at the same class.
	        	Collection c = new ArrayList(1);	c.add(selected);
	        	transmitSelection(c);
	        	resetInstanceTreeRoot(selected);
        	}
		}

	}
