/*
 * Turns data source definitions held as classes in a Protege knowledge base into DataSourceInfo
 * objects tied to a JDBC connection. The constructor checks that the knowledge base has the schema
 * class named after the database user, the Ref class, the :SIGN, :INIT, :ARGS and :OBO slots and
 * the $SIGN, $INIT, $ARGS and $OBO facets, and keeps those handles. build reads the class named by
 * a data source name, picks a master, query or filter info, then calls buildAttributes on that
 * class and on its key class. buildAttributes reads each slot's facets and adds columns and
 * relations, calling buildColumnAttributes for path and link slots. Query and filter sources get
 * their parent through get on this same map.
 */
package redtop.dom;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Facet;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Slot;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.infobus.DbAccess;
import javax.infobus.ImmediateAccess;

import redtop.util.CacheMap;
import redtop.util.Constructor;
import redtop.util.Util;
import redtop.util.log.Logger;

/**
 * Creates, identifies, catalogues and stores data sources and interfaces with data access provider.
 */
public class DataSourceBroker extends CacheMap {

    /**
     * Maps an upper-cased Protege value type name to the Java class used for column values. The
     * entries below are filled in advance; a key that is not among them goes to the build
     * override, which treats the key itself as a class name.
     */
    public final static Map DATA_TYPES = new CacheMap(new HashMap() {
        {
            put("BOOLEAN", booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass);
            put("INTEGER", integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass);
            put("LONG", longClass == null ? longClass = loadClass("java.lang.Long") : longClass);
            put("FLOAT", floatClass == null ? floatClass = loadClass("java.lang.Float") : floatClass);
            put("DOUBLE", doubleClass == null ? doubleClass = loadClass("java.lang.Double") : doubleClass);
            put("BYTE", byteClass == null ? byteClass = loadClass("java.lang.Byte") : byteClass);
            put("SHORT", shortClass == null ? shortClass = loadClass("java.lang.Short") : shortClass);
            put("DATE", sqlDateClass == null ? sqlDateClass = loadClass("java.sql.Date") : sqlDateClass);
            put("TIME", sqlTimeClass == null ? sqlTimeClass = loadClass("java.sql.Time") : sqlTimeClass);
            put("DATETIME", utilDateClass == null ? utilDateClass = loadClass("java.util.Date") : utilDateClass);
            put("TIMESTAMP", sqlTimestampClass == null ? sqlTimestampClass = loadClass("java.sql.Timestamp") : sqlTimestampClass);

            // CHARSTREAM shares the String class with STRING, and BYTESTREAM maps to plain Object.
            put("STRING", stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);
            put("CHARSTREAM", stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass);
            put("BYTESTREAM", objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass);
        }
    }) {
        // Returns null rather than throwing when the key is not a loadable class name or is not a
        // String, and logs the failure with this map named as the source.
        protected Object build(Object key) {
            try {
                return Class.forName((String) key);
            } catch (ClassNotFoundException x) {
                Logger.logToCurrent(7, "Class "
                        + key
                        + " not found.", x, this, (dataSourceBrokerClass == null ? dataSourceBrokerClass = loadClass("redtop.dom.DataSourceBroker") : dataSourceBrokerClass) + ".DATA_TYPES");
                return null;
            } catch (ClassCastException x) {
                Logger.logToCurrent(7, "Improper object for class name: "
                        + key
                        + " (must be String).", x, this, (dataSourceBrokerClass == null ? dataSourceBrokerClass = loadClass("redtop.dom.DataSourceBroker") : dataSourceBrokerClass) + ".DATA_TYPES");
                return null;
            }
        }
    };


    /**
     * Comparison operators for relations; buildAttributes reduces a $OBO facet that contains LIKE,
     * MATCH or QBE to that bare word.
     */
    public final static String EQUALS_OPERATOR = "=";
    public final static String LESS_THAN_OPERATOR = "<";
    public final static String GREATER_THAN_OPERATOR = ">";
    public final static String MATCH_OPERATOR = "MATCH";
    public final static String QBE_OPERATOR = "QBE";
    public final static String LIKE_OPERATOR = "LIKE";
    /**
     * A leading "!" on a $OBO facet marks the relation as negated and is removed before the
     * operator is read.
     */
    public final static String NEGATION_INDICATOR = "!";

    public final static Constructor REF_CONSTRUCTOR = Constructor.find("REF");

    /**
     * Codes for the first character of a data source's :INIT slot, which build uses to choose the
     * DataSourceInfo subclass.
     */
    public final static String MASTER_DATA_SOURCE_TYPE = "M";
    public final static String QUERY_DATA_SOURCE_TYPE = "Q";
    public final static String FILTER_DATA_SOURCE_TYPE = "F";

    public final static String[] DATA_SOURCE_TYPES = {
        MASTER_DATA_SOURCE_TYPE, QUERY_DATA_SOURCE_TYPE, FILTER_DATA_SOURCE_TYPE
    };

    /**
     * Returns the JDBCAccess given to the constructor, typed as Object.
     */
    public Object getDataAccess() {
        return dataAccess;
    }

    /**
     * Returns the DataSourceManager created in the constructor with this broker as its argument.
     */
    public DataSourceManager getDSM() {
        return mdDSM;
    }
    
    protected final JDBCAccess dataAccess;
    /**
     * Built in the constructor from the data access cast to DbAccess; build gives each master data
     * source its own new row store instead.
     */
    protected final RowStore rowStore;
    protected final DataSourceManager mdDSM;

    private KnowledgeBase kb;
    private Collection ROOT;

    /**
     * Resolved in the constructor only to fail early when the knowledge base lacks them.
     */
    private Cls TUPLESPACE;
    private Cls REFERENCE;

    /**
     * Own slots read from a data source class: :SIGN names the table or parent source, :INIT gives
     * the type code and parameters, and :ARGS names the key class.
     */
    private Slot META_SIGN;
    private Slot META_INIT;
    private Slot META_ARGS;
    private Slot META_OBO;

    /**
     * Template facets read from each attribute slot; buildAttributes shadows these field names
     * with local Strings, so it reads the facets through this.
     */
    private Facet SIGN;
    private Facet INIT;
    private Facet ARGS;
    private Facet OBO;

    /**
     * Throws IllegalArgumentException for missing inputs and UnsupportedOperationException for
     * unsupported access or an incomplete knowledge base, so a broker only exists once all its
     * metadata handles are found.
     */
    public DataSourceBroker(Object dataAccess, KnowledgeBase kb) {

        if (dataAccess == null) {
            throw new IllegalArgumentException("Data access is not supplied");
        }
        else if (!(dataAccess instanceof JDBCAccess)) {
            throw new UnsupportedOperationException("Unsupported data access: " + dataAccess);
        }

        if (kb == null) {
            throw new IllegalArgumentException("Knowlede Base is not supplied");
        }
        this.kb = kb;
        ROOT = this.kb.getRootClses();

        // A null root class collection is taken to mean the knowledge base is unusable.
        if (ROOT == null) {
            throw new IllegalArgumentException("Invalid knowledge base: "
                    + kb.getName());
        }

        this.rowStore = new JDBCRowStore((DbAccess) dataAccess);
        this.dataAccess = (JDBCAccess) dataAccess;
        mdDSM = new DataSourceManager(this);

        {
            // The schema meta-class is named after the database user
            String user = null;
            try {
                // Reads the user name from the JDBC connection metadata; an SQLException is
                // rethrown with only its message.
                user = this.dataAccess.dbc.getMetaData().getUserName();
            }
            catch (SQLException x) {
                throw new IllegalArgumentException("Data access failure: "
                    + x.getMessage());
            }

            TUPLESPACE = this.kb.getCls(user);
            if (TUPLESPACE == null) {
                throw new UnsupportedOperationException(user
                    + " schema meta-class is not in knowledge base: "
                        + kb.getName());
            }
        }

        {
            // The class and the four meta-slots and four facets are all required; each group fails
            // as a whole with one message.
            REFERENCE = this.kb.getCls("Ref");
            if (REFERENCE == null) {
                throw new UnsupportedOperationException("Reference meta-slot is not in knowledge base: "
                        + kb.getName());
            }
            META_SIGN = this.kb.getSlot(":SIGN");
            META_INIT = this.kb.getSlot(":INIT");
            META_ARGS = this.kb.getSlot(":ARGS");
            META_OBO = this.kb.getSlot(":OBO");

            if (META_SIGN == null || META_INIT == null
                || META_ARGS == null || META_OBO == null) {
                throw new UnsupportedOperationException("Not all reference slots are in knowledge base: " + kb.getName());
            }
            SIGN = this.kb.getFacet("$SIGN");
            INIT = this.kb.getFacet("$INIT");
            ARGS = this.kb.getFacet("$ARGS");
            OBO = this.kb.getFacet("$OBO");

            if (SIGN == null || INIT == null
                || ARGS == null || OBO == null) {
                throw new UnsupportedOperationException("Not all reference facats are in knowledge base: " + kb.getName());
            }
        } // Initialization block
    } // Constructor

    /**
     * Unwraps an InfoBus ImmediateAccess to its value; any other object, null included, comes back
     * unchanged.
     */
    static Object valueAsObject(Object value) {
        return (value instanceof ImmediateAccess)
            ? ((ImmediateAccess)value).getValueAsObject()
                : value;
    }

    /**
     * Throws ClassCastException when the unwrapped value is not a String; null passes through.
     */
    static String valueAsString(Object value) {
        return (String)valueAsObject(value);
    }

    /**
     * Checks facet, then class, then slot for null, so the error message can name the facet.
     */
    protected Object getFacetValue(Cls meta, Slot slot, Facet facet) {

        if (facet == null) {
            throw new IllegalArgumentException("Illegal facet: null");
        }
        else if (meta == null) {
            throw new IllegalArgumentException("Facet cannot be obtained from null class: " + facet.getName());
        }
        else if (slot == null) {
            throw new IllegalArgumentException("Facet cannot be obtained from null slot: " + facet.getName());
        }

        return meta.getTemplateFacetValue(slot, facet);

    }

    /**
     * Builds the DataSourceInfo for a data source name. Example: a class "Orders" with :INIT "M"
     * and :ARGS "OrdersKey" gives a master info on a plain JDBCRowStore, columns from the Orders
     * slots, then key columns from the slots of class OrdersKey.
     */
    protected Object build(Object key) {

        DataSourceInfo dataSourceInfo = null;

        // Only an exact String key is accepted; any other type or null is rejected before a
        // lookup.
        if (key == null || key.getClass() != (stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass)) {
            throw new IllegalArgumentException("Bad key value: " + key);
        }

        String dsName = (String) key;
        try {
            {
                Cls meta = kb.getCls(dsName);
                if (meta == null) {
                    throw new IllegalArgumentException(dsName + " not found ");
                }

                // For a master source :SIGN is the table name; for query and filter sources it
                // names the parent data source.
                String dsSign = (String) meta.getOwnSlotValue(META_SIGN);
                String dsInit = (String) meta.getOwnSlotValue(META_INIT);

                if (dsInit == null || dsInit.length() == 0) {
                    throw new IllegalArgumentException("Invalid data source: " + dsName);
                }
                // Data source type is the first character, optional parameters follow the ':'
                String dsType = dsInit.substring(0, 1);
                String dsParams = null;

                // Parameters are taken only when the value is longer than two characters and holds
                // a colon after the first character: "M:proc" gives parameters "proc", while "M:"
                // gives none.
                int pl = dsInit.indexOf(":");

                if (dsInit.length() > 2 && pl > 0) {
                    dsParams = dsInit.substring(pl + 1);
                }

                if (MASTER_DATA_SOURCE_TYPE.equals(dsType)) {
                    // Blank parameters use a plain row store; otherwise the parameters go to a
                    // ProcedureJDBCRowStore.
                    if (dsParams == null
                        || dsParams.trim().length() == 0) {
                        dataSourceInfo =
                            new MasterDataSourceInfo(
                                    dsName,
                                    dsSign,
                                    new JDBCRowStore(dataAccess));
                    }
                    else {
                        dataSourceInfo =
                            new MasterDataSourceInfo(
                                    dsName,
                                    dsSign,
                                    new ProcedureJDBCRowStore(dataAccess, dsParams));
                    }
                }
                else if (QUERY_DATA_SOURCE_TYPE.equals(dsType)) {
                    // The parent named by :SIGN is fetched through get on this map, so building a
                    // query source also builds its parent, and a failure there propagates out of
                    // this call.
                    dataSourceInfo = new QueryDataSourceInfo(dsName, null, (DataSourceInfo) get(dsSign), null);
                }
                else if (FILTER_DATA_SOURCE_TYPE.equals(dsType)) {
                    dataSourceInfo = new FilterDataSourceInfo(dsName, (DataSourceInfo) get(dsSign), null);
                }
                else {
                    throw new UnsupportedOperationException("Not a type: "
                            + dsInit);
                }

                {
                    String dsKey = null;

                    // :ARGS is required even though the key class it names may be absent.
                    if ((dsKey = (String) meta.getOwnSlotValue(META_ARGS)) == null) {
                        throw new IllegalArgumentException("No key: " + dsName);
                    }

                    // Ordinary attributes come first; key attributes come from a separate class
                    // named by :ARGS, and when no such class exists no key attributes are added.
                    buildAttributes(dataSourceInfo, meta, false);
                    {
                        if ((meta = kb.getCls(dsKey)) != null) {
                            buildAttributes(dataSourceInfo, meta, true);
                        } //if
                    } // Initialization block

                    return dataSourceInfo;
                } // Initialization block
            } // Initialization block
        }
        catch (RuntimeException x) {
            // Runtime exceptions leave unchanged; build does not wrap them.
            throw x;
        }

    } // build

    /**
     * Adds one entry to DSI for each direct template slot of meta. With key true every slot must
     * describe a key: for query and filter sources it becomes only a relation, for master sources
     * a real key column plus a relation.
     */
    protected void buildAttributes(DataSourceInfo DSI, Cls meta, boolean key) {

        Collection slots = meta.getDirectTemplateSlots();

        if (slots != null) {

            boolean free = true;
            boolean negated = false;
            Constructor dataConstructor = null;
            String parameter = null;
            String SIGN = null;
            String INIT = null;
            String OBO = null;

            DataSourceInfo.Relation dataRelation = null;

            for (Iterator slot = slots.iterator();
                slot.hasNext();) {

                Slot attr = (Slot) slot.next();
                SIGN = (String) getFacetValue(meta, attr, this.SIGN);
                String attrSign = SIGN;
                INIT = (String) getFacetValue(meta, attr, this.INIT);
                OBO = (String) getFacetValue(meta, attr, this.OBO);
                // Per-slot state is reset here so nothing from the previous slot carries over.
                free = true;
                negated = false;
                dataConstructor = null;
                parameter = null;
                dataRelation = null;

                // The operator and constructor are read only when the slot has a $INIT facet.
                if (INIT != null) {

                    if (OBO != null) {
                        OBO = OBO.trim();

                        if (OBO.startsWith(NEGATION_INDICATOR)) {
                            negated = true;
                            OBO = OBO.substring(NEGATION_INDICATOR.length()).trim();
                        }

                        // The checks run in order and a later match wins: "!like" gives negated
                        // true and LIKE, while a value containing both LIKE and QBE ends as QBE.
                        if (OBO.toUpperCase().indexOf(LIKE_OPERATOR) > -1) {
                            OBO = LIKE_OPERATOR;
                        }

                        if (OBO.toUpperCase().indexOf(MATCH_OPERATOR) > -1) {
                            OBO = MATCH_OPERATOR;
                        }

                        if (OBO.toUpperCase().indexOf(QBE_OPERATOR) > -1) {
                            OBO = QBE_OPERATOR;
                        }
                    } // if

                    // Constructor.find receives the raw $INIT text, and $ARGS becomes its
                    // parameter.
                    dataConstructor = Constructor.find(INIT);
                    parameter = (String) getFacetValue(meta, attr, this.ARGS);
                } // if

                // A key slot needs a constructor that is not exactly P or L, and an operator in
                // $OBO.
                if (key) {
                    if (INIT == null || INIT.length() == 0) {
                        throw new UnsupportedOperationException(
                            meta.getName() + ":" + " missing constructor ");
                    }

                    if (INIT.equals("P") || INIT.equals("L")) {
                        throw new UnsupportedOperationException(
                            meta.getName()
                                + ":"
                                + " constructor "
                                + INIT
                                + " not supported ");
                    }

                    if (OBO == null || OBO.length() == 0) {
                        throw new UnsupportedOperationException(
                            meta.getName()
                                + ": "
                                + SIGN
                                + " constructor is not valid (=,LIKE,MATCH or QBE) ");
                    }

                    dataRelation = new DataSourceInfo.Relation(OBO, negated, dataConstructor, SIGN);

                    // For query and filter sources the key slot is only a relation on the
                    // attribute named by $SIGN; the parent must accept it, and no column is added.
                    if (!(DSI instanceof MasterDataSourceInfo)) {
                        if (dataRelation != null && !DSI.addRelation(SIGN, dataRelation)) {
                            throw new UnsupportedOperationException(
                                meta.getName()
                                    + ": "
                                    + SIGN
                                    + " is missing or invalid ");
                        }
                        continue;
                    }

                    // Key of a master data source: a plain, non-nullable column
                    free = false;

                    // attrSign keeps the $SIGN read at the top of the loop, since SIGN is read
                    // again further down.
                    if (attrSign == null || attrSign.trim().length() == 0) {
                        throw new UnsupportedOperationException(
                            meta.getName()
                                + ": "
                                + SIGN
                                + " is not grounded ");
                    }

                    // Clearing the constructor makes a master key slot skip the path, link and
                    // constructor branches and become a real column, while dataRelation stays set
                    // so the relation is added after it.
                    dataConstructor = null;
                    INIT = null;
                    parameter = null;

                } // if (key)

                {
                    // Protege value type names are upper-cased here to match DATA_TYPES keys;
                    // INSTANCE and ALL have no Java type.
                    String type = meta.getTemplateSlotValueType(attr).toString().toUpperCase();
                    Class jtype = null;
                    Number min = null;
                    boolean cmp = false;
                    if ((type.equals("INSTANCE") || type.equals("ALL"))) {
                        jtype = null;
                    }
                    else {
                        jtype = type == null ? null : (Class) DATA_TYPES.get(type);
                    }

                    // $OBO is read again raw, so the value used for min is not the trimmed
                    // operator from above.
                    OBO = (String) getFacetValue(meta, attr, this.OBO);

                    if (OBO != null && OBO.length() > 0) {
                        try {
                            // A numeric $OBO becomes min; a non-numeric one such as "=" leaves min
                            // null and cmp false.
                            min = Integer.valueOf(OBO);
                        }
                        catch (NumberFormatException x) {
                            // not numeric: no value
                        }

                        // cmp is set only when Util.compareNumbers reports min equal to Util.ZERO;
                        // negating zero leaves min at zero.
                        if (min != null
                            && Util.compareNumbers(min, Util.ZERO) == 0) {
                            cmp = true;
                            min = new Integer(-min.intValue());
                        }
                        else {
                            cmp = false;
                        }
                    } // if

                    DataSourceInfo.RealColumnInfo rColumn = null;
                    SIGN = (String) getFacetValue(meta, attr, this.SIGN);
                    String attrColumn = (String) getFacetValue(meta, attr, this.ARGS);
                    // A $INIT starting with P makes a path column: $ARGS names another class,
                    // whose :SIGN and slots describe the path.
                    if (INIT != null && INIT.startsWith("P")) {
                        if (key) {
                            throw new IllegalArgumentException(INIT + " invalid key constructor: " + attrSign);
                        } // if

                        Cls pathMeta = kb.getCls(attrColumn);
                        if (pathMeta == null) {
                            throw new IllegalStateException(SIGN + " constructor " + attrColumn + " not found ");
                        } // if

                        String pathSign = (String) pathMeta.getOwnSlotValue(META_SIGN);
                        // The path column is named after the slot, not after its $SIGN.
                        DataSourceInfo.PathColumnInfo pathColumn = new DataSourceInfo.PathColumnInfo(attr.getName(), pathSign);

                        // Adds the referenced class's columns to DSI and its parameters to the
                        // path column before the path column itself is added.
                        buildColumnAttributes(pathColumn, DSI, pathMeta);

                        DSI.addPathColumn(pathColumn);
                    } // if

                    else if (INIT != null && INIT.startsWith("L")) {
                        if (key) {
                            throw new IllegalArgumentException(INIT + " invalid key constructor: " + attrSign);
                        }

                        Cls linkMeta = kb.getCls(attrColumn);
                        if (linkMeta == null) {
                            throw new IllegalStateException(SIGN + " constructor " + attrColumn + " not found ");
                        } // if

                        String linkSign = (String) linkMeta.getOwnSlotValue(META_SIGN);
                        DataSourceInfo.LinkColumnInfo linkColumn = new DataSourceInfo.LinkColumnInfo(attr.getName(), linkSign);

                        buildColumnAttributes(linkColumn, DSI, linkMeta);

                        DSI.addPathColumn(linkColumn);
                    } // if

                    else if (INIT != null && INIT.length() != 0 && (SIGN == null || SIGN.length() <= 0)) {
                        if (INIT != null && INIT.length() > 0) {
                            DataSourceInfo.ConstructorColumnInfo cColumn = new DataSourceInfo.ConstructorColumnInfo(attr.getName(), dataConstructor, parameter, jtype);

                            DSI.addConstructorColumn(cColumn, min, cmp);
                        } else
                            throw new IllegalStateException("Malformed attribute: " + attrSign);
                    } // if

                    else {
                        // Plain attributes, master key slots and slots with both $INIT and $SIGN
                        // all end here as real columns named by $SIGN; any constructor and
                        // parameter go with the column.
                        rColumn = new DataSourceInfo.RealColumnInfo(attrSign, type);
                        DSI.addRealColumn(rColumn, attrSign, free, key, min, cmp, dataConstructor, parameter);

                        // Only master key slots reach this with a relation, and a rejected
                        // relation is reported with the SQL the row store makes for it.
                        if (dataRelation != null) {
                            if (!DSI.addRelation(attrSign, dataRelation)) {
                                throw new IllegalArgumentException(
                                    "Attribute "
                                        + attrSign
                                        + " missing or illegal type for "
                                        + ( (DSI instanceof FilterDataSourceInfo)
                                                ? "filter:" : "query:")
                                        + DSI.getRowStore().getSQL(dataRelation, attrSign, "?"));
                            }
                        } // if
                    } // if

                } // Repetition block
            } // for slots
        }
    }

    /**
     * Adds to DSI one free, non-key real column per direct template slot of metaClS, named by the
     * slot's $ARGS and built with the COLREF constructor on that same name. It also adds to C one
     * parameter per slot from its $SIGN and $INIT, which ties the path or link column to the real
     * columns it reads.
     */
    protected void buildColumnAttributes(DataSourceInfo.ColumnInfo C, DataSourceInfo DSI, Cls metaClS) {

        Collection slots = metaClS.getDirectTemplateSlots();

        for (Iterator s = slots.iterator(); s.hasNext();) {
            Slot path = (Slot)s.next();
            String attrSign = (String) getFacetValue(metaClS, path, this.SIGN);
            String dsInit = (String) getFacetValue(metaClS, path, this.INIT);
            String dsKey = (String) getFacetValue(metaClS, path, this.ARGS);
            // The value type becomes the type name of the added real column.
            String type = metaClS.getTemplateSlotValueType(path).toString().toUpperCase();

            DataSourceInfo.RealColumnInfo column = new DataSourceInfo.RealColumnInfo(dsKey, type);

            DSI.addRealColumn(column
                    , dsKey
                    , true
                    , false
                    , null
                    , false
                    , Constructor.find("COLREF")
                    , dsKey
                    );
            C.addParameter(
                    attrSign
                    , Constructor.find(dsInit)
                    , dsKey
            );
        } // for slots
    } // buildColumnAttributes

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error that build's
     * RuntimeException catch does not handle.
     */
    static Class loadClass(String classSign) {
        Class clS = null;
        try {
            clS = Class.forName(classSign);
            return clS;
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    /**
     * Lazy caches for Class objects filled by the expressions in this class. These initializers
     * run after DATA_TYPES is built and set the fields back to null, so the next use loads the
     * class again through loadClass.
     */
    static Class booleanClass = null;

    static Class byteClass = null;

    static Class doubleClass = null;

    static Class floatClass = null;

    static Class integerClass = null;

    static Class longClass = null;

    static Class objectClass = null;

    static Class shortClass = null;

    static Class stringClass = null;

    static Class sqlDateClass      = null;
    static Class sqlTimeClass      = null;
    static Class sqlTimestampClass = null;
    static Class utilDateClass     = null;
    /**
     * Used only to name DATA_TYPES as the source in its log messages.
     */
    static Class dataSourceBrokerClass = null;
 
} // DataSourceBroker
