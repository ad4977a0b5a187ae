package com.sap.sdb.webdav.storage;

import com.sap.sdb.tools.util.DateUtils;
import com.sap.sdb.webdav.util.Property;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.webdav.internal.kernel.Status;
import org.eclipse.webdav.internal.kernel.WebDAVPropertyNames;

/**
 * This class implements a file system resource. It mainly deals with manipulating the physical resource
 * on file system level.
 *
 * Note that the underlying file system could be accessed by other applications as well.
 */
public class FileSystemResource extends Resource
{
    private File myFile;
    private String myFilePath;

    public static String DEFAULT_FILE_CONTENTTYPE = "text/plain";
    private static String SUPPORTED_LOCK = "<lockentry xmlns=\"DAV:\"/>";

    static private Property[] properties = new Property[]{new Property(WebDAVPropertyNames.DAV_DISPLAY_NAME),
                                                          new Property(WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH),
                                                          new Property(WebDAVPropertyNames.DAV_GET_CONTENT_TYPE),
                                                          new Property(WebDAVPropertyNames.DAV_GET_LAST_MODIFIED),
                                                          new Property(WebDAVPropertyNames.DAV_RESOURCE_TYPE),
                                                          new Property(WebDAVPropertyNames.DAV_CREATION_DATE)};


            /**
             * This creates a new file system resource to represent the root resource of the repository.
             *
             * @param repository                the repository where the resource is assigned to
             * @param name                      the name of the resource. Root has name "/".
             * @param filePath                  the generated file path
             */
    FileSystemResource(FileSystemRepository repository, String name, String filePath)
    {
        super(repository, name);
        myFilePath = filePath;

        long time = System.currentTimeMillis();
        File file = new File(myFilePath);
        // The ETag is the hex hash of the File, which depends only on its path, followed by the
        // repository's base ETag. It therefore stays the same for a path whatever the content.
        setETag(new StringBuffer().append(Integer.toHexString(file.hashCode())).append(((FileSystemRepository)getRepository()).getBaseETag()).toString());
        // The root starts with the current time as its modification time, not the time stored on
        // disk.
        setLastModified(DateUtils.toMaxDBISODateString(new Date(time)));
    }


            /**
             * This creates a new resource below the given parent resource.
             *
             * @param parent                    the parent resource
             * @param name                      the name of the resource. Root has name "/".
             * @param type                      the type of the resource
             * @param contentType               the MIME type for the content. 
             * @param size                      the length of the created content. 
              * @postcondition    The resource properties have been set as defined by the parameters.
             */

    FileSystemResource(FileSystemResource parent, String name, int type, String contentType, long size)
    {
        super(parent, name, type, contentType, size);

        // The child path is the parent path, the platform separator and the name, for example
        // "/data" + "/" + "a.txt" gives "/data/a.txt".
        myFilePath = new StringBuffer().append(parent.myFilePath).append(File.separator).append(name).toString();
        File file = new File(myFilePath);
        setETag(new StringBuffer().append(Integer.toHexString(file.hashCode())).append(((FileSystemRepository)getRepository()).getBaseETag()).toString());
        setSize(size);

        setContentType(contentType);
        setLastModified(DateUtils.toMaxDBISODateString(new Date(System.currentTimeMillis())));
    }

            /**
             * Returns the available locks for the resource.
             *
             * @return                             the available lock entries for the resource.
             */

    public String getSupportedLock()
    {
        return SUPPORTED_LOCK;
    }

    /**
     * Has no value for the file system resource; always throws NotImplementedException.
     *
     * @param type                      the type of the resource, which has to be set
     * @param inputStream               the content as an inputstream
     * @param contentType               the mime-type as a string
     * @param contentLength             the length of the contents in the stream
     */
    public Resource instantiateResourcePhysically(int type, InputStream inputStream, String contentType, long contentLength) throws IOException
    {
        throw new NotImplementedException(getName(), "Creating a resource from a null resource");
    }

            /**
             * Sets the contents of this resource to the given input stream.
             *
             * @param inputStream               the new content
             * @param contentType               the mime-type as a string
             * @param contentLength             the length of the contents in the stream
             * @param locks the locks in order to lock the resource during execution
             */

    public void overwriteContent(InputStream inputStream, String contentType, long contentLength, Vector locks) throws IOException
    {
        // myFile is filled in only for the duration of the call. The flag makes sure the method
        // clears only a File it set itself and leaves a value set elsewhere in place.
        boolean myFileCreated = false;
        if (myFile == null)
        {
            myFile = new File(myFilePath);
            myFileCreated = true;
        }

        if (isFolder())
        {
            if (myFileCreated)
                myFile = null;
            throw new IOException("overwriteContent() works only for file resources");
        }

        if (!myFile.exists())
        {
            if (myFileCreated)
                myFile = null;
            throw new ResourceNotFoundException(getName());
        }

        // Opening the stream truncates the existing file before the new content is written.
        FileOutputStream os = new FileOutputStream(myFile);
        try
        {
            byte[] bytearr = new byte[4096];
            int cnt = 0, incr = 0;
            while (-1 != (cnt = inputStream.read(bytearr)))
            {
                os.write(bytearr, 0, cnt);
                incr++;
            }
        }
        finally
        {
            try
            {
                os.close();
            }
            finally
            {
                // The caller's stream is closed here, so it must not be reused afterwards.
                inputStream.close();
            }
        }

        // The size recorded is the length the caller declared, not the number of bytes copied.
        setSize(contentLength);
        setContentType(contentType);
        setLastModified(DateUtils.toMaxDBISODateString(new Date(System.currentTimeMillis())));

        if (myFileCreated)
            myFile = null;
    }

            /**
             * Sets the contents of this resource to the given input stream.
             *
             * @param inputStream               the new content
             * @param contentType               the mime-type as a string
             * @param contentLength             the length of the contents in the stream
             */
    public void setContent(InputStream inputStream, String contentType, long contentLength) throws IOException
    {
        boolean myFileCreated = false;
        if (myFile == null)
        {
            myFile = new File(myFilePath);
            myFileCreated = true;
        }

        if (isFolder())
        {
            if (myFileCreated)
                myFile = null;
            throw new IOException("overwriteContent() works only for file resources");
        }

        // Unlike overwriteContent, this does not require the file to exist. Opening the stream
        // creates the file or truncates an existing one.
        FileOutputStream os = new FileOutputStream(myFile);
        try
        {
            byte[] bytearr = new byte[4096];
            int cnt = 0, incr = 0;
            while (-1 != (cnt = inputStream.read(bytearr)))
            {
                os.write(bytearr, 0, cnt);
                incr++;
            }
        }
        finally
        {
            try
            {
                os.close();
            }
            finally
            {
                inputStream.close();
            }
        }

        setSize(contentLength);
        setContentType(contentType);
        setLastModified(DateUtils.toMaxDBISODateString(new Date(System.currentTimeMillis())));

        if (myFileCreated)
            myFile = null;
    }

    /**
     * This gives the physical child.
     *
     * @param name                      the name of the child, represented as a string
     * @param isToBeLocked              flag if the child is requested for an update
     * @return                          the child resource, or null if it does not exist
     */
    protected Resource getChild(String name, boolean isToBeLocked) throws IOException
    {
        boolean myFileCreated = false;
        if (myFile == null)
        {
            myFile = new File(myFilePath);
            myFileCreated = true;
        }

        if (!myFile.exists())
        {
            if (myFileCreated)
                myFile = null;
            throw new ResourceNotFoundException(getName());
        }

        // Names that would leave this folder are answered with null, just like names that do not
        // exist.
        if (!isWithinFolder(name))
        {
            if (myFileCreated)
                myFile = null;
            return null;
        }

        File child = new File(new StringBuffer().append(myFile.getPath()).append(File.separator).append(name).toString());
        if (!child.exists())
        {
            child = null;
            if (myFileCreated)
                myFile = null;
            return null;
        }

        Resource result = null;
        if (child.isDirectory())
        {
            result = new FileSystemResource(this, name, Resource.FOLDER_TYPE, Resource.COLLECTION_CONTENTTYPE, 0);
            child = null;
            if (myFileCreated)
                myFile = null;
            return result;

        }
        // Files always get the default content type, whatever their name or content.
        result = new FileSystemResource(this, name, Resource.FILE_TYPE, DEFAULT_FILE_CONTENTTYPE, child.length());
        child = null;
        if (myFileCreated)
            myFile = null;
        return result;
    }

    /**
     * This returns the physical content of the resource in form of a input stream.
     *
     * @param range                     the range of the bytes which have to be retrieved
     * @return                          the inputstream which is returned
     */
    protected InputStream getContentPhysically(Range range) throws IOException
    {
        // Only a range covering the whole content, from 0 to getSize(), is served. Any partial
        // range is rejected.
        if ((range.getFromIndex() != 0) || (range.getToIndex() != this.getSize()))
            throw new NotImplementedException(getName(), "Read part of content");

        boolean myFileCreated = false;
        if (myFile == null)
        {
            myFile = new File(myFilePath);
            myFileCreated = true;
        }

        if (!myFile.exists())
        {
            if (myFileCreated)
                myFile = null;
            throw new ResourceNotFoundException(getName());
        }

        // The caller owns this stream and must close it.
        FileInputStream is = new FileInputStream(myFile);

        if (myFileCreated)
            myFile = null;
        return is;
    }

    /**
     * This gives the content of a resource for the given namespace and name of the property.
     *
     * @param property                  the name of the property, represented by an object of Property class
     * @return                          the content value of the property, represented as a String
     */
    public String getProperty(Property property) throws IOException
    {
        boolean myFileCreated = false;
        if (myFile == null)
        {
            myFile = new File(myFilePath);
            myFileCreated = true;
        }

        if (!myFile.exists())
        {
            if (myFileCreated)
                myFile = null;
            throw new ResourceNotFoundException(getName());
        }

        String textValue = null;

        if (property.equals(WebDAVPropertyNames.DAV_RESOURCE_TYPE))
        {
            if (myFile.isDirectory())
                textValue = Resource.COLLECTION_RESOURCE_TAG;
            else
                textValue = "";
        }
        else if (property.equals(WebDAVPropertyNames.DAV_SUPPORTED_LOCK))
        {
            textValue = getSupportedLock();
        }
        else if (property.equals(WebDAVPropertyNames.DAV_LOCK_DISCOVERY))
        {
            textValue = "";
        }
        else if (property.equals(WebDAVPropertyNames.DAV_CREATION_DATE))
        {
            // java.io.File exposes no creation time, so the creation date is reported as the
            // modification time. A value of 0 means the time could not be read and gives an empty
            // string.
            long lastModified = myFile.lastModified();
            if (lastModified == 0)
                textValue = "";
            else
                textValue = DateUtils.toMaxDBISODateString(new Date(lastModified));
        }
        else if (property.equals(WebDAVPropertyNames.DAV_GET_LAST_MODIFIED))
        {
            long lastModified = myFile.lastModified();
            if (lastModified == 0)
                textValue = "";
            else
                textValue = DateUtils.toMaxDBISODateString(new Date(lastModified));
        }
        else if (property.equals(WebDAVPropertyNames.DAV_DISPLAY_NAME))
        {
            if (isRoot())
                textValue = "/";
            else
                textValue = myFile.getName();
        }
        else if (property.equals(WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH))
        {
            textValue = Long.toString(myFile.length());
        }
        else if (property.equals(WebDAVPropertyNames.DAV_GET_CONTENT_TYPE))
        {
            if (myFile.isDirectory())
                textValue = Resource.COLLECTION_CONTENTTYPE;
            else
                textValue = DEFAULT_FILE_CONTENTTYPE;
        }

        // Properties not handled above end up with null text and NOT_FOUND, so they land in the
        // 404 part of the response.
        if (textValue == null)
        {
            property.setText(null);

        //not found ==> this information is delivered in the 404 part of the generated HTTP response
          property.setStatus(Status.NOT_FOUND);
        }
        else
        {
            //property was found and could be set ==> this information is delivered in the 200 part of the generated HTTP response
          property.setText(textValue);
          property.setStatus(Status.OK);
        }
        if (myFileCreated)
          myFile = null;

        return textValue;
    }

    /**
     * This sets all the physical properties, which are provided in the properties vector to this resource.
     * After that, the lastModified-value has to be set.
     *
     * @param properties                the properties which have to be set, represented by a vector
     * @return                          the status for the success of the operation
     */
    protected boolean setPropertiesPhysically(Vector properties) throws IOException
    {
        boolean myFileCreated = false;
        if (myFile == null)
        {
            myFile = new File(myFilePath);
            myFileCreated = true;
        }

        if (!myFile.exists())
            throw new InvalidResourceException(getPath());

        boolean errorOccured = false;

        // Because setPropertyPhysically never succeeds, any non-empty vector reports failure. An
        // empty vector counts as success and only updates the modification time.
        for (int i = 0; i < properties.size(); i++)
        {
            Property property = (Property)properties.elementAt(i);
            if (!setPropertyPhysically(property, false))
                errorOccured = true;
        }

        if (errorOccured)
        {
            // Only properties still at 200 are changed to 424, so properties that failed
            // themselves keep their own status.
            for (int i = 0; i < properties.size(); i++)
            {
                Property property = (Property)properties.elementAt(i);
                if (property.getStatus().getCode() == 200)
                  property.setStatus(Status.FAILED_DEPENDENCY);
            }
        }
        else
        {
          // The file time is touched as well because getProperty reads DAV_GET_LAST_MODIFIED from
          // the file itself.
          myFile.setLastModified(System.currentTimeMillis());

          // the storage API will return DAV_GET_LAST_MODIFIED via getProperty()==>myFile.lastModified() later
          setLastModified(DateUtils.toMaxDBISODateString(new Date(System.currentTimeMillis())));
        }

        if (myFileCreated)
            myFile = null;

        return !errorOccured;
     }

    /**
     * This gives all the physical properties of the resource in the form of an enumeration.
     *
     * @return                          the properties are returned
     */
    public Enumeration getAllProperties() throws IOException
    {
        boolean myFileCreated = false;
        if (myFile == null)
        {
            myFile = new File(myFilePath);
            myFileCreated = true;
        }

        if (!myFile.exists())
        {
            if (myFileCreated)
                myFile = null;
            throw new ResourceNotFoundException(getName());
        }

        return new PropertyEnumeration(this);
    }

    public Enumeration getChildren() throws IOException{
        boolean myFileCreated = false;
        if (myFile == null)
        {
            myFile = new File(myFilePath);
            myFileCreated = true;
        }

        if (!myFile.exists())
        {
            if (myFileCreated)
                myFile = null;
            throw new ResourceNotFoundException(getName());
        }

        if (myFileCreated)
            myFile = null;
        
        return new ChildEnumeration(this);

    }

    public Enumeration getAllResources(int depth) throws IOException
    {
        boolean myFileCreated = false;
        if (myFile == null)
        {
            myFile = new File(myFilePath);
            myFileCreated = true;
        }

        if (!myFile.exists())
        {
            if (myFileCreated)
                myFile = null;
            throw new ResourceNotFoundException(getName());
        }
        if (myFileCreated)
            myFile = null;

        return new ResourceEnumeration(this, depth);
    }

    /**
     * Accepts a name only if its canonical path stays strictly below this folder. For example,
     * with folder /repo/a the name "../b" resolves to /repo/b and is refused; an empty name
     * resolves to the folder itself and is refused as well.
     */
    private boolean isWithinFolder(String name) throws IOException
    {
        File child = new File(new StringBuffer().append(myFilePath).append(File.separator).append(name).toString());
        String folderPath = new File(myFilePath).getCanonicalPath();
        // Appending the separator keeps /repo/a from matching a sibling such as /repo/ab when the
        // prefix is compared.
        if (!folderPath.endsWith(File.separator))
            folderPath = folderPath + File.separator;
        return child.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Neither branch sets status 200, so this method never returns true. DAV: properties get 409
     * on a plain set and all others get 403.
     */
    private boolean setPropertyPhysically(Property property, boolean isSet) throws IOException
    {
        if (!isSet && property.getQualifier().equals("DAV:"))
            property.setStatus(new Status(409, "Live properties must not be set"));
        else
            property.setStatus(new Status(403, "No properties must be set"));

        return property.getStatus().getCode() == 200;
    }


            /**
             * This deletes the resource and all its children.
             *
             * @return true if the resource existed before
             */
    protected boolean deletePhysically() throws IOException
    {
        boolean existedBefore = true;
        boolean myFileCreated = false;
        if (myFile == null)
        {
            myFile = new File(myFilePath);
            myFileCreated = true;
        }

        // A missing resource is not an error here; it only makes the method return false.
        if (!myFile.exists())
            existedBefore = false;
        else if (myFile.isFile())
            delete();
        else
        {
            deleteFolderRecursively();
            // The contents of the root are removed, but the root directory itself is kept.
            if (!isRoot())
                delete();
        }
        if (myFileCreated)
            myFile = null;

        return existedBefore;
    }

    /**
     * This recursivly deletes the resources contained in this resource.
     */
    void deleteFolderRecursively() throws IOException
    {
        boolean myFileCreated = false;

        try
        {
            if (myFile == null)
                {
                    myFile = new File(myFilePath);
                    myFileCreated = true;
                }

            // Children are deleted before their folders because File.delete fails on a non-empty
            // directory.
            for (Enumeration children = getChildren(); children.hasMoreElements();)
            {
                FileSystemResource res = (FileSystemResource)children.nextElement();
                if (res.isFolder())
                {
                    res.deleteFolderRecursively();
                    res.delete();
                }
                else
                    res.delete();
            }
        }
        finally
        {
            if (myFileCreated)
                myFile = null;
        }
    }

    /**
     * This deletes the file or folder of this resource.
     * Throws an IOException if the deletion fails.
     */
    void delete() throws IOException
    {
        boolean myFileCreated = false;

        try
        {
            if (myFile == null)
                {
                    myFile = new File(myFilePath);
                    myFileCreated = true;
                }

            // File.delete fails on a directory that still has entries, which turns into an
            // IOException here.
            if (!myFile.delete())
                throw new IOException(new StringBuffer().append("Unable to delete '").append(myFilePath).toString());
        }
        finally
        {
            if (myFileCreated)
                myFile = null;
        }
    }

    /**
     * Checks for the existance of this resource.
     *
     * @return                          returns true if the resource exists
     */
    protected boolean exists() throws IOException
    {
        boolean returnValue = false;
        boolean myFileCreated = false;
        if (myFile == null)
        {
            myFile = new File(myFilePath);
            myFileCreated = true;
        }
        returnValue = myFile.exists();

        if (myFileCreated)
            myFile = null;

        return returnValue;
    }

    /**
     * This is a helper method for creating a new folder with this resource.
     */
    void mkdir() throws IOException
    {
        boolean success = false;
        boolean myFileCreated = false;
        if (myFile == null)
        {
            myFile = new File(myFilePath);
            myFileCreated = true;
        }

        // mkdir creates only the last path element. It fails if the parent directory is missing or
        // the folder already exists.
        success = myFile.mkdir();

        if (!success)
            throw new IOException(new StringBuffer().append("Unable to create folder '").append(getPath()).append("'").toString());

        if (myFileCreated)
            myFile = null;
    }

    /**
     * Copy a resource from one location to another.
     *
     * @param destinationParent         Destination location
     * @param destinationName           Destination resource name
     * @param locks identifiers of currently active locks
     * @return the created copy
     */
    protected Resource copyPhysically(
        Resource destinationParent,
        String destinationName,
        Vector locks)
        throws IOException
    {
        boolean myFileCreated = false;
        if (myFile == null)
        {
            myFile = new File(myFilePath);
            myFileCreated = true;
        }

        if (!myFile.exists())
        {
            if (myFileCreated)
                myFile = null;
            throw new ResourceNotFoundException(getName());
        }

        if (myFile.isFile())
        {
            // The content is read through getContent and passed on with this resource's content
            // type and size.
            Resource destinationFile = destinationParent.createFile(destinationName, getContent(), getContentType(), getSize());
            destinationFile.setLastModified(DateUtils.toMaxDBISODateString(new Date(System.currentTimeMillis())));

            if (myFileCreated)
                myFile = null;
            return destinationFile;
        }
        else
        {
            // Only the folder itself is created here; its children are not copied by this method.
            Resource destinationFolder = destinationParent.createFolder(destinationName, null);
            destinationFolder.setLastModified(DateUtils.toMaxDBISODateString(new Date(System.currentTimeMillis())));

            if (myFileCreated)
                myFile = null;
            return destinationFolder;
        }
    }


    /**
     * Moves the resource to the given <code>destinationParent</code> with the given <code>destinationName</code>
     * by copying it and deleting the original.
     *
     * @param destinationParent         Destination location
     * @param destinationName           Destination resource name
     */
    protected void movePhysically(
        Resource destinationParent,
        String destinationName)
        throws IOException
    {
          Vector status = new Vector();
          // The original is deleted only after copy returns normally; if copy throws, the source
          // remains in place.
          copy(destinationParent, destinationName, 2, false, null, status);
          deletePhysically();
    }

            /**
             * Locking is not supported; always throws NotImplementedException.
             *
             * @param lockToken                 the token which is used for locking
             * @param lockOwner                 the owner of the lock (unused)
             * @param lockScope                 unused
             */

    void lockPhysically(String lockToken, String lockOwner, String lockScope) throws IOException
    {
            throw new NotImplementedException(getName(), "Lock a resource");
    }

    /**
     * Unlocking is not supported; always throws NotImplementedException.
     *
     * @param depth                     the depth of the unlocking. 0 means: only the resource has to be unlocked.
     */
    protected void unlockPhysically(int depth) throws IOException
    {
        throw new NotImplementedException(getName(), "Unlock a resource");
    }


            /**
             * Returns a map with all locks in the depth>0 hierarchy.
             *
             * @return  an empty map, as locking is not supported
             */

    protected Map getNestedLocks() throws IOException
    {
        return new HashMap();
    }

     /**
      * Removes all nested locks. Nothing to do, as locking is not supported.
      */
     protected void removeAllNestedLocks() throws IOException
     {
     }
     

    protected Resource createResourcePhysically(int type, String name, InputStream inputStream, String contentType, long size, Vector locks) throws IOException
    {
        boolean myFileCreated = false;
        if (myFile == null)
        {
            myFile = new File(myFilePath);
            myFileCreated = true;
        }

        if (!myFile.exists())
        {
            if (myFileCreated)
                myFile = null;
            throw new ResourceNotFoundException(getName());
        }

        // A type other than FILE_TYPE, FOLDER_TYPE or NULL_RESOURCE_TYPE creates nothing and
        // returns null.
        FileSystemResource resource = null;
        
        try {
        
        if (!isFolder() )
            throw new FolderRequiredException(getPath());

        if (name == null || name.length() == 0)
            throw new MissingResourceNameException();

        if (!isWithinFolder(name))
            throw new IOException(new StringBuffer().append("Invalid resource name '").append(name).append("'").toString());
        
          if (type == Resource.FILE_TYPE)
          {
            resource = new FileSystemResource(this, name, type, contentType, size);

            // The existence check comes before any write, so an existing file is never overwritten
            // through this path.
            if (resource.exists())
              throw new ResourceExistsException(new StringBuffer().append("File '").append(name).append("' already exists.").toString());

            resource.setContent(inputStream, contentType, size);
          }
          else if (type == Resource.FOLDER_TYPE)
          {
            resource = new FileSystemResource(this, name, type, contentType, size);

            if (resource.exists())
              throw new ResourceExistsException(new StringBuffer().append(getPath()).append(name).toString());

            resource.mkdir();
            resource.setContentType(contentType);
          }
          else if (type == Resource.NULL_RESOURCE_TYPE) {
            throw new NotImplementedException(getName(), "Locking a null resource");
          }
      }
      catch (MissingResourceNameException e)
      {
        throw e;
      }
      catch (ResourceExistsException e)
      {
        throw e;
      }
      catch (NotImplementedException e)
      {
        throw e;
      }
      catch (Exception e)
      {
    	throw new IOException(new StringBuffer().append("Creation of resource '").append(name).append("' failed: ").append(e.toString()).toString());
      }

        if (myFileCreated)
            myFile = null;

        return resource;
    }

    /**
     * This is a dynamic enumeration based on resources as objects based on their name,
     * taken from the file system.
     * This iterator delivers all the object.
     */
    public class ResourceEnumeration extends DepthResourceEnumeration
    {
        public Enumeration getChildEnumeration(Resource resource) throws IOException
        {
            return ((FileSystemResource)resource).getChildren();
        }

        public ResourceEnumeration(FileSystemResource parent, int depth) throws IOException
        {
            init(parent, depth);
        }
    }

    /**
     * This is a dynamic enumeration based on properties as objects based on their namespace and property names,
     * taken from the properties of this resource.
     * This iterator delivers all the object.
     */
    public class PropertyEnumeration extends DynamicEnumeration
    {
        private int propertyNumber;
        private FileSystemResource myResource;
        private boolean supportedLockReturned = false;
        /**
         * Starting as true means this entry is never produced.
         */
        private boolean lockDiscoveryReturned = true;
        private boolean eTagReturned = true;

        public PropertyEnumeration(FileSystemResource resource)
        {
            myResource = resource;
            propertyNumber = 0;
        }

        protected boolean hasMoreObjects()
        {
            boolean returnValue = false;
            // One supportedlock entry comes first, then the six entries of properties in array
            // order. The lockdiscovery and etag flags start as true, so their branches never run.
            if (supportedLockReturned &&
                (lockDiscoveryReturned) &&
                (eTagReturned))
            {
                if (propertyNumber < properties.length)
                    returnValue = true;
            }
            else
                returnValue = true;
            return returnValue;
        }

        protected Object getNextObject()
        {
            Property property = null;
            String namespace = null;
            String propname = null;
            String value = null;

            if (!supportedLockReturned)
            {
                namespace = WebDAVPropertyNames.DAV_SUPPORTED_LOCK.getQualifier();
                propname = WebDAVPropertyNames.DAV_SUPPORTED_LOCK.getLocalName();
                value = SUPPORTED_LOCK;
                supportedLockReturned = true;
                if (propname != null)
                {
                    try
                    {
                        property = new Property(namespace, propname);
                        property.setText(value);
                        property.setStatus(Status.OK);
                    }
                    catch (IOException e)
                    {
                        property.setStatus(new Status(500, "Corrupt property value"));
                    }
                }
            }
            else if (!lockDiscoveryReturned)
            {
                lockDiscoveryReturned = true;
            }
            else if (!eTagReturned)
            {
                eTagReturned = true;
            }
            else
            {
                try
                {
                    // Each returned property is a fresh copy, so the shared static properties
                    // array is never modified.
                    property = new Property(properties[propertyNumber].getQualifier(), properties[propertyNumber].getLocalName());
                    property.setText(myResource.getProperty(property));
                }
                catch (IOException e)
                {
                    property.setStatus(new Status(500, "Corrupt property value"));
                }

                propertyNumber++;
            }

            return property;
        }
    }

    /**
     * This is a dynamic enumeration over the child resources of a folder,
     * taken from the files and folders in the file system.
     */
    public class ChildEnumeration extends DynamicEnumeration
    {
        private Vector myChildren;
        private Iterator myChildrenIterator;
        private FileSystemResource myParent;

        public ChildEnumeration(FileSystemResource parent) throws IOException
        {
            myParent = parent;
            boolean myFileCreated = false;
            
            if (myParent.myFile == null)
            {
                myParent.myFile = new File(myParent.myFilePath);
                myFileCreated = true;
            }

            // listFiles returns null when the path is not a directory or cannot be read, which
            // gives an empty enumeration rather than an error.
            File[] childs = myParent.myFile.listFiles();
            if (childs == null)
                myChildren = null;
            else
            {
                // The listing is taken once, at construction. Files added or removed later are not
                // seen, while type and length are read from each entry when it is returned.
                myChildren = new Vector();
                for (int i = 0; i < childs.length; i++)
                    myChildren.add(childs[i]);
                myChildrenIterator = myChildren.iterator();
            }

            // The flag is raised only when myParent's file was filled in, but it clears myFile on
            // the enclosing resource of this inner class.
            if (myFileCreated)
                myFile = null;
        }

        protected boolean hasMoreObjects()
        {
            boolean returnValue;
            if (myChildren == null)
                returnValue = false;
            else
                returnValue = myChildrenIterator.hasNext();
            return returnValue;
        }

        protected Object getNextObject()
        {
            if (myChildren == null)
                return null;
            if (myChildrenIterator.hasNext())
            {
                File child = (File)myChildrenIterator.next();

                if (child.isDirectory())
                    return new FileSystemResource(myParent, child.getName(), Resource.FOLDER_TYPE, Resource.COLLECTION_CONTENTTYPE, 0);
                else
                    return new FileSystemResource(myParent, child.getName(), Resource.FILE_TYPE, DEFAULT_FILE_CONTENTTYPE, child.length());
            }
            else
                return null;
        }
    }
}
