/*
 * Keeps an ordered, in-memory list of ACL objects bound to one storage and one value filter.
 * refresh passes this object to the storage's refreshACLs, and addToList and clearList are the
 * package-level hooks for filling the list. Readers use iterator, getFirst, getLast, getACL and
 * getSize, which return null or zero rather than throwing when the list is empty or an index is
 * out of range.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

import java.util.LinkedList;

public class UM_ACLs{
	
	private IUM_Storage		m_Storage		= null;
	private UM_ValueFilter	m_Filter		= null;
	/**
	 * Raw list; elements are cast to UM_ACL when read, and addToList only accepts UM_ACL.
	 */
	private LinkedList 		m_Objects		= null;
	private SdbLogger		m_Logger ;
	
	UM_ACLs( IUM_Storage storage, UM_ValueFilter filter ) throws UM_Exception{
		
		m_Logger 			= storage.getLogger();
		m_Logger.trace();
		m_Storage			= storage;
		m_Filter			= filter;
		m_Objects			= new LinkedList();
	}

	protected final void addToList( UM_ACL acl ){
		
		m_Logger.trace();
		m_Objects.add( acl );
	}

	void clearList(){
		
		m_Logger.trace();
		m_Objects.clear();
	}

	IUM_Storage getStorage(){
		
		m_Logger.trace();
		return m_Storage;
	}

	UM_ValueFilter getFilter(){
		m_Logger.trace();
		return m_Filter;
	}
	
	public UM_Iterator iterator() throws UM_Exception{
		
		m_Logger.trace();
		if ( m_Objects== null ) return null;
		return new UM_Iterator( m_Objects );
	}
	
	public UM_ACL getFirst() 			throws UM_Exception{
		
		m_Logger.trace();
		if(		m_Objects!= null 
			&&	m_Objects.size() >= 1 ){
			
			return(UM_ACL) m_Objects.getFirst();	
		}
		return null;
	}
	
	public UM_ACL getLast() 				throws UM_Exception{
		
		m_Logger.trace();
		if( 	m_Objects!= null 
			&& 	m_Objects.size() >= 1 ){
			
			return (UM_ACL)m_Objects.getLast();	
		}
		return null;
	}

	/**
	 * Out-of-range indexes, negative ones included, give null; with three entries, index 2 returns
	 * the last ACL and index 3 returns null.
	 */
	public UM_ACL getACL( int index ) 	throws UM_Exception{
		
		m_Logger.trace();
		if ( m_Objects != null && index >= 0 && m_Objects.size() > index ){

			return (UM_ACL)m_Objects.get( index );	
		}
		return null;
	}
	
	public int getSize() throws UM_Exception{
		
		m_Logger.trace();
		if ( m_Objects== null) return 0;

		return m_Objects.size();
	}
	
	public void refresh()	throws UM_Exception{
		
		m_Logger.trace();
		m_Storage.refreshACLs( this );	
	}

}
