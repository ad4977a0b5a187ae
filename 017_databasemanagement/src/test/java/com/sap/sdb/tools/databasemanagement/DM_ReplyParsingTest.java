/*
 * Checks how the database manager's replies are parsed. A DM_Exception built from an SQL error
 * reply takes its SQL code and text from the line after the header. DM_ResultReader splits a line
 * into fields and keeps empty fields unless multi-separator mode is on.
 */
package com.sap.sdb.tools.databasemanagement;

import static org.junit.Assert.*;

import com.sap.sdb.tools.databasemanagement.internal.DM_ResultReader;

import org.junit.Test;

/**
 * Rules the model reads the database manager's replies by.
 */
public class DM_ReplyParsingTest {

    @Test
    public void sqlErrorCodeAndTextFollowTheHeaderLine() {
        // The reply's second line "-4004,Unknown table name" holds the code and the text,
        // separated by a comma, and the header line "sql error" is not part of the SQL error text.
        DM_Exception e = new DM_Exception(DM_Exception.DBM_ERR_SQL, "sql error\n-4004,Unknown table name", "ERR_SQL");
        assertTrue(e.isSQLError());
        assertTrue(e.isSQLError(DM_Exception.DBM_ERR_SQL_UNKNOWN_TABLE_NAME));
        assertEquals("Unknown table name", e.getSQLErrorText());
        // An SQL error is not an RTE error, so the RTE code reads 0.
        assertFalse(e.isRTEError());
        assertEquals(0, e.getRTEErrorCode());
    }

    @Test
    public void fieldsAreSplitAtTheSeparatorOnlyInMultiSeparatorModeEmptyFieldsVanish() {
        DM_ResultReader single = new DM_ResultReader("a,,b\n");
        assertEquals("a", single.readField(','));
        assertEquals("", single.readField(','));
        assertEquals("b", single.readField(','));

        DM_ResultReader multi = new DM_ResultReader("a,,b\n");
        // In multi-separator mode the two adjacent commas count as one separator, so the empty
        // field between a and b is skipped.
        multi.setMultiSeperator(true);
        assertEquals("a", multi.readField(','));
        assertEquals("b", multi.readField(','));
    }

    @Test
    public void emptyFieldsCountAgainAfterMultiSeparatorModeIsSwitchedOff() {
        DM_ResultReader reader = new DM_ResultReader("a,b,,c\n");
        reader.setMultiSeperator(true);
        assertEquals("a", reader.readField(','));
        // Switching the mode off in the middle of a line makes the next empty field count again.
        reader.setMultiSeperator(false);
        assertEquals("b", reader.readField(','));
        assertEquals("", reader.readField(','));
        assertEquals("c", reader.readField(','));
    }
}
