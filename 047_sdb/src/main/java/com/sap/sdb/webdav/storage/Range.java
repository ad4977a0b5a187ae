package com.sap.sdb.webdav.storage;

/**
 * Holds a range. A range is only valid, if the from value is not greater than the to value.
 */
public class Range {

    private long myFromIndex;

    private long myToIndex;

    /**
     * Create a new range.
     * @param from Start index. Must not be greater than to.
     * @param to End index. Must be greater or equal than from.
     * @throws InvalidRangeException If the given range is invalid.
     */
    public Range(long from, long to) throws InvalidRangeException {
        // Both fields are set before check() runs, so an invalid range throws from the
        // constructor.
        myFromIndex = from;
        myToIndex = to;
        check();
    }

    /**
     * Get the start index.
     * @return The start index of this range.
     */
    public long getFromIndex() {
        return myFromIndex;
    }

    /**
     * Get the end index.
     * @return The end index of this range.
     */
    public long getToIndex() {
        return myToIndex;
    }

    /**
     * Get the number of elements in the range.
     * @return Number of elements in the range.
     */
    public long getSize() {
        // Size is to minus from, so (2,5) has size 3 and equal bounds give an empty range.
        return myToIndex - myFromIndex;
    }

    /**
     * Check the length of the range.
     * @param totalLength
     * @throws InvalidRangeException If from or to is greater than the total length.
     */
    public void checkLength(long totalLength) throws InvalidRangeException {
        // to may equal totalLength: with length 10, (0,10) passes and (0,11) throws.
        if (myFromIndex > totalLength || myToIndex > totalLength) {
            throw new InvalidRangeException("<from> or <to> out of range");
        }
    }

    private void check() throws InvalidRangeException {
        // Both bounds must be non-negative and from must not exceed to.
        if (myFromIndex < 0l) {
            throw new InvalidRangeException("<from> is smaller than 0");
        }
        if (myToIndex < 0l) {
            throw new InvalidRangeException("<to> is smaller than 0");
        }
        if (myFromIndex > myToIndex) {
            throw new InvalidRangeException("<from> is greater than <to>");
        }
    }

    public String toString() {
        return getFromIndex() + "-" + getToIndex();
    }
}
