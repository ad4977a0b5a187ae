package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.jrs.impl.JrsDirectoryEntry;
import com.sap.sdb.tools.resources.repository.IRepositorySharedObjectsContainer;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;

import java.util.Enumeration;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Repository-specific implementation of the IResource interface. Represents one 'Shared Objects' container. Implements
 * the IRepositorySharedObjectsContainer interface.
 */
public class RepositorySharedObjectsContainer extends RepositoryGenerellCollection implements
		IRepositorySharedObjectsContainer {

	/** An instance of IJrsContainerDescriptor that describes the container. */
	private IJrsContainerDescriptor container;

	/** The default alias. */
	private final String mAlias = "Shared Objects";

	/**
	 * Connects to JR and creates a new instance of RepositorySharedObjectsContainer.
	 * 
	 * @param ctr
	 *            The descriptor for the container.
	 * @param repbasepath
	 *            The repository base path.
	 * @throws JrsInternalException
	 *             If an unexpected error occurs.
	 * @throws JrsResourceNotFoundException
	 *             If the container cannot be found within the repository.
	 * @throws JrsContainerCreationFailedException
	 *             If the root collection of the container cannot be created.
	 * @throws JrsSystemException
	 *             If JR server cannot be contacted.
	 * @throws JrsMalformedURLException
	 *             If the URL pointing to the container is malformed.
	 * @throws JrsAuthorizationRequiredException
	 *             If authorization to access the server is needed.
	 */
	public RepositorySharedObjectsContainer(IJrsContainerDescriptor ctr, String repbasepath)
			throws JrsInternalException, JrsResourceNotFoundException, JrsContainerCreationFailedException,
			JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		// Name and alias are both fixed to "Shared Objects". The root collection is fetched before
		// the descriptor is stored, so a failure there aborts construction.
		super("Shared Objects", "Shared Objects", ctr.getRootCollection(), repbasepath);

		container = ctr;
	}

	/**
	 * Returns the icon of the container.
	 * 
	 * @return The URI to the icon that represents the container.
	 */
	@Override
	public String getIcon() {
		RepLog.getLogger().trace();
		return "res://obj16/rep_shared"; //$NON-NLS-1$
	}

	/**
	 * Returns the category ID.
	 * 
	 * @return The unique number of the category.
	 */
	@Override
	public int getCategory() {
		return 1200;
	}

	/**
	 * @see com.sap.sdb.tools.resources.repository.IRepositorySharedObjectsContainer#getDescriptor()
	 */
	public IJrsContainerDescriptor getDescriptor() {
		RepLog.getLogger().trace();
		return container;
	}

	/**
	 * @see com.sap.sdb.tools.resources.repository.IRepositorySharedObjectsContainer#getRootCollection()
	 */
	public IJrsCollection getRootCollection() throws JrsInternalException, JrsSystemException,
			JrsMalformedURLException {
		RepLog.getLogger().trace();
		// Creation and authorization failures are narrowed to JrsInternalException to fit the
		// declared exceptions. The message is kept, and the original exception is only in the log.
		try {
			return container.getRootCollection();
		} catch (JrsContainerCreationFailedException e) {
			RepLog.getLogger().error("Could not get root collection for '" + getPath() + "'.", e);
			throw new JrsInternalException(e.getMessage());
		} catch (JrsAuthorizationRequiredException e) {
			RepLog.getLogger().error("Could not get root collection for '" + getPath() + "'.", e);
			throw new JrsInternalException(e.getMessage());
		}
	}

	/**
	 * @see com.sap.sdb.tools.resources.repository.impl.RepositoryGenerellCollection#getChildren(IElementCollector,IProgressMonitor)
	 */
	private void getChildren(IElementCollector collector, IProgressMonitor monitor) {
		RepLog.getLogger().trace();
		JrsDirectoryEntry entry;
		Enumeration entries;

		// Runs only when a descriptor is set.
		if (container != null) {
			try {
				// get enumeration of all resources
				entries = container.getRootCollection().dir();

				// build RepositoryResource from each entry
				while (entries.hasMoreElements()) {
					// Directory entries are JrsDirectoryEntry. Collections become collection
					// resources named "Shared Objects", and everything else becomes a file. All of
					// them share this container's base path.
					entry = (JrsDirectoryEntry) entries.nextElement();

					if (entry.isCollection()) {
						// extend resource collection with a directory represenation
						collector.add(RepositoryResourceFactory.createCollection("Shared Objects",
								entry.getCollectionHandle(), mRepositoryBasePath), monitor);
					} else {
						// extend resource collection with a file representation
						collector.add(RepositoryResourceFactory.createFile(entry.getFileHandle(), mRepositoryBasePath),
								monitor);
					}
				}

				// done() is signalled on success and after every caught failure, so the collector
				// always finishes. Children added before a failure stay in the collector.
				collector.done();
			} catch (JrsContainerCreationFailedException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
				collector.done();
			} catch (JrsResourceNotFoundException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
				collector.done();
			} catch (JrsInternalException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
				collector.done();
			} catch (JrsSystemException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
				collector.done();
			} catch (JrsMalformedURLException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
				collector.done();
			} catch (JrsAuthorizationRequiredException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
				collector.done();
			}
		}
	}
}
