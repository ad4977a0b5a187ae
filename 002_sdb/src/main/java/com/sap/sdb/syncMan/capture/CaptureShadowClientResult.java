package com.sap.sdb.syncMan.capture;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Captured shadow table result that additionally supplies the before images of updates.
 *
 */
class CaptureShadowClientResult extends CaptureShadowResult {

    /**
     * Rows must come in the same order as the update entries of the shadow result. A row is
     * consumed only when its REP_COUNTER matches an update's entry sequence.
     */
    private ResultSet m_beforeImageResult = null;  // result set with the before images
    private CaptureResultRow m_currBeforeImageRow;
    private long m_sequenceBeforeEntry;

    boolean m_isEndOfBeforeImage;
    boolean m_isValidBeforeImage;
    boolean m_readNext;

    /**
     * Both result sets are owned and closed by this object.
     */
    CaptureShadowClientResult(ResultSet afterImage, ResultSet beforeImage) {
        super(afterImage);          // shadow table
        m_beforeImageResult = beforeImage;
        m_currBeforeImageRow = new CaptureResultRow(beforeImage);
        m_sequenceBeforeEntry = -1;
        m_isEndOfBeforeImage = false;
        m_isValidBeforeImage = false;
        m_readNext = true;
    }

    void close() throws SQLException {
        super.close();  // shadow result

        // close own result
        m_isValidBeforeImage = false;

        if (m_beforeImageResult != null) {
            m_beforeImageResult.close();
            m_beforeImageResult = null;
        }
    }

    CaptureResultRow getUpdBeforeImageRow() {
        return m_isValidBeforeImage ? m_currBeforeImageRow : null;
    }

    boolean next(Connection con) throws SQLException {
        m_isValidBeforeImage = false;

        if (super.next(con) == false) {
            return false;
        }

        // before images are only read for updates
        if ((m_isEndOfBeforeImage == false) && super.isUpdateAction() == true) {
            // m_readNext false means the last fetched before-image row is still waiting for its
            // matching update.
            if (m_readNext == true) {
                m_readNext = false;

                // Once exhausted, all remaining updates are returned without a before image.
                if (m_beforeImageResult.next() == false) {
                    m_isEndOfBeforeImage = true; // suppress all further reads
                    return true;
                }

                m_sequenceBeforeEntry = m_currBeforeImageRow.getLong("REP_COUNTER");
            }

            // If there is no match, the fetched row is kept for a later update entry and no before
            // image is valid for this one.
            if (m_sequenceBeforeEntry == super.getEntrySequence()) {
                // we have before image for current update entry
                m_isValidBeforeImage = true; // only now set valid
                m_readNext = true;
            }


            return true;
        }
        else {
            return true;
        }
    }
}
