/*
 * Builds the resources shown in the repository view from JRS container descriptors, collections
 * and files, and returns them through the repository interfaces so callers never name the concrete
 * classes. The WebDAV, My Objects and Shared Objects container methods test the descriptor's
 * validity and choose a valid or an invalid implementation. The WebDAV method also splits valid
 * containers by whether their user management location is a database. The other methods wrap their
 * arguments in one fixed class each, and every method logs a trace entry first. The class is
 * abstract and holds only static methods.
 */
package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.IJrsFile;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.jrs.impl.JrsDocumentContainer;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalCollection;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalConnectRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalFolderRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryMaxDBRepository;
import com.sap.sdb.tools.resources.repository.impl.RepositoryMemoryFile;
import com.sap.sdb.tools.resources.repository.impl.RepositoryMyObjectsContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositoryMyObjectsContainerInvalid;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteConnectRoot;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteFile;
import com.sap.sdb.tools.resources.repository.impl.RepositorySharedObjectsContainer;
import com.sap.sdb.tools.resources.repository.impl.RepositorySharedObjectsContainerInValid;
import com.sap.sdb.tools.resources.repository.impl.RepositoryWebDAVRepository;
import com.sap.sdb.tools.resources.repository.impl.RepositoryWebdavContainerInValid;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * <p>Title: RepositoryResourceFactory</p>
 * 
 * <p>Description: Factory for creating the repository resources.</p>
 */
public abstract class RepositoryResourceFactory {


	/**
	 * Picks one of three implementations. A valid descriptor whose user management location is a
	 * database yields a MaxDB repository, and any other valid descriptor yields a plain WebDAV
	 * repository. An invalid descriptor yields the invalid container.
	 */
	public static IRepositoryWebdavContainer createWebdavContainer(IJrsContainerDescriptor container, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException, JrsContainerCreationFailedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		IRepositoryWebdavContainer retVal;
		
		// Every factory method in this class logs a trace entry before it builds anything.
		RepLog.getLogger().trace();
		
		try{
		    // The cast requires the descriptor to be a JrsDocumentContainer. Any other type raises
		    // a ClassCastException, which the generic catch below turns into an invalid container.
		    if (((JrsDocumentContainer)container).isValid()){
	            // Checked only for valid containers; it decides between the MaxDB and the plain
	            // WebDAV implementation.
	            if (container.getUMRepository().isLocationDB()){
	                retVal = new RepositoryMaxDBRepository(container, repbasepath);
	            }
	            else{
	                retVal = new RepositoryWebDAVRepository(container, repbasepath);
	            }
	            
		    }
		    else
		    {
		        retVal = new RepositoryWebdavContainerInValid(container, repbasepath);
		    }
		}
		catch (JrsInternalException e) {
			// The specific JRS exceptions are caught and rethrown ahead of the generic Exception
			// catch, so they reach the caller instead of being turned into an invalid container.
			// Java requires these narrower catches to come before the Exception catch.
			throw e;
		}
		catch (JrsResourceNotFoundException e) {
			throw e;				
		}
		catch (JrsContainerCreationFailedException e) {
			throw e;				
		}
		catch (JrsSystemException e) {
			throw e;				
		}
		catch (JrsMalformedURLException e) {
			throw e;				
		}
		catch (JrsAuthorizationRequiredException e) {
			throw e;				
		}
		catch(Exception e){
		    // Any other exception from the validity check, the location lookup or a
		    // valid-container constructor still produces a container, marked invalid, rather than
		    // an error.
		    retVal = new RepositoryWebdavContainerInValid(container, repbasepath);
		}
		
		return retVal;
	}

	/**
	 * Skips the validity check entirely and always builds the invalid WebDAV container for the
	 * given descriptor.
	 */
	public static IRepositoryWebdavContainer createWebdavContainerInValid(IJrsContainerDescriptor container, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException, JrsContainerCreationFailedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		IRepositoryWebdavContainer retVal;
		
		RepLog.getLogger().trace();
		
        retVal = new RepositoryWebdavContainerInValid(container, repbasepath);
		
		return retVal;
	}
	
	/**
	 * Local folder containers have no valid or invalid variant. The descriptor is wrapped without
	 * any check or cast.
	 */
	public static IRepositoryLocalFolderContainer createLocalFolderContainer(IJrsContainerDescriptor container, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException, JrsContainerCreationFailedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		IRepositoryLocalFolderContainer retVal;
		
		RepLog.getLogger().trace();
		
		retVal = new RepositoryLocalFolderContainer(container, repbasepath);
		
		return retVal;
	}	

	/**
	 * Same validity split and exception handling as createWebdavContainer, but with no database
	 * branch. A valid descriptor gives the My Objects container, and an invalid one or any
	 * unlisted exception gives its invalid variant.
	 */
	public static IRepositoryMyObjectsContainer createMyObjectsContainer(IJrsContainerDescriptor container, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException, JrsContainerCreationFailedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		IRepositoryMyObjectsContainer retVal;
		
		RepLog.getLogger().trace();
		
		try{
		    if (((JrsDocumentContainer)container).isValid()){
		        retVal = new RepositoryMyObjectsContainer(container, repbasepath);
		    }
		    else
		    {
		        retVal = new RepositoryMyObjectsContainerInvalid(container, repbasepath);
		    }
		}
		catch (JrsInternalException e) {
			throw e;
		}
		catch (JrsResourceNotFoundException e) {
			throw e;				
		}
		catch (JrsContainerCreationFailedException e) {
			throw e;				
		}
		catch (JrsSystemException e) {
			throw e;				
		}
		catch (JrsMalformedURLException e) {
			throw e;				
		}
		catch (JrsAuthorizationRequiredException e) {
			throw e;				
		}
		catch(Exception e){
		    // Any unlisted exception, including a failed cast, falls back to the invalid My
		    // Objects container.
		    retVal = new RepositoryMyObjectsContainerInvalid(container, repbasepath);
		}
		
		return retVal;
	}

	/**
	 * Always builds the invalid My Objects container and does not look at the descriptor's
	 * validity.
	 */
	public static IRepositoryMyObjectsContainer createMyObjectsContainerInValid(IJrsContainerDescriptor container, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException, JrsContainerCreationFailedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
	    IRepositoryMyObjectsContainer retVal;
        
        RepLog.getLogger().trace();
        
        retVal = new RepositoryMyObjectsContainerInvalid(container, repbasepath);
            
        return retVal;
    }
	
	/**
	 * Mirrors createMyObjectsContainer for the Shared Objects folder: a valid descriptor gives the
	 * normal container, otherwise the invalid variant. The listed JRS exceptions are rethrown.
	 */
	public static IRepositorySharedObjectsContainer createSharedObjectsContainer(IJrsContainerDescriptor container, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException, JrsContainerCreationFailedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		IRepositorySharedObjectsContainer retVal;
		
		RepLog.getLogger().trace();
		
        try{
            if (((JrsDocumentContainer)container).isValid()){
                retVal = new RepositorySharedObjectsContainer(container, repbasepath);
            }
            else
            {
                retVal = new RepositorySharedObjectsContainerInValid(container, repbasepath);
            }
        }
        catch (JrsInternalException e) {
            throw e;
        }
        catch (JrsResourceNotFoundException e) {
            throw e;                
        }
        catch (JrsContainerCreationFailedException e) {
            throw e;                
        }
        catch (JrsSystemException e) {
            throw e;                
        }
        catch (JrsMalformedURLException e) {
            throw e;                
        }
        catch (JrsAuthorizationRequiredException e) {
            throw e;                
        }
        catch(Exception e){
            // Any unlisted exception, including a failed cast, falls back to the invalid Shared
            // Objects container.
            retVal = new RepositorySharedObjectsContainerInValid(container, repbasepath);
        }
		
		return retVal;
	}

	/**
	 * Wraps a remote JRS collection under the given alias. The alias, collection and base path go
	 * to the constructor unchanged.
	 */
	public static IRepositoryCollection createCollection(String alias, IJrsCollection collection, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		IRepositoryCollection retVal;
		
		RepLog.getLogger().trace();
		
		retVal = new RepositoryCollection(alias, collection, repbasepath );
		
		return retVal;
	}

	/**
	 * Same arguments as createCollection, but produces the local-folder collection implementation.
	 */
	public static IRepositoryLocalCollection createLocalCollection(String alias, IJrsCollection collection, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		IRepositoryLocalCollection retVal;
		
		RepLog.getLogger().trace();
		
		retVal = new RepositoryLocalCollection(alias, collection, repbasepath );
		
		return retVal;
	}
	
	


	/**
	 * Remote and local files share the IRepositoryFile interface. This method picks the remote
	 * implementation for the given JRS file.
	 */
	public static IRepositoryFile createFile(IJrsFile file, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		IRepositoryFile retVal;
		
		RepLog.getLogger().trace();
		
		//TODO check path
		
		retVal = new RepositoryRemoteFile( file, repbasepath );
		
		return retVal;
	}

	/**
	 * Picks the local-file implementation of IRepositoryFile for the same kind of JRS file that
	 * createFile takes.
	 */
	public static IRepositoryFile createLocalFile(IJrsFile file, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		IRepositoryFile retVal;
		
		RepLog.getLogger().trace();
		
		//TODO check path
		
		retVal = new RepositoryLocalFile( file, repbasepath );
		
		return retVal;
	}
	
	/**
	 * Builds a file whose content is held as a string rather than read from a JRS file. The
	 * default path and content type are passed on to the memory-file implementation.
	 */
	public static IRepositoryMemoryFile createMemoryFile(String name, String defaultpath, String content, String contenttype, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException {
		IRepositoryMemoryFile retVal;

		RepLog.getLogger().trace();

		//TODO check path

		retVal = new RepositoryMemoryFile( name, defaultpath, content, contenttype, repbasepath );

		return retVal;
	}

    /**
     * Same as the other createMemoryFile overload, but also passes an image descriptor to use as
     * the entry's icon.
     */
    public static IRepositoryMemoryFile createMemoryFile(String name, String defaultpath, String content, String contenttype, ImageDescriptor icon, String repbasepath) throws JrsInternalException, JrsResourceNotFoundException {
        IRepositoryMemoryFile retVal;

        RepLog.getLogger().trace();

        //TODO check path

        retVal = new RepositoryMemoryFile( name, defaultpath, content, contenttype, icon, repbasepath );

        return retVal;
    }

    
	/**
	 * Builds the root node for local folders from the repository base path alone.
	 */
	public static IRepositoryLocalFolderRoot createLocalFolderRoot(String repbasepath) throws JrsInternalException, JrsResourceNotFoundException {
		IRepositoryLocalFolderRoot retVal;

		RepLog.getLogger().trace();

		//TODO check path

		retVal = new RepositoryLocalFolderRoot( repbasepath );

		return retVal;
	}
	
	/**
	 * Builds the root node for remote connections from the base path alone.
	 */
	public static IRepositoryRemoteConnectRoot createRemoteConnectRoot(String repbasepath) throws JrsInternalException, JrsResourceNotFoundException {
		IRepositoryRemoteConnectRoot retVal;

		RepLog.getLogger().trace();

		//TODO check path

		retVal = new RepositoryRemoteConnectRoot( repbasepath );

		return retVal;
	}
	
	/**
	 * Builds the root node for local connections from the base path alone.
	 */
	public static IRepositoryLocalConnectRoot createLocalConnectRoot(String repbasepath) throws JrsInternalException, JrsResourceNotFoundException {
		IRepositoryLocalConnectRoot retVal;

		RepLog.getLogger().trace();

		//TODO check path

		retVal = new RepositoryLocalConnectRoot( repbasepath );

		return retVal;
	}

}
