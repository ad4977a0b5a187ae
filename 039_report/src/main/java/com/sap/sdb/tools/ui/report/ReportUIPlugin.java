package com.sap.sdb.tools.ui.report;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.ui.report.preference.ReportPreferences;

import java.io.File;

import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.HTMLCompleteImageHandler;
import org.eclipse.birt.report.engine.api.HTMLEmitterConfig;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.ReportEngine;
import org.eclipse.birt.report.model.api.CellHandle;
import org.eclipse.birt.report.model.api.DataItemHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.GridHandle;
import org.eclipse.birt.report.model.api.LabelHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.RowHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.viewer.browsers.BrowserAccessor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.osgi.framework.BundleContext;

/**
 * Main Plugin Implementation...
 * 
 */
public class ReportUIPlugin extends Plugin implements IJobChangeListener, ICoreEventListener
{
	/**
	 * PLUGIN_ID
	 */
	public static final String PLUGIN_ID = "com.sap.sdb.tools.ui.report";
	
	/**
	 * Set by the constructor. report() also passes it to each job so that done() and running() can
	 * tell those jobs apart.
	 */
	private static ReportUIPlugin plugin;
	private static SdbLogger logger = null;
	/**
	 * The constructor.
	 */
	public ReportUIPlugin()
	{
		super();
		// Assigned before createLogger() so that the shared instance exists during logger setup.
		plugin = this;

		// Starts the logging facilities very early to be available for all other parts
		createLogger();
	}

	/**
	 * If creation fails, logger stays null and getLogger() tries again on its next call.
	 */
	private static void createLogger() {
		// Gets the global core logger
		try {
			logger  = CorePlugin.getDefault().getPluginLogger("Report Plugin", PLUGIN_ID);
		} catch (SdbLoggingException ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_Logger"));
			ReportLog.getLogger().error(Resources.getString("ErrorText_Logger"), ex);
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
		// createInstance() throws if the singleton already exists, so start and stop must come in
		// pairs.
		Resources.createInstance();
		CorePlugin.getDefault().getCoreEventManager().addListener((ICoreEventListener)this, 15);
		Job.getJobManager().addJobChangeListener(this);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception 
	{
		super.stop(context);
		Resources.destroyInstance();
		CorePlugin.getDefault().getCoreEventManager().removeListener(this);
		Job.getJobManager().removeJobChangeListener(this);
	}

	/**
	 * Returns the shared instance.
	 */
	public static ReportUIPlugin getDefault()
	{
		return plugin;
	}
	
	
	/**
	 * main creation
	 * @param url
	 * @param user
	 * @param password
	 * @param sqlQuery
	 * @param columnNames
	 */
	public static void report(String url, String user, String password, String sqlQuery, String[] columnNames)
	{
		// The plugin instance is the identifier. done() and running() only log for jobs whose
		// identifier matches it.
		ReportJob job = new ReportJob(plugin, url, user, password, sqlQuery, columnNames);
		job.schedule();
	}
	
    public void aboutToRun(IJobChangeEvent event)
    {
    	
    }

	public void awake(IJobChangeEvent event)
	{
		
	}

	public void done(IJobChangeEvent event)
	{
		// This listener sees every job of the job manager, so only ReportJobs are handled.
		if (event.getJob() instanceof ReportJob)
		{
			ReportJob job = (ReportJob)event.getJob();
			if (job.getIdentifier() == plugin)
			{
				CorePlugin.logConsole(Resources.getString("Done_Report_Generation"));
			}
		}
	}

	public void running(IJobChangeEvent event)
	{
		if (event.getJob() instanceof ReportJob)
		{
			ReportJob job = (ReportJob)event.getJob();
			if (job.getIdentifier() == plugin)
			{
				CorePlugin.logConsole(Resources.getString("Start_Report_Generation"));
			}
		}
	}


	public void scheduled(IJobChangeEvent event)
	{
		
	}


	public void sleeping(IJobChangeEvent event)
	{
		
	}
	
	/**
	 * Shared by all reports. coreEvent() loads it and unsets it.
	 */
	private static ReportPreferences m_preferences = new ReportPreferences();

	public static ReportPreferences getPreferences()
	{
		return m_preferences;
	}
	
	/**
	 * Runs on the ReportJob worker thread. Every Exception is logged here and not rethrown.
	 */
	static void createReport(String url, String user, String password, String sqlQuery, String[] columnNames)
	{
		try
		{
			// Hook into the BIRT sessions
			SessionHandle reportSession = DesignEngine.newSession(null);
			ReportDesignHandle design = reportSession.createDesign();
	
			ElementFactory factory = design.getElementFactory();
			// The data set finds the source by this name, and the table finds the data set by
			// maxDBData. Both pairs must stay equal.
			String maxDBSource = "MaxDB Data Source";
			String maxDBData = "MaxDB Data Item";
			String sourceExtensionID = "org.eclipse.birt.report.data.oda.jdbc";
			OdaDataSourceHandle dataSource = factory.newOdaDataSource(maxDBSource, sourceExtensionID);
			// Without a data source nothing is saved or displayed.
			if (dataSource == null) 
			{
				CorePlugin.logConsoleError(Resources.getString("ErrorText_5"));
				ReportLog.getLogger().error(Resources.getString("ErrorText_5"));
				return;
			}
	
			
			// Associate the connection class to the data source
			dataSource.setProperty("odaDriverClass", "com.sap.dbtech.jdbc.DriverSapDB");

			// Associate the connection URL used by the JDBC Driver to the data source
			dataSource.setProperty("odaURL", url);

			// Associate the user name used to login the database with the data source
			dataSource.setProperty("odaUser", user);

			// Associate the user password used to login the database with the
			// datasource
			dataSource.setProperty("odaPassword", password);
			design.getDataSources().add(dataSource);


			// Create one data set in the report design.

			// We are accessing the data set by using the JDBC driver,its extension
			// id is "org.eclipse.birt.report.data.oda.jdbc.JdbcSelectDataSet".
			String dataSetExtensionID = "org.eclipse.birt.report.data.oda.jdbc.JdbcSelectDataSet";
			OdaDataSetHandle odaDataSetHandle = factory.newOdaDataSet(maxDBData,dataSetExtensionID);
			// Associate the data source to the data set by name.
			odaDataSetHandle.setDataSource(maxDBSource);
			// Associate the query to the data set.
			odaDataSetHandle.setQueryText(sqlQuery);
			design.getDataSets().add(odaDataSetHandle);
	
			// Create the master page and a title grid showing the query.
			DesignElementHandle element = factory.newSimpleMasterPage("Master Page");
			design.getMasterPages().add(element);
			// columnNames.length sets the column count of the title grid and of the table. Each
			// name is both a header label and the binding key of its data item.
			GridHandle grid = factory.newGridItem(null, columnNames.length, 2);
			design.getBody().add(grid);
			grid.setWidth("100%");
			RowHandle row = (RowHandle) grid.getRows().get(0);
			LabelHandle label = factory.newLabel(null);
			CellHandle cell = (CellHandle) row.getCells().get(0);
			// The first cell of the first grid row spans all columns and holds the query text as
			// the title.
			cell.setColumnSpan(columnNames.length);
			cell.getContent().add(label);
			
			cell.setIntProperty("fontSize", m_preferences.getHeaderFont().getHeight());
			// Style is an SWT bit mask, so bold and italic are tested separately and can both
			// apply.
			if ((m_preferences.getHeaderFont().getStyle() & SWT.BOLD) == SWT.BOLD)
			{
				cell.setStringProperty("fontWeight", "bold");
			}
			if ((m_preferences.getHeaderFont().getStyle() & SWT.ITALIC) == SWT.ITALIC)
			{
				cell.setStringProperty("fontStyle", "italic");
			}
			cell.setStringProperty("fontFamily", m_preferences.getHeaderFont().getName());
			label.setText(sqlQuery);

			// Add table to the design tree
			TableHandle table = factory.newTableItem(null, columnNames.length);
			design.getBody().add(table);
			table.setWidth("100%");
	
			// Associate the table with the dataset created
			table.setProperty("dataSet", maxDBData);

			// add a row and its definition to table's header
			SlotHandle header = table.getHeader();
			// Relies on newTableItem having created one header row and one detail row, each with
			// one cell per column.
			row = (RowHandle) header.get(0);
			// The header row uses the data font, not the header font.
			row.setIntProperty("fontSize", m_preferences.getDataFont().getHeight());
			if ((m_preferences.getDataFont().getStyle() & SWT.BOLD) == SWT.BOLD)
			{
				row.setStringProperty("fontWeight", "bold");
			}
			if ((m_preferences.getDataFont().getStyle() & SWT.ITALIC) == SWT.ITALIC)
			{
				row.setStringProperty("fontStyle", "italic");
			}
			row.setStringProperty("fontFamily", m_preferences.getDataFont().getName());

			// add data items in header
			for (int i = 1; i <= columnNames.length; i++)
			{
				label = factory.newLabel(null);
				cell = (CellHandle) row.getCells().get(i - 1);
				cell.getContent().add(label);
				label.setText(columnNames[i - 1]);
			}

			// add a row and its definition to table's detail
			SlotHandle detail = table.getDetail();
			row = (RowHandle) detail.get(0);
			for (int i = 1; i <= columnNames.length; i++)
			{
				DataItemHandle data = factory.newDataItem(null);
				cell = (CellHandle) row.getCells().get(i - 1);
				cell.getContent().add(data);
				// In detail rows the font is set on each data item rather than on the row.
				if ((m_preferences.getDataFont().getStyle() & SWT.BOLD) == SWT.BOLD)
				{
					data.setStringProperty("fontWeight", "bold");
				}
				if ((m_preferences.getDataFont().getStyle() & SWT.ITALIC) == SWT.ITALIC)
				{
					data.setStringProperty("fontStyle", "italic");
				}
				data.setIntProperty("fontSize", m_preferences.getDataFont().getHeight());
				data.setStringProperty("fontFamily", m_preferences.getDataFont().getName());
				// Binds to the result column of that name; "ID" gives row["ID"]. It must match a
				// column name of the query result.
				data.setValueExpr("row[\""+columnNames[i-1]+"\"]");
				
			}


			// Save and close the report design

			File test = new File(m_preferences.getReportPath());
			// Creates the report folder if it is missing; the result is not checked.
			test.mkdirs();
			// For example, path C:\reports gives C:\reports\sql-result-<millis>.rptdesign. The
			// millisecond timestamp makes each run's file name distinct.
			String reportName = m_preferences.getReportPath() + File.separator + "sql-result-" + System.currentTimeMillis() + ".rptdesign";
			try
			{
				design.saveAs(reportName);
			}
			finally
			{
				design.close();
			}
			displayReport(reportName);
			CorePlugin.logConsole(reportName);
		}
		catch (Exception ex)
		{
			CorePlugin.logConsoleError(Resources.getString("ErrorText_2"));
			ReportLog.getLogger().error(Resources.getString("ErrorText_2"), ex);
		}
	}

	/**
	 * Display the report in the BIRT viewer
	 * 
	 * @param name the abs. filename of the report
	 */
	public static void displayReport(String name)
	{
		String format = m_preferences.getReportFormat();
		String outputFile = null;

		// step 1: create an engine configuration instance
		EngineConfig config = new EngineConfig();

		// The engine home is the plugins folder of the installation
		String tmpPath = Platform.getInstallLocation().getURL().getPath();
		// Drops the last character of the path, and the first one before a drive letter.
		// "/C:/eclipse/" becomes "C:/eclipse/plugins/".
		int start = tmpPath.matches("/[A-Za-z]:.*") ? 1 : 0;
		config.setEngineHome(tmpPath.substring(start, tmpPath.length()-1) + "/plugins/");
		// configured the appropriate emitter so that it knows how to render the
		// example in the
		// format which is chosen by user. (such as HTML).
		HTMLEmitterConfig hc = new HTMLEmitterConfig();
		HTMLCompleteImageHandler imageHandler = new HTMLCompleteImageHandler();
		hc.setImageHandler(imageHandler);
		// The HTML emitter config is registered under whatever format the preferences hold.
		config.setEmitterConfiguration(format, hc);

		// step 2: create the report engine
		ReportEngine engine = new ReportEngine(config);

		IReportRunnable report = null;

		// step 3: open the report template by name
		try
		{
			report = engine.openReportDesign(name);
		}
		catch (EngineException ex)
		{
			String errText = Resources.getString("Report") + " " + name + " " + Resources.getString("Not_Found");
			CorePlugin.logConsoleError(errText);
			ReportLog.getLogger().error(errText, ex);
			// The engine is destroyed on this early return too.
			engine.destroy();
			return;
		}
	    
		// step 4: specify the html render option and assign to the task
	    if (format != null)
	    {
			IRunAndRenderTask task = engine.createRunAndRenderTask(report);
			HTMLRenderOption options = new HTMLRenderOption();
		    options.setOutputFormat(format);
		    
		    // sql-result-123.rptdesign with format "html" becomes sql-result-123.html.
		    outputFile = name.replaceFirst(".rptdesign", "." + format);
		    options.setOutputFileName(outputFile);
			task.setRenderOption(options);
			try
			{
				task.run();
			}
			catch (EngineException ex)
			{
				String errText = Resources.getString("Failed_To_Run_Report") + ": " + name;
				CorePlugin.logConsoleError(errText);
				ReportLog.getLogger().error(errText, ex);
			}
	    }
		// step 5: destroy the engine in the end
		engine.destroy();
		// The browser is opened after the engine is destroyed. Any failure there is only logged.
		try
		{
			BrowserAccessor.getPreviewBrowser(false).displayURL(outputFile);
		}
		catch (Exception ex)
		{
			CorePlugin.logConsoleError(Resources.getString("ErrorText_3"));
			ReportLog.getLogger().error(Resources.getString("ErrorText_3"), ex);
		}
		
		// The design and the rendered file are both marked for deletion when the VM exits, so
		// the browser can still load them.
		if (m_preferences.getDeleteOutPutFiles())
		{
			File tmp = new File(name);
			tmp.deleteOnExit();
			if (outputFile != null)
			{
				tmp = new File(outputFile);
				tmp.deleteOnExit();
			}
		}
	}

	public void coreEvent(ICoreEvent event)
	{
		// Preferences are loaded only once, on the first type 1 event while none are present. A
		// type 2 event unsets them, so a later type 1 event loads them again.
		if ((event.getType() == 1) && (m_preferences.hasPreferences() == false))
		{
			m_preferences.getPreferences();
			m_preferences.loadPreferences();
		}
		
		if (event.getType() == 2)
		{
			m_preferences.unsetPreferences();
		}
	}
	
	/**
	 * Returns the logger
	 * @return logger
	 */
	public static SdbLogger getLogger() {
		// Lazily retries logger creation if the constructor attempt failed.
		if (logger == null) {
			createLogger();
		}
		return logger;
	}

	
}
