/*
 * Runs one transport package as a background job. It starts a Loader session for the source
 * (export) side, the target (import) side, or both, and logs each one in with USE USER. It then
 * hands the package's command lists to a TransformationStepExecutor and polls that executor every
 * 200 ms until its threads end. The package subtype picks the path: table packages run their
 * commands one by one, while schema, user and DB packages show progress by querying the database
 * with the package GUID that the loader reports. Failures end up as a non-zero code in m_iStatus,
 * which run returns and logJobEndMessage reads. Cancel requests come from the progress monitor or
 * from a core event of type 2.
 */
package com.sap.sdb.tools.ui.loader;

import com.sap.dbtech.jdbc.DriverSapDB;
import com.sap.dbtech.powertoys.Loader;
import com.sap.dbtech.powertoys.LoaderException;
import com.sap.dbtech.rte.comm.RTEException;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.logging.LogLevel;
import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.loader.transport.TransportPackageDB;
import com.sap.sdb.tools.loader.transport.TransportPackageSchema;
import com.sap.sdb.tools.loader.transport.TransportPackageTable;
import com.sap.sdb.tools.loader.transport.TransportPackageUser;
import com.sap.sdb.tools.loader.util.LoaderIdentifier;
import com.sap.sdb.tools.ui.loader.preference.LoaderPreferences;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.ui.loader.util.LoaderJobNumberGenerator;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A Job that also listens to core events, so that a core event can cancel it while its wait loops
 * are polling.
 */
public class TransportPackageExecutor extends Job 
								      implements ICoreEventListener {
//
/**
 * Control
 */
private boolean            m_Cancel;
/**
 * Full USE USER command sent to the loader, including the password; startLoader logs only its
 * masked copy, never this string.
 */
private String             m_Cmd;
/**
 * Command strings the package builds for the source loader; in the progress and transport paths
 * the last entry is held back and run on its own after the others.
 */
private String[]           m_ExportCommands;
private int                m_ExportCommandCount;
/**
 * Command strings the package builds for the target loader; in the transport paths the last entry
 * runs together with the last export command.
 */
private String[]           m_ImportCommands;
private int                m_ImportCommandCount;
/**
 * Number of export plus import commands of the path that is running; it is set again each time a
 * command list is fetched.
 */
private int                m_Tasks;
/**
 * Result that run returns; a non-zero code marks the job as failed for logJobEndMessage, whatever
 * the severity says.
 */
private Status             m_iStatus;
// Loader & Package
private Loader             m_Loader_Source;
/**
 * Logged-in loader for the target database, set by startLoader for the import direction and
 * released in run's finally block.
 */
private Loader             m_Loader_Target;
private TransportPackage   m_TransportPackage;
// Progress monitoring
private IProgressMonitor        m_ProgressMonitor;
private SubProgressMonitor      m_SubProgressMonitor;
/**
 * Starts true and is set to false when no GUID is known or a monitoring query fails; nothing sets
 * it back, so from then on the job shows the no-progress text for the rest of the run.
 */
private boolean                 m_bUseProgressMonitor;
// Variables for progress monitoring
private int                     m_CountOfObjectsToProcess;
/**
 * Objects still left to process, according to the latest progress query; the drop between two
 * polls is reported as work on the sub monitor.
 */
private int                     m_pmRemainder;
private int                     m_pmWorked;
private UM_SessionSQL           m_pmSQLSession;
private ResultSet               m_pmResultSet;
private String                  m_pmStmtString;
private PreparedStatement       m_pmPreparedStmt;
/**
 * Phase flags of doMonitoring: first wait for a stable object count, then switch to the progress
 * query once, then poll the remaining count.
 */
private boolean                 m_bpmDataProcessingStarted;
private boolean                 m_bpmDataCountStarted;
/**
 * True when the package reports its catalog as split; this changes the tick split and adds 10
 * ticks in cleanUpMonitoring.
 */
private boolean                 m_bpmCatalogSplitted;
/**
 * Kernel version of the monitored database as an int; 0 means unknown and selects the same
 * statements as versions from 760000 upward.
 */
private int                     m_KernelVersion;
// Workers
private TransformationStepExecutor m_TransformationStepExecutor;
private Properties                 m_LoaderProperties;
// Misc
private int                        m_Part;
private int                        m_JobNumber;
private LoaderPreferences          m_LoaderPreferences;
/**
 * Package GUID returned by the loader's SET GUID command; while it stays empty the wait methods
 * skip all progress monitoring.
 */
private String                     m_PackageGUID;
//
public TransportPackageExecutor(TransportPackage TransportPackage){
	// Each instance gets a fresh job number, one Properties set shared by every loader it starts,
	// and a registration as core event listener.
	super( "TransportPackageExecutor" );
	//
	m_Cmd                        = null;
	m_ExportCommands             = null;
	m_ExportCommandCount         = 0;
	m_ImportCommands             = null;
	m_ImportCommandCount         = 0;
	m_Tasks                      = 0;
	m_Loader_Source              = null;
	m_Loader_Target              = null;
	m_ProgressMonitor            = null;
	m_SubProgressMonitor         = null;
	m_bUseProgressMonitor        = true;
	m_CountOfObjectsToProcess    = 0;
	m_pmRemainder                = 0;
	m_pmWorked                   = 0;
	m_pmSQLSession               = null;
	m_pmResultSet                = null;
	m_pmStmtString               = "";
	m_pmPreparedStmt             = null;
	m_bpmDataProcessingStarted   = false;
	m_bpmDataCountStarted        = false;
	m_bpmCatalogSplitted         = false;
	m_KernelVersion              = 0;
	m_TransformationStepExecutor = null;
	m_LoaderProperties           = null;
	m_Part                       = 0;
	m_JobNumber                  = 0;
	m_LoaderPreferences          = null;
	m_PackageGUID                = "";
	//
	m_TransportPackage = TransportPackage;
	m_Cancel           = false;
	//
	m_LoaderProperties = new Properties();
	m_iStatus = ( Status )Status.OK_STATUS;
	// The job number shows up in every console line through getLogJobPrefix and in the job name.
	m_JobNumber = LoaderJobNumberGenerator.getNextJobNumber();
	// the job name is the log prefix without the trailing "> "
	String _name = getLogJobPrefix();
	// For example, if the prefix resource read "Loader job", job 7 would get the prefix "Loader
	// job 7> " and the name "Loader job 7".
	setName( _name.substring( 0, ( _name.length() - 2 ) ) );
	//
	m_LoaderProperties.setProperty( "transport", "piped" );
	//
	String _path = LoaderUIPlugin.getLoaderPath();
	// LOADERROOT is only set when the plugin reports a path; otherwise the loader uses whatever
	// default it has.
	if( null != _path )
		m_LoaderProperties.setProperty( "LOADERROOT", _path );
	//
	if( m_TransportPackage instanceof TransportPackageTable )
		m_Part = ILoaderProperties.TRANSPORT_PART_TABLE;
	else 
		if( m_TransportPackage instanceof TransportPackageSchema )
			m_Part = ILoaderProperties.TRANSPORT_PART_SCHEMA;
		else 
			if( m_TransportPackage instanceof TransportPackageUser )
				m_Part = ILoaderProperties.TRANSPORT_PART_USER;
			else 
				if( m_TransportPackage instanceof TransportPackageDB )
					m_Part = ILoaderProperties.TRANSPORT_PART_DB;
	//
	m_LoaderPreferences = LoaderUIPlugin.getPreferences();
	//
	CorePlugin.getDefault().getCoreEventManager().addListener( this, 15 );
}
//
protected IStatus run( IProgressMonitor monitor ) {
	// The job body starts the loaders the direction needs, runs the commands for the part,
	// releases both loaders and returns m_iStatus.
	LoaderLog.getLogger().trace();
	int rc = 0;
	//
	m_ProgressMonitor = monitor;
	//
	logJobStartMessage();
	//
	try {
		// For export only the source loader is started, and for import only the target loader.
		if( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT == m_TransportPackage.getTransportDirection() ){
			rc = startLoader( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT );
		} else if( ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == m_TransportPackage.getTransportDirection() ){
			rc = startLoader( ILoaderProperties.TRANSPORT_DIRECTION_IMPORT );
		} else if( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportPackage.getTransportDirection() ){
			// For a transport both loaders are needed; the import loader is started only when the
			// export login returned 0.
			rc = startLoader( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT );
			if( 0 == rc ) 
				rc = startLoader( ILoaderProperties.TRANSPORT_DIRECTION_IMPORT );			
		}
		// Commands run only if every needed loader started; otherwise startLoader has already put
		// the error code into m_iStatus.
		if( 0 == rc ){
			if( ILoaderProperties.TRANSPORT_PART_TABLE == m_Part ) 
				executeTableCommands();
			else 
				if( ILoaderProperties.TRANSPORT_PART_SCHEMA == m_Part )
					executeSchemaCommands();
				else
					if( ILoaderProperties.TRANSPORT_PART_USER == m_Part )
						executeUserCommands();
					else
						if( ILoaderProperties.TRANSPORT_PART_DB == m_Part )
							executeDBCommands();
		}
	} catch( Exception ex ){				
		// Exceptions are only logged to the console; m_iStatus keeps whatever the failing step
		// set, which may still be OK.
		CorePlugin.logConsoleError( "Error in TransportPackageExecutor::run: " + ex.toString() );
	} finally {
		// Runs on every exit path, so the monitor is closed and any loader that was started is
		// released even after an exception.
		m_ProgressMonitor.done();
		try {
			if( null != m_Loader_Source )
				m_Loader_Source.release();
			if( null != m_Loader_Target )
				m_Loader_Target.release();
		} catch( RTEException ignore ){
			; // ignore
		}
	}
	// 
	logJobEndMessage();
	return( m_iStatus );
}
//
public final int getJobNumber(){
	return( m_JobNumber );
}
// implement ICoreEventListener
public void coreEvent( ICoreEvent event ) {
	// Job.cancel on a running job marks its progress monitor as cancelled; the wait loops see that
	// through isCanceled() and forward it to the executor.
	if( event.getType() == 2 ) {
		cancel();
	}	
}

public TransportPackage getTransportPackage() {
	return m_TransportPackage;
}
//
private void executeDBCommands() {
	// Picks the command method by direction; the user and schema variants below do the same
	// dispatch.
	LoaderLog.getLogger().trace();
	int rc = 0;
	//
	if( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportPackage.getTransportDirection() ){
			rc = executeTransportCommandsWithProgress();
	} else {
		if( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT == m_TransportPackage.getTransportDirection() ){
			rc = executeExportCommandsWithProgress();
		} else {
			if( ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == m_TransportPackage.getTransportDirection() ){
				rc = executeImportCommandsWithProgress();
			}
		}
	}		
	if( 0 != rc ){
		// the error code is reported with an OK severity
		m_iStatus = new Status( Status.OK, "com.sap.sdb.tools.ui.loader", rc, "", null );
	}
}
//
private void executeUserCommands() {
	LoaderLog.getLogger().trace();
	int rc = 0;
	//
	if( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportPackage.getTransportDirection() ){
			rc = executeTransportCommandsWithProgress();
	} else {
		if( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT == m_TransportPackage.getTransportDirection() ){
			rc = executeExportCommandsWithProgress();
		} else {
			if( ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == m_TransportPackage.getTransportDirection() ){
				rc = executeImportCommandsWithProgress();
			}
		}
	}		
	if( 0 != rc ){
		// A non-zero code from the command method replaces the OK status, so logJobEndMessage
		// reports errors.
		m_iStatus = new Status( Status.OK, "com.sap.sdb.tools.ui.loader", rc, "", null );
	}
}
//
private int executeExportCommandsWithProgress() {
	// Exports a schema, user or DB package with progress; the part starts as schema and is changed
	// only for DB and user packages.
	LoaderLog.getLogger().trace();
	String  _exportStr     = "Export ";
	int     rc             = 0;
	int     _transportPart = ILoaderProperties.TRANSPORT_PART_SCHEMA;
	//
	if( m_TransportPackage instanceof TransportPackageDB ){
		_exportStr     += "database " + ( ( TransportPackageDB )m_TransportPackage ).getSourceDB(); 
		_transportPart  = ILoaderProperties.TRANSPORT_PART_DB;
	} else {
		if( m_TransportPackage instanceof TransportPackageUser ) {
			_exportStr     += "user " + ( ( TransportPackageUser )m_TransportPackage ).getSourceUserName(); 
			_transportPart  = ILoaderProperties.TRANSPORT_PART_USER;
		} else {
			if( m_TransportPackage instanceof TransportPackageSchema ) {
				_exportStr += "schema " + ( ( TransportPackageSchema )m_TransportPackage ).getSourceSchemaName(); 
			}
		}
	}
	//
	try{
		try{
			// The task has 100 ticks. With a split catalog and data they add up as 10 after the
			// preparatory commands, 10 when the data count is known, 70 in the sub monitor and 10
			// in cleanUpMonitoring.
			m_ProgressMonitor.beginTask( _exportStr, 100 );
			m_ProgressMonitor.subTask( "Preparing export..." );
			// If building the commands throws, rc becomes non-zero, both loops below are skipped
			// and only the error branch runs.
			m_ExportCommands = m_TransportPackage.getExportCommands( m_Loader_Source, _transportPart );
			m_ExportCommandCount = m_ExportCommands.length;
			m_Tasks = m_ExportCommandCount;
			m_TransformationStepExecutor = new TransformationStepExecutor( m_Loader_Source, null );
		} catch( Exception e ){
			rc = logBuildExportCmdErrors( e );
		}
		// execute all commands except the last one
		int i = 0;
		// Runs every command but the last, one at a time, and stops early on a cancel request or a
		// non-zero code; afterwards i is the index of the next command to run.
		for( ; i < ( m_ExportCommandCount - 1 ) && ( false == m_Cancel ) && ( 0 == rc ); i++ ){
			logJobCmd( m_ExportCommands[i] );
			m_TransformationStepExecutor.start( m_ExportCommands[i], null );
			rc = waitForSingleLoader();
		}
		if( 0 == rc ){
			// The GUID is read after the preparatory commands and before the last one, so
			// waitForExportLoaderToFinish can decide whether to monitor progress.
			getGUID( m_Loader_Source );
		}
		m_ProgressMonitor.worked( 10 );
		if( 0 == rc ){
			logJobCmd( m_ExportCommands[i] );
			m_TransformationStepExecutor.start( m_ExportCommands[i], null );
			// The last command is the one whose progress is monitored; its wait method watches the
			// package GUID while it runs.
			rc = waitForExportLoaderToFinish();		
		}		
		if( 0 == rc ){
			logJobMessage( m_TransformationStepExecutor.getOKMessage() );
		} else {
			if( false == m_Cancel ){
				CorePlugin.logConsoleError( buildConsoleErrMsg( rc ) );
			} else {
				logCancelMessage( m_TransformationStepExecutor.getErrorMessage() );
				// Because rc goes back to 0, m_iStatus stays OK and a cancelled job is reported as
				// finished successfully.
				rc = 0; // Otherwise, a bad error message is logged
			}
		}
	} finally {
		m_ProgressMonitor.done();
	}
	//
	return rc;
}
//
private int executeImportCommandsWithProgress() {
	// Same flow as the export variant, but on the target loader; the import commands are built
	// without a loader and without a catch, so an exception there reaches run's catch.
	LoaderLog.getLogger().trace();
	String  _importStr = "Import ";
	int     rc         = 0;
	//
	if( m_TransportPackage instanceof TransportPackageDB ){
		_importStr += "database " + ( ( TransportPackageDB )m_TransportPackage ).getTargetDB(); 
	} else {
		if( m_TransportPackage instanceof TransportPackageUser ) {
			_importStr += "user " + ( ( TransportPackageUser )m_TransportPackage ).getTargetUserName(); 
		} else {
			if( m_TransportPackage instanceof TransportPackageSchema ) {
				_importStr += "schema " + ( ( TransportPackageSchema )m_TransportPackage ).getTargetSchemaName(); 
			}
		}
	}
	//
	try{
		m_ProgressMonitor.beginTask( _importStr, 100 );
		m_ProgressMonitor.subTask( "Preparing import..." );
		//
		m_ImportCommands = m_TransportPackage.getImportCommands();
		m_ImportCommandCount = m_ImportCommands.length;
		m_Tasks = m_ImportCommandCount;
		m_TransformationStepExecutor = new TransformationStepExecutor( null, m_Loader_Target );
		// execute all commands except the last one
		int i = 0;
		for( ; i < ( m_ImportCommandCount - 1 ) && ( false == m_Cancel ) && ( 0 == rc ); i++ ){
			logJobCmd( m_ImportCommands[i] );
			m_TransformationStepExecutor.start( null, m_ImportCommands[i] );
			rc = waitForSingleLoader();
		}
		if( 0 == rc ){
			// The GUID comes from the target loader here, because only that loader exists for an
			// import.
			getGUID( m_Loader_Target );
		}
		m_ProgressMonitor.worked( 10 );
		if( 0 == rc ){
			logJobCmd( m_ImportCommands[i] );
			m_TransformationStepExecutor.start( null, m_ImportCommands[i] );
			rc = waitForImportLoaderToFinish();
		}		
		if( 0 == rc ){
			logJobMessage( m_TransformationStepExecutor.getOKMessage() );
		} else {
			if(false == m_Cancel ){
				CorePlugin.logConsoleError( buildConsoleErrMsg( rc ) );
			} else {
				logCancelMessage( m_TransformationStepExecutor.getErrorMessage() );
				rc = 0; // Otherwise, a bad error message is logged
			}
		}
	} finally {
		m_ProgressMonitor.done();
	}
	//
	return rc;
}
//
private int executeTransportCommandsWithProgress() {
	// Transports a schema, user or DB package with both loaders. Preparatory export commands run
	// first, then preparatory import commands, and the last export and import commands run
	// together.
	LoaderLog.getLogger().trace();
	String  _transportStr = "Transport ";
	int     rc            = 0;
	//
	if( m_TransportPackage instanceof TransportPackageDB ){
		_transportStr += "database " + ( ( TransportPackageDB )m_TransportPackage ).getSourceDB() + " to database " + ( ( TransportPackageDB )m_TransportPackage ).getTargetDB(); 
	} else {
		if( m_TransportPackage instanceof TransportPackageUser ) {
			_transportStr += "user " + ( ( TransportPackageUser )m_TransportPackage ).getSourceUserName() + " to user " + ( ( TransportPackageUser )m_TransportPackage ).getTargetUserName(); 
		} else {
			if( m_TransportPackage instanceof TransportPackageSchema ) {
				_transportStr += "schema " + ( ( TransportPackageSchema )m_TransportPackage ).getSourceSchemaName() + " to schema " + ( ( TransportPackageSchema )m_TransportPackage ).getTargetSchemaName(); 
			}
		}
	}
	//
	try{
		try{
			m_ProgressMonitor.beginTask( _transportStr, 100 );
			m_ProgressMonitor.subTask( "Preparing transport..." );
			//
			m_ExportCommands = m_TransportPackage.getExportCommands( m_Loader_Source, m_Part );
			m_ExportCommandCount = m_ExportCommands.length;
			m_Tasks = m_ExportCommandCount;
			//
			m_ImportCommands = m_TransportPackage.getImportCommands();
			m_ImportCommandCount = m_ImportCommands.length;
			m_Tasks += m_ImportCommandCount;
		} catch( Exception e ){
			// A failure to build either list is logged as an export command error and stops the
			// whole transport.
			rc = logBuildExportCmdErrors( e );
		}
		//
		int i = 0;
		int j = 0;
		//
		if( ( 1 < m_ExportCommandCount ) && ( 0 == rc ) ){
			m_TransformationStepExecutor = new TransformationStepExecutor( m_Loader_Source, null );
			// execute all export commands except the last one
			i = 0;
			for( ; i < ( m_ExportCommandCount - 1 ) && ( false == m_Cancel ) && ( 0 == rc ); i++ ){
				logJobCmd( m_ExportCommands[i] );
				m_TransformationStepExecutor.start( m_ExportCommands[i], null );
				rc = waitForSingleLoader();
			}
			// The executor is dropped after success because a new one with both loaders is created
			// for the final pair.
			if( 0 == rc )
				m_TransformationStepExecutor = null;
		}
		//
		if( ( 1 < m_ImportCommandCount) && ( 0 == rc ) ){
			m_TransformationStepExecutor = new TransformationStepExecutor( null, m_Loader_Target );
			// execute all import commands except the last one
			j = 0;
			for( ; j < ( m_ImportCommandCount - 1 ) && ( false == m_Cancel ) && ( 0 == rc ); j++ ){
				logJobCmd( m_ImportCommands[j] );
				m_TransformationStepExecutor.start( null, m_ImportCommands[j] );
				rc = waitForSingleLoader();
			}
			if( 0 == rc )
				m_TransformationStepExecutor = null;
		}
		if( 0 == rc ){
			// The GUID is read from the target loader, and prepareMonitoring also queries the
			// target database for a transport.
			getGUID( m_Loader_Target );
		}
		m_ProgressMonitor.worked( 10 );
		if( 0 == rc ){
			logJobCmd( m_ExportCommands[i] );
			logJobCmd( m_ImportCommands[j] );
			// The final executor gets both loaders so the export and the import of the last pair
			// can run at the same time.
			m_TransformationStepExecutor = new TransformationStepExecutor( m_Loader_Source, m_Loader_Target );
			m_TransformationStepExecutor.start( m_ExportCommands[i], m_ImportCommands[j] );
			rc = waitForTransportLoaders();
		}
		if( 0 == rc ){
			logJobMessage( m_TransformationStepExecutor.getOKMessage() );
		} else {
			if( false == m_Cancel ){
				CorePlugin.logConsoleError( buildConsoleErrMsg( rc ) );
			} else {
				logCancelMessage(  m_TransformationStepExecutor.getErrorMessage() );
				rc = 0; // Otherwise, a bad error message is logged
			}
		}
	} finally {
		m_ProgressMonitor.done();
	}
	//
	return rc;
}
//
private void executeSchemaCommands() {
	LoaderLog.getLogger().trace();
	int rc = 0;
	//
	if( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportPackage.getTransportDirection() ){
			rc = executeTransportCommandsWithProgress();
	} else {
		if( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT == m_TransportPackage.getTransportDirection() ){
			rc = executeExportCommandsWithProgress();
		} else {
			if( ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == m_TransportPackage.getTransportDirection() ){
				rc = executeImportCommandsWithProgress();
			}
		}
	}
	if( 0 != rc ){
		m_iStatus = new Status( Status.OK, "com.sap.sdb.tools.ui.loader", rc, "", null );
	}
}
//
private void executeTableCommands() {
	// Table packages take their own paths, which use no beginTask, no GUID and no progress
	// queries.
	LoaderLog.getLogger().trace();
	int rc = 0;
	//
	if( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportPackage.getTransportDirection() ){
			rc = executeTransportTableCommands();		
	} else {
		if( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT == m_TransportPackage.getTransportDirection() ){
			rc = executeExportTableCommands();			
		} else {
			if( ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == m_TransportPackage.getTransportDirection() ){
				rc = executeImportTableCommands();			
			}
		}
	}
	if( 0 != rc ){
		m_iStatus = new Status( Status.OK, "com.sap.sdb.tools.ui.loader", rc, "", null );
	}
}
//
private int executeExportTableCommands() {
	// Runs every export command, including the last, one after another and waits for each without
	// data progress.
	LoaderLog.getLogger().trace();
	int rc = 0;
	//
	try{
		m_ExportCommands = m_TransportPackage.getExportCommands( m_Loader_Source, ILoaderProperties.TRANSPORT_PART_TABLE );
		m_ExportCommandCount = m_ExportCommands.length;                                          
		m_Tasks = m_ExportCommandCount;
		m_TransformationStepExecutor = new TransformationStepExecutor( m_Loader_Source, null );
	} catch( Exception e ){
		rc = logBuildExportCmdErrors( e );
	}
	//
	int i = 0;
	for( ; i < m_ExportCommandCount && ( false == m_Cancel ) && ( 0 == rc ); i++ ){
		logJobCmd( m_ExportCommands[i] );
		m_TransformationStepExecutor.start( m_ExportCommands[i], null );
		rc = waitForSingleLoader();
	}
	//
	if( 0 == rc ){
		logJobMessage( m_TransformationStepExecutor.getOKMessage() );
	} else {
		if( false == m_Cancel ){
			CorePlugin.logConsoleError( buildConsoleErrMsg( rc ) );
		} else {
			logCancelMessage( m_TransformationStepExecutor.getErrorMessage() );
			rc = 0; // Otherwise, a bad error message is logged
		}
	}
	//
	return rc;
}
//
private int executeTransportTableCommands(){
	// Same order as executeTransportCommandsWithProgress, but the final pair is awaited by
	// waitForMultipleLoaders. Nothing is logged here on success; the end line comes from
	// logJobEndMessage.
	LoaderLog.getLogger().trace();
	int rc = 0;
	int i  = 0;
	int j  = 0;
	//
	try{
		m_ExportCommands = m_TransportPackage.getExportCommands( m_Loader_Source, ILoaderProperties.TRANSPORT_PART_TABLE );
		m_ExportCommandCount = m_ExportCommands.length;
		m_Tasks = m_ExportCommandCount;
		m_ImportCommands = m_TransportPackage.getImportCommands();
		m_ImportCommandCount = m_ImportCommands.length;
		m_Tasks += m_ImportCommandCount;
	} catch( Exception e ){
		rc = logBuildExportCmdErrors( e );
	}
	//
	if( ( 1 < m_ExportCommandCount ) && ( 0 == rc ) ){
		m_TransformationStepExecutor = new TransformationStepExecutor( m_Loader_Source, null );
		// execute all export commands except the last one
		i = 0;
		for( ; i < ( m_ExportCommandCount - 1 ) && ( false == m_Cancel ) && ( 0 == rc ); i++ ){
			logJobCmd( m_ExportCommands[i] );
			m_TransformationStepExecutor.start( m_ExportCommands[i], null );
			rc = waitForSingleLoader();
		}
		if( 0 == rc )
			m_TransformationStepExecutor = null;
	}
	//
	if( ( 1 < m_ImportCommandCount ) && ( 0 == rc ) ){
		m_TransformationStepExecutor = new TransformationStepExecutor( null, m_Loader_Target );
		// execute all import commands except the last one
		j = 0;
		for( ; j < ( m_ImportCommandCount - 1 ) && ( false == m_Cancel ) && ( 0 == rc ); j++ ){
			logJobCmd( m_ImportCommands[j] );
			m_TransformationStepExecutor.start( null, m_ImportCommands[j] );
			rc = waitForSingleLoader();
		}
		if( 0 == rc )
			m_TransformationStepExecutor = null;
	}
	// execute the last export and import commands together
	if( 0 == rc ){
		logJobCmd( m_ExportCommands[i] );
		logJobCmd( m_ImportCommands[j] );
		m_TransformationStepExecutor = new TransformationStepExecutor( m_Loader_Source, m_Loader_Target );
		m_TransformationStepExecutor.start( m_ExportCommands[i], m_ImportCommands[j] );
		rc = waitForMultipleLoaders();
	}
	//
	if( 0 != rc ){
		if( false == m_Cancel ){
			CorePlugin.logConsoleError( buildConsoleErrMsg( rc ) );
		} else {
			logCancelMessage( m_TransformationStepExecutor.getErrorMessage() );
			rc = 0; // Otherwise, a bad error message is logged
		}
	}
	//
	return rc;
}
//
private int executeImportTableCommands() {
	// Runs every import command in turn on the target loader; exceptions from building the list
	// are not caught here and reach run's catch.
	LoaderLog.getLogger().trace();
	int rc = 0;
	//
	m_ImportCommands = m_TransportPackage.getImportCommands();
	m_ImportCommandCount = m_ImportCommands.length;
	m_Tasks = m_ImportCommandCount;
	m_TransformationStepExecutor = new TransformationStepExecutor( null, m_Loader_Target );
	int i = 0;
	for( ; i < m_ImportCommandCount && ( false == m_Cancel ) && ( 0 == rc ); i++ ){
		logJobCmd( m_ImportCommands[i] );
		m_TransformationStepExecutor.start( null, m_ImportCommands[i] );
		rc = waitForSingleLoader();
	}
	if( 0 == rc ){
		logJobMessage( m_TransformationStepExecutor.getOKMessage() );
	} else {
		if( false == m_Cancel ){
			CorePlugin.logConsoleError( buildConsoleErrMsg( rc ) );
		} else {
			logCancelMessage( m_TransformationStepExecutor.getErrorMessage() );
			rc = 0; // Otherwise, a bad error message is logged
		}  
	}
	//
	return rc;
}
//
private String getLoaderVersion( Loader loader ) {
	// Returns null when the loader is null or any step throws, and startLoader then stores no
	// version. Example: a last line "'abc',xyz" gives the token "'abc'" and then abc.
	String _loaderVersion = null;
	if( null != loader ){
		try{
			String        _version;
			StringTokenizer   _tokenizer;
			// the version is the first comma separated token of the last output line,
			// without its enclosing characters
			_version = loader.cmd( "VERSION" );
			_tokenizer = new StringTokenizer( _version, "\n" );
			while( _tokenizer.hasMoreTokens() ){
				_version = _tokenizer.nextToken();				
			}	
			_tokenizer = new StringTokenizer( _version, "," );
			_loaderVersion = _tokenizer.nextToken();
			_loaderVersion = _loaderVersion.substring( 1, ( _loaderVersion.length() - 1 ) );
		} catch( Exception ex ){
			CorePlugin.logConsole( ex );
		}
	}
	return _loaderVersion;
}
//
private String buildConsoleErrMsg( int rc ){
	// The rc is put between the two resource texts, followed by ";".
	return Resources.getString( "ERR_LOA_CMD_FAILURE" ) + rc + ";" + Resources.getString( "ERR_LOA_CMD_FAILURE_SEE_EVENT_LOG" );
}
//
private int logBuildExportCmdErrors( Exception e ){
	// Maps a command-building exception to a code: the loader error code, the RTE detail code, or
	// -1 for any other exception or a zero code, so the caller always sees a failure. In the
	// transport paths an error in the import list is also logged under this export message.
	int    rc = 0;
	String _msg;
	//
	if( e instanceof LoaderException )
		rc = ( ( LoaderException )e ).getErrorCode();
	else if( e instanceof RTEException )
		rc = ( ( RTEException )e ).getDetailErrorCode();
	_msg = "Error creating export commands";
	LoaderLog.getLogger().error( _msg, rc + ": " + e.getMessage() );
	if( 0 == rc )
		rc = -1;
	return( rc );
}
//
private void logCancelMessage( String cancelMsg ) {
	// Writes two console lines, the fixed stop notice and the executor's error text, both with the
	// job prefix.
	CorePlugin.logConsole( getLogJobPrefix() + "Execution stopped on cancel request" );
	CorePlugin.logConsole( getLogJobPrefix() + cancelMsg );
}
//
private void logJobMessage( String output ) {
	String _buffer = getLogJobPrefix() + output;
	CorePlugin.logConsole( _buffer );
}
//
private void logJobStartMessage(){
	// Builds a single console line from the job prefix, a direction resource and the source or
	// target object names; a direction that matches no case writes only the prefix.
	StringBuffer  _buffer = new StringBuffer();
	//
	_buffer.append( getLogJobPrefix() );
	switch( m_TransportPackage.getTransportDirection() ){
		case ILoaderProperties.TRANSPORT_DIRECTION_EXPORT:
			_buffer.append( Resources.getString( "MSG_STARTED_EXPORT" ) );
			if( m_TransportPackage instanceof TransportPackageTable ){
				_buffer.append( "of table " + ( ( TransportPackageTable )m_TransportPackage ).getSourceTableName() );
			} else {
				if( m_TransportPackage instanceof TransportPackageSchema ){
					_buffer.append( "of schema " + ( ( TransportPackageSchema )m_TransportPackage ).getSourceSchemaName() );
				} else {
					if( m_TransportPackage instanceof TransportPackageUser ){
						_buffer.append( "of user " + ( ( TransportPackageUser )m_TransportPackage ).getSourceUserName() );
					} else {
						if( m_TransportPackage instanceof TransportPackageDB ){
							_buffer.append( "of DB " + ( ( TransportPackageDB )m_TransportPackage ).getSourceDB() );
						}
					}
				}
			}
			// For an export the destination is always the export path.
			_buffer.append( " to " + m_TransportPackage.getExportPath() );
			break;
		case ILoaderProperties.TRANSPORT_DIRECTION_IMPORT:
			_buffer.append( Resources.getString( "MSG_STARTED_IMPORT" ) );
			if( m_TransportPackage instanceof TransportPackageTable ){
				_buffer.append( "of table " + ( ( TransportPackageTable )m_TransportPackage ).getTargetTableName() );
			} else {
				if( m_TransportPackage instanceof TransportPackageSchema ){
					_buffer.append( "of schema " + ( ( TransportPackageSchema )m_TransportPackage ).getTargetSchemaName() );
				} else {
					if( m_TransportPackage instanceof TransportPackageUser ){
						_buffer.append( "of user " + ( ( TransportPackageUser )m_TransportPackage ).getTargetUserName() );
					} else {
						if( m_TransportPackage instanceof TransportPackageDB ){
							_buffer.append( "of DB " + ( ( TransportPackageDB )m_TransportPackage ).getTargetDB() );
						}
					}
				}
			}
			_buffer.append( " from " );
			// For an import the source is the package directory when the package is used, and the
			// plain import path otherwise.
			if( m_TransportPackage.getUsePackage() ){
				_buffer.append( m_TransportPackage.getPackageDir( ILoaderProperties.TRANSPORT_DIRECTION_IMPORT ) );
			} else {
				_buffer.append( m_TransportPackage.getImportPath() );
			}			
			break;
		case ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT:
			_buffer.append( Resources.getString( "MSG_STARTED_TRANSPORT" ) );
			if( m_TransportPackage instanceof TransportPackageDB ){
				// DB transports call the source and target DB getters on the base type; the other
				// subtypes add those DB names after their object name.
				_buffer.append( "DB " + m_TransportPackage.getSourceDB() + " to " + m_TransportPackage.getTargetDB() );
			} else {
				if( m_TransportPackage instanceof TransportPackageTable ){
					_buffer.append( "of table " + ( ( TransportPackageTable )m_TransportPackage ).getSourceTableName() );
				} else {
					if( m_TransportPackage instanceof TransportPackageSchema ){
						_buffer.append( "of schema " + ( ( TransportPackageSchema )m_TransportPackage ).getSourceSchemaName() );
					} else {
						if( m_TransportPackage instanceof TransportPackageUser ){
							_buffer.append( "of user " + ( ( TransportPackageUser )m_TransportPackage ).getSourceUserName() );
						}
					}
				}
				_buffer.append( " from " + m_TransportPackage.getSourceDB() + " to " + m_TransportPackage.getTargetDB() );
			}
			break;
	}
	CorePlugin.logConsole( _buffer.toString() );
}
//
private void logJobEndMessage() {
	StringBuffer  _buffer = new StringBuffer();
	// Only the status code decides the wording, so a cancel that reset rc to 0 ends with
	// "successfully".
	_buffer.append( getLogJobPrefix() + "Finished " );
	if( 0 != m_iStatus.getCode() )
		_buffer.append( "with errors\n" );
	else
		_buffer.append( "successfully\n" );
	CorePlugin.logConsole( _buffer.toString() );
}
//
private void logJobCmd( String cmd ){
	// The leading space sets commands apart from other messages after the prefix.
	logJobMessage(" " + cmd );
}
//
private String getLogJobPrefix() {
	// Prefix of every console line and of the job name, in the form resource text, a space, the
	// job number and "> ".
	return( Resources.getString( "MSG_LOADER_JOB" ) + " " + m_JobNumber + "> " );
}
//
private void testCommunicationType() {
	// Traces the communication mode and the loader's SET output once per plugin session and only
	// at TRACE level; the flag in LoaderUIPlugin stops repeats across jobs.
	StringBuffer _buffer = new StringBuffer();
	if( ( false == LoaderUIPlugin.getCommunicationTypeTraced() ) && 
		( LogLevel.TRACE == LoaderLog.getLogger().getLogLevel() ) ){
		if( DriverSapDB.loadNativeCommunication() == 2 )
			_buffer.append( "Loader local communication enabled\n" );
		else
			_buffer.append( "Loader local communication disabled\n" );
		Loader _loader = null;
		// Prefers the source loader; during a transport the source loader is set first, so its
		// settings are the ones traced.
		if( null != m_Loader_Source )
			_loader = m_Loader_Source;
		else 
			if( null != m_Loader_Target )
				_loader = m_Loader_Target;
		if( null != _loader ){
			try {
				_buffer.append( _loader.cmd( "SET" ) );
			} catch( Exception ignore ){
				// ignore
			}
		}
		LoaderLog.getLogger().trace( _buffer.toString() );
		LoaderUIPlugin.setCommunicationTypeTraced( true );
	}
}
//
private int startLoader( int direction ) {
	// Creates a loader with the shared properties, records its version in the package, logs it in,
	// applies the maximum error count and stores it by direction; it returns 0 or the error code
	// that it also puts into m_iStatus.
	int    rc = 0;
	String m_CmdPrintable = null;
	Loader _tmpLoader = null;	
	//
	try {
		_tmpLoader = new Loader( m_LoaderProperties );
	} catch( RTEException e ){
		if( e instanceof RTEException )
			rc = e.getDetailErrorCode();
		String _msg = "Error starting Loader: " + rc;
		CorePlugin.logConsoleError( _msg );
		LoaderLog.getLogger().error( _msg, rc + ": " + e.getMessage() );
		m_iStatus = new Status( Status.OK, "com.sap.sdb.tools.ui.loader", rc, _msg, null );
		return( rc );
	}
	try{
		String _version_ = getLoaderVersion( _tmpLoader );
		if( null != _version_ ){
			if( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT == direction )
				m_TransportPackage.setExporterVersion( _version_ );
			else 
				m_TransportPackage.setImporterVersion( _version_ );
		}
		String _userName;
		String _userPw;
		String _dbName;
		String _hostName;
		// Source credentials are the default, and import replaces all four values with the target
		// ones.
		_userName = m_TransportPackage.getSourceUserName();
		_userPw   = m_TransportPackage.getSourceUserPw();
		_dbName   = m_TransportPackage.getSourceDB();
		_hostName = m_TransportPackage.getSourceHostName();
		if( ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == direction ){
			_userName = m_TransportPackage.getTargetUserName();
			_userPw   = m_TransportPackage.getTargetUserPw();
			_dbName   = m_TransportPackage.getTargetDB();
			_hostName = m_TransportPackage.getTargetHostName();
		}
		m_Cmd = "USE USER " + _userName + " " + _userPw + " SERVERDB " + LoaderIdentifier.makeString( _dbName );
		// The printable form masks the password as "*" and is the only form that reaches the logs.
		m_CmdPrintable = "USE USER " + _userName + " *" + " SERVERDB " + LoaderIdentifier.makeString( _dbName );
		// The ON clause is added only when a host is given.
		if( null != _hostName ){
			m_Cmd += " ON " + _hostName;
			m_CmdPrintable += " ON " + _hostName;
		}
		_tmpLoader.cmd( m_Cmd );
		int _maxErrorCount = m_LoaderPreferences.getMaximumErrorCount();
		// A preference of 0 skips the SET, so the loader keeps its own limit.
		if( 0 != _maxErrorCount ){
			// The printable text now names the SET command, so an error in it is reported with
			// that command.
			m_CmdPrintable = "SET MAXERRORCOUNT " + _maxErrorCount;
			_tmpLoader.cmd( "SET MAXERRORCOUNT " + _maxErrorCount );
		}
		// The loader is stored only after every command succeeded, so on a failure the check below
		// still sees it as unowned and releases it.
		if( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT == direction ){
			m_Loader_Source = _tmpLoader;
		} else {
			if( ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == direction ){
				m_Loader_Target = _tmpLoader;
			}
		}
		testCommunicationType();
	} catch( Exception ex ){
		if( ex instanceof com.sap.dbtech.powertoys.LoaderException )
			rc = ( ( LoaderException )ex ).getErrorCode();
		else if( ex instanceof RTEException )
			rc = ( ( RTEException )ex ).getDetailErrorCode();
		String _msg = "Error " + rc + " processing command: " + m_CmdPrintable;
		LoaderLog.getLogger().error( _msg, rc + ": " + ex.getMessage() );
		CorePlugin.logConsoleError( _msg );	
		m_iStatus = new Status( Status.OK, "com.sap.sdb.tools.ui.loader", rc, _msg, null );
		// Releases the new loader only if no field holds it; a stored loader is left for run to
		// release.
		if( ( _tmpLoader != m_Loader_Source ) && ( _tmpLoader != m_Loader_Target ) ){
			try {
				_tmpLoader.release();
			} catch( RTEException ignore ){
				; // ignore
			}
		}
	}
	return( rc );
}
//
private int waitForSingleLoader(){
	// Polls every 200 ms until the executor's thread ends and returns the executor's error code. A
	// cancel is forwarded once, and the loop keeps waiting for the thread to stop.
	LoaderLog.getLogger().trace();
	if( false == m_bUseProgressMonitor )
		m_ProgressMonitor.subTask( Resources.getString( "PROGRESS_NO_PROGRESS" ) );
	while( m_TransformationStepExecutor.isAlive() ){
		if( m_ProgressMonitor.isCanceled() && ( false == m_Cancel ) ){
			m_Cancel = true;
			m_TransformationStepExecutor.cancel();
		}
		try {
			Thread.sleep( 200 );
		} catch( InterruptedException e ){
			// The interrupt only cuts a sleep short; clearing the flag keeps polling until the
			// executor has finished.
			Thread.interrupted(); // clear status
		}
	}
	return( m_TransformationStepExecutor.getErrorCode() );
}
//
private int waitForExportLoaderToFinish(){
	// Without a GUID there is nothing to query, so monitoring is turned off for good and the plain
	// wait is used.
	if( 0 == m_PackageGUID.length() ){
		m_bUseProgressMonitor = false;
		return( waitForSingleLoader() );
	} else {
		// A catalog without data has no data progress to count, so the plain wait is used after
		// the catalog subtask is shown.
		if( m_TransportPackage.getTransformCatalog() ){
			m_ProgressMonitor.subTask( Resources.getString( "PROGRESS_PROCESS_CATALOG" ) );
			// catalog only: no data progress to monitor
			if( false == m_TransportPackage.getTransformData() ){
				return( waitForSingleLoader() );
			}
		}
	}
	boolean _bProgressFailureShown = false;
	try{
		prepareMonitoring();
		while( m_TransformationStepExecutor.isAlive() ){
			if( m_ProgressMonitor.isCanceled() && ( false == m_Cancel ) ){
				m_Cancel = true;
				m_TransformationStepExecutor.cancel();
				// After forwarding a cancel this pass skips monitoring and the sleep; m_Cancel
				// keeps it from repeating.
				continue;
			}
			if( false == m_bUseProgressMonitor ){
				if( false == _bProgressFailureShown ){
					m_ProgressMonitor.subTask( Resources.getString( "PROGRESS_NO_PROGRESS" ) );
					_bProgressFailureShown = true;
				}
			} else {
				// Each pass moves doMonitoring one step, and any failure inside it turns
				// monitoring off for the rest of the loop.
				doMonitoring();
			}
			try{
				Thread.sleep( 200 );
			} catch( InterruptedException e ){
				Thread.interrupted(); // clear status
			}
		}
	} finally {
		// The query session and statements are returned whatever happens, including when
		// monitoring was turned off.
		cleanUpMonitoring();
	}
	return( m_TransformationStepExecutor.getErrorCode() );
}
//
private int waitForImportLoaderToFinish(){
	if( 0 == m_PackageGUID.length() ){
		m_bUseProgressMonitor = false;
		return( waitForSingleLoader() );
	} else {
		if( m_TransportPackage.getTransformCatalog() ){
			m_ProgressMonitor.subTask( Resources.getString( "PROGRESS_PROCESS_CATALOG" ) );
			// as no data will be transferred, skip the progress monitoring
			if( false == m_TransportPackage.getTransformData() ){
				return( waitForSingleLoader() );
			}
		}
	}	
	boolean _bProgressFailureShown = false;
	//
	m_bpmCatalogSplitted = m_TransportPackage.getIsCatalogSplitted();
	//
	try{
		prepareMonitoring();
		while( m_TransformationStepExecutor.isAlive() ){
			if( m_ProgressMonitor.isCanceled() && ( false == m_Cancel ) ){
				m_Cancel = true;
				m_TransformationStepExecutor.cancel();
			} else {
				if( false == m_bUseProgressMonitor ){
					if( false == _bProgressFailureShown ){
						m_ProgressMonitor.subTask( Resources.getString( "PROGRESS_NO_PROGRESS" ) );
						_bProgressFailureShown = true;
					}
				} else {
					doMonitoring();
				}
			}
			try{
				Thread.sleep( 200 );
			} catch( InterruptedException e ){
				Thread.interrupted(); // clear status
			}
		}
	} finally {
		cleanUpMonitoring();
	}
	return( m_TransformationStepExecutor.getErrorCode() );
}
//
private int waitForTransportLoaders(){
	// Waits for both halves of the final transport pair while showing data progress from the
	// target database, and handles the first error it sees.
	LoaderLog.getLogger().trace();
	if( 0 == m_PackageGUID.length() ){
		m_bUseProgressMonitor = false;
		return( waitForMultipleLoaders() );
	} else {
		if( m_TransportPackage.getTransformCatalog() ){
			m_ProgressMonitor.subTask( Resources.getString( "PROGRESS_PROCESS_CATALOG" ) );
			// catalog only: no data progress to monitor
			if( false == m_TransportPackage.getTransformData() ){
				return( waitForMultipleLoaders() );
			}			
		}
	}
	//
	int rc = 0;
	boolean eAlive = true;
	boolean iAlive = true;
	boolean bLoadersStopped = false;
	//
	try{
		prepareMonitoring();
		// wait while one loader is active
		while( ( true == ( eAlive = m_TransformationStepExecutor.isExportAlive() ) ) || 
			   ( true == ( iAlive = m_TransformationStepExecutor.isImportAlive() ) ) ){
			// Only the first error is handled; bLoadersStopped then lets the loop keep waiting
			// without handling it again.
			if( ( 0 != m_TransformationStepExecutor.getErrorCode() ) && ( false == bLoadersStopped ) ){
				// If the export thread has ended with an error, finalize() is called on both
				// loaders so the import thread ends as well.
				if( false == eAlive ) {
					// Export thread problem.
					m_TransformationStepExecutor.setIgnoreBrokenConnection( true );
					m_Loader_Source.finalize(); // the import loader is still running and needs to be released!
					m_Loader_Target.finalize();
				} else {
					if( false == iAlive ){
						// Import thread problem.
						m_TransformationStepExecutor.setIgnoreBrokenConnection( true );
						m_Loader_Target.finalize(); // the export loader is still running and needs to be released!
						m_Loader_Source.finalize();
					} else {
						LoaderLog.getLogger().trace( "Export and import loader threads alive; reported errors" );
						// Error 
						if( ( true == eAlive ) && ( 0 != ( rc = m_TransformationStepExecutor.getExportErrorCode() ) )){
							stopTransportLoadersOnError( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT, rc );
						} else {
							if( ( true == iAlive ) && ( 0 != ( rc = m_TransformationStepExecutor.getImportErrorCode() ) ) ){
								stopTransportLoadersOnError( ILoaderProperties.TRANSPORT_DIRECTION_IMPORT, rc );
							}
						}
					}
				}
				bLoadersStopped = true;
				continue;
			}
			if( m_ProgressMonitor.isCanceled() && ( false == m_Cancel ) ){
				m_Cancel = true;
				m_TransformationStepExecutor.cancel();
			} else {
				doMonitoring();
			}
			try{
				Thread.sleep( 200 );
			} catch( InterruptedException e ){
				Thread.interrupted(); // clear status
			}
		}
	} catch( Exception ignore ){
		; // ignore
	} finally {
		cleanUpMonitoring();
	}
	rc = m_TransformationStepExecutor.getErrorCode();
	return( rc );
}
// 
private int waitForMultipleLoaders(){
	// Same error handling as waitForTransportLoaders, with the stop sequence written out and no
	// progress queries, for table transports and for transports without usable monitoring.
	LoaderLog.getLogger().trace();
	int    rc = 0;
	boolean eAlive = true;
	boolean iAlive = true;
	boolean bLoadersStopped = false;
	//
	if( false == m_bUseProgressMonitor )                                    
		m_ProgressMonitor.subTask( Resources.getString( "PROGRESS_NO_PROGRESS" ) );
	try{
		// wait while one loader is active
		while( ( true == ( eAlive = m_TransformationStepExecutor.isExportAlive() ) ) || 
			   ( true == ( iAlive = m_TransformationStepExecutor.isImportAlive() ) ) ){
			if( ( 0 != m_TransformationStepExecutor.getErrorCode() ) && ( false == bLoadersStopped ) ){
				if( false == eAlive ) {
					// Export thread problem.
					m_TransformationStepExecutor.setIgnoreBrokenConnection( true );
					m_Loader_Source.finalize(); 
					m_Loader_Target.finalize();
				} else {
					if( false == iAlive ){
						// Import thread problem.
						m_TransformationStepExecutor.setIgnoreBrokenConnection( true );
						m_Loader_Target.finalize(); 
						m_Loader_Source.finalize();
					} else {
						LoaderLog.getLogger().trace( "Export and import loader threads alive; reported errors" );
						// Error 
						if( ( true == eAlive ) && ( 0 != ( rc = m_TransformationStepExecutor.getExportErrorCode() ) )){
							m_TransformationStepExecutor.setIgnoreBrokenConnection( true );
							// The failing export loader is finalized first, then the import loader
							// is asked to cancel and given 2 seconds to do so.
							m_Loader_Source.finalize();
							LoaderLog.getLogger().trace( "Error " + rc + " from export thread; released export loader" );
							// Try to stop import thread by sending a cancel to its loader.
							// If cancel succeeds, the connection is closed and finalize() must be called
							m_Loader_Target.cancel();
							try{
								Thread.sleep( 2000 );
							} catch( InterruptedException ignore ){
								// ignore
							}
							// If the import side reports the cancel code, the loader is finalized
							// normally; any other code leads to abort().
							if( -25328 == ( rc = m_TransformationStepExecutor.getImportErrorCode() ) ){ // error code of a cancelled loader
								m_Loader_Target.finalize();
								LoaderLog.getLogger().trace( "Cancelling import thread successful; released import loader" );
							} else {
								m_Loader_Target.abort();
								LoaderLog.getLogger().trace( "Cancelling import thread failed; hard stopped import loader" );
							}
						} else {
							if( ( true == iAlive ) && ( 0 != ( rc = m_TransformationStepExecutor.getImportErrorCode() ) ) ){
								m_TransformationStepExecutor.setIgnoreBrokenConnection( true );
								// Mirror case: the failing import loader is finalized, then the
								// export loader is cancelled and checked after 2 seconds.
								m_Loader_Target.finalize();
								LoaderLog.getLogger().trace( "Error " + rc + " from import thread; released import loader" );
								// Try to stop export thread by sending a cancel to its loader.
								// If cancel succeeds, the connection is closed and finalize() must be called
								m_Loader_Source.cancel();
								try{
									Thread.sleep( 2000 );
								} catch( InterruptedException ignore ){
									// ignore
								}
								if( -25328 == ( rc = m_TransformationStepExecutor.getExportErrorCode() ) ){ // error code of a cancelled loader
									m_Loader_Source.finalize();
									LoaderLog.getLogger().trace( "Cancelling export thread successful; released export loader" );
								} else {
									m_Loader_Source.abort();
									LoaderLog.getLogger().trace( "Cancelling export thread failed; hard stopped export loader" );
								}
							}
						}
					}
				}
				bLoadersStopped = true;
				continue;
			}
			if( m_ProgressMonitor.isCanceled() && ( false == m_Cancel ) ){
				m_Cancel = true;
				m_TransformationStepExecutor.cancel();
			}
			try{
				Thread.sleep( 200 );
			} catch( InterruptedException e ){
				Thread.interrupted(); // clear status
			}
		}
	} catch( Exception ignore ){
		; // ignore
	}
	// The result is the executor's overall error code, which covers both threads.
	rc = m_TransformationStepExecutor.getErrorCode();
	return( rc );	
}
//
private void getGUID( Loader loader ) {
	// On an exception m_PackageGUID keeps its previous value, which is empty unless an earlier
	// call set it; the error is only logged.
	LoaderLog.getLogger().trace();
	int rc = 0;
	try{
		m_PackageGUID = loader.cmd( "SET GUID" );
		// Only a non-empty GUID is stored in the package.
		if( 0 != m_PackageGUID.length() )
			m_TransportPackage.setPackageID( m_PackageGUID );
	} catch( RTEException e ){
		rc = e.getDetailErrorCode();
	} catch( LoaderException e ){
		rc = e.getErrorCode();
	}
	if( 0 != rc )
		LoaderLog.getLogger().error( "Getting GUID failed with error: " + rc + "; this error can be ignored" );
}
//
private boolean hasDataProcessingStarted( PreparedStatement stmt ){
	// Data processing counts as started only when the query gives the same positive count twice in
	// a row. Example: polls of 0, 12 and 12 return false, false and true; a change from 12 to 15
	// stores 15 and returns false.
	boolean   _bDataImportStarted = false;
	ResultSet _rs;
	//
	try{
		if( true == stmt.execute() ){
			_rs = stmt.getResultSet();
			if( null != _rs ){
				if( true == _rs.next() ){
					int _tmpCount = _rs.getInt( 1 );
					if( _tmpCount > 0 ){
						if( _tmpCount  != m_CountOfObjectsToProcess ){
							m_CountOfObjectsToProcess = _tmpCount;
						} else {
							// number of objects to import is stable and > 0 -> start import
							_bDataImportStarted = true;
						}
					} 
				} 
				_rs.close();
				_rs = null;
			}
		}
	} catch( SQLException e ){
		// An SQL error returns false, so doMonitoring stays in its first phase and retries on the
		// next pass.
		e.printStackTrace();
	}
	return( _bDataImportStarted );
}
//
private int defineTickCount(){
	// Returns the ticks of the 100-tick task that the sub monitor gets: 90 without catalog or for
	// catalog only, 70 for a split catalog with data, and 80 for an unsplit catalog with data.
	int _tickCount = 0;
	//
	if( false == m_TransportPackage.getTransformCatalog() ){
		// no catalog transfer/transformation (90% of progress is covered by data transfer)
		_tickCount = 90;
	} else {
		m_bpmCatalogSplitted = m_TransportPackage.getIsCatalogSplitted();
		if( false == m_TransportPackage.getTransformData() ){
			// just catalog processing
			_tickCount = 90;
		} else {
			if( true == m_bpmCatalogSplitted ){
				// 20% of progress is covered by catalog transfer, the remainder is done now
				_tickCount = 70; 
			} else {
				// 10% of progress is covered by catalog transfer/transformation
				_tickCount = 80; 
			}
		}
	}
	return( _tickCount );
}
//
private void doMonitoring() {
	// Moves monitoring forward one phase per call: wait for a stable object count, then size the
	// sub monitor and switch to the progress query, then report the drop in the remaining count.
	try{
		if( false == m_bpmDataProcessingStarted ){
			m_bpmDataProcessingStarted = hasDataProcessingStarted( m_pmPreparedStmt );
		} else {
			if( false == m_bpmDataCountStarted ){
				// m_pmRemainder is still 0 here, so after this line it equals the stable object
				// count.
				m_pmRemainder    += m_CountOfObjectsToProcess;
				m_SubProgressMonitor.beginTask( "", m_pmRemainder );
				m_SubProgressMonitor.worked( 1 );
				m_ProgressMonitor.worked( 10 );
				m_bpmDataCountStarted = true;
				// object count is known kernel version depending statement is initialized
				if( ( 0 != m_KernelVersion ) && 
					( m_KernelVersion < 760000 ) )
					m_pmStmtString = Resources.getString( "STMT_CMD_PROGRESS_75" ) + m_PackageGUID + "'";
				else
					m_pmStmtString = Resources.getString( "STMT_CMD_PROGRESS_76" ) + m_PackageGUID + "'";
				// The count statement is closed before its field is reused, so only one statement
				// stays open per session.
				if( null != m_pmPreparedStmt )
					m_pmPreparedStmt.close();
				m_pmPreparedStmt  = m_pmSQLSession.getConnection().prepareStatement( m_pmStmtString );
			} else {
				if( m_pmRemainder > 0 ){
					if( true == m_pmPreparedStmt.execute() ){
						m_pmResultSet = m_pmPreparedStmt.getResultSet();
						if( null != m_pmResultSet ){
							if( true == m_pmResultSet.next() ){
								int _count = m_pmResultSet.getInt( 1 );
								// Counts that rise above the remainder are skipped. Example:
								// remainder 12 and a result of 9 report 3 units and leave 9; a
								// later result of 13 is ignored.
								if(_count <= m_pmRemainder ){
									// The subtask shows the remainder before this poll's update.
									m_ProgressMonitor.subTask( Resources.getString( "PROGRESS_PROCESS_DATA" ) + m_pmRemainder + ")" );
									m_pmWorked    = ( m_pmRemainder - _count );
									m_SubProgressMonitor.worked( m_pmWorked );
									m_pmRemainder = _count;
								}
							}
							m_pmResultSet.close();
							m_pmResultSet = null;
						}
					}
				} else {
					// At zero this branch runs on each later call; it finishes the sub monitor
					// and, for a split catalog, shows the catalog remainder text.
					m_SubProgressMonitor.done();
					if( ( true == m_TransportPackage.getTransformCatalog() ) && ( true == m_bpmCatalogSplitted ) )
						m_ProgressMonitor.subTask( Resources.getString( "PROGRESS_PROCESS_CATALOG_REMAINDER" ) );
				}
			}
		}
	} catch( Exception e ){
		LoaderLog.getLogger().trace( Resources.getString( "TRC_NO_PROGESS_DISPLAY_2" ) + e.toString() + Resources.getString( "TRC_NO_PROGESS_DISPLAY_3" ) );
		// Any error here turns monitoring off; the wait loops then show the no-progress text once.
		m_bUseProgressMonitor = false;
	}
}
// m_PackageGUID is checked before this method is called
private void prepareMonitoring(){
	// The sub monitor is created before the try, so cleanUpMonitoring can finish it even when the
	// session setup fails.
	int _ticks = defineTickCount();
	// prepare progress monitoring structures
	m_SubProgressMonitor = new SubProgressMonitor( m_ProgressMonitor, _ticks );
	try{
		// Only a pure export queries the source database; import and transport both query the
		// target.
		if( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT == m_TransportPackage.getTransportDirection() )
			m_pmSQLSession = LoaderUIPlugin.getLoaderSession( m_TransportPackage.getSourceHostName(), m_TransportPackage.getSourceDB(), m_TransportPackage.getSourceUserName(), m_TransportPackage.getSourceUserPw() );
		else
			m_pmSQLSession = LoaderUIPlugin.getLoaderSession( m_TransportPackage.getTargetHostName(), m_TransportPackage.getTargetDB(), m_TransportPackage.getTargetUserName(), m_TransportPackage.getTargetUserPw() );
		m_KernelVersion = LoaderDBUtils.getKernelVersionAsInt( m_pmSQLSession );
		if( ( 0 != m_KernelVersion ) && 
			( m_KernelVersion < 760000 ) ){
			// The GUID is appended to the resource statement text and closed with a quote.
			m_pmStmtString = Resources.getString( "STMT_COUNT_TABLES_TO_PROCESS_75" ) + 
							 m_PackageGUID + 
							 "'";
		} else {
			m_pmStmtString = Resources.getString( "STMT_COUNT_TABLES_TO_PROCESS_76" ) + 
			                 m_PackageGUID + 
			                 "'";
		}
		m_pmPreparedStmt  = m_pmSQLSession.getConnection().prepareStatement( m_pmStmtString );
	} catch( Exception e ){ 
		// no progress display is displayed
		LoaderLog.getLogger().trace( Resources.getString( "TRC_NO_PROGESS_DISPLAY_1" ) + e.toString() + Resources.getString( "TRC_NO_PROGESS_DISPLAY_3" ) );
		m_bUseProgressMonitor = false;   
	}  
}
//
private void cleanUpMonitoring(){
	// Releases in order: result set, statement, then the session's connection; close errors are
	// ignored so the later steps still run.
	if( null != m_pmResultSet ){
		try{
			m_pmResultSet.close();
		} catch( SQLException ignore ){
			; // ignore
		}
		m_pmResultSet = null; 
	}
	if( null != m_pmPreparedStmt ){
		try{
			m_pmPreparedStmt.close();
		} catch( SQLException ignore ){
			; // ignore
		}
		m_pmPreparedStmt = null;
	}
	if( null != m_pmSQLSession ){
		m_pmSQLSession.putConnection();
		m_pmSQLSession = null;
	}
	// Finishing the sub monitor counts its ticks as done even if the count never reached zero.
	m_SubProgressMonitor.done();
	// if table(s) and schema transport, both are counted with 10%
	if( true == m_bpmCatalogSplitted )
		m_ProgressMonitor.worked( 10 ); 
}
//
private void stopTransportLoadersOnError( int direction, int rc ){
	// Stops the final pair after one side reported an error: direction names the failing side, and
	// rc is its error code. The failing loader is finalized and the other is cancelled and then
	// checked after 2 seconds.
	LoaderLog.getLogger().trace();
	String _errDirection;
	String _stopDirection;
	Loader _LoaderToCheck;
	Loader _LoaderToStop;
	//	
	_errDirection = "export";
	_stopDirection = "import";
	_LoaderToCheck = m_Loader_Source;
	_LoaderToStop  = m_Loader_Target;		
	if( ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == direction ){
		_errDirection = "import";
		_stopDirection = "export";
		_LoaderToCheck = m_Loader_Target;
		_LoaderToStop  = m_Loader_Source;
	}
	// Set before any loader is touched, so the threads treat the connections that are about to
	// close as expected.
	m_TransformationStepExecutor.setIgnoreBrokenConnection( true );
	try{
		_LoaderToCheck.finalize(); 
		LoaderLog.getLogger().trace( "Error " + rc + " from " + _errDirection + " thread; released " + _errDirection + " loader" );
		// Try to stop thread which had no problems by sending a cancel to its loader.
		// If cancel succeeds, the connection is closed and finalize() must be called
		_LoaderToStop.cancel();
		try{
			Thread.sleep( 2000 );
		} catch( InterruptedException ignore ){
			// ignore
		}
		// rc is replaced by the error code of the side that was asked to cancel.
		if( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT == direction ){
			rc = m_TransformationStepExecutor.getImportErrorCode();
		} else {
			if( ILoaderProperties.TRANSPORT_DIRECTION_IMPORT == direction ){
				rc = m_TransformationStepExecutor.getExportErrorCode();
			}
		}
		if( -25328 == rc ){ // error code of a cancelled loader
			_LoaderToStop.finalize();
			LoaderLog.getLogger().trace( "Cancelling " + _stopDirection + " thread successful; released " + _stopDirection + " loader" );
		} else {
			// Any code other than the cancel code means the cancel did not take effect, so the
			// loader is aborted.
			_LoaderToStop.abort();
			LoaderLog.getLogger().trace( "Cancelling " + _stopDirection + " thread failed; hard stopped " + _stopDirection + " loader" );
		}
	} catch( Exception ignore ){
		; // ignore
	}
}
//
}
