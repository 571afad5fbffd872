/*
 * Declares the test suites the runner can load, each a public static array that addTests finds by
 * name through reflection. Building each Test resolves its tester class and static method by name.
 * It also links the comma-separated dependency names to other Tests, creating placeholders for
 * names not yet built. A String[] field names other suites, so loading it loads each of them in
 * turn.
 */
package redtop.test;

public class AllTests {
    /**
     * Each entry gives a test name, a description, the class holding the test, and the method to
     * call with the Test as its only argument. It ends with the names of the tests it depends on,
     * or null for none. DOM2 has none, and every other entry depends on it, directly or through
     * DOM1A, DOM2A or DOM6.
     */
    public static Test[] DOMTests = {
        new Test("DOM2", "construct DSM and DSB", "redtop.test.dom.DOMTests", "base2", null),
        new Test("DOM1A", "Call stored procedure", "redtop.test.dom.DOMTests", "call_Stored_Procedure", "DOM2"),
        new Test("DOM2A", "Null property listener to asynchronous DSM Wrapper", "redtop.test.dom.DOMTests", "asynch0", "DOM2"),
        new Test("DOM3A", "Basic asynchronous queries using DSM Wrapper", "redtop.test.dom.DOMTests", "asynch1", "DOM2A"),
        new Test("DOM3", "Basic synchronous queries", "redtop.test.dom.DOMTests", "query1", "DOM2"),
        new Test("DOM4A", "Asynchronous Path query", "redtop.test.dom.DOMTests", "asynch2","DOM2A"),
        new Test("DOM4", "Synchronous Path queries", "redtop.test.dom.DOMTests", "query2", "DOM2"),
        new Test("DOMFA", "Asynchronous Filter query", "redtop.test.dom.DOMTests", "asynch3", "DOM2A"),
        new Test("DOMF", "Synchronous Filter queries", "redtop.test.dom.DOMTests", "filter1", "DOM2"),
        new Test("DOM5", "Multiple queries", "redtop.test.dom.DOMTests", "query4", "DOM2"),
        new Test("DOM6", "Master Row Initialization and Manipulation", "redtop.test.dom.DOMTests", "manipulate1", "DOM2"),
        new Test("DOM7", "Query Row Initialization and Manipulation", "redtop.test.dom.DOMTests", "manipulate2", "DOM6"),
        new Test("DOM8", "Filter Row Initialization and Manipulation", "redtop.test.dom.DOMTests", "manipulate3", "DOM6"),
        new Test("DOM9", "Multi-threaded Warpper-DOM interactions", "redtop.test.dom.DOMTests", "manipulate4", "DOM2A,DOM6"),
        new Test("DOM10", "Single-threaded Warpper-DOM interactions", "redtop.test.dom.DOMTests", "manipulate5", "DOM2A,DOM6"),
        new Test("DOM11", "Chained Insert", "redtop.test.dom.DOMTests", "manipulate6", "DOM2"),
        new Test("DOM12", "Query Order Test 1", "redtop.test.dom.DOMTests", "manipulate7", "DOM2"),
        new Test("DOM13", "Query Order Test 2", "redtop.test.dom.DOMTests", "manipulate8", "DOM2"),
        new Test("DOM14", "Get ResultSet from prepared call", "redtop.test.dom.DOMTests", "getResultSetFromPreparedCall","DOM1A,DOM2"),
        new Test("DOM15", "Get ResultSet from stored procedure", "redtop.test.dom.DOMTests", "getResultSetFromStoredProcedure","DOM1A,DOM2"),
	new Test("DOM16", "Prepared query data source ", "redtop.test.dom.DOMTests", "query5", "DOM1A,DOM2")
        
        
    };


    /**
     * The HashList and ListPair tests each depend on the one before, forming a chain that ends at
     * ChainedMap1. The last three have no dependencies and take their methods from classes outside
     * the test package.
     */
    public static Test[] UtilTests = {
        new Test("HashList1", "construct hashlists", "redtop.test.util.UtilTests", "hashList1", null),
        new Test("HashList2", "adding elements to hashlists", "redtop.test.util.UtilTests", "hashList2", "HashList1"),
        new Test("HashList3", "remove elements from hashlists", "redtop.test.util.UtilTests", "hashList3", "HashList2"),
        new Test("HashList4", "remove nonexistant elements", "redtop.test.util.UtilTests", "hashList4", "HashList3"),
        new Test("HashList5", "'contains' functions properly", "redtop.test.util.UtilTests", "hashList5", "HashList4"),
        new Test("ListPair1", "construct ListPairMaps", "redtop.test.util.UtilTests", "listPair1", null),
        new Test("ListPair2", "lists are used properly", "redtop.test.util.UtilTests", "listPair2", "ListPair1"),
        new Test("ListPair3", "deletion is supported", "redtop.test.util.UtilTests", "listPair3", "ListPair2"),
        new Test("ListPair4", "addition is supported", "redtop.test.util.UtilTests", "listPair4", "ListPair3"),
        new Test("ChainedMap1", "All chaining tests", "redtop.test.util.UtilTests", "chainedMap1", "ListPair4"),
        new Test("Constructors", "Basic constructors and parse mechanism", "redtop.util.Constructor", "testConstructors", null),
        new Test("CollectionConstructors", "Collection constructors", "redtop.util.CollectionConstructors", "testConstructors", null),
        new Test("MathConstructor", "Math constructor", "redtop.util.MathConstructor", "testConstructors", null)
    };
    
    /**
     * Suite field names: passing "nonInteractive" to addTests loads both DOMTests and UtilTests.
     */
    public static String[] nonInteractive = {"DOMTests", "UtilTests"};
    
    public static void addTests(String suiteName) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException{
        // Only the text after the last dot names the field, so "redtop.test.AllTests.DOMTests" and
        // "DOMTests" both select DOMTests. With no dot, lastIndexOf gives -1 and the whole string
        // is used. An unknown name throws NoSuchFieldException.
        Object tests = AllTests.class.getField(suiteName.substring(suiteName.lastIndexOf(".") + 1)).get(null);
        if (tests instanceof Test[]){
            Test[] testsArr = (Test[])tests;
            // Adds each Test to TestingSuite in array order.
            for (int i = 0; i < testsArr.length; i++)
                TestingSuite.addTest(testsArr[i]);
        } else if (tests instanceof String[]){
            // Recurses on each suite name listed; a field of any other type adds nothing.
            String[] suitesArr = (String[])tests;
            for (int i = 0; i < suitesArr.length; i++)
                addTests(suitesArr[i]);
        }
    }
}
