/*
 * Declares an empty interface with no members.
 */
package com.sap.sdb.tools.ui.syncman;

public interface IMessageConsumer 
{

}
