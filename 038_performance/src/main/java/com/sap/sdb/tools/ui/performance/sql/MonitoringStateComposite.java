/*
 * Shows a one-row status strip for an SQL performance analysis: an online/offline icon, a text
 * stating whether monitoring and detail collection run, a start/stop button and an "Advanced ..."
 * button. setMonitoringState reads the analysis and rewrites the icon, the text and the start/stop
 * label. The button handlers change the analysis, call setMonitoringState, then broadcast a
 * refresh event. The composite also registers with the plugin's analysis event manager so that
 * refresh events from elsewhere re-read the state, and it unregisters on dispose.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.performance.IAnalysisEvent;
import com.sap.sdb.tools.resources.performance.IAnalysisEventListener;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.ui.performance.Activator;
import com.sap.sdb.tools.ui.performance.PaUiLog;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class MonitoringStateComposite extends Composite implements IAnalysisEventListener {
	
	/**
	 * Analysis whose monitoring and detail collection this strip both queries on every refresh and
	 * switches on and off.
	 */
	protected ISqlPerformanceAnalysis mAnalysis;
	protected IMonitoringState mMonitoringState;
	
	protected Font labelFont, headingFont, subHeadingFont;
	protected Label stateIcon, stateString, stateIconDetail, stateStringDetail;
	/**
	 * Its label text doubles as the current state flag for the click handler below.
	 */
	protected Button startStopToggle;
	protected Button settings;

	public MonitoringStateComposite(Composite parent, ISqlPerformanceAnalysis analysis, IMonitoringState state) {
		super(parent, SWT.NONE);
		PaUiLog.getLogger().trace("Entering");
		mAnalysis = analysis;
		mMonitoringState = state;
		Font font = parent.getFont();
		setFont(font);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		setLayout(layout);
		GridData griddata = new GridData(SWT.FILL, SWT.NONE, true, false);
		griddata.verticalAlignment=SWT.TOP;
		setLayoutData(griddata);
		setBackground(parent.getBackground());
		
		// Six columns hold the six widgets added below in order, so they form a single row: icon,
		// spacer, text, stretching spacer, start/stop button, Advanced button.
		Group container = new Group(this, SWT.NONE);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 6;
		container.setLayout(layout);
		griddata = new GridData(SWT.FILL, SWT.NONE, true, false);
		griddata.verticalAlignment=SWT.CENTER;
		container.setLayoutData(griddata);
		container.setBackground(container.getParent().getBackground());
		
		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		headingFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		subHeadingFont = JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);
		
		stateIcon = new Label(container, SWT.NONE);
		stateIcon.setBackground(container.getBackground());
		griddata = new GridData();
		griddata.verticalAlignment=SWT.CENTER;
		stateIcon.setLayoutData(griddata);
		
		Label space = new Label(container, SWT.NONE);
		space.setBackground(container.getBackground());
				
		stateString = new Label(container, SWT.NONE);
		stateString.setBackground(container.getBackground());
		griddata = new GridData();
		griddata.verticalAlignment=SWT.CENTER;
		stateString.setLayoutData(griddata);
		
		// This spacer grabs all spare width, which pushes the two buttons to the right edge of the
		// row.
		space = new Label(container, SWT.NONE);
		space.setBackground(container.getBackground());
		space.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		startStopToggle = new Button(container, SWT.PUSH);
		startStopToggle.setBackground(container.getBackground());
		startStopToggle.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				PaUiLog.getLogger().trace("Entering");			
				widgetSelected(e);
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				PaUiLog.getLogger().trace("Entering");			
				String stateText = "";
				Image stateImage = null;
				try {
					// The action is chosen from the button label, so the texts written in
					// setMonitoringState must match "Start Monitoring" exactly; any other label,
					// including "Stop Monitoring", stops both monitoring and detail collection.
					if(startStopToggle.getText().equals("Start Monitoring")){
						// start monitoring and detail collection
						mAnalysis.startDetailCollection();
						// Detail collection is started before monitoring, and on stop it is
						// switched off after monitoring, so the two orders mirror each other.
						mAnalysis.startMonitoring();
						setMonitoringState();
						// 64: monitoring state changed
						Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.ANALYSIS_EVENT_REFRESH, this);
					}
					else{
						// stop monitoring and detail collection
						mAnalysis.stopMonitoring();
						mAnalysis.stopDetailCollection();
						setMonitoringState();
						// Here this is the anonymous SelectionListener, not the composite, so
						// listeners receive that object as the event source; the same holds in
						// both Advanced button handlers.
						Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.ANALYSIS_EVENT_REFRESH, this);
					}
				} catch (Exception ex) {
					// If the start or stop calls throw, the icon is cleared because stateImage is
					// still null, and the error text replaces the state, while the button label
					// keeps its old value.
					stateText = "Unable to retrieve monitoring state. See Event Log Viewer for details.";
					PaUiLog.getLogger().error("Failed to retrieve monitoring state for database '" + mAnalysis.getDatabaseCommon().getFullName() + "'", ex);
					stateIcon.setImage(stateImage);
					stateIcon.pack();
					stateString.setText(stateText);
					stateString.pack();
				}
			}
		});
		griddata = new GridData();
		griddata.minimumWidth = 150;
		griddata.verticalAlignment=SWT.BOTTOM;
		startStopToggle.setLayoutData(griddata);
		startStopToggle.setFont(headingFont);

		settings = new Button(container, SWT.PUSH);
		settings.setBackground(container.getBackground());
		settings.setText("Advanced ...");
		settings.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseUp(MouseEvent e) {
				PaUiLog.getLogger().trace("Entering");			
				// Only mouse button 1 opens the requester; a right-click, for example button 3,
				// returns at once.
				if(e.button != 1) return;
				final MonitoringRequester requester = new MonitoringRequester(settings.getShell(), mAnalysis);
				requester.open();
				// Once open returns, the state is re-read and other views are told to refresh,
				// since the requester works on the same analysis.
				setMonitoringState();
				Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.ANALYSIS_EVENT_REFRESH, this);
			}
		});
		// This is the keyboard counterpart of mouseUp: Space or Enter released while the button has
		// focus opens the requester.
		settings.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {				
				PaUiLog.getLogger().trace("Entering");			
				// The main Enter key is matched by its character CR and the keypad Enter by its
				// key code; any other key returns without opening anything.
				if((e.character != ' ')&&(e.character != SWT.CR)&&(e.keyCode != SWT.KEYPAD_CR)) return;
				final MonitoringRequester requester = new MonitoringRequester(settings.getShell(), mAnalysis);
				requester.open();
				setMonitoringState();
				Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.ANALYSIS_EVENT_REFRESH, this);
			}
		});
		griddata = new GridData();
		griddata.verticalAlignment=SWT.BOTTOM;
		settings.setLayoutData(griddata);
				
		// Fills the icon, text and toggle label once before any event arrives.
		setMonitoringState();
		container.layout();
		
		// listen for event types 8 and 64
		Activator.getDefault().getAnalysisEventManager().addListener(this, IAnalysisEvent.FILTER_EVENT_REFRESH | IAnalysisEvent.ANALYSIS_EVENT_REFRESH);
	}
	
	/**
	 * Maps isMonitoringRunning and isDetailCollectionRunning to icon, text and toggle label.
	 * Running with detail gives "Monitoring running with Detail Collection", the online icon and
	 * "Stop Monitoring"; not running but detail active gives "Monitoring not running. But Detail
	 * Collection is active.", still online and "Stop Monitoring", so a click stops both; neither
	 * gives the offline icon and "Start Monitoring".
	 */
	protected void setMonitoringState() {
		PaUiLog.getLogger().trace("Entering");			
		String stateText = "";
		Image stateImage = null;
		
		try {
					
			if(mAnalysis.isMonitoringRunning()){
				stateText += "Monitoring running";
				stateImage = ResourceImages.getImage("obj16/online");
				startStopToggle.setText("Stop Monitoring");
				if(mAnalysis.isDetailCollectionRunning()){
					stateText += " with Detail Collection";
				}
				else{
					stateText += " without Detail Collection";
				}
			}
			else{
				stateText += "Monitoring not running";
				stateImage = ResourceImages.getImage("obj16/offline");
				startStopToggle.setText("Start Monitoring");
				if(mAnalysis.isDetailCollectionRunning()){
					stateText += ". But Detail Collection is active.";
					stateImage = ResourceImages.getImage("obj16/online");
					startStopToggle.setText("Stop Monitoring");
				}
			}
			
		} catch (Exception e) {
			// The icon is cleared because stateImage stays null, while the toggle label keeps
			// whatever was written before the exception.
			stateText = "Unable to retrieve monitoring state. See Event Log Viewer for details.";
			PaUiLog.getLogger().error("Failed to retrieve monitoring state for database '" + mAnalysis.getDatabaseCommon().getFullName() + "'", e);
		}
		
		stateIcon.setImage(stateImage);
		// pack resizes each label to its new image or text, and the layout call below lets the row
		// rearrange around the new sizes.
		stateIcon.pack();
		stateString.setText(stateText);
		stateString.pack();
		
		layout();
	}


	@Override
	public void dispose() {
		PaUiLog.getLogger().trace("Entering");			
		super.dispose();
		// Unregistering stops refresh events from reaching this composite once its widgets are
		// disposed.
		Activator.getDefault().getAnalysisEventManager().removeListener(this);
	}


	@Override
	public void analysisEvent(IAnalysisEvent event) {
		PaUiLog.getLogger().trace("Entering");			
		// event types 1, 2 and 4 are ignored
		if (event.getType() == IAnalysisEvent.FILTER_EVENT_ADD) {
		} 
		else if (event.getType() == IAnalysisEvent.FILTER_EVENT_CHANGE) {			
		}
		else if (event.getType() == IAnalysisEvent.FILTER_EVENT_REMOVE) {			
		}
		else if (event.getType() == IAnalysisEvent.FILTER_EVENT_REFRESH) {			
			// Both refresh types registered in the constructor re-read the monitoring state the
			// same way.
			setMonitoringState();
		}
		else if (event.getType() == IAnalysisEvent.ANALYSIS_EVENT_REFRESH) {			
			setMonitoringState();	
		}
	}
}
