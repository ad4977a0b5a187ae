package com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;

/**
 * Interface to handle an iterator with IBottleneckCandidate nodes.
 */
public interface IBottleneckCandidates
{
	/**
	 * Returns the number of objects in the collection.
	 * @return Number of objects.
	 */
	public int size();
	
	/**
	 * Checks whether the collection object has another element.
	 * @return <code>true</code> if the collection objects has another element. Otherwise <code>false</code>.
	 * @throws PaMdlSqlInternalException Internal exception of SQL PA model.
	 */
	public boolean hasNext() throws PaMdlSqlInternalException;
	
	/**
	 * Returns the next object in the collection.
	 * @return Next object.
	 * @throws PaMdlSqlInternalException  Internal exception of SQL PA model.
	 */
	public IBottleneckCandidate next() throws PaMdlSqlInternalException;
}
