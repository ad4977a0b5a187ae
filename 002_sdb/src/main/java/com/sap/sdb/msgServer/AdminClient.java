/*
 * Command-line admin client for a message server. It parses options into a host, admin port,
 * password and encryption setting, either one by one or from an access key, then connects through
 * an AdminConnection and sends the password. After that it sends either the single command given
 * as an argument or each line read from standard input, printing every answer. A parse error
 * prints usage and exits with status 1, as does any failure while connecting or talking to the
 * server.
 */
package com.sap.sdb.msgServer;

import com.sap.sdb.msgServer.client.AdminConnection;
import com.sap.sdb.programmargs.AccParams;
import com.sap.sdb.programmargs.PasswordPrompt;
import com.sap.sdb.syncMan.tool.Resources;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AdminClient {
    private static final String MSG_SERVER = "-msgserver_host";
    private static final String MSG_SERVER_ADMIN_PORT = "-msgserver_admin_port";
    private static final String PASSWORD = "-password";
    private static final String ACCESS_KEY = "-access_key";
    private static final String SECURITY_PROVIDER = "-security_provider";
    private static final String ENCRYPTION = "-encryption";

    public static void main(String args[]) {
	String hostname = null;
	String password = null;
        String access_key = null;
        String security_provider = null;
	String ms_admin_port = null;
	String command = null;
    String ms_ssl = null;

	try {
	    int i = 0;
	    while (i < args.length) {
                // An access key fills password, host, admin port and encryption from stored
                // parameters; each is rejected with exit 1 if an earlier option already set it to
                // a non-empty value.
                if ((args[i].equals("-A")) || (args[i].equals(ACCESS_KEY))) {
                    // A missing value after any option throws ArrayIndexOutOfBoundsException,
                    // which the outer catch turns into the usage text.
                    access_key = args[i + 1];
                    i = i + 2;

                    // -security_provider only takes effect when given before -A, since its current
                    // value is passed here.
                    AccParams param = new AccParams(access_key,security_provider);
                    param.loadParameters();

                    if (password != null && password.length() > 0) {
                        System.out.println("Password " + Resources.getString("CMDLine.Error"));
                        System.exit(1);
                    }
                    password = param.getMsgAdminPassword();

                    if (hostname != null && hostname.length() > 0) {
                        System.out.println("Message Server Host " + Resources.getString("CMDLine.Error"));
                        System.exit(1);
                    }
                    hostname = param.getMsgServer();

                    if (ms_admin_port != null && ms_admin_port.length() > 0) {
                        System.out.println("Message Server Admin Port " + Resources.getString("CMDLine.Error"));
                        System.exit(1);
                    }
                    ms_admin_port = param.getMsgSvrAdminPort();

                    if (ms_ssl != null && ms_ssl.length() > 0) {
                        System.out.println("Message Server Secure " + Resources.getString("CMDLine.Error"));
                        System.exit(1);
                    }
                    ms_ssl = param.getMsg_SSL();
                } else if (args[i].equals(MSG_SERVER)) {
		    if (hostname != null && hostname.length() > 0) {
			System.out.println("Message Server Host " + Resources.getString("CMDLine.Error"));
			System.exit(1);
		    }
		    hostname = args[i + 1];
		    i = i + 2;
		} else if (args[i].equals(MSG_SERVER_ADMIN_PORT)) {
		    if (ms_admin_port != null && ms_admin_port.length() > 0) {
			System.out.println("Message Server Admin Port " + Resources.getString("CMDLine.Error"));
			System.exit(1);
		    }
		    ms_admin_port = args[i + 1];
		    i = i + 2;
                } else if (args[i].equals(SECURITY_PROVIDER)) {
                    security_provider = args[i + 1];
                    i = i + 2;
		} else if (args[i].equals("-p") || args[i].equals(PASSWORD)) {
		    if (password != null && password.length() > 0) {
			System.out.println("Password " + Resources.getString("CMDLine.Error"));
			System.exit(1);
		    }
		    try {
			String tmp = args[i + 1];
			if (!tmp.startsWith("-"))
			    password = tmp;
		    } catch (ArrayIndexOutOfBoundsException excar) {
			// No password given -> prompt is used
		    }
		    if (password == null || password.length() < 1) {
			i = i + 1;
			password = PasswordPrompt.getPassword("Message Server Admin Password:\n");
		    } else {
			i = i + 2;
		    }
		    // Typed and prompted passwords pass through buildLogonQualifier; a password loaded
		    // from an access key does not.
		    password = buildLogonQualifier(password);
		} else if (args[i].equalsIgnoreCase(ENCRYPTION)) {
		    ms_ssl = args[i + 1];
		    i = i + 2;

		} else {
		    // Any unrecognised argument becomes the single command; a second one fails with its
		    // 1-based position, so arguments "a b" report position 2.
		    if (command != null) {
			throw new Exception("unknown argument in command line at position " + (i + 1) + ": " + args[i]);
		    }
		    command = args[i];
		    i++;
		}
	    }
	    // Host, admin port and password are all required, whichever way they were supplied.
	    if (ms_admin_port == null || ms_admin_port.length() < 1 || hostname == null || hostname.length() < 1 || password == null || password.length() < 1) {
		throw new Exception(Resources.getString("Insufficient_Connect_Parameter"));
	    }
	} catch (Exception e) {
	    System.err.println(e);
	    System.err.println();
	    System.err.println("Options without access key:");
	    System.err.println(
		    "   -msgserver_host <hostname> -msgserver_admin_port <portnumber> -password <password> [-encryption SSL] [<command>]");
	    System.err.println();
	    System.err.println("Options with access key:");
	    System.err.println("[-security_provider <provider>] -A <acces key> [<command>]");
	    System.err.println();
	    System.err.println("The password will be converted to uppercase, if not surrounded with double quotes.");
	    System.exit(1);
	}

	try {
	    // A non-numeric port throws NumberFormatException, which the catch below prints before
	    // exiting with 1.
	    int portnumber = Integer.parseInt(ms_admin_port);
	    // Only the value ssl, in any case, turns on SSL; any other -encryption value gives a plain
	    // connection.
	    boolean useSSL = ms_ssl == null ? false : ms_ssl.equalsIgnoreCase("ssl");
	    boolean embedded = false;

	    AdminConnection adminConnect = new AdminConnection();
	    adminConnect.connectToAdminService(useSSL, embedded, hostname, portnumber);
	    System.out.print("Connected to " + adminConnect.getInetAddress() + ":" + adminConnect.getPort());
	    if (useSSL) {
		System.out.print(" with SSL Connection");
	    }
	    System.out.println();

	    if (password != null) {
		adminConnect.sendMessage("password " + password);
		String answer = adminConnect.receivedMessage();
		// A reply is printed only when it is not a success reply, meaning it starts with neither
		// OK nor the notification class name; the session continues either way.
		if (answer != null && !answer.startsWith("OK") && !answer.startsWith("com.sap.sdb.msgServer.util.OkNotification"))
		    System.out.println(answer);
	    }

	    String commandLine;
	    // The interactive loop ends at end of input or when receivedMessage returns null.
	    if(command == null) {
		java.io.BufferedReader fromUser = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
		System.out.print(">"); //$NON-NLS-1$
		while ((commandLine = fromUser.readLine()) != null) {
		    adminConnect.sendMessage(commandLine);
		    String answer = adminConnect.receivedMessage();
		    if (answer == null)
			break;	// end command loop
		    System.out.println(answer);
		    System.out.print(">");
		}
	    } else {
		System.out.println(command);
		adminConnect.sendMessage(command);
		String answer = adminConnect.receivedMessage();
		if (answer != null) {
		    System.out.println(answer);
		}
	    }

	    adminConnect.close();
	    System.out.println("Connection closed");
	} catch (Exception e) {
	    System.err.println(e);
	    System.exit(1);
	}
    }

    /**
     * A value longer than one character that starts with a double quote loses its first and last
     * characters and keeps its case, so "Secret" becomes Secret. The last character is removed
     * whether or not it is a quote. Any other value is uppercased, so abc becomes ABC, and null or
     * empty input is returned unchanged.
     */
    private static String buildLogonQualifier(String name) {
	if (name == null || name.length() < 1) {
	    return name;
	} else if (name.length() > 1 && name.charAt(0) == '"') {
	    return name.substring(1, name.length() - 1);
	}
	return name.toUpperCase();
    }
}
