package com.sap.sdb.tools.resources.base;

import java.util.Collection;

/**
 * Interface for normalizing {@link IResourceEvent}s which will be broadcasted
 * by a {@link IWorkspace}.
 * 
 */
public interface IResourceEvent {
    /**
     * Each type is a single bit so listener masks can combine them with OR; ADD | REMOVE gives 5.
     */
    public static final int RESOURCE_EVENT_ADD              = 1;
    public static final int RESOURCE_EVENT_CHANGE           = 1 << 1;
    public static final int RESOURCE_EVENT_REMOVE           = 1 << 2;
    public static final int RESOURCE_EVENT_CHILDREN_FETCHED = 1 << 3;
    public static final int RESOURCE_EVENT_EXPAND           = 1 << 4;
    public static final int RESOURCE_EVENT_EXPANDED         = 1 << 5;
    public static final int RESOURCE_EVENT_COLLAPSE         = 1 << 6;
    public static final int RESOURCE_EVENT_COLLAPSED        = 1 << 7;
    public static final int RESOURCE_EVENT_DROPPED          = 1 << 8;
    /**
     * All 32 bits set (-1), so every event type passes this mask.
     */
    public static final int RESOURCE_EVENT_MASK_ALL         = 0xFFFFFFFF;

    /**
     * Returns the resource linked with this event
     * 
     * @return The root <i>IResource</i>
     */
    public IResource getResource();

    /**
     * Returns all resources linked to the event.
     * 
     * @return a collection of resources.
     */
    public Collection getResources();

    /**
     * Returns the source of this event. This is typically the part of the
     * application that produced this event.
     * 
     * @return The source of this resource event.
     */
    public Object getSource();

    /**
     * Returns the resource event type. 
     * 
     * @return The event type
     */
    public int getType();

    /**
     * Returns the {@link ITree} of this event.
     * 
     * @return The {@link ITree} of this event.
     */
    public ITree getTree();
}
