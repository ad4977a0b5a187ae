package com.sap.sdb.tools.util.server;

/**
 * Instances of this class are used by all server-related errors.
 * @see		com.sap.sdb.tools.util.server.Server
 */

public class ServerException extends Exception {
 
        /**
         * Creates a server exception with the server's name and a detail message.
         * @param       p_server		The server.
         * @param       p_message		The detail message.
         */
        public ServerException (Server p_server, String p_message) {
        	// p_server must not be null; its name can still be null if the failure came before the
        	// name was read.
        	super ("Server <" + p_server.getName() + ">: " + p_message);
        }

        /**
         * Creates a server exception with the server's name and a detail message.
         * This is a convenience constructor.
         * @param       p_server		The name of the server.
         * @param       p_message		The detail message.
         */
        public ServerException (String p_server, String p_message) {
        	// Example message: "Server <main>: Port 8080 already in use."
        	super ("Server <" + p_server + ">: " + p_message);
        }

}
