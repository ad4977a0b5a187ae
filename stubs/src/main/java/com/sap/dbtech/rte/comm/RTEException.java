// Stand-in for the database runtime's communication error (the client library is not available):
// raised by the DBM and loader stand-ins when a connection breaks or a request is cancelled.
package com.sap.dbtech.rte.comm;

public class RTEException extends Exception
{
    private final int detailErrorCode;

    public RTEException(String message, int detailErrorCode)
    {
        super(message);
        this.detailErrorCode = detailErrorCode;
    }

    public int getDetailErrorCode()
    {
        return detailErrorCode;
    }
}
