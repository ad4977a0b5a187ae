package com.sap.sdb.tools.databasemanagement;

/**
 * Database activities.<br><br>
 * 
 * All data modification operations in an implicit or explicit transaction belong to a 
 * 'transaction unit'.<br>
 * The transaction unit includes all operations up to the next COMMIT statement.<br>
 * If automatic COMMIT is 'off' this can be a long duration. This can happen if it is not 
 * yet clear whether the changes should be committed or rolled back. <br>
 * The required resources cannot be released until the transaction is finished, which is 
 * when the next COMMIT statement is issued.<br><br>
 * 
 * The database activity object of the class {@link IDM_Activities database 
 * activities} monitors the various database resources and the status of transactions 
 * with regard to these resources. It can detect resource shortages before they lead to 
 * operation problems.<br><br>
 * 
 * Use these methods to specify an update frequency . After switching the database 
 * activity ON, the numerical values it returns are updated at the frequency you 
 * specified. The update frequency is retained for the connection and is effective for 
 * all database activity requests for that connection. See {@link IDM_DatabaseObject
 * DM object}.<br><br>
 * 
 * <ul>
 * <li><em>Group: Commands:</em><br></br>
 *         <ul>
 *             <li>{@link #getCommands activities.getCommands()}<br></br>
 *               How is the database used? For example, which command is used most frequently?
 *             </li>
 *         </ul> 
 * </li>
 * <li><em>Group: Locks:</em><br></br>
 *         <ul> 
 *             <li>{@link #getLock activities.getLock()}<br></br> 
 *               Are many locks transactions being executed? Are there resource shortages?
 *             </li>
 *         </ul>
 * </li>
 * <li><em>Group: IO:</em><br></br>
 *         <ul> 
 *             <li>{@link #getIO activities.getIO()}<br></br> Are cache sizes correct?</li>
 *         </ul>
 * </li>
 * <li><em>Group: Log:</em><br></br>
 *         <ul> 
 *             <li>{@link #getLog activities.getLog()}<br></br> How is the log used? 
 *               Are enough log pages being written through the log queue? What is 
 *               the percentage of overflows?
 *             </li>
 *         </ul>
 * </li>
 * <li><em>Group: Scan Sort:</em><br></br>
 *         <ul> 
 *             <li>{@link #getScanSort activities.getScanSort()}<br></br> Are 
 *               indexes created correctly?
 *             </li>
 *         </ul>
 * </li>
 * </ul>          
 */
public interface IDM_Activities extends IDM_DatabaseObject, IDM_MonitorObject
{
    /**
     * Get activity commands group.<br><br>
     * 
     * This is part of the <em> group: Commands</em>.<br><br>  
     * 
     * Which commands were executed by applications in this session? For example, is 
     * one of these commands used particularly frequently?<br>
     * The ratio of COMMITs to ROLLBACKs can provide information about the stability of 
     * transactions because ROLLBACKs are the result of errors. <br>
     * If the ratio is less than 100 to 1, application developers should check the reasons 
     * for ROLLBACK.
     */
    public IDM_ActivityCommands getCommands();

    /**
     * Get activity IO group.<br><br>
     * 
     * This is part of the <em> group: IO</em>.<br><br>  
     * 
     * Is the cache still too small? Are too many buffer pool reads and buffer pool 
     * writes still needed? Do many logical read operations still only request a small 
     * number of rows?<br><br>
     * Virtual and physical reads and writes are highlighted because the cache provides 
     * an accurate indication of its size.<br>
     * If too many read operations are required to satisfy a query, there might be 
     * several reasons:
     * <ul>
     * <li>The cache is too small.</li>
     * <li>The use of an index is incorrect.</li>
     * <li>The application has selected more columns than required.</li>
     * <li>The application frequently returns a small number of rows for the logical read 
     * operation.</li>
     * </ul>     
     */
    public IDM_ActivityIO getIO();

    /**
     * Get activity lock group.<br><br>
     * 
     * This is part of the <em> group: Locks</em>.<br><br>  
     * 
     * Are many transactions being executed? Are enough lock areas still available? 
     * Does the COLLISION rate of access to lock areas lead to a significant increase in 
     * the processor load or can this only be identified during continuous operations?<br><br>
     * 
     * Many lock requests in few transactions are an indicator of good and efficient database 
     * performance.<br>
     * If a large number of LOCK ENTRIES is available because of a table or row lock, these 
     * entries are not balanced in the memory area ('list of locks'). This represents backup 
     * mechanism that ensures that in emergencies when there is a shortage of lock resources, 
     * no resources for critical operations (for example; ROLLBACK operations from COMMIT 
     * CRITICAL) are lost.
     */
    public IDM_ActivityLock getLock();

    /**
     * Get activity log group.<br><br>
     * 
     * This is part of the <em> group: Log</em>.<br><br>  
     * 
     * The database logs all processes during the session. Are many log pages still written 
     * without using the log queue? Are log page write operations, which are done although 
     * there is no requirement to do so (OVERFLOW PAGES) significant?<br><br>
     * Task group commit assists transaction throughput by finding instances where multiple 
     * transactions are posted in a brief time period. The determination as to how "brief" 
     * a time period is depends on how many transactions are doing work in the database. 
     * The more transactions in the database, the smaller the time period that informs 
     * that "group commits" will match.
     */
    public IDM_ActivityLog getLog();

    /**
     * Get activity scan sort group.<br><br>
     * 
     * This is part of the <em> group: Scan Sort</em>.<br><br>  
     * 
     * Indexes are created to accelerate the data search for the application operation. 
     * A table is only scanned if no suitable index is available. If these indexes are 
     * missing, should they be created?<br><br> 
     * 
     * If a high percentage of the accesses were created as Isolated Index Scan, the 
     * application is not using data from columns other than those in the index. The 
     * access path is faster than a normal index access because the access left is on 
     * the B* tree. If the ratio of Index Access Scan to MEMORY SORTS / SORT & Merge is 
     * greater than 1:1, performance can be improved if necessary.
     */
    public IDM_ActivityScanSort getScanSort();
}
