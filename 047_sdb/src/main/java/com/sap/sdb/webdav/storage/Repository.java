package com.sap.sdb.webdav.storage;

import com.sap.sdb.tools.util.io.UTF8Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Interface to a repository. Web DAV transports files and hierarchical objects. Those items are stored in a repository.
 * Connections are opened with specific implementations.
 */
public abstract class Repository {

    private Logger myLogger;

    /**
     * Tests if the repository exists.
     */
    public abstract boolean exists() throws IOException;

    /**
     * Tests if this is a XDB repository or not.
     * 
     * @return
     */
    public abstract boolean isXDBRepository();

    /**
     * Get the root of the repository after checking that the physical version of the repository matches the version
     * of this handle. If the version does not match, an exception will be thrown.
     * 
     * @return The root resource of the repository.
     */
    public Resource getAndCheckRoot() throws IOException {
        // The version check comes before fetching the root, so a mismatched repository never hands
        // out its root.
        Version physicalVersion = getPhysicalVersion();
        // Null means no physical repository; the transient repository reports this after drop().
        if (physicalVersion == null) {
            throw new IOException("The physical version of the repository could not be determined.");
        }

        Version version = getVersion();
        if (!physicalVersion.equals(version)) {
            throw new IOException("The physical version of the repository (" + physicalVersion.toString()
                + ") "
                + "does not match the version of this handle (" + version.toString() + ").");
        }

        Resource root = getRoot();
        if (root == null) {
            throw new IOException("There is no root available in the repository");
        }

        return root;
    }

    /**
     * Create the repository.
     * 
     * @throws IOException
     */
    public abstract void create() throws IOException;

    /**
     * Delete the whole repository
     * 
     * @throws IOException
     */
    public abstract void drop() throws IOException;

    /**
     * Get the root of the repository.
     * 
     * @return
     * @throws IOException
     */
    public abstract Resource getRoot() throws IOException;

    /**
     * Return the trash bin of this repository. Implementations are allowed to return null.
     * 
     * @return Trash bin folder of this repository.
     * @throws IOException
     */
    public abstract Resource getDeletedItems() throws IOException;

    /**
     * Read the version of the repository.
     * 
     * @return
     */
    public abstract Version getPhysicalVersion();

    /**
     * Get the expected version of the Repository.
     * 
     * @return
     */
    public abstract Version getVersion();
        
    /**
     * Upgrades the physical repository to the target version given by the object.
     */
    public abstract void upgrade() throws IOException;
    
    /**
     * Execute an XQuery query in the repository.
     * <br>Note: This is only allowed for XDB repositories.
     * @param requestStream This stream contains the query to the repository in XML:<br>
     * The structure should look like this:<br>
     * &lt;query&gt;<br>
     *   &lt;statement&gt;<i>The XQuery statement</i>&lt;/statement&gt;<br>
     *   &lt;bindings&gt;<br>
     *     &lt;binding&gt;<br>
     *       &lt;name&gt;<i>Variable name</i>&lt;/name&gt;<br>
     *       &lt;content&gt;<i>Content of the variable.</i>&lt;/content&gt;<br>
     *     &lt;/binding&gt;<br>
     *     ...<br>
     *   &lt;/bindings&gt;<br>  
     * &lt;/query&gt;<br>
     * 
     * @return The result of the query. If the query returns a value, then it will be returned relative to the root of
     *         a new XML document (the returned value will <b>not</b> be enclosed in a result node!).<br>
     *         If the query returned only a status, the following result will be returned:<br>
     *         &lt;result&gt;OK&lt;/result&gt;.<br>
     *         In case of an error, something like the following structure will be returned:<br>
     *         &lt;error&gt;error message&lt;/error&gt;.<br>
     *         also possible could be &lt;unsufficient-privilege&gt;. This return value implies that the 
     *         user is forced to login again with other credentials.     
     */
    public UTF8Data xQuery(InputStream requestStream) throws IOException{
        // Subclasses that support queries must override this; the base version always throws.
        throw new IOException("The method xQuery is only allowed in XML-DB repositories.");
    }

    /**
     * Get a transaction object to begin a transaction on this repository.
     * 
     * @return
     */
    public abstract Transaction getTransaction();
    
    /**
     * Get the logger of this object
     * 
     * @return
     */
    public Logger getLogger() {
        // Created lazily and switched off, so nothing is logged until setLogger supplies a logger.
        if (myLogger == null) {
            // Logger.getLogger returns the shared logger for this class name, so setting OFF
            // affects every user of that name.
            myLogger = Logger.getLogger(this.getClass().getName());
            myLogger.setLevel(Level.OFF);
        }
        return myLogger;
    }

    /**
     * Set the logger for this object.
     * 
     * @param logger
     */
    public void setLogger(Logger logger) {
        // Passing null makes the next getLogger call create the default, switched-off logger.
        myLogger = logger;
    }

}
