package com.sap.sdb.tools.ui.loader.util;

import com.sap.sdb.tools.loader.ILoaderProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Reads the schema, user or table name from the first lines of a transport file. Stream types are
 * 0 for catalog, 1 for data and 2 for package. Transport part 1 means export files and part 2
 * means model files.
 */
public class LoaderStreamParser 
{

	private String m_Path = "";
	private String m_FileName = "";
	private int m_StreamType = ILoaderProperties.STREAM_TYPE_PACKAGE;//by default read package file
	private String m_CompleteFileName = "";
	private int m_transportPart = 1;	// 1-from export files or 2-from model files
	private String m_IdentifierNameToReturn = "";

	/**
	 * This constructor leaves the file name and complete path unset. Only the four-argument
	 * constructor builds the path that the readers open.
	 */
	public LoaderStreamParser( String filePath, int transportPart )
	{
		m_Path = filePath;
		m_transportPart = transportPart;
	}
	
	public LoaderStreamParser( String filePath, int transportPart, String filename, int streamType )
	{
		m_Path = filePath;
		m_FileName = filename;
		m_StreamType = streamType;
		m_transportPart = transportPart;
		// Example: path "dir" and file "pkg" give "dir" + separator + "pkg".
		m_CompleteFileName = m_Path + File.separator + m_FileName;
	}


	/*find out the name of the table or schema in the export files provided as input*/
	/* package -> user
	 * import -> table
	 * catalog -> table only for model file*/
	public String findNameInExportFiles( )
	{
		String name = "";
		// Any other stream type returns an empty string.
		switch(m_StreamType)
		{
		case ILoaderProperties.STREAM_TYPE_CATALOG:
			name = getNameFromCatalogStream( );
			break;
		case ILoaderProperties.STREAM_TYPE_DATA:
			name = getNameFromDataStream( );
			break;
		case ILoaderProperties.STREAM_TYPE_PACKAGE:
			name = getNameFromPackageStream();
			break;
		default: break;
		
		}
		
		return name;
	}
	
	
	/*read transport name from the package file*/
	private String getNameFromPackageStream()
	{
		// Reset first, so a missing file or an IOException yields an empty name.
		BufferedReader _br = null;
		String _auxString = "";
		m_IdentifierNameToReturn = "";
		
		// Part 1 takes the first comma-separated token and part 2 takes the second. Example: the
		// line "A,B,C" gives A or B.
		int _tokenIdx = 0;
		if( 2 == m_transportPart )
		{
			_tokenIdx = 1;
		}
		
		
		File _file = new File( m_CompleteFileName );
		try
		{					
			 if( true == _file.exists() )
	         {
				
				
				_br = openFileEncoded();
				
				String _line = _br.readLine();
				if( null == _line )
				{
					return m_IdentifierNameToReturn;
				}
				StringTokenizer _st = new StringTokenizer( _line, "," );
				// read user name for package stream
				for(int i=0; i<=_tokenIdx; i++ )
				{
					if( false == _st.hasMoreTokens() )
					{
						return m_IdentifierNameToReturn;
					}
					_auxString = _st.nextToken();
				}
				
				//NORMALIZE THE STRING
				m_IdentifierNameToReturn = LoaderIdentifier.normalizeIdentifier( _auxString, '"' );
				
			

	    	}
			
		}
		catch ( IOException ignore ) {}
		finally
		{
			if(null != _br)
			{
				try 
				{
					_br.close();
				}
				catch (IOException ignore) {}
			}

		}
		
		return m_IdentifierNameToReturn;
	}
	
	
	
	/*read schema name from data import file*/
	private String getNameFromDataStream()
	{
		BufferedReader _br = null;
		String _auxString = "";
		m_IdentifierNameToReturn = "";
		
		//data file is with multiple suffixes -0000, -0001 etc
		if( false == m_CompleteFileName.endsWith("0000") )
		{
			// Example: "t" becomes "t0000". The field itself changes, and the endsWith check keeps
			// later calls from adding the suffix twice.
			m_CompleteFileName += "0000";
		}
		
		// Both transport parts read the first token of the data file.
		int _tokenIdx = 0;
		if( 2 == m_transportPart )
		{
			_tokenIdx = 0;
		}
		
		File _file = new File( m_CompleteFileName );
		try
		{					
			 if( true == _file.exists() )
	         {
				
				_br = openFileEncoded();
				
				String _line = _br.readLine();
				if( null == _line )
				{
					return m_IdentifierNameToReturn;
				}
				StringTokenizer _st = new StringTokenizer( _line, "," );
				// read schema name for import stream
				for(int i=0; i<=_tokenIdx; i++ )
				{
					_auxString = _st.nextToken();
				}
				
				//NORMALIZE THE STRING
				m_IdentifierNameToReturn = LoaderIdentifier.normalizeIdentifier( _auxString, '"' );
				
	    	}
			
		}
		catch ( IOException ignore ) {}
		finally
		{
			if(null != _br)
			{
				try 
				{
					_br.close();
				}
				catch (IOException ignore) {}
			}

		}
		
		return m_IdentifierNameToReturn;
		
	}
	
	
	/*read table name from catalog file*/
	private String getNameFromCatalogStream()
	{
		BufferedReader _br = null;
		String _auxString = "";
		m_IdentifierNameToReturn = "";
		
		int _lineIdx = 0;
		int _tokenIdx = 0;
		if( 2 == m_transportPart )
		{
			_lineIdx = 2;		// table name is on the 3rd line
			_tokenIdx = 2;		// table name is the 3rd token
		}
		
		File _file = new File( m_CompleteFileName );
		try
		{					
			 if( true == _file.exists() )
	         {
				
				_br = openFileEncoded();
				
				String _line = null;
				for(int i=0; i<=_lineIdx; i++ )
				{
					_line = _br.readLine();
				}
	
				// For part 1 the line is read but no name is taken, so the result stays empty.
				if( 2 == m_transportPart && null != _line )
				{
					StringTokenizer _st = new StringTokenizer( _line, " " );	
					for(int i=0; i<=_tokenIdx; i++ )
					{
						_auxString = _st.nextToken();
					}
					
					//NORMALIZE THE STRING
					m_IdentifierNameToReturn = LoaderIdentifier.normalizeIdentifier( _auxString, '"' );
					
				}
			

	    	}
			
		}
		catch ( IOException ignore ) {}
		finally
		{
			if(null != _br)
			{
				try 
				{
					_br.close();
				}
				catch (IOException ignore) {}
			}

		}
		
		return m_IdentifierNameToReturn;
		
	}
	
	
	
	private BufferedReader openFileEncoded() throws IOException
	{
		BufferedReader _br = null;//open the file
		// The file is opened once here to sniff the encoding and opened again below to read it.
		// Code 2 selects UTF-16, code 3 selects UTF-8, and anything else uses the platform default
		// through FileReader.
		int _encoding = LoaderTestFilesForEncoding.getEncoding(m_CompleteFileName);
		if(2 == _encoding)	// UTF-16
		{
			_br=  new BufferedReader(new InputStreamReader(new FileInputStream(m_CompleteFileName), "UTF-16"));
		}
		else if(3 == _encoding)	// UTF-8
		{
			_br=  new BufferedReader(new InputStreamReader(new FileInputStream(m_CompleteFileName), "UTF-8"));
		}
		else//defaut encoding
		{
			_br = new  BufferedReader(new FileReader( m_CompleteFileName ));
		}

		return _br;
	}
	
	
}
