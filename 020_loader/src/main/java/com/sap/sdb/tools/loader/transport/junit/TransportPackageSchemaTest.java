/*
 * Checks the EXPORT SCHEMA command that TransportPackageSchema builds for a schema name containing
 * a double quote. The expected identifier is quoted, with the embedded quote doubled. The test
 * opens a Loader with piped transport and runs USE USER, so it needs a reachable database.
 */
package com.sap.sdb.tools.loader.transport.junit;

import com.sap.dbtech.powertoys.Loader;
import com.sap.sdb.tools.loader.transport.TransportPackageSchema;

import java.util.Properties;

import junit.framework.TestCase;

public class TransportPackageSchemaTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testGetExportCommands() throws Exception {
		TransportPackageSchema _tp = new TransportPackageSchema();
		_tp.setSourceHostName("dbhost.example");
		_tp.setSourceDB("LTEST77");
		_tp.setSourceUserName("LOADER");
		_tp.setSourceUserPw("LOADER");
		_tp.setSourceSchemaName("Verruecktes\"Schema");
		
		_tp.setTransformCatalog(true);
		_tp.setTransformData(true);
		_tp.setDataFileFormat(2);
		_tp.setCatalogFileName("Verruecktes_22_22Schema.CATALOG");
		_tp.setDataFileName("Verruecktes_22_22Schema.DATA");
		_tp.setUsePackage(false);
		_tp.setExportPath("C:");
		
		
		// File names were set explicitly above, so the expected paths use them unchanged, and the
		// "RECORDS" keyword follows the data file.
		String	_expected = "EXPORT SCHEMA \"Verruecktes\"\"Schema\"  CATALOG OUTSTREAM FILE 'C:\\Verruecktes_22_22Schema.CATALOG' DATA OUTSTREAM FILE 'C:\\Verruecktes_22_22Schema.DATA' RECORDS PACKAGE OUTSTREAM FILE 'C:\\Verruecktes_22_22Schema.EXPORT'";
		Properties _props = new Properties();
		_props.setProperty("transport", "piped");
		Loader loader = new Loader(_props);
		loader.cmd("USE USER LOADER LOADER SERVERDB LTEST77");
		String[] _cmd = _tp.getExportCommands(loader, 2);
		String	_actual = "";
		
		// Each pass overwrites _actual, so only the last command, the EXPORT command, is compared.
		for (int i=0;i<_cmd.length;i++)
			_actual = _cmd[i];
		
		assertEquals(_expected, _actual);
	}
}
