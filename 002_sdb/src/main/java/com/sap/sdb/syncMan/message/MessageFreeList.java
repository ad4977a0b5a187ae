package com.sap.sdb.syncMan.message;

import java.util.LinkedList;

public class MessageFreeList
{

   private static MessageFreeList               s_instance          = null;

   private LinkedList                           m_rowSendList       = new LinkedList();


   // number of messages to keep on the free list
   static private final int                     MAX_FREE_LIST_SIZE   = 64;

   /*------------------------------------*/
   /**
    * static initializer, setup messageFreeList
    */
   static
   {
      s_instance = new MessageFreeList();
   }


   
   /*------------------------------------*/
   private MessageFreeList()
   {
   }


   
   /*------------------------------------*/
   /**
    * Get a RowSendMessage object off the free list or create a new one if the free list is empty
    */
   static public RowSendMessage getRowSendMessage()
   {
      RowSendMessage rowMsg = null;

      synchronized (s_instance.m_rowSendList)
      {
         if (s_instance.m_rowSendList.size() > 0)
         {
            rowMsg = (RowSendMessage) s_instance.m_rowSendList.removeFirst();
         }
      }

      // if there is no message on the the free list then create a new one
      if (rowMsg == null)
      {
         rowMsg = new RowSendMessage();
      }

      // reset the message so it's ready to go
      rowMsg.resetSendMessage();

      return rowMsg;
   }


   
   /*------------------------------------*/
   /**
    * Move a RowSendMessage object to the free list
    */
   static public void freeRowSendMessage(RowSendMessage msg)
   {
      synchronized (s_instance.m_rowSendList)
      {
         if (s_instance.m_rowSendList.size() < MAX_FREE_LIST_SIZE)
         {
            s_instance.m_rowSendList.addLast(msg);
         }
      }
   }
}
