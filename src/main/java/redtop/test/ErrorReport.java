package redtop.test;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Stores the error, if there was one, returned by a failed test **/
public class ErrorReport{
	
	private final String description;
	private final Throwable exception;
	
	//**	Accessors	**//
	public String getDescription(){ return description;}
	public Throwable getException(){ return exception;}
		
	/**
	 * The exception may be null. The description must not be, because toString writes it directly.
	 */
	public ErrorReport(String d, Throwable e){
		description = d;
		exception = e;
	}
	
	
	/** Returns a String reporting the values stored in this ErrorReports fields **/
	public String toString(){
		StringWriter data = new StringWriter();
		
		data.write(getDescription());
		data.write("\n");
		// Without an exception, the output is the description followed by two newlines.
		if (getException() != null)
			getException().printStackTrace(new PrintWriter(data));
		data.write("\n");
		
		return data.toString();
	}
} //end ErrorReport
