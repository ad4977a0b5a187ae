package com.sap.sdb.tools.util;

/**
 * The assert class provides a set of helper functions to allow verification of
 * object and method assumptions. Asserts should be used to check if
 * preconditions or invariants hold at certain points in time. As long as program
 * behaviour is normal an AssertionFailedException should never be thrown. An
 * AssertionFailedException should be seen to signal a serious problem within
 * the program that needs be handled by a programmer.
 *
 */

public class Assert
{

    /**
     * Default messages for the one-argument overloads. Each names the value that was found, so
     * isTrue fails with "Expression is false" and isFalse fails with "Expression is true".
     */
    private static String OBJECT_IS_NULL = "Object is null";
    private static String EXPRESSION_IS_FALSE = "Expression is false";
    private static String EXPRESSION_IS_TRUE = "Expression is true";

    /**
     * Assert method verifying that an object is not null. The
     * AssertionFailedException carries the standard "Object is null" message.
     *
     */
    public static void isNotNull(Object object)
    {
        isNotNull(object, OBJECT_IS_NULL);
    }

    /**
     * Assert method verifying that an object is not null. The
     * AssertionFailedException carries the given message.
     *
     */
    public static void isNotNull(Object object, String message)
    {
        // A null message is passed through unchanged, so the thrown exception's getMessage()
        // returns null.
        if (object == null)
        {
            throw new AssertionFailedException(message);
        }
    }

    /**
     * Assert method verifying that an expression evaluates to true. The
     * AssertionFailedException carries the standard "Expression is false"
     * message.
     *
     */
    public static void isTrue(boolean expression)
    {
        isTrue(expression, EXPRESSION_IS_FALSE);
    }

    /**
     * Assert method verifying that an expression evaluates to true. The
     * AssertionFailedException carries the given message.
     *
     */
    public static void isTrue(boolean expression, String message)
    {
        // Failure is signalled only by this unchecked exception, so a caller catching
        // RuntimeException also catches a failed assertion.
        if (!expression)
        {
            throw new AssertionFailedException(message);
        }
    }

    /**
     * Assert method verifying that an expression evaluates to false. The
     * AssertionFailedException carries the standard "Expression is true"
     * message.
     *
     */
    public static void isFalse(boolean expression)
    {
        isFalse(expression, EXPRESSION_IS_TRUE);
    }

    /**
     * Assert method verifying that an expression evaluates to false. The
     * AssertionFailedException carries the given message.
     *
     */
    public static void isFalse(boolean expression, String message)
    {
        if (expression)
        {
            throw new AssertionFailedException(message);
        }
    }
}
