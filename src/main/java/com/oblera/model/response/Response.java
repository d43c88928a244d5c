/*
 * Base of every reply: the HTTP status and reason phrase, the ErrorCode header, the raw body, the
 * exception that ended the request, and whether the device was offline. WebService fills it and
 * copies it onto the typed replies.
 */
package com.oblera.model.response;

public class Response {

    /**
     * Stays 0 when no reply arrived (offline or an exception), so callers take their error branch.
     */
    private int statusCode;
    private String statusMessage;
    private String errorCode;
    private String response;
    private Exception eException;
    private boolean noConnection;

    public Response() {
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * The getter name follows the field name eException.
     */
    public Exception geteException() {
        return eException;
    }

    public void setException(Exception e) {
        this.eException = e;
    }

    public boolean isNoConnection() {
        return noConnection;
    }

    public void setNoConnection(boolean noConnection) {
        this.noConnection = noConnection;
    }
}
