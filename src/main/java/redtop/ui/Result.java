package redtop.ui;

/** This class is the container of various result lamens or other lookup failures.
 * The results will be in the form of inner classes used in the context of
 * a delivery from a {@link Wrapper#deliverObject(Object, boolean)} call.
 *
 */

public class Result {

    /**
     * handleDelivery compares against NO_DATA with ==, so a separately constructed NoData is not
     * treated as missing data.
     */
    public static class NoData {
        public NoData() {}
        public String toString() { return "No Data";}
    }

    /** the standard and only instance of NoData */
    public final static NoData NO_DATA=new NoData();

    /**
     * object holds the value that had no properties.
     */
    public static class NoPropertySupport { // issued when a property-style reference has no object (e.g. Scalar) to search for a property
        public Object object=null;
        public NoPropertySupport(Object obj) { this.object=obj; }
            public String toString() { return "No Property Support"; }
    }

    /**
     * handleDelivery turns this into a NoSuchAttribute when a property is requested under it.
     */
    public static class NoSuchRow {
        private String rowName;
        private Object obj;
        public NoSuchRow(Object obj,String name) {
            this.obj=obj;
            this.rowName=name;
        }
        public String toString() { return "No such row: "+(obj==null?"null":obj.toString())+"/"+rowName; }
        public String getRowName() { return rowName; }
        public Object getObj() { return obj; }
    }

    /**
     * Passed on unchanged by handleDelivery, so lookups below a missing attribute stop there.
     */
    public static class NoSuchAttribute {
        private String attrName;
        private Object obj;
        public NoSuchAttribute(Object obj,String attr) { 
            this.obj=obj;
            this.attrName=attr;
        }
        public String toString() { return "No such attribute: "+(obj==null?"null":obj.toString())+"/"+attrName; }
        public String getAttrName() { return attrName; }
        public Object getObj() { return obj; }
    }

    public static class NoSuchDataSource {
        /** no producer found to process the request. */
        public NoSuchDataSource() {}
        public String toString() {
            return "No producer to process request! ";
        }
    }

    /** this is the generic return value container for an exception.
     */
    public static class MiscException {
        /**
         * handleDelivery wraps a raw Throwable object in this and passes existing instances
         * through.
         */
        public Throwable object=null;
        public MiscException(Throwable obj) {
            this.object=obj;
        }
        public String toString() { return object.toString(); }
    }

}
