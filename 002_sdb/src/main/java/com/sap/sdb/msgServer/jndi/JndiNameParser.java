/*
 * Parses JNDI names as compound names whose components are separated by dots and read left to
 * right, so "jms.queues.orders" yields the three components jms, queues and orders.
 */
package com.sap.sdb.msgServer.jndi;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

public class JndiNameParser implements NameParser {

  private final static Properties sSyntax = new Properties();
  static {
    sSyntax.put("jndi.syntax.direction", "left_to_right");
    sSyntax.put("jndi.syntax.separator", ".");
  }

  /**
   *  Constructor methods
   */
  public JndiNameParser() {
  }

  /**
   *  Interface NameParser
   */
  public Name parse(String name) throws NamingException {
    return (new CompoundName(name, sSyntax));
  }
}
