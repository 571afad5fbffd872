package redtop.ui.widget;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

import redtop.ui.Reference;
import redtop.ui.ReferenceSupport;
import redtop.ui.ReferenceWidgetHelper;
import redtop.ui.Wrapper;
import redtop.util.log.Logger;

	/**
	 * Builds a choice widget (drop-down, radio buttons or tabs) from its tag properties. The
	 * widget is built once by getComponent and then reused.
	 */
	public class ChoiceNode extends TitleValueNameNode
	{
		public static final int TYPE_CHOICE=0;
		public static final int TYPE_RADIO=1;
		public static final int TYPE_TABS=2;

		public static final String DROP_DOWN_WIDGET = "DROP_DOWN_WIDGET";

		//the actual component
		protected JComponent component=null;
		//the number of visible rows
		protected int rows=-1;
		//the display type of the choice list: choice, radio, or tabs
		protected int type=TYPE_CHOICE;
		//the element representing the list of choices
		protected Object choices=null;
		//the element representing the choice's value
		protected String cChoicesValue=null;
		//the element represents the choice's displayed label
		protected String cChoicesLabel=null;
		//the element representing the choice's icon
		protected String cChoicesIcon=null;
		//the element representing the full description of the choice
		protected String cChoicesDescr=null;
		//the element representing whether the choice can be selected
		protected String cSelectable=null;
		protected String cChildren=null;
		protected String cParent=null;
		protected Object defaultValue=null;

		private String wrapperName=null;
		private Wrapper namedWrapper=null;
		private Reference wrapperRef=null;


		public Vector eventList=new Vector();
		//contains any properties passed to the section
		//used for debug and construction reasons
		public Map properties=null;

		public String choicesRef[]=null;

		public static final String ROWS_TAG="rows";
		public static final String TYPE_TAG="type";
		public static final String CHOICES_TAG="choices";
		public static final String CHOICESVALUE_TAG="choicevalue";
		public static final String CHOICESLABEL_TAG="choicelabel";
		public static final String CHOICESICON_TAG="choiceicon";
		public static final String CHOICESDESCR_TAG="choicedescr";

		public static final String SELECTABLE_TAG="selectable";
		public static final String CHILDREN_TAG="children";
		public static final String PARENT_TAG="parent";

		public ChoiceNode(Node parent, Map properties)
			{
			super(parent, properties);

			this.properties=properties;
			//at the syntax pass, we get the settings from the tags
			Object rowsObject=Node.getParsed(ROWS_TAG, properties);

			choices=Node.getParsed(CHOICES_TAG, properties);

			cChoicesValue=(String)properties.get(CHOICESVALUE_TAG);
			// When the tags are absent, the field names default to "ChoiceId" (value), "Choice"
			// (label) and "ParentId" (parent). Icon, description, selectable and children stay
			// null.
			if (cChoicesValue==null)
				cChoicesValue="ChoiceId";

			cChoicesLabel=(String)properties.get(CHOICESLABEL_TAG);
			if (cChoicesLabel==null)
				{
				cChoicesLabel="Choice";
				}

			cChoicesIcon=(String)properties.get(CHOICESICON_TAG);
			cChoicesDescr=(String)properties.get(CHOICESDESCR_TAG);

			cSelectable=(String)properties.get(SELECTABLE_TAG);
			cChildren=(String)properties.get(CHILDREN_TAG);
			cParent=(String)properties.get(PARENT_TAG);


			defaultValue=Node.getParsed("defaultvalue", properties);

			if (cParent==null)
				cParent="ParentId";

			wrapperName=(String)properties.get("name");
			// A "name" both publishes a wrapper under that name and creates a reference to it, so
			// other elements can refer to this choice.
			if (wrapperName!=null)
				{
				namedWrapper=new Wrapper(wrapperName);
				wrapperRef=new Reference(wrapperName);
				}


			// Rows may be a Number or numeric text. Text that isn't a number makes parseInt throw
			// NumberFormatException. An absent tag leaves rows at -1.
			if (rowsObject!=null)
				{
					if (rowsObject instanceof Number)
						{
						rows=((Number)rowsObject).intValue();
						}
					else
						{
						rows=Integer.parseInt(rowsObject.toString());
						}
				}
			// Type names match exactly and are case-sensitive. An unknown name is logged and type
			// stays TYPE_CHOICE.
			String typeString=(String)properties.get(TYPE_TAG);
			if(typeString!=null)
				{
				if (typeString.equals("choice"))
					type=TYPE_CHOICE;
				else if (typeString.equals("radio"))
					type=TYPE_RADIO;
				else if (typeString.equals("tabs"))
					type=TYPE_TABS;
				else
					Logger.logToCurrent(9,
						"Unrecognized choice type: "+typeString+" (using 'choice' instead)",
						null, this, FieldNode.class);
				}
			}

		/**
		 * Registers the named wrapper first, then runs the parent class's naming pass.
		 */
		public void resolveNaming()
			{
			if (namedWrapper!=null)
				{
				setWrapper(wrapperName, namedWrapper);
				}
			super.resolveNaming();
			}

		/**
		 * Only a "ref" prefix yields a structure: "ref:a.b.c" gives {"a","b","c"}. StringTokenizer
		 * drops empty segments, so "ref:a..b" gives {"a","b"}. Any other prefix gives null.
		 */
		public Object[] getValueStructure()
			{
			String value=(String)properties.get("value");
			String[] strings=null;
			Object[] structure=null;

			//split at the first :
			String firstToken, otherTokens;
			// Splits at the first colon only, so any later colons stay in otherTokens.
			int index=value.indexOf((int)':');
			firstToken=value.substring(0, index);
			otherTokens=value.substring(index+1);

			if (firstToken.equals("ref"))
				{
				//refs are in the form of ref:a.b.c.d.e
				StringTokenizer st=new StringTokenizer(otherTokens, ".");
				strings=new String[st.countTokens()];
				for (int i=0;i<strings.length;i++)
					{
					strings[i]=st.nextToken();
					}
				return strings;
				}
			else
				return null;
			}

		public void resolveLinking()
			{
			//choice value might be a reference
			if (value instanceof ReferenceSupport)
				((ReferenceSupport)value).resolve(this);
			//choice title might be a reference
			if (title instanceof ReferenceSupport)
				((ReferenceSupport)title).resolve(this);
			//choices may come from a reference.  If the reference is to a wrapper, then
			//resolve before we render the widget.  If the reference is in a loop, then
			//don't resolve until after the widget has been rendered.
			if (choices instanceof Reference)
				{
				// This local value hides the value field. Its first segment is tested as a wrapper
				// name; when no wrapper has that name and the parent is a ColumnNode, the path is
				// kept in choicesRef.
				String[] value=((Reference)choices).getProperties();
				if (value!=null)
					{
					if (getWrapper(value[0])==null)
						{
						//choices comes from a variable.  Is it in a loop?
						if (parent instanceof ColumnNode)
							{
							//its in a loop, so skip the default widget rendering
							choicesRef=value;
							}
						}
					}
					
				((Reference)choices).resolve(this);
				}
			//this is a named choice, so register it so other elements can reference it
			if (wrapperRef!=null)
				wrapperRef.resolve(this);
			// The named reference is resolved before the parent class's linking pass.
			super.resolveLinking();
			}

		/**
		 * The first widget built is cached, so later calls return it whatever xoInput they pass.
		 */
		public Component getComponent(boolean xoInput)
			{
			xoInput=checkReadOnly(xoInput);
			//if this element already has been rendered, return the previous result
			if (component!=null)
				return component;
			//build list of components
			ArrayList list=new ArrayList();
			Component aComponent;
			// Children are rendered first, and children that return null are left out of the array
			// passed to the widget.
			for (Node node:(Vector<Node>)children)
				{
				aComponent=node.getComponent(xoInput);
				if (aComponent!=null)
					list.add(aComponent);
				}
			Component[] components=new Component[list.size()];
			for (int i=0;i<list.size();i++)
				{
				components[i]=(Component)list.get(i);
				}
			// With neither value nor name, no widget is made and component stays null, so the next
			// call tries again.
			if ((value==null) && (name==null))
				{
				component=null;
				}
			else
				{
				switch (type)
					{
					case TYPE_CHOICE:
						//the drop-down list gets a fixed size
						height=25;
						width=150;
						// Only the drop-down receives the wrapper reference and the children and
						// parent field names. Tabs receive no child components.
						component=new BoundComboBox(title, defaultValue, wrapperRef, value, choices, components,
							cChoicesValue, cChoicesLabel, cChildren, cParent, cChoicesIcon, cSelectable);
						break;
					case TYPE_RADIO:
						component=new BoundRadioButtons(title, defaultValue, value, choices, components,
							cChoicesValue, cChoicesLabel, cChoicesIcon, cSelectable);
						break;
					case TYPE_TABS:
						component=new BoundTabs(title, defaultValue, value, choices,
							cChoicesValue, cChoicesLabel, cChoicesIcon, cSelectable);
						break;
					default:
						break;
					}
				//the widget is drawn transparent
				component.setOpaque(false);
				}
			if (component==null)
				return (component);

			//if the choice's value or title is a reference, then enable the appropriate listening
			if ((value!=null) && (value instanceof ReferenceSupport))
				new ReferenceWidgetHelper((ReferenceSupport)value, component);
			if ((title!=null) && (title instanceof ReferenceSupport))
				new ReferenceWidgetHelper((ReferenceSupport)title, component);
			if ((choices!=null) && (choices instanceof ReferenceSupport))
				new ReferenceWidgetHelper((ReferenceSupport)choices, component);

			//constrain the content if supplied
			if (width!=-1)
				{
				// -1 leaves that side unconstrained and gives it Integer.MAX_VALUE. For example, a
				// drop-down gets 150 x 25, and width 150 with height -1 gives 150 x
				// Integer.MAX_VALUE.
				if (height!=-1)
					component.setPreferredSize(new Dimension(width, height));
				else
					component.setPreferredSize(new Dimension(width, Integer.MAX_VALUE));
				}
			else
				{
				if (height!=-1)
					component.setPreferredSize(new Dimension(Integer.MAX_VALUE, height));
				}

			return (component);
			}
		}
