/*
 * Stand-in for the database server's JDBC driver: the type of its connections, which are
 * proxies made in this package over an H2 connection (see SapDBHandler).
 */
package com.sap.dbtech.jdbc;

import java.sql.Connection;

interface ConnectionSapDB extends Connection
{
}
