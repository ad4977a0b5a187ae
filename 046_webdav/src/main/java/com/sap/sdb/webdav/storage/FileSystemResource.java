/*
 * Exposes a directory tree on the local file system as WebDAV resources. Each instance keeps only
 * an absolute path string, and nearly every method builds a File into myFile on entry and clears
 * it on exit if that call created it. Content is read through a FileInputStream for the whole file
 * or a RangeStream for part of it, and written through writeFile. Children are found by listing
 * the directory (ChildEnumeration) or by name (getChild), and each one becomes a new
 * FileSystemResource. Properties come from live file metadata, but any property a client asks to
 * set is rejected, and locking throws NotImplementedException.
 */
package com.sap.sdb.webdav.storage;

import com.sap.sdb.tools.util.DateUtils;
import com.sap.sdb.webdav.util.Property;
import com.sap.sdb.webdav.util.WebDAVPropertyNames;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.webdav.internal.kernel.Status;

/**
 * Implementation of a <code>Resource</code> based on the JAVA file system.
 */
public class FileSystemResource extends Resource {

	/**
	 * XML body returned as the supportedlock property, both by getSupportedLock and by
	 * PropertyEnumeration.
	 */
	private static String SUPPORTED_LOCK = "<lockentry xmlns=\"DAV:\"/>";
	public  static String DEFAULT_FILE_CONTENTTYPE = "text/plain";

	/**
	 * Reads the bytes of a file from the range's from index up to its exclusive to index. For
	 * example, from 10 and to 20 yields the ten bytes at offsets 10 through 19, and then -1.
	 */
	public class RangeStream extends InputStream {
		private RandomAccessFile myRandomFile;
		/**
		 * File offset of the next byte to return; it starts at the range's from index and moves
		 * toward the to index.
		 */
		private long myActualIndex;
		private Range myRange;

		public RangeStream(File file, Range range) throws IOException {
			myRandomFile = new RandomAccessFile(file, "r");
			myRange = range;
			myActualIndex = myRange.getFromIndex();
			myRandomFile.seek(myActualIndex);
		}

		public int available() throws IOException {
			// Bytes left before the exclusive end of the range; read, read(byte[],int,int) and
			// skip all clamp against it.
			return (int) (myRange.getToIndex() - myActualIndex);
		}

		public void close() throws IOException {
			myRandomFile.close();
		}

		public int read() throws IOException {
			if (available() > 0) {
				// The index advances with each single byte, so available() drops by one per call.
				myActualIndex++;
				return myRandomFile.read();
			} else
				return -1;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			if (b == null) {
				throw new NullPointerException();
			}
			else if ((off < 0) || (off > b.length) || (len < 0) ||
			         ((off + len) > b.length) || ((off + len) < 0)) {
				throw new IndexOutOfBoundsException();
			} else if (len == 0) {
				return 0;
			}
			
			if (available() == 0)
				return -1;

			// Clamps the request so a read never crosses the range end; with 5 bytes left and len
			// 4096, only 5 are requested.
			if (len > available())
				len = available();

			// RandomAccessFile may return fewer bytes than asked, so the index advances by the
			// count actually read.
			len = myRandomFile.read(b, off, len);
			myActualIndex += len;

			return len;
		}

		public long skip(long n) throws IOException {
			// Clamps n to the bytes left in the range so skipping cannot move past its end; only
			// the bytes actually skipped are counted.
			if (n > available())
				n = available();
			int skipped = myRandomFile.skipBytes((int) n);
			myActualIndex += skipped;
			return skipped;
		}
	}

	/**
	 * Property names that PropertyEnumeration walks by index after supportedlock, so this order is
	 * the order clients see.
	 */
	private static Property[] properties = {
		new Property( WebDAVPropertyNames.DAV_DISPLAY_NAME ),
		new Property( WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH ),
		new Property( WebDAVPropertyNames.DAV_GET_CONTENT_TYPE ),
		new Property( WebDAVPropertyNames.DAV_GET_LAST_MODIFIED ),
		new Property( WebDAVPropertyNames.DAV_RESOURCE_TYPE ),
		new Property( WebDAVPropertyNames.DAV_CREATION_DATE )
	};

	/**
	 * File for myFilePath, present only while a method runs; each method sets it if null and,
	 * through a local flag, clears it again only if that same call set it.
	 */
	private File myFile;
	/**
	 * Absolute path of the file or folder; a child's path is this path plus File.separator plus
	 * the child's name.
	 */
	private String myFilePath;

	/**
	 * Create a new <code>FileSystemResource</code> resource from the 
	 * <code>Repository</code><code>repository</code> and based an already 
	 * existing <code>File</code> resource with the path <code>filePath</code>
	 * (absolute path in file system).
	 */
	FileSystemResource(FileSystemRepository repository, String name, String filePath) {
		super( repository, name );

		myFilePath = filePath;

		long time = System.currentTimeMillis();
		File file = new File(myFilePath);
		// ETag is the hex hash code of the File for this path followed by the repository's base
		// ETag, so the same path in the same repository gives the same ETag.
		setETag(Integer.toHexString(file.hashCode()) + ((FileSystemRepository)getRepository()).getBaseETag());

		// Last-modified is the time this object is built, not the file's own modification time.
		setLastModified(DateUtils.toMaxDBISODateString(new Date(time)));

	}
	
	/**
	 * Create a new <code>FileSystemResource<code> resource below its 
	 * parent resource. 
	 */
	FileSystemResource(FileSystemResource parent, String name, int type, String contentType, long size) {
		super( parent, name, type, contentType, size );

		// Child path is derived from the parent's path, so the child's file need not exist yet,
		// which createResourcePhysically relies on.
		myFilePath = parent.myFilePath + File.separator + name;

		File file = new File(myFilePath);
		setETag(Integer.toHexString(file.hashCode()) + ((FileSystemRepository)getRepository()).getBaseETag());

		setSize(size);
		setContentType(contentType);

		setLastModified(DateUtils.toMaxDBISODateString(new Date(System.currentTimeMillis())));
	}

	public String getSupportedLock() {
		return SUPPORTED_LOCK;
	}

	/**
	 * Currently not implemented exception.
	 */
	public Resource instantiateResourcePhysically(int type, InputStream input, String contentType, long contentLength) throws IOException {
		// Always throws, so a null resource can never be turned into a real one through this
		// class.
		throw new NotImplementedException( getName(), "Creating a resource from a null resource" );
	}

	/**
	 * The <code>Vector</code> locks is not used for <code>FileSystemResource</code>
	 * resources.
	 */
	public void overwriteContent(InputStream input, String type, long length, Vector locks) throws IOException {
		// The flag records whether this call created myFile, so that a File set by someone else is
		// left in place on exit.
		boolean myFileCreated = false;
		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}
			
		if ( isFolder() ) {

			if ( myFileCreated )	
				myFile = null;
			throw new IOException("overwriteContent() works only for file resources");
		}

		// Unlike setContent, the file must already exist; a missing file gives
		// ResourceNotFoundException.
		if ( !myFile.exists() ) {
			if ( myFileCreated ) 
				myFile = null;
			throw new ResourceNotFoundException( getName() );
		}

		// writeFile closes the input stream, so callers must not reuse it afterward.
		writeFile(input);

		// Size is taken from the caller's length, not from the number of bytes actually written.
		setSize(length);
		setContentType(type);
		setLastModified(DateUtils.toMaxDBISODateString(new Date(System.currentTimeMillis())));

		if ( myFileCreated )	
			myFile = null;

	}

	/**
	 * Not thread save.
	 */
	public void setContent(InputStream input, String type, long length) throws IOException {

		boolean myFileCreated = false;
		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}
			

		if ( isFolder() ) {

			if ( myFileCreated )	
				myFile = null;
			throw new IOException("overwriteContent() works only for file resources");
		}

		// FileOutputStream creates a missing file, so setContent works for new files, which
		// createResourcePhysically depends on.
		writeFile(input);

		setSize(length);
		setContentType(type);
		setLastModified(DateUtils.toMaxDBISODateString(new Date(System.currentTimeMillis())));

		if ( myFileCreated )	
			myFile = null;
	}

	/**
	 * Copies the input into myFile and closes both streams, also when the copy fails.
	 */
	private void writeFile(InputStream input) throws IOException {
		// Opening the stream truncates any existing content before the copy starts.
		FileOutputStream os = new FileOutputStream(myFile);
		try {
			byte[] bytearr = new byte[4096];
			int    cnt = 0;
			int    incr = 0;
			// Copies in 4096-byte chunks until read returns -1; a read of zero bytes just loops
			// again.
			while ( -1 != (cnt=input.read(bytearr))) {
				
				os.write(bytearr, 0, cnt);
				incr++;
			}
		} finally {
			// The nested finally closes the input even when closing the output stream throws.
			try {
				os.close();
			} finally {
				input.close();
			}
		}
	}

	protected Resource getChild(String childName, boolean locked) throws IOException {

		boolean myFileCreated = false;
		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}

		if (!myFile.exists()) {
			if ( myFileCreated )	
				myFile = null;
			throw new ResourceNotFoundException( getName() );
		}

		// Names such as ".", ".." or any name holding a separator give null, so the lookup stays
		// inside this folder.
		if ( !isChildName(childName) ) {
			if ( myFileCreated )	
				myFile = null;
			return null;
		}

		File child = new File(myFile.getPath() + File.separator + childName);
 
		if  ( !child.exists() ) {
			child = null;
			if ( myFileCreated )	
				myFile = null;
			return null;
		} else
			if ( child.isDirectory() ) {
				// A folder child gets size 0 and the collection content type; a file child gets
				// the default content type and its length on disk.
				Resource result = new FileSystemResource(this, childName, FOLDER_TYPE, COLLECTION_CONTENTTYPE, 0) ;
				child = null;
				if ( myFileCreated )	
					myFile = null;
				return result;
			} else {
				Resource result = new FileSystemResource(this, childName, FILE_TYPE, DEFAULT_FILE_CONTENTTYPE, child.length());
				child = null;
				if ( myFileCreated )	
					myFile = null;
				return result;
			}
	}

	protected InputStream getContentPhysically(Range range) throws IOException {

		InputStream result;
		boolean myFileCreated = false;
		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}

		// A range covering exactly 0 to getSize() is served as a plain FileInputStream; for
		// example, with size 100 a range of 0 to 100 reads the whole file, while 0 to 50 goes
		// through RangeStream.
		if ((range.getFromIndex() == 0) && (range.getToIndex() == getSize())) {
			// return complete content
			if ( !myFile.exists() ) {
				if ( myFileCreated )	
					myFile = null;
				throw new ResourceNotFoundException( getName() );
			}
			result = new FileInputStream(myFile);
		}
		else {
			// return only a small range from the content
			result = new RangeStream(myFile, range);
		}
		// Clearing myFile does not affect the stream, which already holds its own open file.
		if ( myFileCreated )	
			myFile = null;
		return result;
	}

	/**
	 * Get the property <code>property</code> for the resource.
	 * Properties not implemented/supported get the text <code>null</code>
	 * and the status <code>Status.NOT_FOUND</code>.<br><br>
	 * <b>Implemented properties:</b> DAV_SUPPORTED_LOCK, DAV_LOCK_DISCOVERY,
	 * DAV_CREATION_DATE, DAV_GET_LAST_MODIFIED, DAV_DISPLAY_NAME, 
	 * DAV_GET_CONTENT_TYPE, DAV_GET_CONTENT_LENGTH, DAV_RESOURCE_TYPE
	 * @param property Returned <code>Property</code> with all information set
	 */
	public Property getProperty(Property property) throws IOException {

		boolean myFileCreated = false;
		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}

		if ( !myFile.exists() ) {
			if ( myFileCreated )	
				myFile = null;
			throw new ResourceNotFoundException( getName() );
		}

		String textValue = null;
		// Each branch fills textValue; a value of null marks the property as unknown, while an
		// empty string still counts as found.
		if (property.equals(WebDAVPropertyNames.DAV_RESOURCE_TYPE)) {
			if (myFile.isDirectory()) {
				textValue = COLLECTION_RESOURCE_TAG;
			} else {
				textValue = "";
			}
		}
		else if (property.equals(WebDAVPropertyNames.DAV_SUPPORTED_LOCK)) {
			textValue = getSupportedLock();
		}
		else if (property.equals(WebDAVPropertyNames.DAV_LOCK_DISCOVERY)) {
			textValue = "";
		}
		else if (property.equals(WebDAVPropertyNames.DAV_CREATION_DATE)) {
	
			// The file system gives no creation time here, so the creation date reuses the
			// modification time.
			long lastModified = myFile.lastModified();

			// File.lastModified returns 0 when the time cannot be read, which turns into an empty
			// value rather than a 1970 date.
			if ( lastModified == 0 )
				textValue = "";
			else
				textValue = DateUtils.toMaxDBISODateString(new Date(lastModified)) ;

		}
		else if (property.equals(WebDAVPropertyNames.DAV_GET_LAST_MODIFIED)) {
			
			long lastModified = myFile.lastModified();

			if ( lastModified == 0 )
				textValue = "";
			else
				textValue = DateUtils.toMaxDBISODateString(new Date(lastModified)) ;

		}
		else if (property.equals(WebDAVPropertyNames.DAV_DISPLAY_NAME)) {

			// Root shows "/"; other names are wrapped in CDATA so characters that are special in
			// XML need no escaping.
			if ( isRoot() )
				textValue = "/";
			else
				textValue = "<![CDATA[" + myFile.getName() + "]]>";

		}
		else if (property.equals(WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH)) {
			// Length is read live from the file, not from the size stored through setSize.
			textValue = Long.toString(myFile.length());
		}
		else if (property.equals(WebDAVPropertyNames.DAV_GET_CONTENT_TYPE)) {

			if ( myFile.isDirectory() )
				textValue = COLLECTION_CONTENTTYPE;
			else
				textValue = DEFAULT_FILE_CONTENTTYPE;

		}
		else {
			textValue = null;
			} 

		// Unknown properties end up here with no text and NOT_FOUND; found ones, even with empty
		// text, get OK.
		if (textValue == null) {
			property.setText(null);
			property.setStatus(Status.NOT_FOUND);
		} else {
			property.setText(textValue);
			property.setStatus(Status.OK);
		}
		if ( myFileCreated )	
			myFile = null;
		return property;
	}

	protected boolean setPropertiesPhysically(Vector properties) throws IOException {

		boolean myFileCreated = false;
		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}

		if ( !myFile.exists()  )
			throw new InvalidResourceException( getPath() );

		boolean errorOccured = false;
		// Each property is given its own status first; setPropertyPhysically never reports
		// success, so any property in the vector sets errorOccured.
		for ( int i=0; i<properties.size(); i++ ) {
			Property property=(Property)properties.elementAt(i);
			if ( !setPropertyPhysically( property, false) )
				errorOccured = true;
		}

		// Status: Failed deps.
		if ( errorOccured ) {
			// Following WebDAV's all-or-nothing rule for property updates, properties that would
			// have succeeded are marked FAILED_DEPENDENCY once any of them fails.
			for ( int i=0; i<properties.size(); i++ ) {
				Property property=(Property)properties.elementAt(i);
				if ( property.getStatus().getCode() == 200 ) {
					property.setStatus( Status.FAILED_DEPENDENCY );
				}	
			}
		} else {
			// Only when every property succeeded, including an empty vector, are the file's time
			// and the resource's last-modified moved to now.
			myFile.setLastModified( System.currentTimeMillis() );
			setLastModified( DateUtils.toMaxDBISODateString(new Date(System.currentTimeMillis() )) );
		}
		if ( myFileCreated )	
			myFile = null;
		return !errorOccured;
	}

	/**
	 * Get all properties of this resource.</br></br>
	 * Including property values for
	 * DAV_DISPLAY_NAME, DAV_GET_CONTENT_LENGTH,
	 * DAV_GET_CONTENT_TYPE, DAV_GET_LAST_MODIFIED, DAV_CREATION_DATE,
	 * DAV_RESOURCE_TYPE and DAV_SUPPORTED_LOCK.</br>
	 */
	public Enumeration getAllProperties() throws IOException {

		boolean myFileCreated = false;
		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}

		if ( !myFile.exists() ) {
			if ( myFileCreated )	
				myFile = null;
			throw new ResourceNotFoundException( getName() );
		}
		
		// Properties are fetched lazily, one per step of the enumeration, through getProperty.
		return new PropertyEnumeration( this );
	}

	public Enumeration getChildren() throws IOException {

		boolean myFileCreated = false;
		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}

		if ( !myFile.exists() ) {
			if ( myFileCreated )	
				myFile = null;
			throw new ResourceNotFoundException( getName() );
		}
		if ( myFileCreated )	
			myFile = null;
		// The directory is listed once, in the ChildEnumeration constructor, so later changes on
		// disk are not seen by this enumeration.
		return new ChildEnumeration(this);
	}

	public Enumeration getAllResources(int depth) throws IOException {

		boolean myFileCreated = false;
		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}

		if ( !myFile.exists() ) {
			if ( myFileCreated )	
				myFile = null;
			throw new ResourceNotFoundException( getName() );
		}
		if ( myFileCreated )	
			myFile = null;
		// Depth handling is left to DepthResourceEnumeration, which gets each level's children
		// through getChildren.
		return new ResourceEnumeration(this, depth);
	}

	/**
	 * Rejects null, ".", ".." and any name holding '/' or the platform separator, so a child name
	 * always maps to a direct entry of this folder.
	 */
	private static boolean isChildName(String name) {
		return name != null && !name.equals(".") && !name.equals("..")
			&& name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
	}

	private boolean setPropertyPhysically(Property property, boolean allowLiveProperties) throws IOException {

		// Properties in the DAV: namespace get 409 when live properties are not allowed, and every
		// other case gets 403, so this always returns false.
		if (!allowLiveProperties && property.getQualifier().equals("DAV:")) {
			property.setStatus(new Status(409, "Live properties must not be set"));
		} else {
			property.setStatus(new Status(403, "No properties must be set"));
		}
		return property.getStatus().getCode() == 200;
	}

	/**
	 * Delete the resource.
	 * @return <code>true</code> if the resource existed before.
	 */
	protected boolean deletePhysically() throws IOException {

		boolean existsBefore = true;
		boolean myFileCreated = false;
		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}
		if ( !myFile.exists() ) {
			existsBefore = false;
		
		} else {
			// A file is deleted directly; a folder is emptied first, since File.delete fails on a
			// non-empty directory.
			if ( myFile.isFile() ) {
				delete();
			} else {
				deleteContentRecursively();
				
				// The root folder is emptied but kept, so deleting the root leaves the
				// repository's base directory in place.
				if ( isRoot() == false ) {
					delete();
				}
			}
			
		}

		if ( myFileCreated )	
			myFile = null;

		// Returns false without an error when nothing existed, so callers can tell a missing
		// resource from a deleted one.
		return existsBefore;
	}

	/**
	 * Depth-first: a subfolder's contents are removed before the subfolder itself. A delete that
	 * fails throws at that point, and entries removed earlier stay removed.
	 */
	void deleteContentRecursively() throws IOException {

		boolean myFileCreated = false;
		try {
			if ( myFile == null ) {
				myFile = new File(myFilePath);
				myFileCreated = true;
			}

			// getChildren throws ResourceNotFoundException if this folder has vanished, and the
			// finally block still clears myFile.
			Enumeration children = getChildren();
			while ( children.hasMoreElements() ) {
				FileSystemResource res = (FileSystemResource) children.nextElement();
				if ( res.isFolder() ) {

					res.deleteContentRecursively();
					res.delete();
			} else {

					res.delete();
				}
			}
		} finally {

			if ( myFileCreated )	
				myFile = null;
		}

	}

	void delete() throws IOException {

		boolean myFileCreated = false;
		try {

			if ( myFile == null ) {
				myFile = new File(myFilePath);
				myFileCreated = true;
			}
			// File.delete reports failure by returning false, which is turned into an IOException
			// here.
			if ( !myFile.delete() )
				throw new IOException( "Unable to delete '" + myFilePath );

		} finally {

			if ( myFileCreated )	
				myFile = null;
		}
	}

	protected boolean exists() throws IOException {

		boolean exists = false;
		boolean myFileCreated = false;
		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}
		exists = myFile.exists();
		if ( myFileCreated )	
			myFile = null;
		return exists;
	}

	void mkdir() throws IOException {

		boolean success = false;
		boolean myFileCreated = false;
		
		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}

		// mkdir fails when the parent is missing or the folder already exists; both cases end in
		// the IOException below.
		success = myFile.mkdir();

		if ( !success )
			throw new IOException("Unable to create folder '" + getPath() + "'");
			
		if ( myFileCreated )	
			myFile = null;
	}

	void mkdirs() throws IOException {

		boolean success = false;
		boolean myFileCreated = false;
		
		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}

		// Unlike mkdir, mkdirs also creates missing parent folders, but it still fails if the
		// folder already exists.
		success = myFile.mkdirs();

		if ( !success )
			throw new IOException("Unable to create folder '" + getPath() + "'");
			
		if ( myFileCreated )	
			myFile = null;
	}

	/**
	 * Create a copy of the resource. The resource is inserted in the structure.
	 * @param destinationParent The parent resource representing the structure of the copy.
	 * @param destinationName The name of the copy.
	 * @param locks Not used.
	 * @return The new copy.
	 */
	protected Resource copyPhysically(Resource destinationParent, String destinationName, Vector locks) throws IOException {

		boolean myFileCreated = false;

		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}

		if ( !myFile.exists() ) {
			if ( myFileCreated )	
				myFile = null;
			throw new ResourceNotFoundException( getName() );
		}

		// A file copy streams getContent() into createFile under the destination parent, with this
		// resource's content type and size.
		if ( myFile.isFile() ) { // copy == simple create()
			Resource destinationFile = destinationParent.createFile( destinationName, 
							getContent(), getContentType(), getSize() );
			// The copy's last-modified is set to now rather than taken from the source.
			destinationFile.setLastModified( DateUtils.toMaxDBISODateString(new Date(System.currentTimeMillis())) ) ;
			if ( myFileCreated )	
				myFile = null;
			return destinationFile;

		} else {// Directory: create an empty folder copy
			// Only an empty folder is made here; this method copies no children.
			Resource destinationFolder = destinationParent.createFolder( destinationName, null );
			destinationFolder.setLastModified( DateUtils.toMaxDBISODateString(new Date(System.currentTimeMillis())) ) ;
			if ( myFileCreated )	
				myFile = null;
			return destinationFolder;
		}
	}

	protected void movePhysically(Resource destinationParent, String destinationName) throws IOException {

		Vector status = new Vector();
		// The copy runs through the inherited copy with its status vector thrown away; if the copy
		// throws, the delete below does not run and the source stays.
		copy(destinationParent, destinationName, 2, false, null, status);
		deletePhysically();
	}
	
	void lockPhysically(String ownerInfo, String scope, String type) throws IOException {
		throw new NotImplementedException( getName(), "Lock a resource" );
	}
	
	protected void unlockPhysically(int type) throws IOException {
		throw new NotImplementedException( getName(), "Unlock a resource" );
	}
	
	/**
	 * No locks are stored for file system resources, so there are never nested locks to report.
	 */
	protected Map getNestedLocks() throws IOException {
		return new HashMap();
	}

	protected void removeAllNestedLocks() throws IOException {
	}

	/**
	 * Create a resource below the actual resource.
	 * @param type One of <code>Resource.FILE_TYPE</code>, <code>Resource.FOLDER_TYPE</code> or 
	 * <code>Resource.NULL_RESOURCE_TYPE</code>
	 * @param name The name of the child.
	 * @param input The content as input stream (optional).
	 * @return The resource <code>name</code> with content or an empty folder.
	 */
	protected Resource createResourcePhysically(int type, String name, InputStream input, String contentType, long length, Vector locks) throws IOException {
		
		boolean myFileCreated = false;
		if ( myFile == null ) {
			myFile = new File(myFilePath);
			myFileCreated = true;
		}
		if ( !myFile.exists() ) {
			if ( myFileCreated )	
				myFile = null;
			throw new ResourceNotFoundException( getName() );
		}

		FileSystemResource resource = null;

		try {

			// Checks run in order: this must be a folder, the name must be non-empty, and the name
			// must be a valid child name.
			if ( !isFolder() ) {

				throw new FolderRequiredException( getPath() );
			}

			if ( name == null || name.length() == 0 ) {

				throw new MissingResourceNameException();
			}
			if ( !isChildName(name) ) {

				throw new IOException("Invalid resource name '" + name + "'");
			}
			if (type == FILE_TYPE) {

				resource = new FileSystemResource(this, name, type, contentType, length);
				// Existence is checked before writing, so an existing file is never overwritten;
				// setContent then creates and fills it.
				if ( resource.exists() ) {
					throw new ResourceExistsException("File '" + name + "' already exists.");
				}
				resource.setContent(input, contentType, length);

			} else if (type == FOLDER_TYPE) {

				resource = new FileSystemResource(this, name, type, contentType, length);

				if ( resource.exists() ) {
					throw new ResourceExistsException(getPath() + name);
				}
				// The folder is created on disk with mkdir, so the parent directory must already
				// exist.
				resource.mkdir();
				resource.setContentType(contentType);

			} else if (type == NULL_RESOURCE_TYPE) {

				throw new NotImplementedException( getName(), "Locking a null resource" );
			}
		} catch (MissingResourceNameException e) {
			throw e;
		} catch (ResourceExistsException e) {
			throw e;
		} catch (NotImplementedException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Creation of resource '" + name + "' failed: " + e.toString());

		} 
		if ( myFileCreated )	
			myFile = null;
		return resource;
	}
	/**
	 * Walks this resource and its descendants down to the given depth, getting each level's
	 * children from getChildren.
	 */
	public class ResourceEnumeration extends DepthResourceEnumeration {

		public ResourceEnumeration(FileSystemResource parent, int depth) throws IOException {

			init(parent, depth);
		}

		public Enumeration getChildEnumeration(Resource resource) throws IOException {
			return ((FileSystemResource)resource).getChildren();
		}
	}
	/**
	 * Yields supportedlock first and then one entry for each name in properties; because the
	 * lock-discovery and ETag flags start out true, those branches are skipped, giving seven
	 * elements in all.
	 */
	public class PropertyEnumeration extends DynamicEnumeration {

		private boolean supportedLockReturned = false;
		private boolean lockDiscoveryReturned = true;
		private boolean eTagReturned = true; 

		private int propertyNumber;
		private FileSystemResource myResource;

		public PropertyEnumeration(FileSystemResource resource) {

			myResource = resource;
			propertyNumber = 0;
		}

		protected Object getNextObject() {
			
	
			Property property = null;
			String namespace = null;
			String propname = null;
			String value = null;
	
			if ( !supportedLockReturned ) {
				namespace = WebDAVPropertyNames.DAV_SUPPORTED_LOCK.getQualifier();
				propname = WebDAVPropertyNames.DAV_SUPPORTED_LOCK.getLocalName();
				value = SUPPORTED_LOCK;
				supportedLockReturned = true;
				if (propname != null) {
					try {
						
						property = new Property(namespace, propname);
						property.setText(value);
						property.setStatus(Status.OK);
					} catch (IOException e) {
						property.setStatus( new Status( 500, "Corrupt property value") );
					}
				}
			} else if ( !lockDiscoveryReturned ) {
				lockDiscoveryReturned = true;
			} else if ( !eTagReturned ) {
				eTagReturned = true;
			} else {
				try {

					property = new Property(properties[propertyNumber].getQualifier(), properties[propertyNumber].getLocalName());
					// getProperty fills text and status into the new property; it throws if the
					// file has vanished since the enumeration began.
					myResource.getProperty( property );
				} catch (IOException e) {
					property.setStatus( new Status( 500, "Corrupt property value") );
				}
				propertyNumber++;
			}

			return property;
		}
	
		/**
		 * Must stay in step with getNextObject: true while the supportedlock entry or any index of
		 * properties is still pending.
		 */
		protected boolean hasMoreObjects() {
	
			boolean returnValue = false;
			if ( !supportedLockReturned || !lockDiscoveryReturned || !eTagReturned ) {
				returnValue = true;
			}
			else if ( propertyNumber < properties.length ) {
				returnValue = true;
			}
			return returnValue;
		}
	}

	/**
	 * Snapshot of a folder's entries, taken once in the constructor, that yields a new
	 * FileSystemResource for each entry.
	 */
	public class ChildEnumeration extends DynamicEnumeration {

		private Vector myChildren;
		private Iterator myChildrenIterator;
		private FileSystemResource myParent;

		public ChildEnumeration(FileSystemResource parent) throws IOException {

				myParent = parent;

			boolean myFileCreated = false;
			if ( myParent.myFile == null ) {
				myParent.myFile = new File(myParent.myFilePath);
				myFileCreated = true;
			}

			// listFiles returns null for a non-directory or on an I/O error, which makes the
			// enumeration empty; the order of entries is not specified.
			File[] children = myParent.myFile.listFiles();
			
			if ( children == null ) {
				myChildren = null;
			} else {
				myChildren = new Vector();
				for ( int i = 0; i < children.length; i++ ) {

					myChildren.add(children[i]);
				}
				myChildrenIterator = myChildren.iterator();
			}
			if ( myFileCreated )
				myFile = null;
		}
		
		protected boolean hasMoreObjects() {
			boolean returnValue;
			if ( myChildren == null )
				returnValue = false;
			else
				returnValue = myChildrenIterator.hasNext(); 
			return returnValue;
		}

		protected Object getNextObject() {
	
			if ( myChildren == null )
				return null;
			if (myChildrenIterator.hasNext()) {

				File child = (File)myChildrenIterator.next();

				// Directory or file is decided when the entry is returned, so the type follows the
				// disk at iteration time, with the same size and content type rules as getChild.
				if (child.isDirectory()) {
					return new FileSystemResource(myParent, child.getName(), Resource.FOLDER_TYPE, 
																	Resource.COLLECTION_CONTENTTYPE, 0 );
				} else {
					return new FileSystemResource(myParent, child.getName(), Resource.FILE_TYPE, 
																 DEFAULT_FILE_CONTENTTYPE, child.length());
				}
			}
			return null;
		}
	}
}
