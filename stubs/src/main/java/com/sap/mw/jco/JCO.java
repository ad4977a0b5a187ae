// Stand-in for the RFC connector (JCo) client API: only the members the project calls.
// No RFC runtime or remote system exists here, so connecting a client fails with JCO.Exception.
package com.sap.mw.jco;

import java.util.HashMap;

/**
 * Imitates the JCo client API with no remote system behind it: connecting always fails, and
 * function parameters are kept in plain maps.
 */
public class JCO {

    public static Client createClient(String client, String user, String password, String language,
                                      String messageServer, String systemName, String group) {
        return new Client(messageServer + "/" + systemName);
    }

    public static class Exception extends RuntimeException {
        public Exception(String message) {
            super(message);
        }
    }

    public static class Client {
        private final String system;

        Client(String system) {
            this.system = system;
        }

        public void connect() {
            // Always throws in this stub, unlike JCo, which opens a connection to the system.
            throw new Exception("No RFC connection available to " + system);
        }

        public void execute(Function function) {
            throw new Exception("Client not connected to " + system);
        }

        public void disconnect() {
        }
    }

    public static class Repository {
        public Repository(String name, Client client) {
        }

        public IFunctionTemplate getFunctionTemplate(String name) {
            return new IFunctionTemplate() {
            };
        }
    }

    public static class Function {
        private final ParameterList imports = new ParameterList();
        private final ParameterList exports = new ParameterList();

        public Function(IFunctionTemplate template) {
        }

        public ParameterList getImportParameterList() {
            return imports;
        }

        public ParameterList getExportParameterList() {
            return exports;
        }
    }

    public static class ParameterList {
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setValue(String value, String name) {
            values.put(name, value);
        }

        public String getString(String name) {
            Object value = values.get(name);
            return value == null ? null : value.toString();
        }
    }
}
