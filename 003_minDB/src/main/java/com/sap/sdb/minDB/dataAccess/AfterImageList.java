/*
 * Holds the log entries recorded during a transaction as a doubly linked list in insertion order.
 * commitHandling drains the whole list, writes only its UpdateLogentry items to the catalog's log
 * file and flushes. partialClear unlinks entries from the tail back to a given entry and keeps
 * savepoints. All methods synchronize on the list, so adding, clearing and draining never
 * interleave.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.dataAccessInterface.DatabaseLogentry;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

class AfterImageList
{
    private class AfterImageEntry
    {
        Logentry        m_logentry;
        AfterImageEntry m_prev;
        AfterImageEntry m_next;

        AfterImageEntry( Logentry logentry )
        {
            m_logentry = logentry;
            m_prev = null;
            m_next = null;
        }
    }

    private AfterImageEntry m_first;
    private AfterImageEntry m_last;

    AfterImageList()
    {
        clear();
    }

    synchronized void addLogentry( Logentry logentry )
    {
        if( logentry == null )
        {
            return;
        }

        AfterImageEntry imageEntry = new AfterImageEntry( logentry );
        if( m_first == null )
        {
            m_first = imageEntry;
            m_last = m_first;
        }
        else
        {
            imageEntry.m_prev = m_last;
            m_last.m_next = imageEntry;
            m_last = imageEntry;
        }
    }

    synchronized void clear()
    {
        m_first = null;
        m_last = null;
    }

    synchronized void commitHandling( Catalog catalog, Console console )
        throws IOException
    {
        // An empty list writes and flushes nothing; a list holding no UpdateLogentry is still
        // drained but also writes nothing.
        if( m_first == null )
        {
            return;
        }

        if( console != null )
        {
            console.writeLineFeedAndLine( "   === commitHandling ===" );
        }

        // Holds the file position returned by the first write, or -1 while nothing has been
        // written, and is patched with writeBooleanTrue once the final update is written.
        long boolFalsePos = -1;
        LogFile logFile = catalog.getLogFile();
        UpdateLogentry prevUpdate = null;

        // Each update is written only when the next update is found, so the last one is still
        // unwritten when the loop ends. Example: with U1, U2 and U3, U1 is written on reaching U2
        // (its position kept), and U2 on reaching U3.
        while( m_first != null )
        {
            if( m_first.m_logentry instanceof UpdateLogentry )
            {
                if( prevUpdate != null )
                {
                    long newBoolFalsePos =
                        logFile.writeLogentry( prevUpdate, console );
                    if( boolFalsePos == -1 )
                    {
                        boolFalsePos = newBoolFalsePos;
                    }
                }
                prevUpdate = ( UpdateLogentry )m_first.m_logentry;
            }

            m_first = m_first.m_next;
        }
        // m_first has been walked to null, so clearing m_last leaves the list empty.
        m_last = null;

        // handling the last UpdateLogentry differently
        if( prevUpdate != null )
        {
            // A lone update is marked setLastCommitted and written with no later patch. With
            // several, the final one is marked setLast, written, and the position saved from the
            // first write is then set true before the flush.
            if( boolFalsePos == -1 )
            {
                prevUpdate.setLastCommitted();
            }
            else
            {
                prevUpdate.setLast();
            }
            logFile.writeLogentry( prevUpdate, console );

            if( boolFalsePos >= 0 )
            {
                logFile.writeBooleanTrue( boolFalsePos, console );
            }
            logFile.flushFile( console );
        }

        if( console != null )
        {
            console.writeLineFeedAndLine( "   === end commitHandling ===" );
        }
    }

    /**
     * Walks backward from the newest entry, unlinking every entry that is not a SavepointImpl. It
     * stops after handling lastValidLogentry, which is itself removed unless it is a savepoint, or
     * at the head if that entry is absent. Example: S1, A, B, C with lastValidLogentry A leaves
     * only S1.
     */
    synchronized void partialClear( DatabaseLogentry lastValidLogentry,
            Console console )
    {
        if( m_last == null )
        {
            return;
        }

        AfterImageEntry nextEntry = m_last;

        if( console != null )
        {
            console.writeLineFeedAndLine( "   === partialClear ===" );
        }

        while( nextEntry != null )
        {
            if( console != null )
            {
                nextEntry.m_logentry.printContents( console, "partial clear" );
            }

            if( !( nextEntry.m_logentry instanceof SavepointImpl ) )
            {
                if( nextEntry == m_last )
                {
                    if( nextEntry == m_first )
                    {
                        m_last = null;
                        m_first = null;
                    }
                    else
                    {
                        m_last = nextEntry.m_prev;
                        m_last.m_next = null;
                    }
                }
                else
                {
                    // The removed entry is in the middle or at the head, so its successor's back
                    // link skips it, and either the head moves or the predecessor's forward link
                    // skips it.
                    nextEntry.m_next.m_prev = nextEntry.m_prev;
                    if( nextEntry == m_first )
                    {
                        m_first = nextEntry.m_next;
                    }
                    else
                    {
                        nextEntry.m_prev.m_next = nextEntry.m_next;
                    }
                }
            }

            if( nextEntry.m_logentry == lastValidLogentry )
            {
                break;
            }

            // Unlinking leaves the removed node's own m_prev intact, so the walk can still step
            // backward through it.
            nextEntry = nextEntry.m_prev;
        }

        if( console != null )
        {
            console.writeLineFeedAndLine( "   === end partialClear ===" );
        }
    }
}
