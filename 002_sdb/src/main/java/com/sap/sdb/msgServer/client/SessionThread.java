/*
 * Runs one daemon thread per session. The thread takes message notifications from its own
 * NotificationQueue, which is registered with the session's network handler, and hands each
 * message to the MessageListener of the consumer it belongs to. pleaseStart and pleaseStop drive
 * the two flags that run reads. A suspend parks the thread on waitobj until pleaseStart(true)
 * notifies it. A permanent stop interrupts and joins the thread, then unregisters and clears the
 * queue. Listener calls run while holding this thread object's monitor, the same monitor that
 * pleaseStart and pleaseStop take.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ListNotificationQueue;
import com.sap.sdb.msgServer.util.MessageConsumerInfo;
import com.sap.sdb.msgServer.util.MessageNotification;
import com.sap.sdb.msgServer.util.NotificationQueue;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageListener;

public class SessionThread extends Thread {

    // ------------
    // -- fields --
    // ------------

    /** the session object being controlled */
    private SessionImpl mySession;
  
    /**
     * Set only by pleaseStop(true) and cleared by pleaseStart; while it is true, run leaves both
     * loops and the thread ends.
     */
    private boolean myShouldStop;
    /**
     * Set by pleaseStop(false); run checks it between messages and parks in doSuspend until
     * pleaseStart(true) clears it.
     */
    private boolean myShouldSuspend;
    
    /**
     * Notifications for this session arrive here once enableQueue has registered it with the
     * network handler.
     */
    private NotificationQueue myQueue;

    private boolean myVerbose = false;
    
    /**
     * Monitor used only for suspend and resume: doSuspend waits on it and pleaseStart(true)
     * notifies it.
     */
    private Object waitobj;

    public SessionThread(SessionImpl session) {
        super("SessionThread");

        mySession = session;

        myShouldStop = true; // so that we can use pleaseStart to start it.
        myShouldSuspend = true; // so that we can use pleaseStart to resume it.
        myQueue = new ListNotificationQueue();
        waitobj = new Object();
    }

    public String getQueueID() {
        return myQueue.getID();
    }

    public boolean isQueueDeactivated() {
        return myQueue.isDeactivated();
    }

    /**
     * With restart true the call wakes a thread that was already started and is parked in
     * doSuspend. With restart false it registers the queue and starts the thread, which
     * Thread.start allows only once, so every later resume must pass true. The leading check makes
     * a call on a running, unsuspended thread do nothing.
     */
    public synchronized void pleaseStart(boolean restart) {
        if ((myShouldStop) || (myShouldSuspend)) {
            myShouldStop = false;
            myShouldSuspend = false;

            if (restart) {
                synchronized (waitobj) {
                    waitobj.notify();
                }
            } else {
                enableQueue();
                setDaemon(true);
                start();
            }
        }
    }

    /**
     * A non-permanent stop only sets the suspend flag and returns at once; the thread parks the
     * next time run checks the flag, which can be after the message it already holds.
     */
    public synchronized void pleaseStop(boolean permanently) {
        if (!permanently) {
            myShouldSuspend = true;
            return;
        }

        // A second permanent stop returns here without interrupting or joining again.
        if (myShouldStop) {
            return;
        }
        myShouldStop = true;
        // Clearing the suspend flag lets the doSuspend loop end when the interrupt wakes its wait,
        // so a suspended thread can still exit.
        myShouldSuspend = false;

        // The thread is neither interrupted nor joined from inside its own listener callback,
        // because join would then wait for itself.
        if (isAlive() && currentThread() != this) {
            interrupt();
        }
        mySession.getNetworkHandler().log(new StringBuffer()
                .append(" Stopping with session queue size: ")
                .append(getQueueSize())
                .toString());
        boolean interrupted = false;
        // A listener that stops its own session runs on this thread, which ends after it returns.
        while (isAlive() && currentThread() != this) {
            try {
                join(); // wait for the thread to exit
            } catch (InterruptedException ex) {
                interrupted = true;
            }
        }
        // The caller's interrupt status, swallowed so that joining could continue, is restored
        // here.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        // Unregistering and clearing come after the join, so in the usual case the thread has
        // already stopped popping from the queue.
        disableQueue();
    }

    public void enableQueue() {
        mySession.getNetworkHandler().register(myQueue);
    }

    public int getQueueSize() {
        return myQueue.getQueueSize();
    }

    public void disableQueue() {
        mySession.getNetworkHandler().unregister(myQueue);
        // Notifications still pending are dropped, not delivered.
        myQueue.clear();
    }

    public void run() {
        while (!myShouldStop) {
            while (!myShouldSuspend && !myShouldStop) {
                try {
                    // 1) Get message notification from queue
                    MessageNotification msgNotification = 
                            (MessageNotification)myQueue.pop();
                    
                    // 2) Check if queue is deactivated and correct minimuSize is reached
                    if ( (myQueue.getQueueSize() < mySession.getNetworkHandler().getMaxClientQueueSize() * .5) &&
                         myQueue.isDeactivated()) {
                        
                        // Reactivate the consumers
                        if (myVerbose) {
                            mySession.getNetworkHandler().
                                    log(new StringBuffer().
                                        append("INFO: Queue <").append(myQueue.getID()).
                                        append("> fell below size limit.\r\n").
                                        append("Consumers of client queue will be reactivated.").
                                        toString());
                        }
                        // Example: with a maximum client queue size of 1000 the threshold is 500.
                        // A deactivated queue that holds 499 notifications after this pop gets its
                        // consumers reactivated, and the flag is cleared so this happens once per
                        // deactivation.
                        mySession.getNetworkHandler().reactivateSessionConsumers(msgNotification);
                        myQueue.setIsDeactivated(false);
                    }
                    
                    // 3) prepare message for the client    -> parameterBlock and such
                    MessageImpl msg = msgNotification.getMessage();
                    msg.prepareForClient();
                    
                    // look up the listener of the consumer who gets the message
                    MessageConsumerInfo aConsumer = msgNotification.getMessageConsumerInfo();
                    // The consumer info carries only a listener id, which the session maps to the
                    // listener object; a null result is logged below instead of delivered.
                    MessageListener listener = 
                            mySession.getMessageListener(aConsumer.getMessageListener());
                    
                    // 4) Only if Acknowledge is sent, after listener has received the message (Transacted sessions)
                    if (mySession.isTransactedMsgReceive()){
                        mySession.acknowledgeReceivedTransactionMsg(msgNotification);
                    }                                        
                    
                    // A suspend requested while the message was being prepared parks the thread
                    // here, before delivery. After resuming, the message is delivered, or pushed
                    // back if a permanent stop came meanwhile.
                    if (myShouldSuspend) {
                        doSuspend();
                    }

                                                            
                    if (listener != null) {
                        // SessionThread has no locks on its session's queue
                        // when we get here
                        synchronized (this) {
                            // Because pleaseStop is synchronized on this same object, a permanent
                            // stop cannot set myShouldStop while onMessage and its acknowledge
                            // run. If the stop was set first, the notification goes back onto the
                            // queue instead.
                            if (!myShouldStop) {
                                listener.onMessage(msg); // notify the client
                                // Acknowledge message if session is set to auto acknowledge                                                                     
                                mySession.sendAutoAcknowledgeIfRequired(msgNotification);
                            } else {
                                myQueue.pushBack(msgNotification);
                            }
                        } // sync
                    } else {
                        mySession.getNetworkHandler().log(new StringBuffer().
                                        append("Warning no message listener with id: ").
                                        append(aConsumer.getMessageListener()).toString());
                    }
                } catch (JMSException ex) {
                    // A JMSException from any step goes to the connection's ExceptionListener when
                    // one is set and is then logged; the loop goes on with the next notification.
                    ExceptionListener listener = null;
                    try {
                        listener = mySession.getConnection()
                                .getExceptionListener();
                    } catch (JMSException ex2) {
                        ex2.printStackTrace();
                        mySession.getNetworkHandler().log(new StringBuffer()
                                .append("Unexpected exception in class ")
                                .append("SessionThread/run: ").append(ex2)
                                .toString());
                    }
                    if (listener != null) {
                        listener.onException(ex);
                    }
                    mySession.getNetworkHandler().log(new StringBuffer()
                            .append("Exception in class ")
                            .append("SessionThread/run: ").append(ex.toString())
                            .toString());
                } catch (InterruptedException ex) {
                } catch (Exception ex) {
                    // An InterruptedException is ignored above, so the loop simply re-tests the
                    // flags; other exceptions are logged with the queue size and the loop
                    // continues.
                    mySession.getNetworkHandler().log(new StringBuffer()
                            .append("Unexpected exception ").append(ex.toString())
                            .append(" ;Queue Size:").append(myQueue.getQueueSize())
                            .toString());
                }
            } // while

            // we may get here only from pleaseStop(false)
            if (myShouldSuspend) {
                doSuspend();
            }
        } // while

        mySession.getNetworkHandler().log("Listener thread stopped.");
    }
    
    /**
     * Blocks on waitobj while myShouldSuspend is set. Notifies and interrupts both wake the wait,
     * and interrupts are ignored, so only a cleared flag, from pleaseStart(true) or
     * pleaseStop(true), lets it return.
     */
    private void doSuspend() {
        synchronized (waitobj) {
            while (myShouldSuspend) {
                // sleep till we get a notify
                try {
                    waitobj.wait();
                } catch (InterruptedException iex) {
                    // ignore the exception
                }
            }
        }
    }
}
