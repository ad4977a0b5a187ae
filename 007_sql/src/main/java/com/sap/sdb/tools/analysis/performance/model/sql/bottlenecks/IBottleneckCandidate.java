package com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks;

/**
 * Marker interface for a bottleneck candidate.
 */
public interface IBottleneckCandidate
{
//nothing to define	
}
