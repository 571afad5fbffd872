/*
 * Binds a Swing combo box to data references: one supplies the selected id (value or wrapper
 * reference) and one supplies the list of choices. Choices are fetched through a ChoicesRequest on
 * the current DataAccessThread, and the resulting rows are turned into a BCBModel of parallel
 * arrays, with any consumer tool components appended after the data rows. Incoming values are
 * mapped from id to label and selected. A user selection maps back from label to row and writes
 * that row's rowmap entry to the value reference. CellRenderer draws each row with indentation by
 * level, optional named icons and a disabled look for rows marked not selectable, and state such
 * as curVal, curChoices, selflag and selObject is shared between these paths.
 */
package redtop.ui.widget;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.infobus.ImmediateAccess;
import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import redtop.dom.DataAccessThread;
import redtop.dom.RequestListener;
import redtop.dom.requests.ChoicesRequest;
import redtop.dom.requests.PropertyRequest;
import redtop.ui.Reference;
import redtop.ui.ReferenceListener;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Result;
import redtop.util.log.Logger;

public class BoundComboBox extends JComboBox implements ReferenceListener {

	/**
	 * Counts constructed boxes; each constructor increments it once.
	 */
	public static int idValue = 0;

	/**
	 * Draws list values that are Components (such as tool buttons) as themselves and lets the
	 * default renderer draw everything else.
	 */
	private final ListCellRenderer TREE_RENDERER =
		new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {
				if (value instanceof Component) {
					return (Component) value;
				} else
					return super.getListCellRendererComponent(
						list,
						value,
						index,
						isSelected,
						cellHasFocus);
			}
		};

	private boolean isTree = false;
	/**
	 * Extra components handed to each new BCBModel, which appends them after the data rows.
	 */
	Component[] tools = null;

	/**
	 * Private sentinel object; a wrapper reference delivery that is this exact object is ignored
	 * in deliverReferenceObject.
	 */
	private Object store = new Integer(1);

	private String indexCol = null;
	/**
	 * Column whose value identifies a choice; it is set from indexCol and is used both for choice
	 * requests and for reading the id out of Map values.
	 */
	private String valCol = null;
	private String textCol = null;
	private String childCol = null;
	private String iconCol = null;
	private String parentCol = null;
	private String selectableCol = null;

	public ReferenceSupport valRef = null;
	public ReferenceSupport choicesRef = null;

	/**
	 * Last delivered value, compared by identity so that redelivering the same object does
	 * nothing; it also preselects the matching row when a new BCBModel is built.
	 */
	Object curVal = null;
	/**
	 * Last choices object passed to a ChoicesRequest, compared by identity to skip refetching
	 * unchanged choices.
	 */
	private Object curChoices = null;

	private Reference wrapperRef = null;

	private Object title = null;
	/**
	 * Only the strings FIRST_ENTRY and LAST_ENTRY have an effect, in handleDefaultValue.
	 */
	private Object defaultValue = null;

	/**
	 * Field initializers run before the constructor body increments idValue, so this holds the
	 * number of boxes created before this one, for example 0 for the first.
	 */
	public int idVal = idValue;

	//used to prevent selection if value has not yet been selected from db!
	public boolean selflag = false;
	/**
	 * Value waiting to be selected once a BCBModel exists, set by handleDefaultValue and consumed
	 * in deliverChoices.
	 */
	public Object selObject = null;

	/**
	 * Shared empty array used by BCBModel when no consumer tools are given.
	 */
	private static final Component[] noTools = new Component[0];

	public BoundComboBox(
		Object title,
		Object defaultValue,
		Object wrapperRef,
		Object valueRef,
		Object choicesRef,
		Component[] consumerTools,
		String indexCol,
		String textCol,
		String childCol,
		String parentCol,
		String iconCol,
		String selectableCol) {

		super();

		idValue++;

		this.title = title;

		this.defaultValue = defaultValue;

		this.parentCol = parentCol;

		this.indexCol = indexCol;

		this.tools = consumerTools;

		this.valCol = indexCol;
		this.textCol = textCol;
		this.childCol = childCol;

		this.iconCol = iconCol;
		this.selectableCol = selectableCol;

		// Stays disabled until deliverChoices receives usable choices.
		setEnabled(false);

		if (childCol == null) {
			this.setRenderer(new CellRenderer(this));
			this.isTree = false;

		} else {
			this.setRenderer(new CellRenderer(this));
			this.isTree = true;
		}

		if (valueRef != null) {

			// A ReferenceSupport is kept and listened to, an ImmediateAccess is applied at once,
			// and any other object is passed to setText, which only has an effect once a BCBModel
			// is installed.
			if (valueRef instanceof ReferenceSupport) {
				this.valRef = (ReferenceSupport) valueRef;
			} else if (valueRef instanceof ImmediateAccess) {
				deliverValue(valueRef, true);
			} else
				this.setText(valueRef.toString());
		}

		else if (wrapperRef != null) {
			// The wrapper reference is used only when no value reference was given.
			this.wrapperRef = (Reference) wrapperRef;
		}

		if (choicesRef instanceof ReferenceSupport) {
			this.choicesRef = (ReferenceSupport) choicesRef;
		} else
			if ((choicesRef instanceof ImmediateAccess)
				|| (choicesRef instanceof List)) {
			deliverChoices(choicesRef, true);
		}

		//establish listeners
		this.addActionListener(new ActionListener() {
			// Fires on selection changes and pushes the newly selected row back to the value
			// reference through update.
			public void actionPerformed(ActionEvent ev) {
				//I need to get the current model
				ComboBoxModel model = getModel();
				if ((model != null) && (model instanceof BCBModel))
					update((BCBModel) model);
			}
		});

		if (this.valRef != null) {
			this.valRef.setReferenceListener(this);
			new ReferenceWidgetHelper(this.valRef, this);
		}

		if (this.wrapperRef != null) {
			this.wrapperRef.setReferenceListener(this);
			new ReferenceWidgetHelper(this.wrapperRef, this);
		}

		if (this.choicesRef != null) {
			this.choicesRef.setReferenceListener(this);

			ReferenceWidgetHelper domHelper =
				new ReferenceWidgetHelper(this.choicesRef, this);
		}
	}

	/**
	 * Puts the model into its error state, so that getSelectedItem returns this text instead of
	 * the selection until the next setSelectedItem clears it.
	 */
	final void setText(String val) {
		ComboBoxModel model = this.getModel();
		if ((model != null) && (model instanceof BCBModel)) {
			((BCBModel) model).error = true;
			((BCBModel) model).errorMessage = val;
		}
	}

	/**
	 * Takes a choice id and finds its label with mapIndex, then the label's row with realMapIndex,
	 * and writes that row's rowmap entry. For example, indices [7, 9], values ["A", "B"] and
	 * rowmaps [m1, m2] make an id of 9 write m2. An unknown id yields a NotInitialized marker,
	 * which matches no label, so nothing is written.
	 */
	private void setSelectedValue(Object value) {
		ComboBoxModel model = this.getModel();
		if ((model != null) && (model instanceof BCBModel)) {
			int realIndexValue =
				((BCBModel) model).realMapIndex(((BCBModel) model).mapIndex(value));
			if (realIndexValue > -1) {
				Object indexValue = ((BCBModel) model).rowmaps[realIndexValue];
				if (valRef instanceof Reference) {
					((Reference) valRef).setValue(indexValue, true);
				} else if (valRef instanceof TableNode.CellValueReference) {
					((TableNode.CellValueReference) valRef).setValue(
						indexValue,
						true);
				}
			}
		}
	}

	private void update(BCBModel model) {
		Object value = model.getSourceIndex();

		// The source index is read from the model installed now; a null id means nothing is
		// selected and nothing is written.
		Object id = this.getModel();

		if (id instanceof BCBModel) {
			id = ((BCBModel) id).getSourceIndex();
		}

		if (id != null) {
			setSelectedValue(id);
		}
	}

	public void deliverValue(Object value, boolean isFinalValue) {

		// A null value clears the selection and leaves curVal unchanged.
		if (value == null) {
			setSelectedItem(null);
			return;
		}

		// A missing attribute shows its name as the error text.
		if (value instanceof Result.NoSuchAttribute) {
			setText(((Result.NoSuchAttribute) value).getAttrName());
			return;
		}

		if (value instanceof ImmediateAccess) {
			value = ((ImmediateAccess) value).getValueAsObject();
		}

		if (value != curVal) {

			curVal = value;

			ComboBoxModel model = getModel();

			// Without a BCBModel only curVal is recorded, and the model built later preselects the
			// row whose id equals it.
			if (model instanceof BCBModel) {

				RequestListener requestListener = new RequestListener() {
					@Override
					public void deliverObject(
						Object valueObject,
						boolean isFinalValue) {

						if (valueObject instanceof ImmediateAccess) {
							valueObject =
								((ImmediateAccess) valueObject).getValueAsObject();
						}

						// Turns the id into its label; an id that no row has leaves the error text
						// blank instead.
						Object selectedValue =
							((BCBModel) model).mapIndex(valueObject);

						if (!(selectedValue instanceof NotInitialized)) {
							if (selectedValue != null) {
								setSelectedItem(selectedValue);
							}
						} else {
							setText("");
							repaint();
						}
					}
				};

				Map indexMap = null;

				// A Map value is a row, so its valCol property is fetched as the id through a
				// PropertyRequest; any other value is taken as the id itself.
				if (curVal instanceof Map) {

					PropertyRequest propertyRequest =
						new PropertyRequest(
							requestListener,
							(Map) curVal,
							valCol);

					DataAccessThread.getCurrent().processRequest(
						propertyRequest);
				} else {
					requestListener.deliverObject(curVal, true);
				}
			}

			repaint();
		}
	}

	/**
	 * Marker returned by mapIndex when no row has the given id; each call creates a new instance,
	 * so callers test for it with instanceof.
	 */
	public class NotInitialized {
		Integer index = null;
		public NotInitialized() {
			index = new Integer(-1);
		} 
	}

	public void deliverChoices(Object choicesValue, boolean isFinalValue) {

		// A NO_DATA result is ignored and leaves the current choices in place.
		if (choicesValue == Result.NO_DATA)
			return;

		if (choicesValue == null) {
			Logger.logToCurrent(
				5,
				"BoundComboBox recieved a null domain: " + choicesValue,
				this,
				null,
				BoundComboBox.class);
			return;
		} else if (
			choicesValue instanceof Result.NoSuchDataSource
				|| choicesValue instanceof Result.NoSuchAttribute
				|| choicesValue instanceof Result.NoSuchRow) {
			// A missing data source, attribute or row disables the box and clears both cached
			// objects and the bound value, so the next delivery of either is processed again.
			setText("");
			setEnabled(false);
			repaint();

			this.curChoices = null;
			this.curVal = null;
			if (this.valRef != null)
				this.valRef.setValue(null);
			return;
		} else {
			setEnabled(true);

			// Choices given directly to the constructor pass through here only to enable the box;
			// the fetch below runs only for a bound choices reference.
			if (this.choicesRef != null) {
				//get value
				Object valueObject = null;
				if (choicesValue instanceof List) {
					valueObject = choicesValue; //passed immediately for none-ImmediateAccess lists
				}
				if (choicesValue instanceof ImmediateAccess) {
					valueObject = ((ImmediateAccess) choicesValue).getValueAsObject();
				}

				// Identity check: the same choices object delivered twice does not trigger a
				// second fetch.
				if (valueObject == curChoices)
					return;
				else
					curChoices = valueObject;

				RequestListener requestListener = new RequestListener() {
					@Override
					public void deliverObject(
						Object valueObject,
						boolean isFinalValue) {

						if (valueObject == null) {
							Logger.logToCurrent(
								9,
								"Recieved null choices for BCB!",
								null,
								null,
								null);

							return;// do not invalidate
						}

						//valueObject = result
						BCBModel model =
							new BCBModel(
								BoundComboBox.this,
								(Object[]) valueObject,
								curVal,
								tools);
						// The flag is raised while setModel installs the model, so any
						// setSelectedItem that reaches the model meanwhile is ignored and the
						// preselection from curVal is kept.
						model.initializing = true;
						setModel(model);
						model.initializing = false;
					}
				};

				// Asks for each row's id, label, selectable flag, icon name, child and parent
				// data; the reply is an array of Object[] rows read by the BCBModel constructor
				// through the ChoicesRequest index constants.
				ChoicesRequest choicesRequest =
					new ChoicesRequest(
						requestListener,
						curChoices,
						valCol,
						textCol,
						selectableCol,
						iconCol,
						childCol,
						parentCol);

				DataAccessThread.getCurrent().processRequest(choicesRequest);

				RequestListener request = new RequestListener() {
					@Override
					public void deliverObject(
						Object valueObject,
						boolean isFinalValue) {
						if (valueObject instanceof ImmediateAccess) {
							valueObject =
								((ImmediateAccess) valueObject).getValueAsObject();
						}
						handleDefaultValue(valueObject);
					}

				};

				// Resolves the current value to an id the same way as deliverValue, then decides
				// between selecting it and applying the default.
				Map indexMap = null;

				if (curVal instanceof Map) {

					PropertyRequest propertyRequest =
						new PropertyRequest(request, (Map) curVal, valCol);

					DataAccessThread.getCurrent().processRequest(
						propertyRequest);

					//else pass immediately
				} else {
					handleDefaultValue(curVal);
				}

				// With selflag raised here, the check below runs whenever a BCBModel is installed;
				// selObject is then selected through its label and cleared.
				this.selflag = true;

				if (selflag && (this.getModel() instanceof BCBModel)) {
					this.setSelectedItem(
						((BCBModel) this.getModel()).mapIndex(this.selObject));
					this.selflag = false;
					this.selObject = null;
				}

				repaint();
			} // end if choicesRef is not null
		}
	}

	/**
	 * If the id maps to a row, it is stored in selObject for deliverChoices to select and no
	 * default is applied. Otherwise FIRST_ENTRY writes row 0, and LAST_ENTRY writes row size - 1,
	 * the last data row ahead of any tools. With 3 data rows and 1 tool, for example, LAST_ENTRY
	 * uses row 2 and not the tool at row 3.
	 */
	final void handleDefaultValue(Object valueObject) {
		ComboBoxModel comboModel = this.getModel();
		BCBModel model = null;

		if ((comboModel != null) && (comboModel instanceof BCBModel)) {

			model = (BCBModel) comboModel;

			Object indexObject = model.mapIndex(valueObject);

			if (!(indexObject instanceof NotInitialized)) {
				selflag = true;
				selObject = valueObject;
				return;
			}
		} 
			
		//Select values from defaultValue logic here
		if ((defaultValue != null) && (model != null)
			&& (defaultValue instanceof String)) {
			if (((String) defaultValue).equals("FIRST_ENTRY")) {
				setSelectedValue(model.getIndexAt(0));
				selflag = true;
				selObject = valueObject;
			} else if (((String) defaultValue).equals("LAST_ENTRY")) {
				setSelectedValue(model.getIndexAt(model.size - 1));
				Object index = model.mapIndex(valueObject);
				if (!(index instanceof NotInitialized)) {
					this.setSelectedItem(index);
				}
			}
		}
	}

	/**
	 * Dispatches by reference identity; a reference matching none of the three is ignored.
	 */
	public void deliverReferenceObject(
		ReferenceSupport ref,
		Object object,
		boolean isFinalValue) {

		if (ref == valRef) {
			deliverValue(object, isFinalValue);
		} else if (ref == this.wrapperRef) {
			if (object != store)
				deliverValue(object, true);
		} else if (ref == this.choicesRef) {
			deliverChoices(object, isFinalValue);
		}
	}

	/**
	 * A single label is reused for every cell, so each call sets its own text, border and colours,
	 * and only some branches reset the icon.
	 */
	static class CellRenderer extends JLabel implements ListCellRenderer {

		/**
		 * Maps the icon names stored in the model, Branch and Leaf, to images loaded from fixed
		 * file paths.
		 */
		HashMap iconsByName = null;

		ImageIcon branchIcon = null;
		ImageIcon leafIcon = null;

		/**
		 * Icon last used for the closed box's displayed row, reused when that row is now marked
		 * not selectable.
		 */
		ImageIcon oldIcon = null;

		public final int OFFSET = 5; //amount of offset for non-optgroup members

		private final BoundComboBox owner;

		//
		//  This is the only constructor of the class:
		//
		CellRenderer(BoundComboBox owner) {
			this.owner = owner;
			iconsByName = new HashMap();
			branchIcon = new ImageIcon("d:\\rafters\\classes2\\redtop\\media\\folder.gif");
			leafIcon = new ImageIcon("d:\\rafters\\classes2\\redtop\\media\\dot.gif");
			oldIcon = null;

			iconsByName.put("Branch", branchIcon);
			iconsByName.put("Leaf", leafIcon);

			setOpaque(true);
		}

		//
		//  This method finds the image and text corresponding
		//  to the selected value and returns the label, set up
		//  to display the text and image.
		//
		public Component getListCellRendererComponent(
			JList list,
			Object value, // value to display
			int index, // cell index
			boolean isSelected, // is the cell selected
			boolean cellHasFocus) // the list and the cell have the focus
		{
			BCBModel model = null;
			boolean setOldIcon = false;
			EmptyBorder border = null;

			if (value == null) {
				setIcon(null);
				setText("");
				return this;
			}

			if (value instanceof Component)
				return(Component) value;

			if (owner.getModel() instanceof BCBModel) {
				model = (BCBModel) owner.getModel();
			}

			// Index -1 means the closed box is drawing its current selection, so the row is found
			// from the model. In the error state, or with no selection, the row is -1 and the box
			// shows blank.
			if (index == -1) {
				int realIndex = model.getRealSourceIndex();
				if (realIndex == -1) {
					setText("");
					setIcon(null);
					return this;
				} 
					index = realIndex; //set index to match val
					setOldIcon = true;
				
			}

			//set text to index col field
			setText((value == null) ? "" : value.toString());

			// Indents 20 pixels per level plus OFFSET, so a row at level 2 gets 45 pixels on the
			// left; a non-Integer level leaves no border.
			if (model.level[index] instanceof Integer) {
				int level = ((Integer) model.level[index]).intValue();
				border = new EmptyBorder(0, level * 20 + OFFSET, 0, 0);
			}

			ImageIcon iconImg = null;

			if (owner.selectableCol != null) {

				if (model.isSelectable(index)) {
					this.setEnabled(true);

					if (model.icon != null) {

						if (model.icon[index] != null) {

							iconImg =
								(ImageIcon) iconsByName.get(model.icon[index]);

							// The closed box shows its row with only the OFFSET margin, without
							// level indentation, and remembers the icon for later.
							if (setOldIcon == true) {
								border = new EmptyBorder(0, OFFSET, 0, 0);
								this.oldIcon = iconImg;
							}

							if (iconImg != null) {
								this.setIcon(iconImg);
							}
						}

						else { //no icon available, but others have icons (comboname root)
							ImageIcon icon = null; // no icon

							if (setOldIcon == true) {
								border = new EmptyBorder(0, OFFSET, 0, 0);
								this.oldIcon = icon;
							}

							this.setIcon(icon);

						}

					}
					// if there are no icons ... do nothing

					else if (setOldIcon == true) {
						// else no icons (ie. no selectable + no icons)

						border = new EmptyBorder(0, OFFSET, 0, 0);
						this.oldIcon = iconImg;

					}

				} else { //these are DISABLED values!

					// Rows that are not selectable look disabled in the open list, but the closed
					// box still shows its current value as enabled with the remembered icon.
					if (!setOldIcon) { // i.e. we are displaying a list, not the root of the combobox
						// so disable the value

						this.setEnabled(false);

						if (model.icon != null) {

							iconImg = null;

							if (model.icon[index] != null) {

								iconImg =
									(ImageIcon) iconsByName.get(
										model.icon[index]);

							}

							if (iconImg != null) {
								this.setIcon(iconImg);
							}

						}
					}

					else { // this is the case when the old value has become disabled
						// and we display the old value

						border = new EmptyBorder(0, OFFSET, 0, 0);
						this.setEnabled(true);
						this.setIcon(this.oldIcon);

					}

				}

			} else { // no selectable col .. but it may still have icons in it !

				this.setEnabled(true);

				if (model.icon != null) {

					if (model.icon[index] != null) {

						iconImg =
							(ImageIcon) iconsByName.get(model.icon[index]);

						if (setOldIcon == true) {
							border = new EmptyBorder(0, OFFSET, 0, 0);
							this.oldIcon = iconImg;
						}

						if (iconImg != null) {
							this.setIcon(iconImg);
						}

					}

					else { //no icon available, but others have icons (comboname root)
						ImageIcon icon = null; // no icon

						if (setOldIcon == true) {
							border = new EmptyBorder(0, OFFSET, 0, 0);
							this.oldIcon = icon;
						}

						this.setIcon(icon);

					}

				}

				// no well then, there are no icons either
				// as we're in no-selectable, no icon world ...

				else if (setOldIcon == true) {
					// no selectable + no icons

					border = new EmptyBorder(0, OFFSET, 0, 0);
					this.oldIcon = iconImg;

				}

			}

			this.setBorder(border);

			// Colours follow the list's selection colours so that the reused label matches the
			// list's own highlighting.
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			return this;
		}

	} // end class CellRenderer

	/**
	 * Holds the choices as parallel arrays indexed by row; the data rows come first and the tools
	 * follow. The selectable and icon arrays cover data rows only and exist only when their column
	 * is configured.
	 */
	static class BCBModel extends AbstractListModel implements ComboBoxModel {

		Object[] indices = null;
		Object[] values = null;
		Object[] parents = null;
		Object[] level = null;
		public Object[] selectable = null;
		public Object[] icon = null;
		Object[] rowmaps=null;

		Object selected = null;

		boolean initializing = false;
		Component[] tools = BoundComboBox.noTools;
		private final BoundComboBox owner;

		int size = 0;

		boolean error = false;
		String errorMessage = "";

		BCBModel(
			BoundComboBox owner,
			Object[] choicesValue,
			Object curVal,
			Component[] consumerTools) {
			// An empty reply still builds a model, holding only the tools, after logging at level
			// 9.
			this.owner = owner;

			this.size = choicesValue.length;

			if (size <= 0) {
				Logger.logToCurrent(
					9,
					"Domain " + choicesValue + " is empty!",
					null,
					null,
					BoundComboBox.class);
			}

			if (consumerTools != null) {
				tools = consumerTools;
			}

			indices = new Object[size + tools.length];
			values = new Object[size + tools.length];
			parents = new Object[size + tools.length];
			level = new Object[size + tools.length];
			rowmaps=new Object[size+tools.length];


			if (owner.selectableCol != null)
				selectable = new Object[size];

			if (owner.iconCol != null)
				icon = new Object[size];

			// Each row is an Object[] read by the ChoicesRequest index constants; the label of the
			// row whose id equals curVal becomes the initial selection.
			for (int i = 0; i < choicesValue.length; i++) {

					if (owner.selectableCol != null)
						selectable[i] = ((Object[]) choicesValue[i])[ChoicesRequest.SELECTABLE_INDX];

					if (owner.iconCol != null)
						icon[i] = ((Object[]) choicesValue[i])[ChoicesRequest.ICON_INDX];

					indices[i] = ((Object[]) choicesValue[i])[ChoicesRequest.ID_INDX];
					values[i] = ((Object[]) choicesValue[i])[ChoicesRequest.LABEL_INDX];
					parents[i] = ((Object[]) choicesValue[i])[ChoicesRequest.PARENT_INDX];
					level[i] = ((Object[]) choicesValue[i])[ChoicesRequest.LEVEL_INDX];

					rowmaps[i]=((Object[]) choicesValue[i])[ChoicesRequest.ROWMAP_INDX];

					// select the current value if it has been found
					if (curVal != null && curVal.equals(indices[i])) {

						selected = values[i];
					}
			}

			// Tools get the id Integer(-1) and use the component itself as the label, so mapIndex
			// of -1 finds the first tool.
			for (int i = 0; i < tools.length; i++) {
				indices[i + size] = new Integer(-1);
				values[i + size] = tools[i];
			}

			this.owner.repaint();
		}

		/**
		 * Counts the tools as well as the data rows.
		 */
		public int getSize() {
			return this.indices.length;
		}

		/**
		 * A null or non-Boolean flag counts as selectable; only Boolean false disables a row.
		 */
		public boolean isSelectable(int index) {
			if (this.selectable[index] == null) {
				return true;
			} else if (this.selectable[index] instanceof Boolean) {
				return((Boolean) (this.selectable[index])).booleanValue();
			} else
				return true;
		}

		public Object getIndexAt(int index) {
			return indices[index];
		}

		public Object getElementAt(int index) {
			return values[index];
		}

		//BCBModel has its own selected value member.
		//If an error has occurred, return the error message instead

		public Object getSelectedItem() {

			//error can only be reset when somebody sets a new item

			if (!this.error) {
				return selected;
			} else {
				return errorMessage;
			}
		}

		//seek the index value and return its text-mapped value
		public Object mapIndex(Object indexValue) {
			if (indexValue != null) {
				//create mapping on the fly
				for (int i = 0; i < indices.length; i++) {
					if (indexValue.equals(indices[i])) {
						return values[i];
					}
				}
			}
			return owner.new NotInitialized();
		}
		
		
		/**
		 * Linear search using equals on labels, so duplicate labels resolve to the first row: for
		 * values ["A", "B", "A"], "A" gives 0. It returns -1 for null or unknown labels.
		 */
		public int realMapIndex(Object objectValue) {
			
			if (objectValue != null) {
				//create mapping on the fly
				for (int i = 0; i < values.length; i++) {
					if (objectValue.equals(values[i])) {
						return i;
					}
				}
			}
			return -1;
		}
		

		//selects the item unless it is marked as not selectable; tool buttons are clicked instead
		public void setSelectedItem(Object item) {
			// Ignored while the owner installs this model.
			if (this.initializing) {
				return;
			}

			// A tool button is clicked instead of selected, so the selection stays as it was.
			if (item instanceof JButton) {
				((JButton) item).doClick();
			} else {
				//single selection only
				this.error = false;

				// The error state is cleared before this check, so even an unknown item ends the
				// error display while leaving the selection as it was. A row flagged false beeps
				// and is not selected, and a non-Boolean flag other than null selects nothing.
				if(realMapIndex(item)!=-1) {

				//beep when item not selectable
				if ((selectable == null)
					|| (selectable[realMapIndex(item)] == null)) {
					this.selected = item;
				} else {
					if (selectable[realMapIndex(item)] instanceof Boolean) {
						if (((Boolean) (selectable[realMapIndex(item)])).booleanValue()
							== true) {
							this.selected = item;
						} else {
							Toolkit.getDefaultToolkit().beep();
						}
					}
				}
			}}
		}

		//maps the selected value to its array index

		public int getRealSourceIndex() {
			// Returns the row of the selection, or -1 for no selection or while in the error
			// state.
			if (selected == null) {
				return -1;
			}

			if (error == true) {
				//return -1 in case of errors!
				return -1;
			}

			for (int i = 0; i < indices.length; i++) {

				// Comparison is by identity, so the selection must be the very label object held
				// in values.
				if (selected == values[i]) {
						return i;
					} 
			}

			Logger.logToCurrent(
				9,
				"No index found for value " + (selected),
				this,
				null,
				BoundComboBox.class);
			return -1;
		}

		//maps selected value to value (index) in domain
		public Object getSourceIndex() {
			// Like getRealSourceIndex but returns the row's id; it does not check the error flag,
			// and it returns null when nothing is selected or no row matches.
			if (selected == null) {
				return selected;
			}

			for (int i = 0; i < indices.length; i++) {

				if (selected == values[i])
					return indices[i];
			}

			Logger.logToCurrent(
				9,
				"No index found for value " + (selected),
				this,
				null,
				BoundComboBox.class);
			return null;
		}

	} // end class BCBModel

}
