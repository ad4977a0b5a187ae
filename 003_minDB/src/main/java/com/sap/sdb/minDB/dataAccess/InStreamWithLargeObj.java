/*
 * Extends DatabaseInputStream with an optional TableImpl. readLargeObjFile hands that table to
 * LargeObjFile.createFromStream together with this stream.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

//------------------------------------------------ InStreamWithLargeObj

// Erweiterung von DatabaseInputStream um LargeObject-Files

public class InStreamWithLargeObj extends DatabaseInputStream {

    /**
     * Stays null for streams made by openFileStream or the one-argument constructor until setTable
     * is called.
     */
    private TableImpl m_table = null;

    InStreamWithLargeObj(InputStream in) {
        super(in);
    }

    InStreamWithLargeObj(InputStream in, TableImpl table) {
        this(in);
        m_table = table;
    }


    TableImpl getTableImpl() {
        return m_table;
    }


    public static InStreamWithLargeObj openFileStream(File file) throws IOException {
        try {
            return new InStreamWithLargeObj(
                    new FileInputStream(file));
        } catch (IOException ioExc) {
            // An IOException passes through unchanged; any other exception is wrapped in a new
            // IOException that carries its text.
            throw ioExc;
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }


    public Object readLargeObjFile( )
    throws IOException
    {
        return LargeObjFile.createFromStream(this, m_table);
    }


    public void setTable(TableImpl table) {
        m_table = table;
    }

}
