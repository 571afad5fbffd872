package redtop.util.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;

/**
 * A WriterLoggerDestination is a LoggerDestination
 * that dumps logged information to a java.io.Writer.
 * A simple default format procedure, or a user-specified format
 * through a WriterLogger implementation, is used.
 *
 * @see WriterLogger
 * @see java.io.Writer
 */
public class WriterLoggerDestination extends LoggerDestination {

	protected Writer writer;
	protected WriterLogger wl;

	public final static WriterLogger CONCISE_WRITER_LOGGER = new WriterLogger() {
		public void writeLogEntry(Writer out, Object logSession, long msTime, int severity, 
								String message, Object detail, Object source, Object location) 
				throws IOException
		{	
			// Each entry starts after a blank line. With no source, a single space comes before
			// the message.
			out.write("\n\n" + (source == null ? " " : source.toString() + ": "));
			if(message != null)
				out.write(message);
			if(detail == null)
				return;
			out.write('\n');
			if(detail instanceof Throwable)
				((Throwable)detail).printStackTrace(new PrintWriter(out));
			else if(detail instanceof Collection) {
				// Collection items are written back to back, with no separator between them.
				for(Object item : (Collection)detail)
					out.write(item.toString());
			}
			else
				out.write(detail.toString());
			out.write('\n');
		}
	};

	
	public final static WriterLogger VERBOSE_WRITER_LOGGER = new WriterLogger() {
		private	final char ENDL = '\n';
		public void writeLogEntry(Writer out, Object logSession, long msTime, int severity, 
								String message, Object detail, Object source, Object location) 
				throws IOException
		{	
			out.write(ENDL);
			out.write(  "Session: " + logSession	+ ENDL);
			out.write(  "Date: " + new Date(msTime)	+ ENDL);
			// severity must be a valid index into Logger.SEVERITY_NAMES.
			out.write(  "Severity: " + Logger.SEVERITY_NAMES[severity]	+ ENDL);
			if(source != null)
				out.write("Source: " + source			+ ENDL);
			if(location != null)
				out.write("Location: " + location			+ ENDL);
			if(message != null)
				out.write("Message: " + message			+ ENDL);
			if(detail == null)
				return;
			// The detail's toString is always printed. A Throwable then also gets its stack trace.
			out.write(  "Details: " + detail			+ ENDL);
			if(detail instanceof Throwable)
				((Throwable)detail).printStackTrace(new PrintWriter(out));
			out.write(ENDL);
		}
	};

		

	/**
	 * @param f the File to which to append entries; if the
	 * 			File does not exist it is created.
	 */
	public static WriterLoggerDestination prepareWriterLoggerDestination(File f) 	throws IOException
	{
		// Mode "rw" creates the file if it is missing. Seeking to the end means the FileWriter on
		// the same descriptor appends instead of overwriting from offset 0.
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.seek( raf.length());
		return new WriterLoggerDestination(new FileWriter( raf.getFD()), VERBOSE_WRITER_LOGGER);
	}

	/**
	 * A null formatter falls back to CONCISE_WRITER_LOGGER. An IOException from setWriter is
	 * printed, not thrown, so construction always completes.
	 */
	public WriterLoggerDestination(Writer out, WriterLogger wtr)
			{	if((wl = wtr) == null)
					wl = CONCISE_WRITER_LOGGER;
				try{
					setWriter( out);
				}catch(java.io.IOException e){	e.printStackTrace();	}
			}

	/**
	 * Use <code>CONCISE_WRITER_LOGGER</code>  as the 
	 * <code>WriterLogger</code> for formatting output.
	 *
	 * @param	out		The Writer to which to write information.
	 * @see	WriterLogger
	 */
	public WriterLoggerDestination(Writer out)		{	this( out, null);	}

	/**
	 * The previous writer is flushed but not closed, so closing it stays with whoever supplied it.
	 */
	protected void setWriter(Writer wtr) throws IOException
	{	if(writer != null)
			writer.flush();
		writer = wtr;
	}

	protected void setIntendedPurpose(String purposeString) throws Exception
	{	super.setIntendedPurpose(purposeString);
		
		if(writer != null){
			// The opening line is written only when a writer is set, and it is flushed at once.
			writer.write( new java.util.Date() + " " + this + ": open for " + purposeString	+ " and worse \n");
			writer.flush();
		}
	}

	/**
	 * Replacing the writer with null flushes any output still buffered in the current one.
	 */
	protected void finalize() throws Throwable
	{	setWriter( null);	
	}
			
	/*
	 * Log the information to the writer.
	 */
	public boolean writeLogEntry(Object logSession, long msTime, int severity, 
									String message, Object detail, Object source, Object location)
	{	try{
			// Each entry is flushed right away so it reaches the destination. An IOException is
			// only printed, and true is returned either way.
			wl.writeLogEntry(writer, logSession, msTime, severity, message, detail, source, location);
			writer.flush();
		}catch(java.io.IOException e){		e.printStackTrace();	}
		return true;
	}

 	/**
 	 * <code>WriterLogger</code> is an object that 
 	 * encapsulates the procedure for formatting logged status information.  
 	 * Implementation of <code>writeLogEntry()</code>
 	 * behave exactly as the method with the same name within <code>WriterLoggerDestination</code>.
 	 */
 	public static interface WriterLogger {	

		public void writeLogEntry(Writer out, Object logSession, long msTime, int severity, 
								String message, Object detail, Object source, Object location)  
				throws IOException;
	}
 

}
