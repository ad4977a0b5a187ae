/*
 * Checked exception that many resource, collection, file and mount operations declare; its
 * constructors only pass a message and cause to Exception.
 */
package com.sap.sdb.tools.jrs.api;

public class JrsAuthorizationRequiredException extends Exception
{
    static final long serialVersionUID = 116654002;

   public JrsAuthorizationRequiredException()
   {
   }

   /**
    * @param cause
    */
   public JrsAuthorizationRequiredException(Throwable cause)
   {
       // With a non-null cause, Throwable uses the cause's toString() as the message, so
       // getMessage() still returns text.
       super(cause);
   }

   /**
    * @param message
    */
   public JrsAuthorizationRequiredException(String message)
   {
       super(message);
   }

   /**
    * @param message
    * @param cause
    */
   public JrsAuthorizationRequiredException(String message, Throwable cause)
   {
       super(message, cause);
   }

}
