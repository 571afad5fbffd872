/*
 * Turns a column declaration into a TableColumn that computes a cell's value from a row. The
 * constructor parses the title and value properties; getComponent reads the single child, asks a
 * FieldNode child for its value structure and wraps it in a ColumnNodeTableColumn kept in cntc.
 * That column's getValueOfColumn reads the structure's tag to follow a path of names through
 * nested rows, fill a MessageFormat, or return a fixed string.
 */
package redtop.ui.widget;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Vector;

import javax.infobus.ImmediateAccess;
import javax.swing.table.TableColumn;

import redtop.dom.RowList;
import redtop.dom.RowMap;

	public class ColumnNode extends Node
		{
		//the column's value and title
		protected Object value, title;

		public ColumnNodeTableColumn cntc=null;

		public ColumnNode(Node parent, Map properties)
			{
			super(parent, properties);

			//set column's values from keys
			title=Node.getParsed("title", properties);
			value=Node.getParsed("value", properties);
			}

		public Object getComponent()
			{
			Node n;
			Object[] agetStruct=null;

			//a column only has one child
			n=(Node)children.elementAt(0);

			// For any child that is not a FieldNode the structure stays null, so the column keeps
			// type 0 and getValueOfColumn returns null.
			if (n instanceof FieldNode)
				agetStruct=((FieldNode)n).getValueStructure();
			if (n instanceof ChoiceNode)
				{
				}

			cntc=new ColumnNodeTableColumn(agetStruct);
			return cntc;
			}

		public Object getTitle()
			{
			return title;
			}
		public int getWidth()
			{
			return width;
			}

		public class ColumnNodeTableColumn extends TableColumn
			{
			public final int REF=1;
			public final int FORMAT=2;
			public final int STRING=3;

			Object[] obj=null;
			int modelIndex=0;
			//default is 0 for no value
			int type=0;

			/**
			 * obj[0] names the kind: for "ref", obj[1] is a Vector of names copied to an array;
			 * for "format" and "string" the whole array is kept, so obj[1] is the MessageFormat or
			 * the string and later entries are format arguments. Any other tag leaves type 0.
			 */
			public ColumnNodeTableColumn(Object[] obj)
				{
				this();
				if (obj!=null)
					{
					if (((String)obj[0]).equals("ref"))
						{
						this.obj=((Vector)obj[1]).toArray();
						type=REF;
						}
					else if (((String)obj[0]).equals("format"))
						{
						this.obj=obj;
						type=FORMAT;
						}
					else if (((String)obj[0]).equals("string"))
						{
						this.obj=obj;
						type=STRING;
						}
					}
				}

			public ColumnNodeTableColumn()
				{
				super();
				}

			public int getModelIndex()
				{
				return modelIndex;
				}
			public void setModelIndex(int index)
				{
				modelIndex=index;
				}

			public Object getValueOfColumn(RowMap row)
				{
				//get the value from row[0].row[1].row[2]....row[n-1].value

				if (type==REF)
					{
					Object workingObject=null;

					// Every name but the last steps into a row: an ImmediateAccess is unwrapped, a
					// RowList gives its first row, a RowMap becomes the new row; any other value
					// leaves row unchanged, so the next name is looked up in the same row. For
					// names order, customer, city, the order map and then its customer map are
					// entered and city is read.
					for (int i=0;i<obj.length-1;i++)
						{
						workingObject=row.get((String)obj[i]);

						if (workingObject instanceof ImmediateAccess)
							{
							workingObject=((ImmediateAccess)workingObject).getValueAsObject();
							if (workingObject instanceof RowList)
								row=(RowMap)((RowList)workingObject).get(0);
							if (workingObject instanceof RowMap)
								row=(RowMap)workingObject;
							}
						if (workingObject instanceof RowMap)
							row=(RowMap)workingObject;
						}
					workingObject=row.get((String)obj[obj.length-1]);

					if (workingObject instanceof ImmediateAccess)
						workingObject=((ImmediateAccess)workingObject).getValueAsObject();

					return workingObject;
					}
				if (type==FORMAT)
					{
					MessageFormat f=(MessageFormat)obj[1];
					Vector v;
					Object workingObject=null;
					v=new Vector();
					RowMap baseRow=row;
					for (int i=2;i<obj.length;i++)
						{
						Object o=obj[i];
						if (o instanceof Vector)
							{
							Vector nameList=(Vector)o;
							// Each path argument starts again from the original row, because the
							// walk for the previous argument replaced row.
							row=baseRow;
							workingObject=row.get((String)nameList.elementAt(0));
							if (workingObject==null)
								{
								//no value for the first name, so an empty placeholder is added
								v.addElement(null);
								}
							else
								{
								if (workingObject instanceof ImmediateAccess)
									{
									workingObject=((ImmediateAccess)workingObject).getValueAsObject();
									if (workingObject instanceof RowList)
										row=(RowMap)((RowList)workingObject).get(0);
									if (workingObject instanceof RowMap)
										row=(RowMap)workingObject;
									}
								if (workingObject instanceof RowMap)
									row=(RowMap)workingObject;

								for (int j=1;j<nameList.size()-1;j++)
									{
									workingObject=row.get((String)nameList.elementAt(j));
									if (workingObject instanceof ImmediateAccess)
										{
										workingObject=((ImmediateAccess)workingObject).getValueAsObject();
										if (workingObject instanceof RowList)
											row=(RowMap)((RowList)workingObject).get(0);
										if (workingObject instanceof RowMap)
											row=(RowMap)workingObject;
										}
									if (workingObject instanceof RowMap)
										row=(RowMap)workingObject;
									}
								// A one-name path skips this, so its first lookup's unwrapped
								// value is the argument.
								if (nameList.size()>1)
									{
									workingObject=row.get((String)nameList.elementAt(nameList.size()-1));
									if (workingObject instanceof ImmediateAccess)
										workingObject=((ImmediateAccess)workingObject).getValueAsObject();
									}
								v.addElement(workingObject);
								}
							}
						else
							v.addElement(o);
						}
					// The result is the StringBuffer that format returns, not a String.
					return f.format(v.toArray(), new StringBuffer(), null);
					}
				if (type==STRING)
					{
					return (String)obj[1];
					}
				return null;
				}
			}
		}
