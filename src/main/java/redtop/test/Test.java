package redtop.test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import redtop.util.Comparators;
import redtop.util.log.Logger;

/**
 * Represents a test
 */
public class Test{
	
	// Values for the completion status of the test
	public static final Object NOT_LOADED =
		new Object(){ public String toString(){ return "NOT LOADED"; } };
		
	public static final Object NOT_RUN =
		new Object(){ public String toString(){ return "NOT RUN"; } };
		
	public static final Object PASSED =
		new Object(){ public String toString(){ return "PASSED"; } };
		
	public static final Object FAILED =
		new Object(){ public String toString(){ return "FAILED"; } };
		
	public static final Object SKIPPED =
		new Object(){ public String toString(){ return "SKIPPED"; } };
		
	/**
	 * Not set by this class.
	 */
	public Object status;

	//	Used to determine the dependency structure of the tests
	private static final TreeMap testMap = new TreeMap(Comparators.stringComparator);
	
	
	/**
	 * The method used to run the test
	 */
	protected Method testMethod;	
	
	
	/**
	 * The other tests that this test requires in order to run
	 */
	protected Test[] dependencies;
		
	
	/**
	 * A vector of error reports from this test
	 * 
	 * @supplierCardinality 0..*
	 * @supplierRole report  
	 */
	protected Vector errors; // Vector<ErrorReport>

	// **	Class members	**//
	
	/**
	 * This is the test name. 
	 */
	protected String name;
	
	/**
	 * This will tell the users what the test is suppose to test. 
	 */
	protected String description;

	protected Class testerClass;
	
	protected static final Object[] EMPTY_ARR = new Object[0];
	protected static final Test[] EMPTY_TEST_ARR = new Test[0];
	protected static final ErrorReport[] EMPTY_ERROR_ARR = new ErrorReport[0];
	
	/**
	 * The test method receives this Test as its only argument. It must be public static, take one
	 * Test and return a non-null Boolean.
	 */
	protected final Object[] arguments = new Object[]{this};
	
	protected static Class[] ARGUMENT_CLASS_ARR = new Class[]{Test.class};
	
	
	// **	Accessors	**//
	
	public String getName(){ return name;}
	
	public Class getTester(){ return testerClass; }
	
	public String getDescription(){ return description; }
 
	public Test[] getDependencies(){ return dependencies; }
	
	public Object getErrorReports(){ return errors;}
	
	
	/**
	 * Constructs a placeholder <code>Test</code> and adds it to the map
	 *  of all of the tests
	 * 
	 * @param name the name of this test
	 */
	public Test(String name){
		// Placeholder for a dependency named before it is defined. It has no testMethod, so
		// runTest returns FAILED unless a full Test with this name replaces it.
		this.name = name;
		description = " NOT LOADED ";
		dependencies = createDependencies(null);
		
		TestingSuite.completionStatus.put(this, NOT_LOADED);
		// The name map is static and shared by every Test, so names are global keys.
		testMap.put(name, this);
	}
	
	/**
	 * Constructs the <code>Test</code> and create the
	 *   list of all of the dependencies
	 * 
	 * @param name the name of the test
	 * @param description the description of the test
	 * @param testClassName the name of the class that the 
	 *   test method can be found in
	 * @param testMethodName the name of the method that will
	 *   do the testing
	 * @param dependencyNames the list of all of the tests that 
	 *   this test depends on
	 */
	public Test(String name, String description, String testClassName, String testMethodName, String dependencyNames){
		Class _testerClass = null;
		// Initialize the test method
		try{
			// Load failures are only logged. testMethod then stays null and runTest reports
			// FAILED.
			_testerClass = Class.forName(testClassName);
			testMethod = _testerClass.getMethod(testMethodName, getTestArgTypes());
		} catch(ClassNotFoundException e){
			Logger.logToCurrent(9, "No testing class for: " + description, e, this, Test.class);
		} catch(NoSuchMethodException e){
			Logger.logToCurrent(9, "No testing method for: " + description, e, this, Test.class);
		} catch(ExceptionInInitializerError e){
			Logger.logToCurrent(9, "Error initializing class for: " + description, e, this, Test.class);
		} catch(Exception e){
			Logger.logToCurrent(9, "Error performing tst for: " + description, e, this, Test.class);
		}
		
		
		//Init state data of the test
		this.name = name;
		this.description = description;
        this.testerClass = _testerClass;
		dependencies = createDependencies(dependencyNames);
		TestingSuite.completionStatus.put(this, NOT_RUN);
		// Must run before the put below, so the lookup still finds the placeholder. Tests built
		// earlier are repointed to this instance. The placeholder's NOT_LOADED status entry stays
		// in completionStatus.
		Test placeholder = (Test)testMap.get(name);
		if (placeholder != null)
			replacePlaceholder(placeholder);
		testMap.put(name, this);
	}
	
	
	/**
	 * Subclasses overriding this must keep it consistent with arguments.
	 */
	protected Class[] getTestArgTypes(){
		return ARGUMENT_CLASS_ARR;
	}

	
	/**
	 * Set up and run the test using the unit testing environment
	 */
	public Object runTest(){
		if (testMethod == null) {
			Logger.logToCurrent(9, "No test method! ", null, this, Test.class);
			return FAILED;
		}
		try	{
			long elapsed = System.currentTimeMillis();
			// Passing null as the target requires a static method.
			Boolean result = (Boolean)testMethod.invoke(null, arguments);  	
			elapsed = System.currentTimeMillis() - elapsed;
			
            // A timing report is added on every completed run, including passes, so errors is
            // never empty after one.
            addErrorReport(
                new ErrorReport("[Elapsed time inside " + testMethod + ":" + elapsed + " ms]", null));
            
            
			return (result.booleanValue()? PASSED:FAILED);
		} catch(InvocationTargetException e){
			Logger.logToCurrent(9, 
				testMethod + " had failed", e.getTargetException(), this, Test.class);
			return FAILED;
		} catch(IllegalAccessException e){
			Logger.logToCurrent(9, 
				testMethod + " is unaccessible", e, this, Test.class);
			return FAILED;
		}
	}
	
	// add an error report to this test
	public void addErrorReport(ErrorReport error){
		if (this.errors == null){
			errors = new Vector();
		}
		errors.addElement(error);
	}

	// point the dependencies that referred to the given test at this one
	private void replacePlaceholder(Test placeholder){
		// Only tests already in the map are repointed.
		Iterator it = testMap.values().iterator();
		while (it.hasNext()){
			Test[] deps = ((Test)it.next()).dependencies;
			for (int i = 0; i < deps.length; i++)
				if (deps[i] == placeholder)
					deps[i] = this;
		}
	}

	/**
	 * For example, "DOM2A,DOM6" yields two entries. Surrounding spaces are trimmed, and unknown
	 * names become placeholders.
	 */
	private Test[] createDependencies(String dependencyNames){
		
		//	Null is passed where there are no dependencies
		if (dependencyNames == null){
			return EMPTY_TEST_ARR;
		} else {
			StringTokenizer tokenizer = new StringTokenizer(dependencyNames, ",");
			Test[] dependencies = new Test[tokenizer.countTokens()];
			
			int count = 0;
			while (tokenizer.hasMoreTokens()){
				String name = tokenizer.nextToken().trim(); //strip white space
				
				// Retreive the test if it has been instantiated
				// else create a shell child to instantiate later
				Test shellTest = (Test)testMap.get(name);
				if (shellTest == null)
					shellTest = new Test(name);
					
				dependencies[count] = shellTest;
				count++;
			}
			return dependencies;
		}
	}
	
	/** Prints all the test information */
	
	public String toString(){
		return getName() + " (" + getDescription() + ")";	
	}
}
