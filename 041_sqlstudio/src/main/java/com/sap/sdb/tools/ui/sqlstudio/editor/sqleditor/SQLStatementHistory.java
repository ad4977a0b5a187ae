/*
 * Keeps a browser-like history of executed SQL statements, with a cursor (currentPos) that splits
 * the list into entries behind it and entries ahead of it. addEntry appends a statement and moves
 * the cursor past the end. backward, forward and shiftCurrentEntry move the cursor and load the
 * chosen statement into the active SQL editor. Each change calls update on the registered backward
 * and forward actions so they can refresh.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor;

import com.sap.sdb.tools.ui.editors.toolseditor.ParserUtil;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.action.SQLStatementHistoryAction;

import java.util.Vector;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;

public class SQLStatementHistory {
	
		/**
		 * Statements are kept oldest first; the same statement is never stored twice in a row.
		 */
		private Vector<StatementHistoryEntry> m_statements;
		/**
		 * Ranges from 0 to size: entries below it count as backward, entries from it on count as
		 * forward.
		 */
		private int currentPos;
		private SQLStatementHistoryAction backwardAction;
		private SQLStatementHistoryAction forwardAction;

		public class StatementHistoryEntry {
			private String sql;
			private String name;
			public StatementHistoryEntry(String sql) {
				super();
				this.sql = sql;
				// The shortened label is computed once and serves as the text shown in history
				// lists.
				name = ParserUtil.shortenText(this.sql, SQLStudioUIPlugin.SQL_SHORT_LENGTH);
			}
			
			public String getHistoryText(){
				return name;
			}
			
			public String getContent(){
				return sql;
			}
			
			public boolean equals(Object e){
				// Two entries are equal when their full SQL text matches; the shortened name plays
				// no part.
				return sql.equals(((StatementHistoryEntry)e).sql);
			}
		}

		public SQLStatementHistory() {
			super();
			m_statements = new Vector<StatementHistoryEntry>();
			currentPos = 0;
		}
		
		public void addEntry(String sql){
			StatementHistoryEntry newEntry = new StatementHistoryEntry(sql);
			StatementHistoryEntry lastEntry = null;
			if(m_statements.size()>0)
				lastEntry = m_statements.get(m_statements.size()-1);
			
			// Only an exact repeat of the last statement is skipped; running an older statement
			// again appends it a second time.
			if(lastEntry ==null || !lastEntry.equals(newEntry))
				m_statements.add(newEntry);
			
			// Adding always puts the cursor past the end, so nothing is forward and everything is
			// backward.
			currentPos = m_statements.size();
			
			updateActions();
		}
		
		private StatementHistoryEntry getEntry(int index){
			if(0<= index && index < m_statements.size()){
				return m_statements.get(index);
			}
			return null;
		}
		
		public boolean canForward(){
			return currentPos < m_statements.size();
		}
		
		public boolean canBackward(){
			return currentPos >0;
		}
		
		public StatementHistoryEntry[] getBackwardEntries(){
			StatementHistoryEntry[] entries = new StatementHistoryEntry[currentPos];
			for(int i=0; i< currentPos; i++){
				// Filled in reverse, newest first: with currentPos 3 the array holds entries 2, 1,
				// 0.
				entries[currentPos-1 - i] = getEntry(i);					
			}
			return entries;
		}
		
		public StatementHistoryEntry[] getForwardEntries(){
			int length = m_statements.size() - currentPos;
			length = Math.max(0, length);
			StatementHistoryEntry[] entries = new StatementHistoryEntry[length];
			// With 5 entries and currentPos 2, this returns entries 2, 3, 4 in list order.
			for(int i=currentPos; i< m_statements.size(); i++){
				entries[i-currentPos] =  getEntry(i);
			}
			return entries;
		}
		
		public void forward(){
			if (canForward()){
				shiftEntry(true);
			}
		}
		
		public void backward(){
			if (canBackward()){
				shiftEntry(false);
			}
		}
		
		/**
		 * Forward raises the cursor and shows the entry just passed (currentPos-1); backward
		 * lowers it and shows the entry at the new cursor. Example: with 3 entries and cursor 3,
		 * backward gives cursor 2 and loads entry 2, the newest; forward then gives cursor 3 and
		 * loads entry 2 again.
		 */
		private void shiftEntry(boolean forward){
			int elem = 0;
			if(forward){
				currentPos++;
				elem = (currentPos-1);
			} else {
				currentPos--;
				elem = currentPos;
			}
			StatementHistoryEntry entry = getEntry(elem);
			if(entry != null){
				gotoEntry(entry);
			}			
		}
		
		/**
		 * Jumps to an entry picked from the backward or forward list: forward leaves the cursor
		 * just after it, backward leaves it on it. This matches where shiftEntry leaves the cursor
		 * after a single step.
		 */
		public void shiftCurrentEntry(StatementHistoryEntry entry, boolean forward){
			if(forward){
				currentPos = indexOfEntry(entry)+1;
			} else {
				currentPos = indexOfEntry(entry);
			}	
			gotoEntry(entry);
		}
		
		private int indexOfEntry(StatementHistoryEntry entry){
			// Identity is checked first, so the exact object that was picked is found even when an
			// earlier entry holds the same SQL; indexOf, which uses equals, is the fallback.
			for(int i=0; i< m_statements.size(); i++){
				if(m_statements.get(i) == entry)
					return i;
			}
			return m_statements.indexOf(entry);
		}
		
		private void gotoEntry(SQLStatementHistory.StatementHistoryEntry entry){
			if(entry == null) return;
			
			// Only an active SQLEditorFrame is changed; with any other editor active, no document
			// is touched, but the actions still update.
			IEditorPart part = SQLStudioUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			if(part != null && part instanceof SQLEditorFrame){
				SQLEditorFrame frame = (SQLEditorFrame) part;
				IDocument document = frame.getDocumentProvider().getDocument(frame.getEditorInput());
				// Replaces the whole editor text, then switches the editor to its first page.
				document.set(entry.getContent());
				frame.getEditor().setActivePage(0);
			}
			updateActions();
		}

		private void updateActions() {
			if(backwardAction != null)
				backwardAction.update();
			if(forwardAction != null)
				forwardAction.update();
		}

		public void setBackwardAction(SQLStatementHistoryAction backwardAction) {
			this.backwardAction = backwardAction;
			updateActions();
		}

		public void setForwardAction(SQLStatementHistoryAction forwardAction) {
			this.forwardAction = forwardAction;
			updateActions();
		}

  }
