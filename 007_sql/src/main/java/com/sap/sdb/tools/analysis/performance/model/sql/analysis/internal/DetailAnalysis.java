/*
 * Fetches the single executions behind one cumulative SQL statement from the monitoring
 * controller, and remembers the last statement asked for so refresh can fetch it again. Results
 * depend on the owning analysis. While it is not running, an empty candidate set is returned. A
 * null argument, or no remembered candidate, yields null.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.analysis.internal;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaResourceMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.analysis.IAnalysis;
import com.sap.sdb.tools.analysis.performance.model.sql.analysis.IDetailAnalysis;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.internal.BottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringController;

public class DetailAnalysis implements IDetailAnalysis
{
	/**
	 * Last non-null candidate passed to getSingleExecutions; null until then, which makes refresh
	 * return null.
	 */
	protected ICumulativeSqlStatement mBottleneckCandidate;
	protected IMonitoringController mMonitoring;
	/**
	 * Consulted on every call for its running state, so starting or stopping the analysis changes
	 * the next result here.
	 */
	protected IAnalysis mAnalysis;
	
	public DetailAnalysis(IAnalysis analysis, IMonitoringController monitoring)
	{
		PaMdlSqlLog.getLogger().trace();
		mAnalysis = analysis;
		mMonitoring = monitoring;
		mBottleneckCandidate = null;
	}

	public IBottleneckCandidates getSingleExecutions(ICumulativeSqlStatement candidate) throws PaMdlSqlInternalException, PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException
	{
		PaMdlSqlLog.getLogger().trace();
		if (candidate != null)
		{
			// The candidate is remembered even while the analysis is stopped, so a refresh after a
			// restart fetches its details.
			mBottleneckCandidate = candidate;
			if (mAnalysis.isRunning()) // empty result, if Analysis is not running
			{
				return mMonitoring.getBottleneckCandidateDetail(mBottleneckCandidate);
			}
			else
			{
				return new BottleneckCandidates();
			}
		}
		else
		{
			// A null argument returns null and leaves the remembered candidate unchanged.
			return null;
		}
	}

	public IBottleneckCandidates refresh() throws PaMdlSqlInternalException, PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException
	{
		PaMdlSqlLog.getLogger().trace();
		if (mBottleneckCandidate != null)
		{
			if (mAnalysis.isRunning()) // empty result, if Analysis is not running
			{
				return mMonitoring.getBottleneckCandidateDetail(mBottleneckCandidate);
			}
			else
			{
				return new BottleneckCandidates();
			}
		}
		else
		{
			return null;
		}
	}
}
