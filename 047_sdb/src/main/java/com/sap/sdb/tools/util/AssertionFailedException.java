package com.sap.sdb.tools.util;

/**
 * The AssertionFailedException exception indicates an assertion error within
 * the program. This exception is thrown by the Assert class, and its message
 * can be specified for the corresponding methods of that class.
 *
 * The exception is a subclass of RuntimeException so there is no need for this
 * exception to be declared by the throws clause.
 *
 */

public class AssertionFailedException extends RuntimeException
{

    /**
     * Standard constructor using following super constructor. This specifies no
     * detail message.
     *
     */
    public AssertionFailedException()
    {
        // This form carries no detail, so getMessage() returns null.
        super();
    }

    /**
     * Standard Constructor that accepts the detail message specification, and
     * passes that along to the constructor of the superclass.
     *
     */
    public AssertionFailedException(String detail)
    {
        // The detail, which may be null, becomes the value returned by getMessage().
        super(detail);
    }

}
