/*
 * Contract for a list of command-line entries with a cursor to move through them, a dirty flag for
 * unsaved changes, and save and load operations.
 */
package com.sap.sdb.tools.resources.management;

import java.util.Collection;

public interface ICommandLineHistory {
	public void clear ();
	public void addEntry (String entry);
	public String getNext ();
	public String getPrevious ();
	public String getCurrent ();
	public String getFirst ();
	public String getLast ();
	public boolean isDirty ();
	public Collection getValues ();
	public void save ();
	public void load ();
}
