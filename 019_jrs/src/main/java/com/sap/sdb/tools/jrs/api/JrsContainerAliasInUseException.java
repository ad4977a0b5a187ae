/*
 * Checked exception that every mount method of the repository interface declares, so any code
 * mounting a container under an alias must handle it.
 */
package com.sap.sdb.tools.jrs.api;

public class JrsContainerAliasInUseException extends Exception
{
    /**
     * Differs from the sibling exceptions' IDs; keeping it fixed keeps serialized forms
     * compatible.
     */
    static final long serialVersionUID = 116654003;

   public JrsContainerAliasInUseException()
   {
   }

   /**
    * @param cause
    */
   public JrsContainerAliasInUseException(Throwable cause)
   {
       super(cause);
   }

   /**
    * @param message
    */
   public JrsContainerAliasInUseException(String message)
   {
       super(message);
   }

   /**
    * @param message
    * @param cause
    */
   public JrsContainerAliasInUseException(String message, Throwable cause)
   {
       super(message, cause);
   }

}
