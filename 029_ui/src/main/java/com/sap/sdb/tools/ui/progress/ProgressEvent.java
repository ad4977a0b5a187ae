package com.sap.sdb.tools.ui.progress;

import com.sap.sdb.tools.core.events.Event;

/**
 * An event concerning the progress of the execution of a long lasting
 * operation. The operation can be broken down into sub operations.
 *
 */
public class ProgressEvent extends Event {

    private static final long serialVersionUID = 729367591988556842L;

    /**
     * The type values are distinct bits so they can be combined into a mask. For example, 0x1 |
     * 0x2 | 0x4 gives PROGRESS_EVENT_MASK_ALL = 0x7.
     */
    public static final int PROGRESS_EVENT_BEGINN = 0x1;
    public static final int PROGRESS_EVENT_WORKED = 0x2;
    public static final int PROGRESS_EVENT_DONE = 0x4;

    public static final int PROGRESS_EVENT_MASK_ALL = PROGRESS_EVENT_BEGINN | PROGRESS_EVENT_WORKED | PROGRESS_EVENT_DONE;

    private int total;
    private int current;

    /**
     * Creates a progress event
     *
     * @param source
     *            the object that peformed the event
     * @param type
     *            the type of the event, defined by constants in
     *            this class
     * @param total
     *            the total number of sub operations
     * @param current
     *            the number of operations done
     */
    public ProgressEvent(Object source, final int type, final int total, final int current) {
        // total and current are stored as given, with no check that current is within 0..total.
        super(source, type);
        this.current = current;
        this.total = total;
    }

    /**
     * Returns the total number of sub operations (events with
     * PROGRESS_EVENT_DONE).
     * 
     * @return the total number of sub operations
     */
    public int getTotal() {
        return total;
    }

    /**
     * Returns the number of operations (events with PROGRESS_EVENT_DONE) done.
     * 
     * @return the number of operations done
     */
    public int getCurrent() {
        return current;
    }
}
