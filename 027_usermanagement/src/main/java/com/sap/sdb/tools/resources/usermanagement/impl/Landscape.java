/*
 * Tree node wrapping a UM_Landscape, named after the string form of its value.
 * DistributedQueries.validate reads the landscape through getLandscape. getServerResources
 * flattens the Server nodes found under this node's Servers children into one array. getUMObject
 * and setUMObject expose the same field under the UM_Object type.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.ILandscape;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Object;

import java.util.Vector;

public class Landscape extends Resource implements ILandscape, IResourceCategory {
    private UM_Landscape m_Landscape;

    public Landscape( UM_Landscape landscape ) {
        super( landscape.getValue().toString() );
        Log.getLogger().trace();
        m_Landscape = landscape;
    }

    public boolean canRestoreState() {
        return true;
    }

    public String getIcon() {
        Log.getLogger().trace();
        return "res://obj16/landscape";
    }

    public boolean canDelete() {
        Log.getLogger().trace();
        return true;
    }

    public String getNamespace() {
        Log.getLogger().trace();
        return "com.sap.sdb.tools.resources.usermanagement";
    }

    public UM_Landscape getLandscape() {
        Log.getLogger().trace();

        return m_Landscape;
    }

    /**
     * Looks two levels down: for each child that is a Servers node, every Server among its own
     * children is collected, in child order. For example, two Servers children holding 2 and 3
     * Server nodes give an array of 5. Children of other types are skipped, and when no Server is
     * found the result is an empty array.
     */
    public Server[] getServerResources() {
        Vector result = new Vector();
        IResource[] resources = getChildren();
        for( int i = 0; i < resources.length; i++ ) {
            if( resources[i] instanceof Servers ) {
                IResource[] elementsServer = resources[i].getChildren();
                for( int j = 0; j < elementsServer.length; j++ ) {
                    if( elementsServer[j] instanceof Server ) {
                        result.add( elementsServer[j] );
                    }
                }
            }
        }
        return ( Server[] )result.toArray( new Server[result.size()] );
    }

    public int getCategory() {
        Log.getLogger().trace();

        return 1300;
    }

    public UM_Object getUMObject() {
        return m_Landscape;
    }

    public void setUMObject( UM_Object umObject ) {
        // The cast throws ClassCastException when the object is not a UM_Landscape, and the field
        // is then left unchanged.
        m_Landscape = ( UM_Landscape )umObject;
    }
}
