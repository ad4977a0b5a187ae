package com.sap.sdb.tools.core.logging;

/**
 * Error class for all Exceptions thrown in the SdbLogging component. They include also the error code
 * as defined in the <code>SdbErrorCode</code> class
 *
 *       
 */
public class SdbLoggingException extends Exception {

/**
 * Constructors that take no error code leave it UNSPECIFIED, so getErrorCodeAsInt works for them
 * as well.
 */
SdbErrorCode errorCode = SdbErrorCode.UNSPECIFIED;

public SdbLoggingException(){super();}
public SdbLoggingException(String message){super(message);}
/**
 * 
 * @param errorCode SdbErrorCode
 * @param message message
 */
 public SdbLoggingException(SdbErrorCode errorCode, String message){
	 super(message); 
	 this.errorCode = errorCode;
 }

/**
 * 
 * @return SdbErrorCode 
 */
public SdbErrorCode getErrorCode(){return errorCode;}
/**
 * 
 * @return int the integer value of the error code
 */
public int getErrorCodeAsInt(){return errorCode.getIntValue();}

}
