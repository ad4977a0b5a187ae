/*
 * Passes notifications between threads in two stages, each list guarded by its own monitor.
 * Notifications added in batches wait in the build list, and each taker removes one and marks it
 * as being built. Notifications added singly go to the send list, from which takers remove one and
 * mark it as sending. Takers block in JmsThread.performWait until their list has an element, and
 * each add wakes one waiter. Removal by consumer takes the build lock and then the send lock; no
 * other method holds both.
 */
package com.sap.sdb.msgServer.util;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.agents.JmsThread;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.jms.JMSException;

public class SendingNotificationQueue {
  private boolean myVerbose = false;

  // If messages were read from the database they must be build into a SendNotification.
  // If the message is build in the Sender method it is directly added to the SendingQueue

  private LinkedList myMsgToBuild = null;
  private LinkedList myMsgToSend = null;
  private static final String MSG_TO_BUILD =
    "message to build";
  private static final String MSG_TO_SEND =
    "notification to send";

  public SendingNotificationQueue() {
    myMsgToBuild = new LinkedList();
    myMsgToSend = new LinkedList();
  }

  /**
   * Setter for every trace output
   *
   * @param verbose flag for every trace output
   */
  public void setVerbose(boolean verbose) {
    myVerbose = verbose;
  }

  public SendNotification getNotificationForBuilding() throws InterruptedException {
    SendNotification tResult = null;

    synchronized (myMsgToBuild) {
      // A loop rather than an if: after waking, another taker may already have emptied the list,
      // so the size is checked again before removing.
      while (myMsgToBuild.size() <= 0) {
        JmsThread.performWait(myMsgToBuild, 0L, MSG_TO_BUILD);
      }

      tResult = (SendNotification) myMsgToBuild.removeFirst();
      tResult.setIsBuildMessage();
    }

    return tResult;
  }

  public void removeAllNotificationsForConsumer(long aConsumerID) throws JMSException {
    synchronized (myMsgToBuild) {
      synchronized (myMsgToSend) {
        // Pass 0 scans the build list and pass 1 the send list; with both locks held, neither list
        // can change while a consumer's entries are removed.
        for (int currList = 0; currList < 2; currList++) {
          LinkedList currentList = null;
          if (currList == 0) {
            currentList = myMsgToBuild;
          } else {
            currentList = myMsgToSend;
          }

          // Removing through the iterator keeps the traversal valid; removing from the list
          // directly would throw ConcurrentModificationException.
          ListIterator iter = currentList.listIterator();
          while (iter.hasNext()) {
            SendNotification tNotification = (SendNotification) iter.next();

            if (tNotification.getConsumerID() == aConsumerID) {
              iter.remove();
              if (myVerbose) {
                Server.log("Removed SendNotification messageID <" +
                	   tNotification.getMessageID() +
                	   ">, consumerID <" +
                	   tNotification.getConsumerID() + ">");
              }
            }
          }
        }
      }
    }
  }

  public SendNotification getFirstMsgReadyToSend() throws InterruptedException {

    synchronized (myMsgToSend) {
      while (myMsgToSend.size() <= 0) {
        JmsThread.performWait(myMsgToSend, 0L, MSG_TO_SEND);
      }

      SendNotification tNotification = (SendNotification) myMsgToSend.removeFirst();
      tNotification.setIsSending();

      return tNotification;
    }
  }

  public int getMessagesToSend() {
    int tMsgCount = 0;

    synchronized (myMsgToSend) {
      // The count is a snapshot and may be stale as soon as the lock is released.
      tMsgCount = myMsgToSend.size();
    }

    return tMsgCount;
  }

  public int getMessagesToBuild() {
    int tMsgCount = 0;

    synchronized (myMsgToBuild) {
      tMsgCount = myMsgToBuild.size();
    }

    return tMsgCount;
  }

  public void addMessageToSend(SendNotification aNotification) {

    synchronized (myMsgToSend) {
      aNotification.setIsInSendQueue();
      myMsgToSend.addLast(aNotification);
      // One notify per added element wakes at most one blocked taker.
      myMsgToSend.notify();
    }
  }

  public void addSendNotifications(SendNotification[] aNotifications, int aUsedSize) {

    synchronized (myMsgToBuild) {
      // Only the first aUsedSize slots are queued. For a length-10 array with aUsedSize 3, indices
      // 0 to 2 are queued and the rest are ignored.
      for (int currElem = 0; currElem < aUsedSize; currElem++) {
        myMsgToBuild.addLast(aNotifications[currElem]);
        myMsgToBuild.notify();
        if (myVerbose) {
          Server.log("Add SendNotification messageID <" +
        	     aNotifications[currElem].getMessageID() +
        	     ">, consumerID <" +
        	     aNotifications[currElem].getConsumerID() + ">");
        }
        // The slot is cleared so the caller's array no longer references a notification the queue
        // now holds.
        aNotifications[currElem] = null;
      }
    }
  }
}
