package com.sap.sdb.tools.jrs.api;

import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.jrs.impl.JrsRepository;

public class JrsRepositoryFactory
{
  /**
   * The single shared repository. It stays in place until reset() clears it.
   */
  private static JrsRepository mInstance = null;
  private static SdbLogger mLogger = null;

  /**
   * constructor.
   */
  private JrsRepositoryFactory()
  {
  }

  /**
   * @return instance of {@link IJrsRepository} without logging
   */
  public static IJrsRepository getInstance()
  {
    if (mInstance == null)
    {
      mInstance = new JrsRepository();
    }
    return mInstance;
  }

  /**
   * @param aLogging the logging facility providing the JRS logger
   * @return instance of {@link IJrsRepository}
   * @throws SdbLoggingException if general error if logging.
   */
  public static IJrsRepository getInstance(SdbLogging aLogging) throws SdbLoggingException
  {
    // The logger is looked up on every call, but only a first-time creation passes it on. An
    // existing instance keeps the logger it was built with, or none.
    mLogger = aLogging.getSdbLogger("JRS", "com.sap.sdb.tools.jrs");
    if (mInstance == null)
    {
      mInstance = new JrsRepository(mLogger);
    }
    return mInstance;
  }

  /** reset internal instance to null. */
  public static void reset()
  {
    // The next getInstance call creates a new repository. References already handed out keep the
    // old one.
    mInstance = null;
  }

}
