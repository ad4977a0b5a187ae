/*
 * Exposes a stored set of connection properties both as a tree node and through the
 * connection-properties interface. Each getter reads one named entry from the Properties object.
 * The constructor fills up to three passwords parsed from the router entry, so that entry must be
 * present when an instance is built. The date entry is parsed with a fixed timestamp pattern.
 */
package com.sap.sdb.tools.customerservice.internal;

import com.sap.sdb.tools.core.util.DatabaseName;
import com.sap.sdb.tools.customerservice.IServiceConnectionProperties;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class ServiceConnectionProperties extends Server implements IServiceConnectionProperties {
	
	private static final String PROP_DESCRIPTION = "description";
	private static final String PROP_KEY         = "key";
	private static final String PROP_ROUTER      = "router";
	private static final String PROP_DATABASE    = "database";
	private static final String PROP_DATE        = "date";

	private static final String KEY_PW   = "/P/";
	private static final String KEY_SEP  = "/";

	/**
	 * The pattern is year, month, day, hour, minute and second written as fourteen digits with no
	 * separators.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
	
	private Properties properties;
	private String[]   passwords;
	
	public ServiceConnectionProperties(String name, Properties properties) {
		super(name, null);
		// There are three slots because analyzeRouter stops after filling three; slots it does not
		// fill stay null, and ServiceConnection skips null slots.
		passwords = new String[3];
		this.properties = properties;
		analyzeRouter();
	}

	public String getDescription() {
		return properties.getProperty(PROP_DESCRIPTION);
	}

	public String getKey() {
		return properties.getProperty(PROP_KEY);
	}

	public String getRouter() {
		return properties.getProperty(PROP_ROUTER);
	}
	
	public String[] getPasswords() {
		return passwords;
	}

	public String getDatabaseName() {
		return properties.getProperty(PROP_DATABASE);
	}
	
	public Date getDate() {
		try {
			return DATE_FORMAT.parse(properties.getProperty(PROP_DATE));
		} catch (ParseException e) {
			// An unparsable date yields null instead of an exception.
			return null;
		}
	}

	public String getLabel() {
		return getDescription();
	}

	public boolean isDeferredChildren() {
		return true;
	}

	public String getIcon() {
		return "res://obj16/server";
	}

	public String getNamespace() {
		return "com.sap.sdb.tools.customerservice";
	}

	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
		new DatabaseName(getRouter(), getDatabaseName());
		DatabaseMaxDB database = new DatabaseMaxDB(null);
		collector.add(database, monitor);
		collector.done();
		super.fetchDeferredChildren(collector, monitor);
	}

	// collects the values following each "/P/" in the router string, up to the next separator
	private void analyzeRouter() {
		String router = getRouter();
		int pos1 = 0, pos2 = 0, pos3 = 0;
		for(int i = 0; i < passwords.length; i++) {
			pos2 = router.indexOf(KEY_PW, pos1);
			if(pos2 < 0) {
				break;
			}
			// Moving past the marker leaves pos2 on the first character of the password.
			pos2 += KEY_PW.length();
			pos3 = router.indexOf(KEY_SEP, pos2);
			// For example, with "a/P/x/b/P/y" the first marker at index 1 gives "x", ending at the
			// slash at index 5. The second marker at index 7 has no later slash, so "y" runs to
			// the end, the loop stops, and slot 2 stays null.
			if(pos3 < 0) {
				passwords[i] = router.substring(pos2);
				break;
			}
			passwords[i] = router.substring(pos2,pos3);
			// The next search starts just past the slash that ended this password.
			pos1 = pos3 + 1;
		}
	}
	
}
