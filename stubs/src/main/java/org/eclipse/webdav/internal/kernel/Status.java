/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): an HTTP status code
 * with its text.
 */
package org.eclipse.webdav.internal.kernel;

public class Status {
	public static final Status OK = new Status(200, "OK");
	public static final Status CREATED = new Status(201, "Created");
	public static final Status NO_CONTENT = new Status(204, "No Content");
	public static final Status PARTIAL_CONTENT = new Status(206, "Partial Content");
	public static final Status MULTI_STATUS = new Status(207, "Multi-Status");
	public static final Status BAD_REQUEST = new Status(400, "Bad Request");
	public static final Status FORBIDDEN = new Status(403, "Forbidden");
	public static final Status NOT_FOUND = new Status(404, "Not Found");
	public static final Status METHOD_NOT_ALLOWED = new Status(405, "Method Not Allowed");
	public static final Status CONFLICT = new Status(409, "Conflict");
	public static final Status PRECONDITION_FAILED = new Status(412, "Precondition Failed");
	public static final Status REQUEST_URI_TOO_LONG = new Status(414, "Request-URI Too Long");
	public static final Status UNSUPPORTED_MEDIA_TYPE = new Status(415, "Unsupported Media Type");
	public static final Status REQUESTED_RANGE_NOT_SATISFIABLE = new Status(416, "Requested Range Not Satisfiable");
	public static final Status LOCKED = new Status(423, "Locked");
	public static final Status FAILED_DEPENDENCY = new Status(424, "Failed Dependency");
	public static final Status INTERNAL_SERVER_ERROR = new Status(500, "Internal Server Error");
	public static final Status NOT_IMPLEMENTED = new Status(501, "Not Implemented");

	private int myCode;
	private String myMessage;

	public Status(int code, String message) {
		myCode = code;
		myMessage = message;
	}

	public int getCode() {
		return myCode;
	}

	public String getMessage() {
		return myMessage;
	}

	public String toString() {
		return myCode + " " + myMessage;
	}
}
