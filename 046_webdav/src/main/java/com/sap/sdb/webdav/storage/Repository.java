package com.sap.sdb.webdav.storage;

import com.sap.sdb.tools.util.io.UTF8Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses supply the storage; xQuery fails unless a subclass overrides it.
 */
public abstract class Repository
{
  private Logger myLogger;

  /**
   * @return <code>true</code> if the repository exists and is alive,
   *         <code>false</code> otherwise.
   * @throws IOException
   */
  public abstract boolean exists() throws IOException;

  /**
   * @return <code>true</code> if this repository is physically represented
   *         by an XML-DB database.
   */
  public abstract boolean isXDBRepository();

  /**
   * This method calls {@link #getRoot()}.
   *
   * @return The root of the repository.
   * @throws IOException
   */
  public Resource getAndCheckRoot() throws IOException
  {
    // The physical version is checked first because getPhysicalVersion returns null on error, and
    // that case must fail before the comparison.
    Version physicalVersion = getPhysicalVersion();
    if (physicalVersion == null)
    {
      throw new IOException("The physical version of the repository could not be determined.");
    }

    Version version = getVersion();
    // Any mismatch, older or newer, is rejected here; bringing the store up to date is left to
    // upgrade().
    if (!physicalVersion.equals(version))
    {
      throw new IOException("The physical version of the repository (" + physicalVersion.toString() + ") " +
          "does not match the version of this handle (" + version.toString() + ").");
    }
    Resource root = getRoot();
    if (root == null)
    {
      throw new IOException("There is no root available in the repository");
    }

    return root;
  }

  /**
   * Creates the entire repository.
   *
   * @throws IOException
   */
  public abstract void create() throws IOException;

  /**
   * Drops the repository.
   *
   * @throws IOException
   */
  public abstract void drop() throws IOException;

  /**
   * @return The root of the repository.
   * @throws IOException
   */
  public abstract Resource getRoot() throws IOException;

  /**
   * @return The folder, containing soft deleted items.
   * @throws IOException
   */
  public abstract Resource getDeletedItems() throws IOException;

  /**
   * @return The latest physical version of the repository
   *         Can be <code>null</code>, if there is an error.
   */
  public abstract Version getPhysicalVersion();

  /**
   * @return The version of this Repository handle.
   */
  public abstract Version getVersion();

  /**
   * Upgrades the repository.
   *
   * @throws IOException
   */
  public abstract void upgrade() throws IOException;

  /**
   * Evaluates the xQuery statements represented by the input stream.
   *
   * @param request The stream representing the xQuery statements.
   * @return The result as character stream.
   * @throws IOException if the repository is no XDB repository or something goes wrong during the
   * creation or evaluation of the query.
   */
  public UTF8Data xQuery(InputStream request) throws IOException
  {
    // This is the default for repositories that are not XDB; an XDB subclass must override it.
    throw new IOException("The method xQuery is only allowed in XML-DB repositories.");
  }

  /**
   * Gets a transaction instance for this Repository. Please note that, depending on the
   * type of repository, every repository might need its own transaction implementation.
   *
   * @return The new transaction implementation for this Repository.
   */
  public abstract Transaction getTransaction();

  public Logger getLogger()
  {
    // Logger.getLogger returns one shared logger per name, so switching it off affects every
    // instance of this class. Nothing is logged unless setLogger supplies another logger.
    if (myLogger == null)
    {
      myLogger = Logger.getLogger(getClass().getName());
      myLogger.setLevel(Level.OFF);
    }
    return myLogger;
  }

  public void setLogger(Logger logger)
  {
    // Passing null brings back the switched-off default on the next getLogger call.
    myLogger = logger;
  }
}
