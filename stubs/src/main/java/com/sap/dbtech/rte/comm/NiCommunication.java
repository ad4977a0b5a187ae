// Stand-in for the client runtime's NI router handshake (the client library is not available).
// There is no router in front of the stand-in servers, so the route handed in is the route to use.
package com.sap.dbtech.rte.comm;

import java.util.Properties;

public class NiCommunication
{
    private final Properties props;

    public NiCommunication(Properties props) throws RTEException
    {
        if (props.getProperty("ni_init_router_string") == null) {
            throw new RTEException("NI router string missing", -708);
        }
        this.props = props;
    }

    public String getNewRouterString() throws RTEException
    {
        return props.getProperty("ni_init_router_string");
    }
}
