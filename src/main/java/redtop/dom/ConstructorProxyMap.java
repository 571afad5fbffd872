package redtop.dom;

import javax.infobus.ImmediateAccess;

import redtop.util.ProxyMap;

// records the columns read by a constructor column and unwraps their values
class ConstructorProxyMap
extends ProxyMap
{
	final private DataSourceInfo.ConstructorColumnInfo column;

	ConstructorProxyMap(DataSourceInfo.ConstructorColumnInfo column) {
		super();
		this.column = column;
	}

	public Object get(Object tag) {
		String columnName = (String)tag;
		int i;
		// A path tag such as "a/b" records only "a" as a dependency, while the lookup below still
		// uses the whole tag.
		if((i=columnName.indexOf('/')) != -1)
		{
			columnName = columnName.substring(0, i); //first column of a path
		}
		// The dependency is recorded before the lookup, so it is kept even when the read returns
		// null.
		column.dependsOnColumns.add(columnName);
		Object result = super.get(tag); 
		if(result instanceof ImmediateAccess) {
			result = ((ImmediateAccess)result).getValueAsObject();
		}
		return result;
	}
}
