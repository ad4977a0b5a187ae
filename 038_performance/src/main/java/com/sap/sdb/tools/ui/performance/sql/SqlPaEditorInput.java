/*
 * Editor input for an SQL performance analysis editor; it carries the analysis and hands its
 * database objects to the base input. Two inputs of this type are equal only when both refer to
 * the same database and connection key and the base comparison also agrees.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.ui.dbm.editors.BaseEditorInput;
import com.sap.sdb.tools.ui.performance.PaUiLog;

public class SqlPaEditorInput extends BaseEditorInput {
	
	private ISqlPerformanceAnalysis mAnalysis;
	
	public SqlPaEditorInput(String editorID, ISqlPerformanceAnalysis analysis) {
		super(editorID, analysis.getDatabaseCommon(), analysis.getDmDatabase());	
		
		mAnalysis = analysis;
	}
	
	public ISqlPerformanceAnalysis getSqlPerformanceAnalysis() {
		PaUiLog.getLogger().trace("Entering");			
		return mAnalysis;
	}
	
	@Override
	public boolean equals(Object o) {
		PaUiLog.getLogger().trace("Entering");			
		if (o instanceof SqlPaEditorInput) {
			SqlPaEditorInput input = (SqlPaEditorInput)o;
			
			// A null database on the other input makes the two inputs unequal.
			if(input.getDMDatabase() != null && input.getDMDatabase().equals(getDMDatabase()) && input.mAnalysis.getConnectionKey().getConnectionKey().equals(mAnalysis.getConnectionKey().getConnectionKey())) {
				return super.equals(input);
			}
			else {
				return false;
			}
		}
		
		return super.equals(o);
	}
}
