/*
 * Acts as the InitialContextFactory for this naming provider: each getInitialContext call builds a
 * new JndiContext from the environment it is given.
 */
package com.sap.sdb.msgServer.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class JndiFactory implements InitialContextFactory {

  /**
   *  Constructor methods
   */
  public JndiFactory() {
  }

  /**
   *  Interface InitialContextFactory
   */
  public Context getInitialContext(Hashtable environment) throws NamingException {
    return new JndiContext(environment);
  }

}
