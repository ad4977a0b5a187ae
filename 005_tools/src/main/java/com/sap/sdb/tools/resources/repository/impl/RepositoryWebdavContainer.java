/*
 * Presents a repository container, reached through its container descriptor, as a browsable
 * collection node whose name is the descriptor's alias and whose backing collection is the
 * descriptor's root collection. The private getChildren lists that root collection's directory and
 * wraps each entry through RepositoryResourceFactory, either as a sub-collection or as a file,
 * before telling the collector it is done. Repository errors are logged with this node's path:
 * getChildren swallows them, while getRootCollection narrows two of them into
 * JrsInternalException. Whether the container lives in a database location is decided by the type
 * of the descriptor's user-management location.
 */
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
import com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainer;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationDB;

import java.util.Enumeration;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class RepositoryWebdavContainer extends RepositoryGenerellCollection implements IRepositoryWebdavContainer
{
	/**
	 * Kept for every later call; the root collection is requested from it again each time rather
	 * than cached here.
	 */
	private IJrsContainerDescriptor container;


	public RepositoryWebdavContainer(IJrsContainerDescriptor container, String repbasepath) throws JrsInternalException,
			JrsResourceNotFoundException, JrsContainerCreationFailedException, JrsSystemException,
			JrsMalformedURLException, JrsAuthorizationRequiredException
	{
		// The alias serves as both of the first two superclass arguments; fetching the root
		// collection here can fail, which is why the constructor declares the repository
		// exceptions.
		super(container.getAlias(), container.getAlias(), container.getRootCollection(), repbasepath);
		RepLog.getLogger().trace();
		this.container = container;
	}

	public String getIcon()
	{
		RepLog.getLogger().trace();
		return "res://obj16/folder";
	}


	/**
	 * Fixed sort category, the same value the invalid-container variant returns.
	 */
	public int getCategory()
	{
		return 1100;
	}

	/**
	 * Every column index, listed or not, yields an empty string, so a container shows no detail
	 * values.
	 */
	public String getDetailsValue(int columnIndex)
	{
		RepLog.getLogger().trace();
		if(columnIndex==1)
		{
			return "";
		}

		else if(columnIndex==2)
		{
			return "";
		}

		else if(columnIndex==3)
		{
			return "";
		}
		return "";
	}

	public IJrsContainerDescriptor getDescriptor()
	{
		RepLog.getLogger().trace();
		return container;
	}

	/**
	 * Container-creation and authorization failures are logged with the path and rethrown as
	 * JrsInternalException carrying only the original message, so callers deal with fewer
	 * exception types but lose the cause object.
	 */
	public IJrsCollection getRootCollection() throws JrsInternalException,
			JrsSystemException, JrsMalformedURLException
	{
		RepLog.getLogger().trace();
		try
		{
			IJrsCollection col = container.getRootCollection();
			return col;
		}
		catch (JrsContainerCreationFailedException e)
		{
			RepLog.getLogger().error("Could not get root collection for '"+getPath()+"'.", e);
			throw new JrsInternalException(e.getMessage());
		}
		catch (JrsAuthorizationRequiredException e)
		{
			RepLog.getLogger().error("Could not get root collection for '"+getPath()+"'.", e);
			throw new JrsInternalException(e.getMessage());
		}
	}

	/**
	 * Walks the root collection's directory once, adding one wrapped resource per entry to the
	 * collector with the same progress monitor.
	 */
	private void getChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		RepLog.getLogger().trace();
		if(container!=null)
		{
			try
			{
				@SuppressWarnings("rawtypes")
				Enumeration entries = container.getRootCollection().dir();
				while (entries.hasMoreElements())
				{
					JrsDirectoryEntry entry = (JrsDirectoryEntry)entries.nextElement();
		            if(entry.isCollection())
		        	{
		        		// Collections need the container alias plus their collection handle, while
		        		// files need only their file handle; both share the inherited repository
		        		// base path.
		        		collector.add(RepositoryResourceFactory.createCollection(container.getAlias(), entry.getCollectionHandle(), mRepositoryBasePath), monitor);
		        	}
		        	else
		        	{
		        		collector.add(RepositoryResourceFactory.createFile(entry.getFileHandle(), mRepositoryBasePath), monitor);
	        		}
				}
				// The collector is finished here after the last entry, and each of the caught
				// repository exceptions below finishes it too, so the collector is closed on those
				// failures as well.
				collector.done();
			}
			catch (JrsContainerCreationFailedException e)
			{
				RepLog.getLogger().error("Could not retrieve children for '"+getPath()+"'.", e);
				collector.done();
			}
			catch (JrsResourceNotFoundException e)
			{
				RepLog.getLogger().error("Could not retrieve children for '"+getPath()+"'.", e);
				collector.done();
			}
			catch (JrsInternalException e)
			{
				RepLog.getLogger().error("Could not retrieve children for '"+getPath()+"'.", e);
				collector.done();
			}
			catch (JrsSystemException e)
			{
				RepLog.getLogger().error("Could not retrieve children for '"+getPath()+"'.", e);
				collector.done();
			}
			catch (JrsMalformedURLException e)
			{
				RepLog.getLogger().error("Could not retrieve children for '"+getPath()+"'.", e);
				collector.done();
			}
			catch (JrsAuthorizationRequiredException e)
			{
				RepLog.getLogger().error("Could not retrieve children for '"+getPath()+"'.", e);
				collector.done();
			}
		}
	}

	
	public UM_RepositoryLocation getUMRepository()
	{
		RepLog.getLogger().trace();
		return container.getUMRepository();
	}

	/**
	 * True only when the location object is an instance of UM_RepositoryLocationDB or a subclass;
	 * a null location also gives false.
	 */
	public boolean isRepLocDB()
	{
		RepLog.getLogger().trace();
		if(container.getUMRepository() instanceof UM_RepositoryLocationDB)
			return true;
		return false;
	}
}
