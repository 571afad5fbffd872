package redtop.dom;

import java.util.Map;

import redtop.util.ProxyMap;

/** 
 * records every key read as a dependency of the path column
 */
class PathProxyMap
extends ProxyMap
{
	final private DataSourceInfo.PathColumnInfo column;

	PathProxyMap(DataSourceInfo.PathColumnInfo column, Map nextContainer) {
		super(nextContainer); 

		this.column = column;
	}

	public Object get(Object tag) {
		// The whole tag, path included, is recorded, so every key read while constructing becomes
		// a dependency.
		column.dependsOnColumns.add(tag);

		Object result = super.get(tag);
		
		return result;
	}
}
