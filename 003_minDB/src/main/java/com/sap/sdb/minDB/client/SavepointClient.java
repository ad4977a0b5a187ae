/*
 * Holds the server-side savepoint reference, numeric id and optional name passed to its
 * constructor, as a JDBC Savepoint. getSavepointName throws a conversion error when no name was
 * given, so an unnamed savepoint is identified only by its id.
 */
package com.sap.sdb.minDB.client;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.SQLException;
import java.sql.Savepoint;

public class SavepointClient implements Savepoint
{
    private long   m_savepointRef = 0;
    private int    m_id;
    private String m_name;


    SavepointClient(long savepointRef, int id, String name) throws SQLException
    {
        m_savepointRef = savepointRef;
        m_id = id;
        m_name = name;
    }


    public int getSavepointId() throws SQLException
    {
        return m_id;
    }


    long getSavepointRef() throws SQLException
    {
        return m_savepointRef;
    }


    public String getSavepointName() throws SQLException
    {
        if (m_name == null)
            throw ErrorMsg.conversionError("Unnamed savepoint");

        return m_name;
    }
}
