/*
 * Acts as a per-database cache and factory for parameter objects. Single parameters are created on
 * first lookup and kept in the inherited object map, and groups are created lazily in their own
 * table. Named sets are created only through addParameterSet. The parameter session is built on
 * first request and then reused. The file check and file removal each run a new command against
 * the database and do not touch any cached object.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterGroup;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterSession;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterSet;
import com.sap.sdb.tools.databasemanagement.IDM_Parameters;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamRemoveFileCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamVersionsCommand;

import java.util.ArrayList;
import java.util.Hashtable;

public class DM_Parameters extends DM_DatabaseObjectMap implements IDM_Parameters {

	private static final long serialVersionUID = 7356554621993950579L;

	private IDM_ParameterSession parameterSession = null;
	private Hashtable<String, IDM_ParameterGroup> parameterGroups;
	private Hashtable<String, IDM_ParameterSet> parameterSets;
	
	public DM_Parameters(DM_Database database) {
		super(database);
		parameterGroups = new Hashtable<String, IDM_ParameterGroup>();
		parameterSets = new Hashtable<String, IDM_ParameterSet>();
	}
	
	public IDM_ParameterSession getParameterSession() {
		if (parameterSession == null) {
			parameterSession = new DM_ParameterSession(database);
		}
		return parameterSession;
	}

	/**
	 * A miss in the inherited map creates and stores a new parameter, so repeated calls with one
	 * name return the same instance.
	 */
	public IDM_Parameter getParameter(String name) {
		IDM_Parameter parameter = (IDM_Parameter) getDMObject(name);
		if (parameter == null) {
			parameter = new DM_Parameter(database, name);
			putDMObject(name, parameter);
		}
		return parameter;
	}

	@Override
	public ArrayList<IDM_Parameter> getParameters(String[] names) {
		// Gives one entry per input name, in input order; a duplicate name yields the same cached
		// instance twice.
		ArrayList<IDM_Parameter> list = new ArrayList<IDM_Parameter>(names.length);
		for (int i = 0; i < names.length; i++) {
			list.add(getParameter(names[i]));
		}
		return list;
	}

	public IDM_ParameterGroup getParameterGroup(String groupID) {
		IDM_ParameterGroup parameterGroup = parameterGroups.get(groupID);
		if (parameterGroup == null) {
			parameterGroup = new DM_ParameterGroup(database, groupID);
			parameterGroups.put(groupID, parameterGroup);
		}
		return parameterGroup;
	}

	@Override
	public IDM_ParameterSet addParameterSet(String name, String[] parameterNames) {
		IDM_ParameterSet parameterSet = getParameterSet(name);
		if (parameterSet == null) {
			parameterSet = new DM_ParameterSet(database, name, parameterNames);
			parameterSets.put(name, parameterSet);
		}
		return parameterSet;
	}

	@Override
	public IDM_ParameterSet getParameterSet(String name) {
		// Returns null for a name never added; unlike groups, sets are not created on lookup.
		// Hashtable rejects null keys, so a null name throws NullPointerException.
		return parameterSets.get(name);
	}

	@Override
	public void removeParameterSet(String name) {
		parameterSets.remove(name);
	}

	@Override
	public boolean isFileExists() throws DM_Exception {
		// Existence is inferred from the version list: at least one reported version means true,
		// and an empty array means false.
		DM_ParamVersionsCommand command = new DM_ParamVersionsCommand(database);
		command.execute();
		String[] versions = command.getVersions();
		return versions.length > 0;
	}

	@Override
	public void removeFile() throws DM_Exception {
		DM_ParamRemoveFileCommand command = new DM_ParamRemoveFileCommand(database);
		command.execute();
	}

}
