package com.sap.sdb.syncMan.design;

/**
 * ServerNode is a named tree node for a server
 *
 */
public class ServerNode {

		private String _name;
		
		/**
		 * The name is the only state and is what toString returns.
		 */
		public ServerNode(String name) {
			
			_name = name;
		}
		
		public String toString() {
			return _name;
		}
		
		// currently returns always true
		public boolean hasChildren() {
			
			return true;
		}
		
}
