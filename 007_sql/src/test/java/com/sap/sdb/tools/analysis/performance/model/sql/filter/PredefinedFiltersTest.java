/*
 * Points the static Activator.PREDEFINED_FILTERS_LOCATION at a definition file and loads it into
 * the shared FilterRegistry singleton. Using the shipped file, it checks the SQL condition that
 * each kind of filter builds from its value. Using altered copies, it checks that loading fails
 * when the version or a label is wrong. Because the location is static and shared, it is reset to
 * the shipped file after every test.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.sdb.tools.analysis.performance.model.sql.Activator;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The filter rules: the shipped predefinedFilters.xml as the analysis loads it (outside the platform the
 * model reads Activator.PREDEFINED_FILTERS_LOCATION), the SQL condition each kind of filter gives, and the
 * definition file checks.
 */
public class PredefinedFiltersTest {

	/**
	 * The relative path resolves against the working directory, so the tests must run from the
	 * module folder.
	 */
	private static final String SHIPPED = new File("src/main/resources/predefinedFilters.xml").getAbsolutePath();
	/**
	 * Every filter id is this prefix followed by a short name such as "runtime".
	 */
	private static final String ID = "com.sap.sdb.tools.analysis.performance.model.sql.filter.";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void logger() {
		// Set once for the whole class, before any registry is loaded.
		PaMdlSqlLog.setLogger(new SdbLogger());
	}

	@After
	public void shipped() {
		// A test that points the location at a broken copy would otherwise leave that path for the
		// tests that follow.
		Activator.PREDEFINED_FILTERS_LOCATION = SHIPPED;
	}

	private static FilterRegistry load(String path) throws Exception {
		// The location must be set before loadPredefinedFilters, since the registry comes from
		// getInstance and is shared.
		Activator.PREDEFINED_FILTERS_LOCATION = path;
		FilterRegistry registry = FilterRegistry.getInstance();
		registry.loadPredefinedFilters();
		return registry;
	}

	@Test
	public void shippedFiltersGiveConditionsOnTheMonitorTables() throws Exception {
		FilterRegistry registry = load(SHIPPED);
		// Six filters in all: three cumulated base resource monitor filters and three command
		// monitor filters.
		assertEquals(6, registry.getFilterRegistrySize());
		for (String id : new String[] {"cumulatedRuntime", "cumulatedSelectivity", "cumulatedPages"})
			assertEquals(IFilter.FILTER_TYPE_BASE_RESOURCE_MONITOR, registry.getFilterByID(ID + id).getFilterType());
		for (String id : new String[] {"runtime", "selectivity", "pages"})
			assertTrue(registry.getFilterByID(ID + id) instanceof ICommandMonitorFilter);

		IFilter cumRuntime = registry.getFilterByID(ID + "cumulatedRuntime");
		// Per the assertion, the default value of the cumulated runtime filter gives the threshold
		// 1.
		cumRuntime.setFilterValue(cumRuntime.getDefaultValue());
		assertEquals("(SYSDATA_ANALYZE.RUNTIME >= 1)", cumRuntime.getWhereClausePart());

		IFilter selectivity = registry.getFilterByID(ID + "cumulatedSelectivity");
		selectivity.setFilterValue("5");
		// DECODE turns zero rows read into 100 percent, so with value 5 such a row gives 100 <= 5
		// and is left out.
		assertEquals("((DECODE(SYSDATA_ANALYZE.ROWS_READ,0,100,SYSDATA_ANALYZE.ROWS_QUAL*100/SYSDATA_ANALYZE.ROWS_READ)) <= 5)",
				selectivity.getWhereClausePart());

		// executions without a detail row (the outer join finds none) pass a command monitor filter
		IFilter runtime = registry.getFilterByID(ID + "runtime");
		runtime.setFilterValue("200");
		// The runtime column is multiplied by 1000 before it is compared with 200.
		assertEquals("((SYSMONITOR.RUNTIME*1000) >= 200 or (SYSMONITOR.RUNTIME is null ) )", runtime.getWhereClausePart());
		IFilter pages = registry.getFilterByID(ID + "pages");
		pages.setFilterValue("10");
		assertEquals("(SYSMONITOR.VIRTUAL_READS >= 10 or SYSMONITOR.VIRTUAL_READS is null )", pages.getWhereClausePart());

		try {
			// A value that does not parse as a number is refused when it is set.
			pages.setFilterValue("ten");
			fail("a filter value must be a number");
		} catch (PaMdlSqlInternalException expected) {
		}
		// After clear the filter has no value, so asking it for a condition throws.
		pages.clear();
		try {
			pages.getWhereClausePart();
			fail("a filter without a value gives no condition");
		} catch (PaMdlSqlInternalException expected) {
		}
	}

	@Test
	public void definitionFileIsChecked() throws Exception {
		// The shipped file is read as text so each copy differs from it in exactly one place.
		String shipped = new String(Files.readAllBytes(new File(SHIPPED).toPath()), StandardCharsets.UTF_8);
		File wrongVersion = tmp.newFile("version.xml");
		// Only the version attribute of the root element changes.
		Files.write(wrongVersion.toPath(), shipped.replace("<filters version=\"1.0\">", "<filters version=\"2.0\">").getBytes(StandardCharsets.UTF_8));
		try {
			load(wrongVersion.getPath());
			fail("another version of the definition file");
		} catch (PaMdlSqlInternalException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("Wrong version"));
		}

		File noLabel = tmp.newFile("label.xml");
		// Removes the label element of the filter labelled "Cache IO >="; the error message then
		// ends with the missing element's name in brackets.
		Files.write(noLabel.toPath(), shipped.replace("<label value=\"Cache IO &gt;=\"/>", "").getBytes(StandardCharsets.UTF_8));
		try {
			load(noLabel.getPath());
			fail("a filter without label");
		} catch (PaMdlSqlInternalException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().endsWith("[label]"));
		}
	}
}
