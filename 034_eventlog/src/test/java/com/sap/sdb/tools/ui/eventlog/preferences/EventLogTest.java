package com.sap.sdb.tools.ui.eventlog.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sap.sdb.tools.analysis.trace.model.TraceModel;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioSyncTraceReader;
import com.sap.sdb.tools.core.eventlog.EventlogCorePlugin;
import com.sap.sdb.tools.core.eventlog.EventlogFileHandler;
import com.sap.sdb.tools.core.logging.LogLevel;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLogging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The event log below its widgets: the core logging writes through the event log file handler,
 * the view and its actions read the entries back through the event log reader's structured view
 * with the filters the filter dialog and the clear/restore actions set, and the logging
 * preference page reads and stores the levels through SdbLogging.
 */
public class EventLogTest {

	private static final String VIEW = "com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioStructuredView";

	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	@ClassRule public static Timeout timeout = Timeout.seconds(60);

	private static EventlogFileHandler handler;
	private static File properties;

	/** as the core plug-in starts its logging, with the reader its plugin.xml registers */
	@BeforeClass
	public static void startLogging() throws Exception {
		TraceModel.getInstance().registerStructuredTraceReader("Database Studio Event Log Reader", "DBSTUDIOSYNC", DbstudioSyncTraceReader.class.getName());
		handler = new EventlogFileHandler(new File(tmp.getRoot(), "eventlog.txt").getAbsolutePath());
		properties = new File(tmp.getRoot(), "logging.properties");
		SdbLogging.createInstance(handler, properties.getAbsolutePath());
	}

	@AfterClass
	public static void stopLogging() {
		handler.close();
	}

	/** the severity filter as EventLogFilterDialog.getFilters sets it from the checked rows */
	private static IStructuredViewFilter[] checkSeverities(IStructuredViewFilter[] filters, String... checked) {
		List<String> values = new ArrayList<String>();
		values.add(" ");
		for (String level : checked)
			values.add(level);
		filters[0].setFilterValueEQ(values.toArray(new String[values.size()]));
		return filters;
	}

	private static String texts(IStructuredViewListElement[] entries) throws Exception {
		StringBuilder result = new StringBuilder();
		for (IStructuredViewListElement entry : entries)
			result.append(result.length() > 0 ? "," : "").append(entry.getShortText());
		return result.toString();
	}

	@Test
	public void loggedEventsAreShownFilteredClearedRestoredAndDeleted() throws Exception {
		SdbLogger logger = SdbLogging.getInstance().getSdbLogger("Explorer", "com.sap.sdb.tools.ui.explorer", LogLevel.INFO);
		logger.error("Connection lost", new IOException("Connection lost", new SocketException("Connection reset")));
		logger.warning("Slow answer");
		logger.info("Connected");
		logger.debug("not logged below INFO");

		File logFile = new File(EventlogCorePlugin.getLogFileName());
		String content = new String(Files.readAllBytes(logFile.toPath()));
		assertTrue(content, content.contains("Slow answer") && content.contains("Connection reset"));

		// refresh: the view reads its entries with the filters of the event log view
		IStructuredTrace trace = handler.getEventlogTrace();
		IStructuredView view = trace.getStructuredView(VIEW);
		IStructuredViewFilter[] filters = view.getMetaData().getDefinedFilters();
		assertEquals("Severity", filters[0].getName());
		IStructuredViewListElement[] entries = view.getListElements(filters);
		// newest first
		assertEquals("Connected,Slow answer,Connection lost", texts(entries));
		assertEquals(1, entries[2].getSeverity());
		assertEquals("Connection reset", texts(entries[2].getChildren()));

		// filter: only the checked severities are shown, none checked shows nothing
		assertEquals("Slow answer,Connection lost", texts(view.getListElements(checkSeverities(filters, "ERROR", "WARNING"))));
		assertEquals("Connected,Slow answer", texts(view.getListElements(checkSeverities(filters, "WARNING", "INFO"))));
		assertEquals("", texts(view.getListElements(checkSeverities(filters))));
		checkSeverities(filters, "ERROR", "WARNING", "INFO", "TRACE", "DEBUG");

		// clear moves the time filter to now (as LoggingUIPlugin.computeExternalTimestamp("now") gives it),
		// restore takes it back to all times
		filters[2].setFilterValueEQ(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.999").format(new Date()));
		assertEquals(0, view.getListElements(filters).length);
		filters[2].setFilterValueEQ("*");
		assertEquals(3, view.getListElements(filters).length);

		// delete empties the log file and its index; later events show again
		assertSame(trace, handler.clearLogFile());
		assertEquals(0, view.getListElements(filters).length);
		assertTrue(!new String(Files.readAllBytes(logFile.toPath())).contains("Slow answer"));
		logger.warning("After delete");
		assertEquals("After delete", texts(view.getListElements(filters)));
	}

	/** reopening the filter dialog checks the rows whose level names the stored values map back to */
	@Test
	public void filterDialogRowsComeBackAsTheyWereChecked() throws Exception {
		IStructuredViewFilter[] filters = handler.getEventlogTrace().getStructuredView(VIEW).getMetaData().getDefinedFilters();
		List<String> checked = new ArrayList<String>();
		for (String value : checkSeverities(filters, "WARNING", "INFO")[0].getFilterValues())
			checked.add(LogLevel.getLogLevel(Integer.parseInt(value)).getName().trim());
		assertTrue(checked.toString(), checked.contains("WARNING") && checked.contains("INFO") && !checked.contains("ERROR"));
		filters[0].setDefaultValue();
	}

	@Test
	public void loggingPreferencesSetTheLevelsOfAllOrSingleLoggersAndStoreThem() throws Exception {
		SdbLogging logging = SdbLogging.getInstance();
		SdbLogger dbm = logging.getSdbLogger("DBM", "com.sap.sdb.tools.dbm");
		SdbLogger sql = logging.getSdbLogger("SQL Studio", "com.sap.sdb.tools.ui.sqlstudio");

		// the page shows the loggers by component, with the overall level of the stored properties
		LoggingProperties page = new LoggingProperties();
		page.init(null);
		assertTrue(page.loggingComponents.get("DBM") instanceof Properties);
		assertTrue(((Properties) page.loggingComponents.get("SQL Studio")).containsKey("com.sap.sdb.tools.ui.sqlstudio"));
		assertSame(LogLevel.ERROR, page.overallLogLevel);

		// saving: the overall level goes to every logger, then the levels chosen per plug-in
		logging.setLoggingPropertiesOverall(LogLevel.INFO);
		assertSame(LogLevel.INFO, dbm.getLogLevel());
		page.loggingProperties.setProperty("com.sap.sdb.tools.ui.sqlstudio", LogLevel.DEBUG.getName());
		logging.setLoggingProperties(page.loggingProperties);
		assertSame(LogLevel.DEBUG, sql.getLogLevel());

		Properties stored = new Properties();
		FileInputStream in = new FileInputStream(properties);
		try {
			stored.load(in);
		} finally {
			in.close();
		}
		assertEquals(LogLevel.INFO, LogLevel.getLogLevel(stored.getProperty("com.sap.sdb.tools.core.logging.defaultLogLevel")));
		assertEquals(LogLevel.DEBUG, LogLevel.getLogLevel(stored.getProperty("com.sap.sdb.tools.ui.sqlstudio")));
		// a logger asked for again later gets its stored level
		assertSame(LogLevel.DEBUG, logging.getSdbLogger("SQL Studio", "com.sap.sdb.tools.ui.sqlstudio").getLogLevel());

		logging.setLoggingPropertiesOverall(LogLevel.ERROR);
	}
}
