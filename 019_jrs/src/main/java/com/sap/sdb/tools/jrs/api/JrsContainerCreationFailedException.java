/*
 * Checked exception that every mount method declares, and getRootCollection on container
 * descriptors too; its constructors only pass a message and cause to Exception.
 */
package com.sap.sdb.tools.jrs.api;

public class JrsContainerCreationFailedException extends Exception
{
    static final long serialVersionUID = 116654004;

   /**
    * No-arg form leaves both message and cause null.
    */
   public JrsContainerCreationFailedException()
   {
   }

   /**
    * @param cause
    */
   public JrsContainerCreationFailedException(Throwable cause)
   {
       super(cause);
   }

   /**
    * @param message
    */
   public JrsContainerCreationFailedException(String message)
   {
       super(message);
   }

   /**
    * @param message
    * @param cause
    */
   public JrsContainerCreationFailedException(String message, Throwable cause)
   {
       super(message, cause);
   }

}
