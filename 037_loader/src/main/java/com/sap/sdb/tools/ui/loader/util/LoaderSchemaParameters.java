/*
 * Public fields describing one schema; the defaults mean a schema that does not exist and is
 * empty.
 */
package com.sap.sdb.tools.ui.loader.util;

import java.util.Vector;

public class LoaderSchemaParameters
{
	public String m_SchemaName = "";
	public String m_SchemaOwner = "";
	public boolean m_bSchemaExists = false;
	public boolean m_bSchemaIsEmpty = true;
	public Vector<String> m_SchemaCreateinGrantees = new Vector<String>();
	
	
	
	
}
