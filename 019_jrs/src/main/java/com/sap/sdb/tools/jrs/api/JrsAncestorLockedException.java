/*
 * Checked exception that the repository interfaces declare for create, write, copy, move, delete
 * and unlock operations, so callers must catch or declare it.
 */
package com.sap.sdb.tools.jrs.api;

public class JrsAncestorLockedException extends Exception
{
    /**
     * Fixed ID keeps serialized instances readable across builds.
     */
    static final long serialVersionUID = 116654001;

   public JrsAncestorLockedException()
   {
   }

   /**
    * @param cause
    */
   public JrsAncestorLockedException(Throwable cause)
   {
       super(cause);
   }

   /**
    * @param message
    */
   public JrsAncestorLockedException(String message)
   {
       super(message);
   }

   /**
    * @param message
    * @param cause
    */
   public JrsAncestorLockedException(String message, Throwable cause)
   {
       super(message, cause);
   }

}
