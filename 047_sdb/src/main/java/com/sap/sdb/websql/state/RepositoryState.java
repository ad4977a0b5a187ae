/*
 * Holds the per-session state of a repository browser over up to three WebDAV containers: a
 * private and a public local one, reached through the session's database parameters, and one
 * remote one given by URL. setRepoConfigurationRequest opens or disposes each container according
 * to the request flags, so the flags, session params and URL must be set before it runs. File
 * operations act on the selected source and destination container and URL. When a container raises
 * ProtectedRepositoryException, the operation records that credentials are needed, the protected
 * URL and an operation code. After the user name and password are set,
 * setRepoAuthentificationRequest installs them on the remote handler and repeats that operation.
 */
package com.sap.sdb.websql.state;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.util.DbSessionParams;
import com.sap.sdb.websql.util.LocalWebDavContainerHandler;
import com.sap.sdb.websql.util.NoRepositoryException;
import com.sap.sdb.websql.util.ProtectedRepositoryException;
import com.sap.sdb.websql.util.RemoteWebDavContainerHandler;
import com.sap.sdb.websql.util.WebDavContainerHandler;

/**
 * Session object for keeping states of the repository browser.
 * It is intended to be used through setter - getter methods only.
 */

public class RepositoryState implements WebSqlConstants
{
	/**
	 * Container ids resolved by getHandler; any other value, such as the initial -1, yields null,
	 * so operations on an unselected container do nothing.
	 */
	public final static int CONTAINER_OWN = 100;
	public final static int CONTAINER_SHARED = 101;
	public final static int CONTAINER_REMOTE = 102;


	/**
	 * Operation codes stored in m_previousOperation so that setRepoAuthentificationRequest knows
	 * which call to repeat; the initial 0 matches none of its cases.
	 */
	public final static int OPERATION_REPO_CONFIG					= 1;
	public final static int OPERATION_GET_CURRENT_SRC_CONTENT		= 2;
	public final static int OPERATION_SET_CURRENT_DEST_CONTENT		= 3;
	public final static int OPERATION_CUTPASTE_CURRENT				= 4;
	public final static int OPERATION_RENAME_CURRENT				= 5;
	public final static int OPERATION_DELETE_CURRENT				= 6;
	public final static int OPERATION_COPYPASTE_CURRENT				= 7;
	public final static int OPERATION_CREATE_FOLDER					= 8;
	public final static int OPERATION_GET_TREE_SCRIPT				= 9;

	// request to enable the reading of the Repository Container of a given kind
 
	private boolean m_localOwnRepositoryRequested = false;

	private boolean m_localSharedRepositoryRequested = false;

	private boolean m_remoteRepositoryRequested = false;


	/**
	 * used for indicating of the need for authentification, and which operation to continue
	 */
	private boolean m_needRepositoryCredentials;
	/**
	 * Filled by a ProtectedRepositoryException and by the two credential setters, and cleared by
	 * both authentication requests.
	 */
	private String m_protectedWebDAVUrl;
	private String m_resourceUserName;
	private String m_resourcePassword;


	private int m_previousOperation = 0;
	/**
	 * Content of a save that failed for lack of credentials, kept so the save can be repeated with
	 * the same text.
	 */
	private String m_contentToSave = null;

	
	/**
	 * false when the "Private" or the "Public" repository
	 * does not exist for the current login
	 */
	private boolean m_localOwnRepositoryExists = true;
	/**
	 * Only ever set to false, when creating the handler raises NoRepositoryException; nothing in
	 * this class sets either flag back to true.
	 */
	private boolean m_localSharedRepositoryExists = true;


	// objects for communication with the WebDAV Repository

	private WebDavContainerHandler m_localOwnRepository = null;

	private WebDavContainerHandler m_localSharedRepository = null;

	/**
	 * Typed as the remote handler because authentication needs its setAuthenticator and
	 * checkUrlForMissingAuth.
	 */
	private RemoteWebDavContainerHandler m_remoteRepository = null;


	// connection parameters for the local MaxDB Repositories (used as default)

	private DbSessionParams m_localSessionParams;


	// remote WebDAV Repository Container template URL, e.g.: "http://myhost:myport"

	private String m_remoteContainerUrl = null;


	/// current object selected for a Copy / Move / Rename operation

	private int m_currentSourceContainer = -1;
	private String m_currentSourceUrl = null;

	/// current object selected as destination for Copy / Move / Rename

	private int m_currentDestinationContainer = -1;
	private String m_currentDestinationUrl = null;
	private boolean m_currentDestinationOverwrite = false;


	/**
	 * Disposes all three containers; the remote disconnect also clears the remote URL, so a later
	 * configuration needs setRepoWebDavUrl again.
	 */
	public void closeContainers() throws Exception 
	{
		this.repoLocalUserDisconnect();
		this.repoLocalSharedDisconnect();
		this.repoRemoteDisconnect();
		this.resetDestination();
	}


	/** ********************************************************** **/


	public void setRepoLocalUserRequest( boolean on ) 
	{
		m_localOwnRepositoryRequested = on;
	}

	public void setRepoLocalSharedRequest( boolean on ) 
	{
		m_localSharedRepositoryRequested = on;
	}

	public void setRepoRemoteRequest( boolean on ) 
	{
		m_remoteRepositoryRequested = on;
	}

	public void setRepoWebDavUrl( String repoUrl ) 
	{
		m_remoteContainerUrl = repoUrl;
	}

	public void setSessionParams( DbSessionParams sessionParams ) 
	{
		m_localSessionParams = sessionParams;
	}

	/**
	 * A handler is built only when it is still null, so repeated calls keep open containers, while
	 * containers no longer requested are disposed. The remote container also needs a non-null URL,
	 * otherwise it is disconnected.
	 */
	public void setRepoConfigurationRequest() throws Exception 
	{
		if ( m_localOwnRepositoryRequested ) 
		{
			if ( m_localOwnRepository == null ) 
			{
				try 
				{
					// On NoRepositoryException the handler stays null and the exists flag turns
					// false, so getHaveLocalOwnContainer reports false.
					m_localOwnRepository = new LocalWebDavContainerHandler( m_localSessionParams
																			,
																			"SYSREPOSITORYOWN"
																			,
																			"own"
																			,
																			"Private MaxDB Repository" );
				} 
				catch ( NoRepositoryException nex )
				{
					// repository does NOT exist for the given login/pass -> disable it!
					this.m_localOwnRepositoryExists = false;
				}
			}
		} 
		else 
		{
			this.repoLocalUserDisconnect();
		}
		
		if ( this.m_localSharedRepositoryRequested ) 
		{
			if ( m_localSharedRepository == null ) 
			{
				try 
				{
					m_localSharedRepository = new LocalWebDavContainerHandler( m_localSessionParams
																			   ,
																			   "SYSREPOSITORYSHARED"
																			   ,
																			   "shared"
																			   ,
																			   "Public MaxDB Repository" 
					);
				}
				catch ( NoRepositoryException nex )
				{
					// repository does NOT exist for the given login/pass -> disable it!
					this.m_localSharedRepositoryExists = false;
				}
			}
		} 
		else 
		{
			this.repoLocalSharedDisconnect();
		}
		
		if ( this.m_remoteRepositoryRequested && this.m_remoteContainerUrl != null ) 
		{
			if ( this.m_remoteRepository == null ) 
			{
				// Cleared before the probe so a stale request for credentials does not outlive a
				// fresh connection attempt.
				this.m_needRepositoryCredentials = false;
				try 
				{
					this.m_remoteRepository = new RemoteWebDavContainerHandler( this.m_remoteContainerUrl, "remote", "WebDAV Repository: " + this.m_remoteContainerUrl );
				}
				catch ( NoRepositoryException nex )
				{
					// currently ignored
				}
				// A NoRepositoryException above leaves the handler null and skips this probe; a
				// protected URL keeps the handler but asks for credentials and marks the
				// configuration to be re-probed.
				if ( m_remoteRepository != null )
				try 
				{
					m_remoteRepository.checkUrlForMissingAuth( this.m_remoteContainerUrl );
				}
				catch ( ProtectedRepositoryException pex )
				{
					this.m_needRepositoryCredentials = true;
					this.m_protectedWebDAVUrl = pex.getUrl();
					this.m_previousOperation = OPERATION_REPO_CONFIG;
				}
			}
		} 
		else 
		{
			this.repoRemoteDisconnect();
		}

		
		// Containers may have changed, so any selected destination is dropped.
		this.resetDestination();
	}


	/**
	 * The credential fields are cleared before the switch because the repeated operation may raise
	 * the protected state again; clearing them afterwards would erase that new request.
	 */
	public void setRepoAuthentificationRequest() throws Exception
	{
		
		if ( m_remoteRepository != null ) 
		{
			this.m_remoteRepository.setAuthenticator( this.m_protectedWebDAVUrl, this.m_resourceUserName, this.m_resourcePassword );
		}
		
		this.m_needRepositoryCredentials = false;
		this.m_protectedWebDAVUrl = null;
		this.m_resourceUserName = null;
		this.m_resourcePassword = null;
		
		// now "continue" from the previous operation:
		
		switch ( m_previousOperation ) 
		{
			case OPERATION_SET_CURRENT_DEST_CONTENT:

				// setCurrentDestinationContent clears m_contentToSave first and stores the content
				// again only if this save fails again.
				this.setCurrentDestinationContent( this.m_contentToSave );
				break;
				
			case OPERATION_GET_CURRENT_SRC_CONTENT:
				
				// Repeats the read; this method does not keep the content it returns.
				this.getCurrentSourceContent();
				break;
				
			case OPERATION_REPO_CONFIG:	
				if ( m_remoteRepository != null )

				try 
				{
					// Re-probes the remote URL with the new authenticator; a further protected
					// URL, e.g. a deeper folder, asks for credentials again.
					m_remoteRepository.checkUrlForMissingAuth( this.m_remoteContainerUrl );
				}
				catch ( ProtectedRepositoryException pex )
				{
					this.m_needRepositoryCredentials = true;
					this.m_protectedWebDAVUrl = pex.getUrl();
					this.m_previousOperation = OPERATION_REPO_CONFIG;
				}
				break;

			case OPERATION_CUTPASTE_CURRENT:
				
				this.cutpasteCurrent();
				break;
				
			case OPERATION_RENAME_CURRENT:
				
				this.renameCurrent();
				break;
				
			case OPERATION_DELETE_CURRENT:

				this.deleteCurrentSource();
				break;
				
			case OPERATION_COPYPASTE_CURRENT:
				
				this.copypasteCurrent();
				break;
				
			case OPERATION_CREATE_FOLDER:

				this.createFolderFromCurrentDestination();
				break;
				
			case OPERATION_GET_TREE_SCRIPT:
				
				this.getTreeScript();
				break;
		}
	}

	/**
	 * Only a cancelled configuration drops the remote container and its URL; for any other
	 * operation the containers stay as they are and the pending operation is simply not repeated.
	 */
	public void setRepoAuthentificationCancelRequest() throws Exception
	{
		this.m_needRepositoryCredentials = false;
		this.m_protectedWebDAVUrl = null;
		this.m_resourceUserName = null;
		this.m_resourcePassword = null;
		
		if ( this.m_previousOperation == OPERATION_REPO_CONFIG ) 
		{
			// cancel remote repository creation
			if ( this.m_remoteRepository != null )
			{
				this.m_remoteRepository.dispose();
			}
			this.m_remoteRepository = null;
			this.m_remoteRepositoryRequested = false;
			this.m_remoteContainerUrl = null;
		}
	}

	
	/** ********************************************************** **/


	public void setCurrentSourceContainer( int container ) {
		this.m_currentSourceContainer = container;
	}

	public void setCurrentSourceUrl( String url ) {
		this.m_currentSourceUrl = url;
	}
	
	public void setCurrentDestinationContainer( int container ) {
		this.m_currentDestinationContainer = container;
	}

	public void setCurrentDestinationUrl( String url ) {
		this.m_currentDestinationUrl = url;
	}
	
	public void setCurrentDestinationOverwrite( boolean overwrite ) {
		this.m_currentDestinationOverwrite = overwrite;
	}
	
	public void setRemoteRepoUserName( String user )
	{
		this.m_resourceUserName = user;
	}
	
	public void setRemoteRepoPassword( String pass )
	{
		this.m_resourcePassword = pass;
	}
	
	
	/** ********************************************************** **/


	public String getCurrentSourceContent() throws Exception
	{
		String retval = null;
		if ( this.m_currentSourceUrl != null )
		{
			WebDavContainerHandler repo = this.getHandler( this.m_currentSourceContainer );
			if ( repo != null )
			{
				try {
					retval = repo.getFileContent( this.m_currentSourceUrl );
				}
				catch ( ProtectedRepositoryException pex )
				{
					this.m_needRepositoryCredentials = true;
					this.m_protectedWebDAVUrl = pex.getUrl();
					this.m_previousOperation = OPERATION_GET_CURRENT_SRC_CONTENT;
				}
			}
		}
		return retval;
	}
	
	public void setCurrentDestinationContent( String content ) throws Exception
	{
		// Cleared at the start so that m_contentToSave only ever holds the content of the most
		// recent save that failed.
		this.m_contentToSave = null;
		if ( this.m_currentDestinationUrl != null )
		{
			WebDavContainerHandler repo = this.getHandler( this.m_currentDestinationContainer );
			if ( repo != null )
			{
				try {
					repo.saveFile( this.m_currentDestinationUrl, content, this.m_currentDestinationOverwrite );
				}
				catch ( ProtectedRepositoryException pex )
				{
					this.m_needRepositoryCredentials = true;
					this.m_protectedWebDAVUrl = pex.getUrl();
					this.m_previousOperation = OPERATION_SET_CURRENT_DEST_CONTENT;
					this.m_contentToSave = content;
				}
				
			}
		}
	}
	
	/**
	 * Moves only within one container; if source and destination containers differ, nothing
	 * happens and nothing is reported.
	 */
	public void cutpasteCurrent() throws Exception
	{
		if ( this.m_currentSourceUrl != null &&
			 this.m_currentDestinationUrl != null &&
			 this.m_currentSourceContainer == this.m_currentDestinationContainer )
		{
			WebDavContainerHandler repo = this.getHandler( this.m_currentSourceContainer );
			if ( repo != null )
			{
				try {
					repo.moveResource( this.m_currentSourceUrl, this.m_currentDestinationUrl, this.m_currentDestinationOverwrite );
				}
				catch ( ProtectedRepositoryException pex )
				{
					this.m_needRepositoryCredentials = true;
					this.m_protectedWebDAVUrl = pex.getUrl();
					this.m_previousOperation = OPERATION_CUTPASTE_CURRENT;
				}
				
			}
		}
	}
	
	/**
	 * Unlike the move and copy methods, this does not compare containers and always uses the
	 * source container's handler.
	 */
	public void renameCurrent() throws Exception
	{
		if ( this.m_currentSourceUrl != null &&
			 this.m_currentDestinationUrl != null )
		{
			WebDavContainerHandler repo = this.getHandler( this.m_currentSourceContainer );
			if ( repo != null )
			{
				try {
					repo.renameResource( this.m_currentSourceUrl, this.m_currentDestinationUrl, this.m_currentDestinationOverwrite );
				}
				catch ( ProtectedRepositoryException pex )
				{
					this.m_needRepositoryCredentials = true;
					this.m_protectedWebDAVUrl = pex.getUrl();
					this.m_previousOperation = OPERATION_RENAME_CURRENT;
				}
				
			}
		}
	}
	
	public void deleteCurrentSource() throws Exception
	{
		if ( this.m_currentSourceUrl != null )
		{
			WebDavContainerHandler repo = this.getHandler( this.m_currentSourceContainer );
			if ( repo != null )
			{
				try {
					repo.deleteResource( this.m_currentSourceUrl );
				}
				catch ( ProtectedRepositoryException pex )
				{
					this.m_needRepositoryCredentials = true;
					this.m_protectedWebDAVUrl = pex.getUrl();
					this.m_previousOperation = OPERATION_DELETE_CURRENT;
				}
				
			}
		}
	}

	public void copypasteCurrent() throws Exception
	{
		if ( this.m_currentSourceUrl != null &&
			 this.m_currentDestinationUrl != null &&
			 this.m_currentSourceContainer == this.m_currentDestinationContainer )
		{
			WebDavContainerHandler repo = this.getHandler( this.m_currentSourceContainer );
			if ( repo != null )
			{
				try {
					repo.copyResource( this.m_currentSourceUrl, this.m_currentDestinationUrl, this.m_currentDestinationOverwrite );
				}
				catch ( ProtectedRepositoryException pex )
				{
					this.m_needRepositoryCredentials = true;
					this.m_protectedWebDAVUrl = pex.getUrl();
					this.m_previousOperation = OPERATION_COPYPASTE_CURRENT;
				}
				
			}
		}
	}

	/**
	 * Creates the folder at the destination URL; the overwrite flag is passed through to the
	 * handler.
	 */
	public void createFolderFromCurrentDestination() throws Exception
	{
		if ( this.m_currentDestinationUrl != null )
		{
			WebDavContainerHandler repo = this.getHandler( this.m_currentDestinationContainer );
			if ( repo != null )
			{
				try {
					repo.createFolder( this.m_currentDestinationUrl, this.m_currentDestinationOverwrite );
				}
				catch ( ProtectedRepositoryException pex )
				{
					this.m_needRepositoryCredentials = true;
					this.m_protectedWebDAVUrl = pex.getUrl();
					this.m_previousOperation = OPERATION_CREATE_FOLDER;
				}
				
			}
		}
	}


	public boolean getHaveLocalOwnContainer() 
	{
		// True only while the handler is open, which is distinct from getLocalOwnContainerExists.
		return ( m_localOwnRepository != null );
	}

	public boolean getHaveLocalSharedContainer() 
	{
		return ( m_localSharedRepository != null );
	}

	public boolean getHaveRemoteContainer() 
	{
		return ( m_remoteRepository != null );
	}

	public boolean getNeedRepositoryCredentials()
	{
		return m_needRepositoryCredentials;
	}

	public String getProtectedWebDAVUrl()
	{
		return m_protectedWebDAVUrl;
	}
	
	/* access methods for the Repository states: non- & existing containers */
	
	public boolean getLocalSharedContainerExists() 
	{
		return m_localSharedRepositoryExists;
	}

	public boolean getLocalOwnContainerExists() 
	{
		return m_localOwnRepositoryExists;
	}
	
	
	public String getRemoteContainerUrl() 
	{
		return m_remoteContainerUrl;
	}
	
	/** ********************************************************** **/


	public String getTreeScript() throws Exception 
	{
		int rcId = 0;
		String rePrefix = "parent.Navigations.items[0]";
		StringBuffer scriptCatBuf = new StringBuffer();
		
		if ( this.m_localOwnRepository != null )
		{ 
			this.m_localOwnRepository.appendTreeScript( rePrefix, rcId, scriptCatBuf );
			rcId++;
		}
	
		if ( this.m_localSharedRepository != null )
		{ 
			this.m_localSharedRepository.appendTreeScript( rePrefix, rcId, scriptCatBuf );
			rcId++;
		}
	
		if ( this.m_remoteRepository != null )
		{
			try {
				this.m_remoteRepository.appendTreeScript( rePrefix, rcId, scriptCatBuf );
			}
			catch ( ProtectedRepositoryException pex )
			{
				this.m_needRepositoryCredentials = true;
				this.m_protectedWebDAVUrl = pex.getUrl();
				this.m_previousOperation = OPERATION_GET_TREE_SCRIPT;
			}
		}

		return scriptCatBuf.toString();
	}
	
	
	/** ********************************************************** **/


	private void repoLocalUserDisconnect() throws Exception 
	{
		if ( m_localOwnRepository != null )
		{
			this.m_localOwnRepository.dispose();
		}
		m_localOwnRepository = null;
		this.resetDestination();
	}

	private void repoLocalSharedDisconnect() throws Exception 
	{
		if ( m_localSharedRepository != null )
		{
			this.m_localSharedRepository.dispose();
		}
		m_localSharedRepository = null;
		this.resetDestination();
	}

	private void repoRemoteDisconnect() throws Exception 
	{
		if ( m_remoteRepository != null )
		{
			this.m_remoteRepository.dispose();
		}
		// Clearing the URL means a later configuration request will not reopen the remote
		// container until a new URL is set.
		m_remoteContainerUrl = null;
		m_remoteRepository = null;
		this.resetDestination();
	}

	private void resetDestination()
	{
		/// current object selected as destination for Copy / Move / Rename

		this.m_currentDestinationContainer = -1;
		this.m_currentDestinationUrl = null;
		this.m_currentDestinationOverwrite = false;
	}
	
	/**
	 * Maps a CONTAINER_* id to its handler, which is null when that container is closed or the id
	 * is unknown.
	 */
	private WebDavContainerHandler getHandler( int whichOne )
	{
		WebDavContainerHandler retval;
		
		switch( whichOne ) 
		{
			case CONTAINER_OWN:
				
				retval = m_localOwnRepository;
				break;
				
			case CONTAINER_SHARED:
		
				retval = m_localSharedRepository;
				break;
				
			case CONTAINER_REMOTE:
		
				retval = m_remoteRepository;
				break;

			default:
				
				retval = null;
		}
		
		return retval;
	}


}
