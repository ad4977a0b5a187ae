/*
 * Builds a DataSource from a JNDI Reference. The reference's class name must be
 * javax.sql.DataSource and its "factory" address must name this factory. Its "url", "username" and
 * "password" addresses then feed a DataSource that uses a fixed JDBC driver class. Input that is
 * not a Reference yields null.
 */
package com.sap.sdb.tools.util.database;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * The DataSourceFactory is able to produce an instance of the
 * <code>DataSource</code> class for the MaxDB JDBC driver.
 *
 */
public class DataSourceFactory implements ObjectFactory
{

    /**
     * name, nameCtx and environment are never read; all settings come from the Reference's
     * addresses.
     */
    public Object getObjectInstance(Object obj, Name name, Context nameCtx,
              Hashtable environment)
        throws Exception
    {
        if (obj instanceof Reference) {
            Reference ref = (Reference) obj;
            if (!ref.getClassName().equals("javax.sql.DataSource")) {
                throw new Exception(
                    new StringBuffer()
                        .append("Unknown object class: ")
                        .append(ref.getClassName())
                        .append("; Expected javax.sql.DataSource").toString());
            }

            // The content object is compared with equals, so a content that is not exactly this
            // string is rejected.
            if (!ref.get("factory").getContent().equals(
                    "com.sap.sdb.tools.util.database.DataSourceFactory")) {
                throw new Exception(
                    new StringBuffer()
                        .append("Wrong factory class: ")
                        .append(ref.get("factory").getContent())
                        .append("; Expected com.sap.sdb.tools.util.database.DataSourceFactory").toString());
            }

            // call constructor with JDBC driver class, URL, user name and 
            // password
            try
            {
                String jdbcDriver      = "com.sap.dbtech.jdbc.DriverSapDB";
                String databaseURL     = (String)ref.get("url").getContent();
                String databaseUser    = (String)ref.get("username").getContent();
                String databasePassword = (String)ref.get("password").getContent();

                // The DataSource constructor loads the driver class and opens one connection to
                // test the settings. An unreachable database or bad credentials therefore fail
                // here, and the catch below rewraps the error with the cause's toString in the
                // message.
                return new DataSource(jdbcDriver, databaseURL, databaseUser, databasePassword);
            }
            catch (Exception e)
            {
                // make sure all exceptions are propagated
                throw new Exception(
                    new StringBuffer()
                        .append("Error while creating a DataSource: ")
                        .append(e.toString()).toString());
            }
        }
        // Returning null tells the JNDI naming manager that this factory cannot build an object
        // from the given input.
        return null;
    }
}
