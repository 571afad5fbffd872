/*
 * Keeps labelled snapshots of table diagrams in g.vPanel and rebuilds the working diagram g.panel
 * from them. storeHistory copies the TABLE-to-TABLE part of g.panel into a new coreGraphPanel and
 * adds a chooser entry for it. restoreHistory, analyseHistory and analyseSchema each empty g.panel
 * and refill it from the snapshots; analyseHistory does this through the recursive expand and add.
 * delObjV removes chosen nodes with their edges and renumbers the rest so that indexes, intNode
 * values and edge ends stay equal.
 */
package Graph;

import com.fenroria.Navigator;

import java.awt.Panel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

public class MemHist extends Panel {
	Graph_2 g;
	public MemHist(Graph_2 iGr) {
		g = iGr;
	}
	/**
	 * Labels that analyseHistory and expand treat as already handled; a label found here is not
	 * expanded again.
	 */
	public ArrayList done = new ArrayList();
	//--------------
	public void storeHistory(String iLbl) {
		// записать с поток g.panel, но как отдельную диаграмму
		try {
			// An edge is copied only when both of its end nodes have titl "TABLE". Nodes are added
			// once each, with contains going by Node.equals, and they are the same objects as in
			// g.panel. Edge ends are re-pointed to positions in the new list. Example: nodes
			// A(TABLE), B(VIEW), C(TABLE) with edges A–B and A–C give a snapshot with A at 0, C at
			// 1 and one edge 0→1.
			coreGraphPanel itemPanel;
			itemPanel = new coreGraphPanel();
			itemPanel.vedge = new ArrayList(10);
			itemPanel.vnode = new ArrayList(10);
			for (Iterator i = g.panel.vedge.iterator(); i.hasNext();) {
				Edge ed = (Edge) i.next();
				Node source = (Node) g.panel.vnode.get(ed.from), dest = (Node) g.panel.vnode.get(ed.to);
				if (source.titl.equals("TABLE") && dest.titl.equals("TABLE")) {
					if (!itemPanel.vnode.contains(source)) {
						itemPanel.vnode.add(source);
						++itemPanel.nnodes;
					}
					if (!itemPanel.vnode.contains(dest)) {
						itemPanel.vnode.add(dest);
						++itemPanel.nnodes;
					}
					Edge edge = new Edge();
					edge.len = ed.len;
					edge.lineType = ed.lineType;
					edge.info = ed.info;
					edge.from = itemPanel.vnode.indexOf(source);
					edge.to = itemPanel.vnode.indexOf(dest);
					if (!itemPanel.vedge.contains(edge)) {
						itemPanel.vedge.add(edge);
						++itemPanel.nedges;
					}
				}
			}
			// The map is created on the first store; storing under an existing label replaces that
			// snapshot, while ivPanel still grows and another chooser entry is added.
			if (g.vPanel == null) {
				g.vPanel = new HashMap(10);
			}
			g.vPanel.put(iLbl, itemPanel);
			++g.ivPanel;
			g.ctrlGPanel.cb_gotodgr.addItem("" + g.ivPanel + "." + iLbl);
			g.ctrlGPanel.cb_gotodgrB = false;
			int 	i = g.ctrlGPanel.cb_gotodgr.getItemCount() - 1;
			g.ctrlGPanel.cb_gotodgr.select(i);
			g.ctrlGPanel.cb_gotodgrB = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
//-----------------
	void restoreHistory() {
		// восстановить диаграммы в g.panel
		try {
			// Empties g.panel, then passes every stored edge with its two end nodes to
			// Graph_2.navig.add, one diagram after another in the map's unspecified order.
			g.panel.iniEdge();
			g.panel.nedges = 0;
			g.panel.nnodes = 0;
			g.panel.vedge = new Vector(10);
			g.panel.vnode = new Vector(10);
			for (Iterator i = g.vPanel.values().iterator(); i.hasNext();) {
				coreGraphPanel panel = (coreGraphPanel) i.next();
				for (Iterator j = panel.vedge.iterator(); j.hasNext();) {
					Edge ed = (Edge) j.next();
					Node source = (Node) panel.vnode.get(ed.from), dest = (Node) panel.vnode.get(ed.to);
					Graph_2.navig.add(ed, source, dest);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
//-----------------
	void analyseHistory() {
		// 1. Перемещаем все записи с диаграмом в диаграммы
		try {
			// For each label in turn, g.panel is emptied, done is set to Navigator.dont without
			// that label, and expand merges the diagram and the neighbour diagrams it reaches; the
			// result gets a chooser entry "ivPanel.user.label" and is saved by
			// Graph_2.treeM.save_pl before the next label empties g.panel again.
			g.sCursor("W");
			g.messt.setMsg("Expanding");
			g.pBar1.setMinimum(0);
			g.pBar1.setMaximum(g.vPanel.size());
			g.pBar1.setVisible(true);
			g.pBar1.setEnabled(true);
			g.pBar1.setValue(0); //progr
			ArrayList ntf = new ArrayList(Navigator.dont);
			ArrayList v = new ArrayList();
			int j = 0;
			for (Iterator i = g.vPanel.entrySet().iterator(); i.hasNext(); ) {
				g.pBar1.setValue(g.pBar1.getValue() + 1); //progr
				{
					g.panel.iniEdge();
					g.panel.nedges = 0;
					g.panel.nnodes = 0;
					g.panel.vedge = new Vector(10);
					g.panel.vnode = new Vector(10);
					Map.Entry me = (Map.Entry) i.next();
					coreGraphPanel panel = (coreGraphPanel) me.getValue();
					String lbl = (String) me.getKey();
					// Rebuilt for each label, so labels marked while expanding an earlier label do
					// not carry over.
					done.clear();
					for (Iterator i0 = ntf.iterator(); i0.hasNext(); ) {
						String alb = (String) i0.next();
						if (!alb.equals(lbl)) {
							done.add(alb);
						}
					}
					expand(panel, lbl);

					{
						++g.ivPanel;
						g.ctrlGPanel.cb_gotodgr.addItem("" + g.ivPanel + "." + Navigator.getSObj.user + "." + lbl);
						g.ctrlGPanel.cb_gotodgrB = false;
						int ij = g.ctrlGPanel.cb_gotodgr.getItemCount() - 1;
						g.ctrlGPanel.cb_gotodgr.select(ij);
						g.ctrlGPanel.cb_gotodgrB = true;

						Graph_2.treeM.save_pl();
					}
				}
			}
			for (Iterator i0 = ntf.iterator(); i0.hasNext(); ) {
				System.out.println(i0.next());
			}

			g.pBar1.setVisible(false);
			g.pBar1.setEnabled(false);
			g.sCursor("D");
			g.messt.setMsg("");
		}
		catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Every edge must touch the node whose lbl is this diagram's label exactly once: if neither
	 * end matches, "Extraneous edge" is thrown, and if both match, "Self-referring edge". The
	 * other end names a neighbour diagram, which is expanded depth-first unless it is in done; a
	 * missing one throws "Diagram not found". Example: A holds A–B, B holds B–A and B–C; expand(A)
	 * merges A–B and recurses into B, which skips A because A is done and then recurses into C.
	 */
	void expand(coreGraphPanel panel, String lbl) throws CloneNotSupportedException {
		Edge edge = null;
		try {

			for (Iterator i = panel.vedge.iterator(); i.hasNext();) {
				edge = (Edge) i.next();
				Node source = (Node) panel.vnode.get(edge.from), dest = (Node) panel.vnode.get(edge.to);
				add(edge, source, dest);
				// The label is marked before its neighbour is followed, so a neighbour that points
				// back here does not recurse into this diagram again.
				done.add(lbl);
				String nbr = null;
				if (!source.lbl.equals(lbl)) {
					if (!dest.lbl.equals(lbl)) {
						throw new RuntimeException("Extraneous edge: " + source.lbl + " - " + dest.lbl);
					}
					else {
						nbr = source.lbl;
					}
				}
				else if (dest.lbl.equals(lbl)) {
					throw new RuntimeException("Self-referring edge: " + source.lbl + " - " + dest.lbl);
				}
				else if (source.lbl.equals(lbl)) {
					nbr = dest.lbl;
				}
				else {
					throw new RuntimeException("Extraneous edge: " + source.lbl + " - " + dest.lbl);
				}
				if (!done.contains(nbr)) {
					coreGraphPanel p2 = (coreGraphPanel) g.vPanel.get(nbr);
					if (p2 != null) {
						expand(p2, nbr);
					}
					else {
						throw new RuntimeException("Diagram not found: " + nbr);
					}
				}
			}
		}
		catch (IndexOutOfBoundsException e) {
			// A bad edge end is reported with the diagram label and the from–to pair.
			throw new RuntimeException("Node not found in: " + lbl + " edge:" + edge.from + "-" + edge.to);
		}
	}
	/**
	 * Works on copies of the nodes, so setting intNode leaves the stored diagrams untouched. A
	 * node that is already present by Node.equals is reused; otherwise the copy is appended with
	 * intNode set to the previous nnodes. A new edge is accepted only if its ends equal the nodes'
	 * intNode values. Example: g.panel is empty and edge A–B arrives; A gets 0, B gets 1, and edge
	 * 0→1 is stored.
	 */
	void add(Edge edge, Node source, Node dest) throws CloneNotSupportedException {
		source = (Node) source.clone();
		dest = (Node) dest.clone();
		edge = (Edge) edge.clone();
		edge.from = g.panel.vnode.indexOf(source);
		edge.to = g.panel.vnode.indexOf(dest);
		if (edge.from < 0) {
			source.intNode = g.panel.nnodes++;
			g.panel.vnode.add(source);
			edge.from = g.panel.vnode.indexOf(source);
		}
		else {
			source = (Node) g.panel.vnode.get(edge.from);
		}
		if (edge.to < 0) {
			dest.intNode = g.panel.nnodes++;
			g.panel.vnode.add(dest);
			edge.to = g.panel.vnode.indexOf(dest);
		}
		else {
			dest = (Node) g.panel.vnode.get(edge.to);
		}
		if (!g.panel.vedge.contains(edge)) {
			if (edge.from == source.intNode && edge.to == dest.intNode) {
				g.panel.vedge.add(edge);
				++g.panel.nedges;
			}
			else {
				throw new RuntimeException("Inconsistent edge: " + source.lbl + " - " + dest.lbl);
			}
		}
	}

	/**
	 * Iterates over a clone of g.vPanel, so changes to the map during the loop do not disturb the
	 * iteration. For each label it clears Navigator.done and g.panel and calls
	 * Graph_2.navig.expand, repeating while that call returns a node whose lbl differs from the
	 * label; an exception is printed and ends the repetition as a null result would.
	 */
	void analyseSchema() {
		try {
			g.sCursor("W");
			g.messt.setMsg("Analysing");
			g.pBar.setMinimum(0);
			g.pBar.setMaximum(g.vPanel.size());
			g.pBar.setVisible(true);
			g.pBar.setEnabled(true);
			g.pBar.setValue(0); //progr
			ArrayList v = new ArrayList();
			int j = 0;
			for (Iterator i = ( (HashMap) g.vPanel.clone()).entrySet().iterator(); i.hasNext(); ) {
				g.pBar.setValue(g.pBar.getValue() + 1); //progr
				Map.Entry me = (Map.Entry) i.next();
				coreGraphPanel panel = (coreGraphPanel) me.getValue();
				String lbl = (String) me.getKey();
				Node source = new Node();
				do {
					try {
						Navigator.done.clear();
						g.panel.iniEdge();
						g.panel.nedges = 0;
						g.panel.nnodes = 0;
						g.panel.vedge = new Vector(10);
						g.panel.vnode = new Vector(10);
						source = Graph_2.navig.expand(panel, lbl);
					}
					catch (Exception e) {
						System.out.println(lbl + " failed analysis: " + e.getMessage());
						source = null;
					}
				}
				while (source != null && !source.lbl.equals(lbl));
			}
			g.pBar.setVisible(false);
			g.pBar.setEnabled(false);
			g.sCursor("D");
			g.messt.setMsg("");
		}
		catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	//---------------------------------------------------------------------

	public void delObjV(Node node, String idForm, String own, boolean fixed) {
		// удалить объекты форм и связи, исходящие из них
		Stack stck = new Stack(); // для стирания обратных ссылок
		// Nodes are picked by the first non-null criterion: idForm against titl, then own, then
		// the fixed flag when node is null, and otherwise only the first node equal to node.
		// Indexes are pushed in ascending order and popped in descending order, so removing one
		// node never shifts an index still waiting on the stack.
		Stack stcknod = new Stack();
		int inod = 0;
		int l = 0;
		try {
			for (int iv = 0; (iv < g.panel.nnodes); iv++) {
				Node nd1 = (Node) g.panel.vnode.get(iv);

				if (idForm != null) {
					if (nd1.titl.equals(idForm)) {
						stcknod.push(iv + "");
						inod++;
					}
				}
				else if (own != null) {
					if (nd1.own.equals(own)) {
						stcknod.push(iv + "");
						inod++;
					}
				}
				else if (node == null && idForm == null && own == null) {
					if (nd1.fixed == fixed) {
						stcknod.push(iv + "");
						inod++;
					}
				}
				else if (node != null) {
					if (nd1.equals(node)) {
						stcknod.push(iv + "");
						inod++;
						break;
					}
				}

			}

			if (inod > 0) { // удалить выбранные узлы и их связи
				for (int i1 = 0; i1 < inod; i1++) {
					int i = new Integer( (String) stcknod.pop()).intValue();
					l = 0;
					for (int j = 0; j < g.panel.nedges; j++) {
						Edge ja = (Edge) g.panel.vedge.get(j);
						if ( (ja.to == i) || (ja.from == i)) {
							stck.push(ja);
							l++;
						}
						// Delete the arc this and those directed towards this
					}
					for (int k = 0; k < l; k++) {
						Edge edge = (Edge) stck.pop();
						g.panel.vedge.remove(edge);
						g.panel.nedges--;
					}
					g.panel.vnode.remove(i);
					g.panel.nnodes--;
					// Values above i drop by one so intNode and edge ends keep matching vector
					// positions. Example: nodes 0, 1, 2 with edges 0–2 and 1–2; deleting 1 removes
					// 1–2, node 2 gets intNode 1, and edge 0–2 becomes 0–1.
					for (int u = 0; u < g.panel.nnodes; u++) {
						Node dtNd = (Node) g.panel.vnode.get(u);
						if (dtNd.intNode > i) {
							dtNd.intNode--;
						}
					}
					// Now renumber nodes in edges
					for (int j = 0; j < g.panel.nedges; j++) {
						Edge ja = (Edge) g.panel.vedge.get(j);
						if (ja.to > i) {
							ja.to--;
						}
						if (ja.from > i) {
							ja.from--;
						}
					}
				}
			}
		}
		catch (Exception e) {
			Graph_2.mm.mess("Exception MemHist.delObjV()," + e.toString());
		}
	}

	void delObjDgr(Node node, String titl, String own, boolean fixed) {
		try {
			// The deletion runs between g.stop() and g.start().
			g.stop();
			delObjV(node, titl, own, fixed);
			g.start();
		}
		catch (Exception e) {
			Graph_2.mm.mess("Exception MemHist.delObjDgr()," + e.toString());
		}
	}

	void delDgr(int nrDgr) { //nom диаграммы станет пустой
		try {
			g.stop();
			g.panel.iniEdge();

			g.start();
		}
		catch (Exception e) {
			Graph_2.mm.mess("Exception MemHis.delDgr() -> " + e.getMessage());
		}
	}
	void tts(String s) {
		System.out.println(s);
	}
}
