/*
 * Runs a MaxDB database-trace wizard in which the TYPE value decides which pages addPages creates,
 * which page canFinish checks and which finish handler runs. Finishing reads the settings from the
 * options page or the generate page on the UI thread. It then hands them to a scheduled DBMJob, so
 * performFinish returns before any database work happens. performAction instead runs one of four
 * short trace commands through the wizard container and waits for it. Failures in those commands
 * are reported through the inherited status. Set the type before addPages runs, because the page
 * set cannot change after that.
 */
package com.sap.sdb.tools.ui.dbm.wizards.databasetrace;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceItem;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceOption;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.dbm.jobs.DBMJob;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.resources.management.IDiagnosisFiles;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.actions.OpenManagementItemAction;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class DatabaseTraceWizard extends BaseDatabaseWizard {
	
	public static final String PAGE_TYPE = "TYPE";	
	public static final String PAGE_OPTIONS= "OPTIONS";
	public static final String PAGE_GENERATE= "GENERATE";	
	
	/**
	 * With UNKNOWN the wizard shows all three pages and cannot finish. OPTIONS and GENERATE each
	 * show only their own page.
	 */
	public enum TYPE {
		UNKNOWN,
		OPTIONS,
		GENERATE
	}
	
	/**
	 * Quick trace commands dispatched by performAction, each handled by one private method.
	 */
	public enum ACTION {
		DEFAULTON,
		ALLOFF,
		FLUSH,
		CLEAR
	}	
	
	/**
	 * Stays UNKNOWN unless a type is passed to the constructor or to setType.
	 */
	private TYPE type = TYPE.UNKNOWN;
	
	/**
	 * Workspace tree node taken from the selection in init. It stays null when the first selected
	 * element is not an IDatabaseMaxDB, and then performFinishGenerate skips opening the trace
	 * file.
	 */
	private IDatabaseMaxDB database = null;
	
	public DatabaseTraceWizard( ) 
	{		
	}
	
	public DatabaseTraceWizard( TYPE type ) 
	{
		this.type = type;
	}
	
	public TYPE getType( )
	{
		return type;
	}
	
	/**
	 * Changing the type after addPages adds no pages. canFinish and performFinish look up the page
	 * named for the current type, so that page must be one of those already added.
	 */
	public void setType( TYPE type )
	{
		this.type = type;
	}	
	
	public void init( IWorkbench workbench, IStructuredSelection selection ) 
	{
		// A null selection or a non-database first element leaves database unset and is not
		// treated as an error.
		if( selection != null )
		{
			Object element = selection.getFirstElement( );
			if( element instanceof IDatabaseMaxDB )
			{
				this.database = (IDatabaseMaxDB)element;
			}
		}
		
		// database is captured before the base init runs, and the title is built only after that
		// call, from dmDatabase's label.
		super.init( workbench, selection );
		setWindowTitle( DBMUIMessages.getString( "DatabaseTrace.Title.text", this.dmDatabase.getLabel( ) ) );
	}
	
	protected void refreshContents( Object element , IDM_Database dmDatabase, IProgressMonitor monitor ) throws DM_Exception
	{
		// Only the trace object is refreshed here, with the flag set to true.
		dmDatabase.getDatabaseTrace().refresh( true );
	}
	
	public boolean needsProgressMonitor( ) {
		return true;
	}
	
	public void addPages( ) {		
		switch( this.type )
		{
			case UNKNOWN:
				addPage( new DatabaseTraceTypePage( PAGE_TYPE ) );
				addPage( new DatabaseTraceOptionsPage( PAGE_OPTIONS ) );
				addPage( new DatabaseTraceGeneratePage( PAGE_GENERATE ) );
				break;
			case OPTIONS:
				addPage( new DatabaseTraceOptionsPage( PAGE_OPTIONS ) );
				break;
			case GENERATE:
				addPage( new DatabaseTraceGeneratePage( PAGE_GENERATE ) );
				break;
		}
	}
	
	public boolean canFinish( ) {
		switch( this.type )
		{
			// The three-page variant can finish only after its type is changed away from UNKNOWN.
			case UNKNOWN:
				return false;
			case OPTIONS:
				return getPage( PAGE_OPTIONS ).isPageComplete( );
			case GENERATE:
				return getPage( PAGE_GENERATE ).isPageComplete( );
		}
		
		return false;
	}

	public boolean performFinish( ) {
		switch( this.type )
		{
			case OPTIONS:
				performFinishOptions( );
				break;
			case GENERATE:
				performFinishGenerate( );
				break;
		}		
		// Returns true as soon as the job is scheduled, so the wizard closes even if the job fails
		// later. With UNKNOWN nothing is done.
		return true;
	}
	
	public boolean performAction( ACTION action )
	{
		// Unlike performFinish, these commands block until done and return false when the status
		// is not OK afterwards. The final return only satisfies the compiler.
		switch( action )
		{
			case DEFAULTON:
				return performDefaultOn( );	
			case ALLOFF:
				return performAllOff( );
			case FLUSH:
				return performFlush( );
			case CLEAR:
				return performClear( );
		}
		return true;
	}
	
	/**
	 * Checked items, audit session and stop error code are copied from the page now, because the
	 * job body runs later. The job applies them in that order: items, then session, then stop
	 * error code.
	 */
	public boolean performFinishOptions( ) {
		DatabaseTraceOptionsPage page = (DatabaseTraceOptionsPage)getPage( PAGE_OPTIONS );
		final IDM_DatabaseTraceItem[] items = page.getOptions( ).getCheckedItems( );
		final String traceSession = page.getAdvanced( ).getTraceSession( );
		final String traceStopError = page.getAdvanced( ).getTraceStopError( );
		DBMJob job = new DBMJob( this.dmDatabase, DBMUIMessages.getString( "DatabaseTrace.Setting.message" ) ) {
			protected void run( IDM_Database dmDatabase, IProgressMonitor monitor ) throws DM_Exception {
				dmDatabase.getDatabaseTrace( ).set( items );
				dmDatabase.getDatabaseTrace( ).auditSession( traceSession );
				dmDatabase.getDatabaseTrace( ).stopErrorCode( traceStopError );
			}
		};
		job.schedule( );
		return true;
	}
	
	public boolean performFinishGenerate( ) {
		// All four page values are copied into finals before scheduling, so the job never touches
		// the page widgets.
		final DatabaseTraceGeneratePage page = (DatabaseTraceGeneratePage)getPage( PAGE_GENERATE ); 
		final IDM_DatabaseTraceOption[] dmOptions = page.getDMOptions( );
		final boolean flush = page.getFlush( );
		final boolean open = page.getOpen( );
		final boolean off = page.getOFF( );
		DBMJob job = new DBMJob( this.dmDatabase, DBMUIMessages.getString( "DatabaseTrace.Generating.message" ) ) {
			protected void run( IDM_Database dmDatabase, IProgressMonitor monitor ) throws DM_Exception {
				// The flush happens only when it was requested and the database reports it is
				// running. Otherwise generation goes ahead without flushing.
				if( flush && dmDatabase.getState( ).isRunning( ) )
					dmDatabase.getDatabaseTrace( ).flush( );
				dmDatabase.getDatabaseTrace( ).generate( dmOptions );
				// The order is flush, then generate, then switching everything off.
				if( off )					
					dmDatabase.getDatabaseTrace( ).setAllOff( );
				// Opening needs the workspace node from init. Before each getChild, children are
				// fetched if none are loaded, so that the lookup can find them.
				if( open && database != null )
				{
					if( !database.hasChildren( ) )
						database.fetchDeferredChildren( null, null );
					// The connection-key node is the child named after the session's UM connection
					// key.
					IConnectionKey connectionKey = (IConnectionKey)database.getChild( dmDatabase.getSession().getUMConnectionKey( ).getName( ) );
					if( !connectionKey.hasChildren( ) )
						connectionKey.fetchDeferredChildren( null, null );						
					IDiagnosisFiles diagnosisFiles = (IDiagnosisFiles)connectionKey.getChild( "Diagnosis Files" );
					// The synchronous refresh lists the newly generated file before it is looked
					// up by name.
					diagnosisFiles.refreshSync( );
					// The DM object "KNLTRCPRT" supplies the file name. If that object or the
					// matching tree node is missing, nothing is opened and no error is raised.
					IDM_DiagnosisFile dmDiagnosisFile = (IDM_DiagnosisFile)dmDatabase.getDiagnosisFiles( ).getDMObject( "KNLTRCPRT" );
					if( dmDiagnosisFile != null ) 
					{		
						IDiagnosisFile diagnosisFile = (IDiagnosisFile)diagnosisFiles.getChild( dmDiagnosisFile.getName( ) );
						if( diagnosisFile != null )
						{
							OpenManagementItemAction action = new OpenManagementItemAction( );
							action.run( diagnosisFile );
						}	
					}
				}
			}
		};						
		job.schedule( );
		return true;
	}	
	
	/**
	 * A DM_Exception becomes an ERROR status carrying the exception's error code. Container
	 * exceptions are converted by StatusValues instead. The refresh after setDefaultOn reloads the
	 * trace settings.
	 */
	private boolean performDefaultOn( ) {
		IRunnableWithProgress runnable = new IRunnableWithProgress( ) {
			public void run( IProgressMonitor monitor ) throws InvocationTargetException,
					InterruptedException {
				try {
					monitor.beginTask( DBMUIMessages.getString( "DatabaseTrace.DefaultOn.message" ), IProgressMonitor.UNKNOWN );
					dmDatabase.getDatabaseTrace( ).setDefaultOn( );
					dmDatabase.getDatabaseTrace( ).refresh( true );
				} catch ( DM_Exception e ) {
					Logger.log( e );
					setStatus( new Status( Status.ERROR, "com.sap.sdb.tools.ui.dbm", e.getErrorCode( ), e.getMessage( ), e ) );
				}
			}
		};
		try {
			// fork=false runs the runnable in the calling UI thread, and cancelable=false means
			// the user cannot stop it.
			getContainer( ).run( false, false, runnable );
		} catch ( InvocationTargetException e ) {
			Logger.log( e );
			setStatus( StatusValues.getStatus( e ) );
		} catch ( InterruptedException e ) {
			Logger.log( e );
			setStatus( StatusValues.getStatus( e ) );
		}
		// A non-OK status from either catch path is shown through setStatusMessage and makes the
		// action return false.
		if( !getStatus( ).isOK( ) ) {
			setStatusMessage( );
			return false;
		}
		return true;
	}
	
	/**
	 * Same pattern as performDefaultOn, but it sends setAllOff before refreshing the trace.
	 */
	private boolean performAllOff( ) {
		IRunnableWithProgress runnable = new IRunnableWithProgress( ) {
			public void run( IProgressMonitor monitor ) throws InvocationTargetException,
					InterruptedException {
				try {
					monitor.beginTask( DBMUIMessages.getString( "DatabaseTrace.AllOff.message" ), IProgressMonitor.UNKNOWN );
					dmDatabase.getDatabaseTrace( ).setAllOff( );
					dmDatabase.getDatabaseTrace( ).refresh( true );
				} catch ( DM_Exception e ) {
					Logger.log( e );
					setStatus( new Status( Status.ERROR, "com.sap.sdb.tools.ui.dbm", e.getErrorCode( ), e.getMessage( ), e ) );
				}
			}
		};
		try {
			getContainer( ).run( false, false, runnable );
		} catch ( InvocationTargetException e ) {
			Logger.log( e );
			setStatus( StatusValues.getStatus( e ) );
		} catch ( InterruptedException e ) {
			Logger.log( e );
			setStatus( StatusValues.getStatus( e ) );
		}
		if( !getStatus( ).isOK( ) ) {
			setStatusMessage( );
			return false;
		}
		return true;
	}

	/**
	 * Same pattern, but the flush is not followed by a refresh.
	 */
	private boolean performFlush( ) {
		IRunnableWithProgress runnable = new IRunnableWithProgress( ) {
			public void run( IProgressMonitor monitor ) throws InvocationTargetException,
					InterruptedException {
				try {
					monitor.beginTask( DBMUIMessages.getString( "DatabaseTrace.Flushing.message" ), IProgressMonitor.UNKNOWN );
					dmDatabase.getDatabaseTrace( ).flush( );
				} catch ( DM_Exception e ) {
					Logger.log( e );
					setStatus( new Status( Status.ERROR, "com.sap.sdb.tools.ui.dbm", e.getErrorCode( ), e.getMessage( ), e ) );
				}
			}
		};
		try {
			getContainer( ).run( false, false, runnable );
		} catch ( InvocationTargetException e ) {
			Logger.log( e );
			setStatus( StatusValues.getStatus( e ) );
		} catch ( InterruptedException e ) {
			Logger.log( e );
			setStatus( StatusValues.getStatus( e ) );
		}
		if( !getStatus( ).isOK( ) ) {
			setStatusMessage( );
			return false;
		}
		return true;
	}
	
	/**
	 * Same pattern as performFlush, sending clear without a refresh.
	 */
	private boolean performClear( ) {
		IRunnableWithProgress runnable = new IRunnableWithProgress( ) {
			public void run( IProgressMonitor monitor ) throws InvocationTargetException,
					InterruptedException {
				try {
					monitor.beginTask( DBMUIMessages.getString( "DatabaseTrace.Clearing.message" ), IProgressMonitor.UNKNOWN );
					dmDatabase.getDatabaseTrace( ).clear( );
				} catch ( DM_Exception e ) {
					Logger.log( e );
					setStatus( new Status( Status.ERROR, "com.sap.sdb.tools.ui.dbm", e.getErrorCode( ), e.getMessage( ), e ) );
				}
			}
		};
		try {
			getContainer( ).run( false, false, runnable );
		} catch ( InvocationTargetException e ) {
			Logger.log( e );
			setStatus( StatusValues.getStatus( e ) );
		} catch ( InterruptedException e ) {			
			Logger.log( e );
			setStatus( StatusValues.getStatus( e ) );
		}
		if( !getStatus( ).isOK( ) ) {
			setStatusMessage( );
			return false;
		}
		return true;
	}
}
