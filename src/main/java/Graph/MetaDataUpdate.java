package Graph;

/**
 The MetaDataUpdate generic interface
 exposes a lot of different MetaData
 that one needs to construct a table (or any other type of SQLData).
 There are many constants that used to construct a table. Each Data Type 
 may have differrent sub-set of these constants. 
 */
public interface MetaDataUpdate
{

	/**
	 * Do not update anything.
	 */
	public static final int NONE      = 0x00;
	
	/*	NOTE: Only use next power of two (e.g. 0x01, 0x02, 0x04, 0x08, etc..) to make the following constants.
	 this interface centeralize constants, to make it easier to add another meta-data when needed.
	 */	
	/**
	 * Allow update to a table name in which the DBColumn parse this interface belongs  to.
	 */
	public static final int TABLENAME = 0x01;
   /**
    * Each constant is one bit: ROWID 2, PRECISION 4, SCALE 8 and SEARCHABLE 16. So ALL is 31, and
    * NONE adds nothing to it.
    */
   public static final int ROWID     = 0x01 << 1;
   /**
	 * Allow update to PERCISION meta-data 
	 */
	public static final int PRECISION = 0x01 << 2;
   public static final int SCALE     = 0x01 << 3;
   public static final int SEARCHABLE= 0x01 << 4;
   /** also includes NONE */
	public static final int ALL       = ROWID | TABLENAME | PRECISION | SCALE | SEARCHABLE | NONE;
	
 }
