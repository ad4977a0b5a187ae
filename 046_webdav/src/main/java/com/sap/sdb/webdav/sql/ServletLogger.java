package com.sap.sdb.webdav.sql;

import javax.servlet.http.HttpServlet;

/**
 * Writes the SQL trace to the servlet's log.
 */
public class ServletLogger implements Logger {

    private HttpServlet myServlet;

    public ServletLogger(HttpServlet servlet) {
        myServlet = servlet;
    }

    public void log(String message) {
        myServlet.log(message);
    }
}
