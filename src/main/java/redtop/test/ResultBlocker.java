package redtop.test;

import redtop.ui.Result;

/** Utility class for asynchronous testing. **/
public class ResultBlocker{
	
	private Object result = null;   	//Stores the resultant object
	private boolean gotResult = false; 	//Whether we have a result available
	
	/** Constructor **/
	public ResultBlocker(){}
	
	
	/** Blocks the calling thread until setResult() is called with an argument other than
		Result.NO_DATA. If that has already happened, then this method does not block.
	**/
	public synchronized void block(){
		// If if the fields were already updated, we don't need to block
		if (gotResult)	return;
		
		// A single wait with no loop, so an interrupt also ends blocking, and the interrupt is
		// swallowed.
		try{
			wait();
		} catch(InterruptedException e){}
		
	} // end block
	
	/** Returns the <code>Object</code> which result was called with. This method does not block, but
	    simply returns the contents of the <code>result</code> variable.
	**/
	public synchronized Object getResult(){
		Object o;
		try{
			// Clears both the flag and the stored value, so the next block waits for a new
			// setResult.
			reset();
			o = result;
		} finally {
			result = null;
		}
		return o;
	} //end getResult
	
	public synchronized void reset(){
		gotResult = false;
	}
	
	/**
	 * NO_DATA is compared by identity. notify wakes only one blocked thread.
	 */
	public synchronized void setResult(Object result){
		// If Result.NO_DATA is passed spuriously, 
		//then simply ignore the call
		if (result != Result.NO_DATA){
			this.result = result;
			gotResult = true;
			notify();
		}
	}
	
} // end ResultBlocker
