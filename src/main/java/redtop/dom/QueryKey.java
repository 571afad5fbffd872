/*
 * Column-value map naming its data source; evaluate tests it against given values.
 */
package redtop.dom;

import java.util.Map;

public interface QueryKey extends Map {
    public DataSourceInfo getDSI();
    public boolean evaluate(Map valuesHolder) throws DataSourceInfo.Relation.DataEvaluationException;
}
