/*
 * Keeps listener entries, each pairing a listener with an int event mask, and delivers events to
 * them. Both raiseEvent forms reach broadcast, which calls handleEvent on each listener whose mask
 * shares a bit with the event type, unless an event implementing IEventVerify vetoes that entry.
 */
package com.sap.sdb.tools.core.events;

import com.sap.sdb.tools.core.internal.events.EventListenerList;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

public class EventManager {

	protected EventListenerList listenerList = null;

	public  EventManager( ){
		super( );
		listenerList = new EventListenerList( );
	}

	public void addListener( IEventListener listener , int eventMask ){
		listenerList.add( listener, eventMask );
	}
	public void addListener( IEventListenerEntry listenerEntry ){
		listenerList.add( listenerEntry );
	}


	public void removeListener( IEventListener listener ){
		listenerList.remove( listener );
	}


	public void raiseEvent( Object source , int type ){
		broadcast( new Event( source , type ) );

	}

	public void raiseEvent( IEvent event ){
		broadcast( event );

	}

	protected void broadcast( IEvent event ){
		broadcast( listenerList.getListeners( ) , event );
	}

	private void broadcast( IEventListenerEntry[] listeners , final IEvent event ){
		int type = event.getType( );
		for( int i = 0 ; i < listeners.length; i++ ){
			boolean broadcast = false;
			// Example: type 0x4 with mask 0x6 matches on bit 0x4, while mask 0x3 shares no bit and
			// is skipped.
			if( ( type & listeners[i].getEventMask( ) ) != 0 ){
				broadcast = true;
			}
			if( broadcast && event instanceof IEventVerify ){
				broadcast = ( ( IEventVerify )event ).verifyEvent( listeners[i] , event );
			}
			if( broadcast ){
				final IEventListener listener = listeners[i].getListener( );
				// An exception from one handler is caught by SafeRunner and given to the empty
				// handleException, so later listeners still get the event.
				SafeRunner.run( new ISafeRunnable(){
					public void handleException( Throwable exception ){

					}
					public void run( ) throws Exception{
						listener.handleEvent( event );
					}
				} );
			}
		}
	}

}
