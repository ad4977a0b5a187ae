/*
 * Contract for an event: its source and a bit-flag type.
 */
package com.sap.sdb.tools.core.events;

public interface IEvent {
    Object getSource();
    int getType();
}
