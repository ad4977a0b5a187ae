package com.sap.sdb.programmargs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Utility to prompt for a password.
 *
 */

public class PasswordPrompt
{
   private static class MaskingThread
         extends Thread
   {
      private volatile boolean stop = true;
      private char echochar = ' ';

      /**
       *@param prompt The prompt displayed to the user
       */
      public MaskingThread(String prompt)
      {
         System.out.print(prompt);
      }

      /**
       * Begin masking until asked to stop.
       */
      public void run()
      {

         int priority = Thread.currentThread().getPriority();
         Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

         try
         {
            while(stop)
            {
               System.out.print(""+"\b"+echochar+"\b");
               //attempt masking at this rhythm
               try
               {
                  Thread.sleep(1);
               }
               catch(InterruptedException iex)
               {
                  Thread.currentThread().interrupt();
                  return;
               }
            }
         }
         finally // restore the original priority
         {
            Thread.currentThread().setPriority(priority);
         }
      }

      /**
       * Instruct the thread to stop masking.
       */
      public void stopMasking()
      {
         this.stop = false;
      }
   }

   /**
    *This method prompts the user to enter a password
    *@param prompt The prompt to display to the user
    *@return The password as entered by the user
    */
   public static String getPassword(String prompt)
   {
      String retval = null;
      MaskingThread et = new MaskingThread(prompt);
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

      // start masking
      et.start();

      try
      {
         retval = in.readLine();
      }
      catch(IOException ioe)
      {
         ioe.printStackTrace();
      }
      // stop masking
      et.stopMasking();
      return retval;
   }

   public static void main(String[] argv)
   {
      System.out.println("Password=" + PasswordPrompt.getPassword("Password:\n"));
   }
}
