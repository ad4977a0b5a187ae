package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.MonitoringFactory;
import com.sap.sdb.tools.resources.performance.IAnalysisEvent;
import com.sap.sdb.tools.resources.performance.IAnalysisEventListener;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.ui.dbm.editors.RefreshablePageEditor;
import com.sap.sdb.tools.ui.forms.editors.FormPage;
import com.sap.sdb.tools.ui.performance.Activator;
import com.sap.sdb.tools.ui.performance.PaUiLog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

 /**
  * Editor for the SQL Performance Analysis
  */
public class SqlPerformanceAnalysisEditor extends RefreshablePageEditor implements IAnalysisEventListener {
	/**
	 * The SQL Performance Analysis related to this editor
	 */
	protected ISqlPerformanceAnalysis mResource;
	
	/**
	 * The monitoring state to show in this analysis
	 */
	protected IMonitoringState mMonitoringState;
	
	/**
	 * The Workbench Page this Editor is shown in
	 */
	protected IWorkbenchPage mWorkbenchPage;

	/**
	 * Body of the Editor
	 */
	protected Composite body;
	
	/**
	 * The page showing the result of the analysis
	 */
	protected FormPage mResult;

	/**
	 * The page showing the detail of one statement
	 */
	protected FormPage mDetail;
	
	/**
	 * The page showing the start of an analysis, at the beginning page
	 */
	protected FormPage mStart; 	
	
	/**
	 * Parent of the pages
	 */
	protected Composite mParent;
	
	/**
	 * Flag to be used to check if this editor was just generated
	 * and should be initialized.
	 */
	protected boolean init=true; 
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		PaUiLog.getLogger().trace("Entering");		
		// The resource and the monitoring state are taken only from an SqlPaEditorInput; the title
		// below reads the database name from that resource.
		if(input instanceof SqlPaEditorInput)
		{
			SqlPaEditorInput editorInput = (SqlPaEditorInput) input;
			mResource = editorInput.getSqlPerformanceAnalysis();
			mMonitoringState = MonitoringFactory.getMonitoringState();
		}
		
		super.init(site, input);
		
		//! create title
		this.setPartName("SQL Performance Analysis (" + mResource.getDatabaseCommon().getFullName() + ")");
	}

	/**
	 * The start page is always tab 0. The result page is built now but becomes a tab only if the
	 * analysis is already running; otherwise the first result event (16) adds it. The detail page
	 * is created only on demand.
	 */
	protected void createPages(Composite parent) {
			
		PaUiLog.getLogger().trace("Entering");
		
		//! keep parent to allow reorganising pages later
		body = parent;
		mParent = parent;

		//! Add the start page
		this.addPage(mStart = new SqlPerformanceAnalysisStartPage(this, parent, this.mResource, this.mMonitoringState));
		
		//! no detail page available at startup
		mResult = new SqlPerformanceAnalysisResultPage(this, parent, this.mResource, this.mMonitoringState);
		mDetail = null;
		
		// When this is false, the result page stays off the tabs until analysisEvent sees type 16.
		if(mResource.isRunning())
		{
			this.addPage(mResult);
		}	
		
		//! add listener to check for events of the analysis (detail shown: 256, result added: 16)
		Activator.getDefault().getAnalysisEventManager().addListener(this, IAnalysisEvent.ANALYSIS_EVENT_START | IAnalysisEvent.BOTTLENECK_EVENT_DETAIL);
			
	}

	/**
	 * The listener is removed first, so that no events reach this editor while its pages are torn
	 * down.
	 */
	@Override
	public void dispose() 
	{
		//! facilitate garbage collection
		PaUiLog.getLogger().trace("Entering");
		
		Activator.getDefault().getAnalysisEventManager().removeListener(this);

		try {
			// The user is asked only while monitoring is running. Answering no leaves monitoring
			// and the analysis untouched; otherwise only stop() is called.
			if(mResource.isMonitoringRunning()) {
				boolean ok = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "SQL Performance Analysis", "Monitoring is still running. Should it be stopped?");

				if(ok) {					
					mResource.stopMonitoring();
					mResource.stopDetailCollection();  
					mResource.stop();
					mResource.removeFiltersAll();
				}
			} else { 
				mResource.stop();
			}

			// Each page is disposed before it is removed. After that, the resource is released.
			FormPage[] pages = this.getPages();
			for( int i=0; i<pages.length; i++)
			{				
				pages[i].dispose();	
				removePage(pages[i]);				
			}	
			mResource.release();

		}catch(Exception e) {
			MessageDialog.openError(body.getShell(), "Error","Error while closing the SQL Performance Analysis. See Event Log for details.");
			PaUiLog.getLogger().error("Error while closing SQL Performance Analysis for database '"+ this.mResource.getConnectionKey().getDatabase().getFullName() +"'.", e);
		}
		
		super.dispose();
	}
	
	@Override
	protected void pageChange(int newIndex) {

		PaUiLog.getLogger().trace("Entering");
		super.pageChange(newIndex);
		// Index 0 is the start page. Its DM data is refreshed every time the user returns to that
		// tab.
		if(newIndex == 0)
		{
			((SqlPerformanceAnalysisStartPage) this.mStart).refreshDM();
		}		
	}

	/**
	 * Handles type 16 (result added) and type 256 (detail shown); type 32 does nothing. Tab order
	 * is start, result, detail.
	 */
	public void analysisEvent(IAnalysisEvent event) {
		
		PaUiLog.getLogger().trace("Entering");
		
		if(event.getType() == IAnalysisEvent.ANALYSIS_EVENT_START) {

			// The tab changes are bracketed by beginnAvoidEvents and endAvoidEvents; setActivePage
			// runs after the bracket closes.
			Activator.getDefault().getAnalysisEventManager().beginnAvoidEvents();
						
			//Show result page only first time
			if(this.getPages().length == 1) {
				// A page count of 1 means only the start page is present, so the result page lands
				// at index 1. Later results drop any detail page instead.
				this.addPage(mResult);
				refreshTabFolder();
			}
			else {
				
				if(mDetail != null) {
					removePage(mDetail);
					mDetail = null;
				}
				
				refreshTabFolder();
			}
			
			Activator.getDefault().getAnalysisEventManager().endAvoidEvents();
				
			setActivePage(1); //! should be the result page
		}
		else if(event.getType() == IAnalysisEvent.ANALYSIS_EVENT_STOP) {
			
		}
		else if(event.getType() == IAnalysisEvent.BOTTLENECK_EVENT_DETAIL) {
		
			// There is at most one detail page. The old one is removed from the tabs before it is
			// disposed.
			if(mDetail != null) {
				removePage(mDetail);
				mDetail.dispose();
				mDetail = null;	
			}

			// Only an ICumulativeSqlStatement source gets a detail page; any other source type is
			// only traced.
			if(event.getSource() instanceof ICumulativeSqlStatement) {
				mDetail = new SqlPerformanceAnalysisDetailPage(this, mParent, this.mResource, (ICumulativeSqlStatement )(event.getSource()) , this.mMonitoringState);
				this.addPage(mDetail);
			}
			else {
				PaUiLog.getLogger().trace("Could not show detail. Wrong Type of statement.[" + event.getSource().getClass() + "]");
			}

			Activator.getDefault().getAnalysisEventManager().beginnAvoidEvents();
			refreshTabFolder();
			Activator.getDefault().getAnalysisEventManager().endAvoidEvents();

			// Index 2 is the detail page, after the start and result pages.
			setActivePage(2);
		}
	}

	/**
	 * Saves the analysis
	 */
protected void saveAnalysis() {
		
		PaUiLog.getLogger().trace("Entering");
	}

	/**
	 * Loads a saved analysis
	 */
protected void loadAnalysis() {
	PaUiLog.getLogger().trace("Entering");

}	
	
}
