/*
 * Keeps the undo records of a transaction as a newest-first chain, with a second chain through the
 * same nodes that links only row and large-object delete entries. rollbackAndClear undoes every
 * entry newest first and drops the delete chain. collectGarbageAndClear drops the undo chain and
 * calls collectGarbage on each delete entry. partialRollback undoes entries back to a given one
 * and keeps savepoints. All methods synchronize on the list.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.dataAccessInterface.DatabaseLogentry;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

class BeforeImageList
{
    private class BeforeImageEntry
    {
        Logentry        m_logentry;
        BeforeImageEntry m_prev = null;
        BeforeImageEntry m_prevGarbage = null;

        BeforeImageEntry( Logentry logentry )
        {
            m_logentry = logentry;
            m_prev = null;
            m_prevGarbage = null;
        }
    }

    private BeforeImageEntry m_last = null;
    private BeforeImageEntry m_lastGarbage = null;

    synchronized void addLogentry( Logentry logentry )
    {
        if( logentry == null )
        {
            return;
        }

        BeforeImageEntry imageEntry = new BeforeImageEntry( logentry );
        imageEntry.m_prev = m_last;
        m_last = imageEntry;

        // Only delete entries join the garbage chain, so commit-time collection touches nothing
        // else.
        if(    ( logentry instanceof DeleteRowLogentry )
            || ( logentry instanceof DeleteLargeObjLogentry ) )
        {
            imageEntry.m_prevGarbage = m_lastGarbage;
            m_lastGarbage = imageEntry;
        }
    }

    synchronized void collectGarbageAndClear( Console console ) throws IOException
    {
        // The undo chain is dropped before the early return, so the list is emptied even when
        // there is no garbage.
        m_last = null;
        if( m_lastGarbage == null )
        {
            return;
        }
        if( console != null )
        {
            console.writeLineFeedAndLine( "   === collectGarbageAndClear ===" );
        }
        while( m_lastGarbage != null )
        {
            if( m_lastGarbage.m_logentry != null )
            {
                m_lastGarbage.m_logentry.collectGarbage();
                if( console != null )
                {
                    m_lastGarbage.m_logentry.printContents( console,
                        "clear garbage" );
                }
            }
            m_lastGarbage = m_lastGarbage.m_prevGarbage;
        }
        if( console != null )
        {
            console.writeLineFeedAndLine( "   === end collectGarbageAndClear ===" );
        }
    }

    /**
     * Walks newest first, calling rollback on every non-savepoint entry and unlinking it, and
     * stops after handling lastValidLogentry, which is rolled back too unless it is a savepoint.
     * Example: S, D1, U with lastValidLogentry D1 rolls back U, then D1, and leaves only S.
     */
    synchronized void partialRollback( DatabaseLogentry lastValidLogentry,
        Console console )
        throws IOException
    {
        if( m_last == null )
        {
            return;
        }

        if( console != null )
        {
            console.writeLineFeedAndLine( "   === partialRollback ===" );
        }

        BeforeImageEntry nextEntry = m_last;
        // last entry kept in the list, whose m_prev must skip removed entries
        BeforeImageEntry prevEntry = null;
        while( nextEntry != null )
        {
            if( console != null )
            {
                nextEntry.m_logentry.printContents( console, "partial rollback" );
            }
            if( !( nextEntry.m_logentry instanceof SavepointImpl ) )
            {
                nextEntry.m_logentry.rollback();
                // If the entry is not the current tail, some newer savepoint was kept, so
                // prevEntry is set and its link is spliced past the removed entry.
                if( nextEntry == m_last )
                {
                    m_last = nextEntry.m_prev;
                }
                else
                {
                    prevEntry.m_prev = nextEntry.m_prev;
                }
                // Deletes are met in the same newest-first order as the garbage chain, so each
                // removed delete is its head at that moment and moving the head is enough.
                if( nextEntry == m_lastGarbage )
                {
                    m_lastGarbage = nextEntry.m_prevGarbage;
                }
            }
            else
            {
                prevEntry = nextEntry;
            }

            if( nextEntry.m_logentry == lastValidLogentry )
            {
                break;
            }

            nextEntry = nextEntry.m_prev;
        }

        if( console != null )
        {
            console.writeLineFeedAndLine( "   === end partialRollback ===" );
        }
    }

    synchronized void rollbackAndClear( Console console ) throws IOException
    {
        // The garbage chain is dropped first, so rolled-back deletes are never passed to
        // collectGarbage.
        m_lastGarbage = null;
        if( m_last == null )
        {
            return;
        }
        if( console != null )
        {
            console.writeLineFeedAndLine( "   === rollback ===" );
        }
        while( m_last != null )
        {
            if( console != null )
            {
                m_last.m_logentry.printContents( console, "rollback" );
            }
            m_last.m_logentry.rollback();
            m_last = m_last.m_prev;
        }
        if( console != null )
        {
            console.writeLineFeedAndLine( "   === end rollback ===" );
        }
    }
}
