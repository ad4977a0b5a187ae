package com.sap.sdb.tools.ui.loader.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class implements an extractor for
 * zip archives.
 * 
 * 
 * */
public class LoaderZipArchiveExtractor 
{

	private File m_Archive = null;
	private File m_Destination = null;
	
	
	
	public LoaderZipArchiveExtractor(File archive, File destDir)
	{
		m_Archive = archive;
		m_Destination = destDir;
	}
	
	
	/**
	 * 	extracts the archive 
	 * 
	 * @throws Exception
	 * */
	public void extractArchive() throws Exception
	{
		//check if the destination folder exists
		if( false == m_Destination.exists() )
		{
			//create the destination directory
			m_Destination.mkdir();
		}
		
		ZipFile _zipFile = new ZipFile(m_Archive);
		try
		{
		
		Enumeration _zipEntries = _zipFile.entries();
		
		//buffer
		byte[] _buffer = new byte[16384];
		
		// The trailing separator stops a sibling such as "dest2" from passing the prefix check for
		// "dest". Canonical paths resolve ".." and links.
		String _destPath = m_Destination.getCanonicalPath() + File.separator;
		
		//extract the hierarchy directory
		while( _zipEntries.hasMoreElements() )
		{
			ZipEntry entry = (ZipEntry)_zipEntries.nextElement();
			
			String _name = entry.getName();
			
			// refuse entries that would be extracted outside the destination directory
			if( !(new File(m_Destination, _name).getCanonicalPath() + File.separator).startsWith(_destPath) )
			{
				throw new Exception("Invalid zip entry: " + _name);
			}
			
			// Parent directories are created for every entry, even when the archive lists no
			// directory entries.
			File dir = buildDirectoryHierarchy( _name, m_Destination );
		
			//check if the directory exist
			if(!dir.exists())
			{
				//create dirs if necessary
				dir.mkdirs();
			}
			
			//write the file content if the entry is not a directory
			if( !entry.isDirectory() )
			{
				int len = 0;
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(m_Destination, _name)));
				try
				{
					BufferedInputStream bis = new BufferedInputStream(_zipFile.getInputStream(entry));
					try
					{
						while((len = bis.read(_buffer)) > 0)
						{
							bos.write(_buffer, 0, len);
						}
						
						bos.flush();
					}
					finally
					{
						bis.close();
					}
				}
				finally
				{
					bos.close();
				}
			}
		}
		}
		finally
		{
			_zipFile.close();
		}
		
	}
	
	
	/**
	 * build the necessary internal hierarchy of directories
	 * for a zip entry
	 * 
	 * @param entryName the name of the zip entry
	 * @param destDir the destination directory of extraction
	 * @return the internal directory as a <code>File</code>
	 * */
	private File buildDirectoryHierarchy(String entryName, File destDir)
	{
		// Zip entry names always use '/'. Example: "a/b/c.txt" yields dest/a/b/. For "c.txt",
		// lastIndex is -1, which yields the destination itself.
		int lastIndex = entryName.lastIndexOf('/');
		
		entryName.substring(lastIndex + 1);
		String internalPathToEntry = entryName.substring(0, lastIndex + 1);
		
		return (new File(destDir, internalPathToEntry));
	}
}
