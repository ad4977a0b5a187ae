package com.sap.sdb.minDB.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Trace output that can go to a file, to a socket receiver and to System.out. Text from write
 * reaches System.out only while no file and no sender are open.
 */
public class Console
{
    /**
     * Smallest accepted file limit. setFileLimit raises negative values, and values from 1 to 49,
     * to this.
     */
    private static final long MIN_FILE_SIZE = 50;
    private static final String OLD_FILE_PREFIX = "~";

    public static final String LINE_SEP = System.getProperty("line.separator");

    private boolean	     m_display         = true;
    private long         m_entryCount      = 0;
    private long	     m_maxEntries      = Options.DEFAULT_FILE_LIMIT;
    private String	     m_currFilename    = null;
    private String	     m_oldFilename	   = null;
    private PrintWriter  m_fileWriter      = null;
    private Socket       m_socket          = null;
    private DataOutputStream m_sendStream  = null;
    private Utilities    m_util            = null;

    /**
	 * Creates a console.
	 */
	public Console()
	{}

	/**
	 * Creates an output for the trace.
	 * 
	 * @param displayStream 	stream for displaying the messages of this console
	 * @param filename 	name of output file or null (System.out)
	 */
	public Console( final boolean displayStream, 
	                final String filename)
	{
	    m_display = displayStream;

	    // Failures opening the file or sender are printed, not thrown, so the console still works
	    // with whatever outputs did open.
	    if ( filename != null)
	    {
		    try
		    {
		        openOutputFile( filename);
		    }
		    catch (Exception ex)
		    {
		        System.out.println( ex.toString());
		    }
	    }
	}

	/**
	 * Creates an output for the trace.
	 * 
	 * @param displayStream 	stream for displaying the messages of this console
	 * @param filename 	name of output file or null (System.out)
	 * @param senderName		network address of trace receiver
	 */
	public Console( final boolean displayStream, 
	                final String filename, 
	                final String senderName)
	{
	    this( displayStream, filename);

	    if ( senderName != null)
	    {
		    try
		    {
		        openSender( senderName);
		    }
		    catch (Exception ex)
		    {
		        System.out.println( ex.toString());
		    }
	    }
	}

	/**
	 * Closes an output file
	 */
	public synchronized void close()
	{
		closeFileWriter();
		closeSender();
		if (m_display) {
		    System.out.flush();
		}
		// After close no output is left, so later writes are dropped.
		m_display = false;
	}

	/**
	 * Flush content of trace output
	 */
	public synchronized void flush()
	{
		if (m_fileWriter != null) {
		    m_fileWriter.flush();
		}
		
		if (m_sendStream != null)
		{
		    try
		    {
		        // Send errors on flush are ignored and output continues.
		        m_sendStream.flush();
		    }
		    catch (IOException ex) {}
		}
		
		if (m_display) {
		    System.out.flush();
		}
	}

	/**
	 * Returns the current date and time
	 * @see Utilities#getTimeString()
	 * @return date and time as a string
	 */
	public String getTime()
	{
	    if ( m_util == null) {
	        m_util = new Utilities();
	    }
	    
	    return m_util.getTimeString();
	}

	/**
	 * Creates an output file 
	 * @param filename		name of output file
	 */
	public synchronized void openOutputFile( final String filename) throws Exception
	{
	    // Calling again while a file is open does nothing; the first file stays.
	    if ( filename == null ||
	         m_fileWriter != null)
	    {
			return;
	    }
	    
	    // The name "System.out", in any letter case, turns on display instead of creating a file.
	    if ( filename.equalsIgnoreCase( Options.STANDARD_OUTPUT))
	    {
			m_display = true;
			return;
	    }
	    
	    try
	    {
		    File file = new File( filename);
		    String path = file.getParent();
		    
		    if (path == null)
		    {
		        path = "";
		    }
		    else if (path.length() > 0)
		    {
		    	File pathFile = new File( path);
			    // The result is ignored because the folder may already exist; a real failure
			    // surfaces when FileWriter opens the file.
			    pathFile.mkdirs(); // could already exist
			    path += File.separator;
		    }
		    
		    // FileWriter truncates an existing file. The rotated copy sits beside it with a "~"
		    // prefix, e.g. "logs/trace.txt" gives "logs/~trace.txt".
		    PrintWriter writer = new PrintWriter( new FileWriter( file));
	        m_oldFilename = path + OLD_FILE_PREFIX + file.getName();
	        m_currFilename = filename;
	        m_fileWriter = writer;
	    }
		catch (Exception ex)
		{
		    // Leave no half-set state, so a later call can try again.
		    closeFileWriter();
	        m_oldFilename = null;
	        m_currFilename = null;
			throw ex;
		}
	}	
	
	/**
	 * Opens a socket for sending trace output to a trace receiver.
	 * Network address must have this format:
	 * <host> [:<portNo> ]
	 * <ul>
	 * <li>portNo = Specifies the network port (default: 7206)</li>
	 * <li>host = omitted means localhost</li>
	 * </ul>
	 * @param senderName	network address like <host>[:<portNo> ]
	 * @throws Exception	error in creating socket
	 */
	public synchronized void openSender( 
	                final String senderName) throws Exception
	{
	    if ( senderName == null ||
	         m_socket != null)
	    {
	        return;
	    }
	    
		try
		{
		    // Accepted forms: "host" uses port 7206, "host:7300" uses 7300, and ":7300" connects
		    // to 127.0.0.1. A non-numeric port throws NumberFormatException.
		    int portNo = Options.DEFAULT_TRACE_PORT;
		    int portPos = senderName.indexOf( Options.PORT_SYMBOL);
		    if ( portPos >= 0)
		    {
		        portNo = Integer.parseInt( senderName.substring( portPos + 1));
		    }
	        String host = (portPos < 0)
	        	? senderName  
	        	: ( portPos == 0)
	        	    	? Options.DEFAULT_HOST
	        	    	: senderName.substring( 0, portPos);
			m_socket = new Socket( host, portNo);
			// Disable Nagle so each small trace message is sent without delay.
			m_socket.setTcpNoDelay( true);
			m_sendStream = new DataOutputStream( m_socket.getOutputStream());
	    }
		catch (Exception ex)
		{
		    closeSender();
			throw ex;
		}
	}
	
	/**
	 * Sets the limitation for the number of lines 
	 * @param maxEntries	maximum number of lines for the trace file or 0
	 */
	public void setFileLimit( long maxEntries)
	{
        // 0 means no limit. The limit counts calls to writeIntoFile, not text lines.
        if (maxEntries == 0) {
            maxEntries = Long.MAX_VALUE;
        }
        else if (maxEntries < MIN_FILE_SIZE) {
            maxEntries = MIN_FILE_SIZE;
        }
	    m_maxEntries = maxEntries;
	}

	/**
	 * Writes a string
	 * @param text		string 
	 */
	public void write( final String text)
	{
	    if ( text == null) {
	        return;
	    }
	    
	    if ( m_fileWriter != null) {
	        writeIntoFile( text);
	    }
		
	    if ( m_sendStream != null) {
	        sendTrace( text);
	    }

	    // Echo to System.out only when nothing else receives the text; writeLineToConsole prints
	    // regardless.
	    if ( m_display && 
	         m_fileWriter == null &&
	         m_sendStream == null)
	    {
		    System.out.print( text);
	    }
	}

	/**
	 * Writes a line into the trace output. 
	 * @param line		the line
	 */
	public void writeLine( final String line)
	{
	    if ( line == null) {
	        return;
	    }
	    
	    write( line + LINE_SEP);
	}

	/**
	 * Writes a line separator
	 * @see Console#LINE_SEP
	 */
	public void writeLineFeed()
	{
	    write( LINE_SEP);
	}

	/**
	 * Writes a line separator, the line and another line separator.
	 * @param line		the line
	 * @see Console#LINE_SEP
	 */
	public void writeLineFeedAndLine( final String line)
	{
	    if ( line == null) {
	        return;
	    }
	    
	    write( LINE_SEP + line + LINE_SEP);
	}

	/**
	 * Writes a line separator
	 * @see Console#LINE_SEP
	 */
	public void writeLineFeedToConsole()
	{
	    if (m_display) {
		    System.out.println();
	    }
	}

	/**
	 * Writes a line into the console.
	 * @param line		the line
	 * @see System#out
	 */
	public void writeLineToConsole( final String line)
	{
	    if (m_display && line != null) {
		    System.out.println( line);
	    }
	}				

	/**
	 * Writes a line into the console and the trace output.
	 * @param line		the line
	 * @see Console#writeLineToFile
	 * @see Console#writeLineToConsole
	 */
	public void writeLineToConsoleAndFile( final String line)
	{
	    writeLineToConsole( line);
	    writeLineToFile( line);
	}

	/**
	 * Writes a line into the trace file and the trace sender.
	 * @param line		the line
	 * @see Console#writeLineToConsole
	 */
	public void writeLineToFile( final String line)
	{
	    if ( line == null) {
	        return;
	    }
	    
	    if ( m_fileWriter != null) {
	        writeIntoFile( line + LINE_SEP);
	    }
		
	    if ( m_sendStream != null) {
	        sendTrace( line + LINE_SEP);
	    }
	}

	/**
	 * Writes an exception stack trace
	 * @param throwable		the exception 
	 * @see Console#write( String)
	 * @see Exception#printStackTrace( PrintWriter)
	 */
	public synchronized void writeStackTrace( final Exception throwable)
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintWriter writer = new PrintWriter( buffer, true);
		// Render the trace into memory so it goes through the same outputs as other text.
		throwable.printStackTrace( writer);
		writer.flush();

		final String stackTrace = buffer.toString();

		writer.close();
		
		writeLine( stackTrace);
		
		// flush trace in case of abnormal behaviour
	    if ( m_fileWriter != null) {
	        m_fileWriter.flush();
	    }
	    else if ( m_display) {
		    System.out.flush();
	    }
	}

	/**
	 * Writes a line into the trace output.
	 * The line is prefixed by an indentation and the thread name.  
	 * @param line	the line
	 */
	public void writeThreadAndLine( final String line)
	{
	    if ( line == null) {
	        return;
	    }
	    
	    // Example: thread "main" and line "x" give "   main: x" followed by LINE_SEP.
	    write( "   " + Thread.currentThread().getName() + ": " + line + LINE_SEP);
	}
	
	private void closeFileWriter()
	{
	    if ( m_fileWriter != null)
	    {
	        m_fileWriter.close();
	        m_fileWriter = null;
	    }
	}
	
	private void closeSender()
	{
	    if ( m_sendStream != null)
	    {
	        try
	        {
	            m_sendStream.close();
	        }
	        catch (Exception ex) {}
	        m_sendStream = null;
	    }
	    if ( m_socket != null)
	    {
	        try
	        {
	            m_socket.close();
	        }
	        catch (Exception ex) {}
	        m_socket = null;
	    }
	}
	
	private synchronized void writeIntoFile( final String line)
	{
	    if ( m_fileWriter == null) {
	        return;
	    }
	    try
	    {
            // file size is limited for circular trace
		    if (m_entryCount >= m_maxEntries)
		    {
		        // Rotation: the previous "~" file is dropped, the current file becomes it, and a
		        // fresh file starts empty. With a limit of 10000, at most about 20000 entries
		        // exist across both files.
		        File oldFile = new File( m_oldFilename);
		        oldFile.delete();
		        m_fileWriter.close();
		        new File( m_currFilename).renameTo( oldFile);
		        m_fileWriter = new PrintWriter( new FileWriter( m_currFilename));
		        m_entryCount = 0;
		    }

            m_fileWriter.print( line);
            ++m_entryCount;
	    }
	    catch (Exception ex)
	    {
	        // Any file error turns off file output for good; later text goes to the sender or
	        // System.out.
	        closeFileWriter();
	        System.out.println( "*** write trace file: " + ex.toString());
	    }
	}
	
	private void sendTrace( final String line)
	{
	    try
	    {
            // writeUTF sends a two-byte length and then modified UTF-8, so text longer than 65535
            // encoded bytes fails here.
            m_sendStream.writeUTF( line);
	    }
	    catch (Exception ex)
	    {
	        System.out.println( "*** send trace: " + ex.toString());
	        // After any send failure no further text is sent; write falls back to System.out if no
	        // file is open.
	        closeSender();
	    }
	}
}
