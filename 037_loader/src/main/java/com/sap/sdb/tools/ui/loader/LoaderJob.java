/*
 * Runs one loader command string as an Eclipse job. run starts a daemon thread that calls the
 * loader's cmd, then polls that thread every millisecond while updating the progress monitor. The
 * first time the monitor reports cancellation, run starts a second thread that calls the loader's
 * cancel. Both threads write their outcome into the shared m_iStatus field, and run returns that
 * field once the command thread has ended and any cancel thread has been joined.
 */
package com.sap.sdb.tools.ui.loader;

import com.sap.dbtech.powertoys.Loader;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.resources.base.IResource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class LoaderJob extends Job implements ICoreEventListener

{

  /**
   * Set when the cancel thread is started, so a monitor that stays cancelled over many polling
   * rounds does not start a second one.
   */
  private boolean            m_cancel;

  private String             m_cmd;

  private Loader             m_loader;

  private IResource          m_resource;

  private Thread             m_thread;

  /**
   * Starts as OK and is replaced by the worker threads; each replacement carries over the plugin
   * and code of the previous status.
   */
  private Status             m_iStatus;

  private Object             m_identifier;

  public LoaderJob(Object identifier, Loader loader, IResource resource, String cmd)

  {

    super("Loader Job");

    m_cmd = cmd;

    m_loader = loader;

    m_resource = resource;

    m_cancel = false;

    m_iStatus = (Status) Status.OK_STATUS;

    m_identifier = identifier;

    // Registers this job so that coreEvent can cancel it.
    CorePlugin.getDefault()
        .getCoreEventManager()
        .addListener(this, 15);

  }

  public IStatus run(IProgressMonitor monitor)

  {

    m_thread = new Thread("Loader Thread") {

      public void run()
      {

        try {

          // Blocks until the loader finishes, which is why it runs on its own thread while run
          // keeps polling.
          m_loader.cmd(m_cmd);

          // On success the message becomes the command text and the current severity is kept.
          m_iStatus = new Status(

          m_iStatus.getSeverity(), m_iStatus.getPlugin(),

          m_iStatus.getCode(), m_cmd, null);

        } catch (Exception ex) {

          ex.printStackTrace();

          // Any exception becomes an ERROR status that holds the exception text and the exception
          // itself.
          m_iStatus = new Status(

          IStatus.ERROR, m_iStatus.getPlugin(),

          m_iStatus.getCode(), ex.toString(), ex);

        }
      }
    };

    m_thread.setPriority(Thread.MIN_PRIORITY);

    m_thread.setDaemon(true);

    m_thread.start();
    long m_sleep = 1;
    Thread _cancelLoaderThread = null;
    monitor.beginTask("Loader Tread", IProgressMonitor.UNKNOWN);

    try {

      while (m_thread.isAlive()) {

        // The !m_cancel test makes sure the cancel thread is started only once.
        if (monitor.isCanceled() && !m_cancel) {

          try {

            m_cancel = true;

            _cancelLoaderThread = new Thread("Cancel Loader Thread") {

              public void run()
              {

                try {

                  m_loader.cancel();

                } catch (Exception ex) {

                  m_iStatus = new Status(

                  IStatus.ERROR, m_iStatus.getPlugin(),

                  m_iStatus.getCode(), ex.toString(), ex);

                }
              }
            };

            _cancelLoaderThread.setPriority(Thread.MAX_PRIORITY);

            _cancelLoaderThread.start();

          } catch (Exception ex) {

            // If the cancel thread cannot be created or started, run returns at once without
            // waiting for the command thread.
            return new Status(

            IStatus.ERROR, m_iStatus.getPlugin(),

            m_iStatus.getCode(), ex.toString(), ex);

          }
        }

        monitor.subTask("Executing:" + m_cmd);

        try {

          Thread.sleep(1);

        } catch (InterruptedException e) {

          Thread.interrupted();

        }
        monitor.worked(1);

      }

      // Joining here makes sure a status written by the cancel thread is in place before m_iStatus
      // is returned.
      while (_cancelLoaderThread != null && _cancelLoaderThread.isAlive()) {

        try {

          _cancelLoaderThread.join();

        } catch (InterruptedException e) {

          Thread.interrupted();

        }
      }

    } finally {

      // Runs in the finally block, so the monitor is also closed on the early error return.
      monitor.done();

    }

    return m_iStatus;

  }

  public Object getIdentifier()
  {

    return m_identifier;

  }

  public String getCMD()

  {

    return m_cmd;

  }

  public Loader getLoader()

  {

    return m_loader;

  }

  public IResource getResource()

  {

    return m_resource;

  }

  @Override
  public void coreEvent(ICoreEvent event)
  {
    // Job.cancel marks the running job's monitor as cancelled, and the polling loop in run then
    // starts the loader cancel.
    if ( event.getType() == 2 )
      this.cancel();
    
  }

}
