package com.zenrorio.bank.bean;

/**
 * Envelope of every server answer. statusCode is separate from success: 10003 means already
 * registered and 10005 means the login has expired.
 */
public class HttpBase<T> {

    private boolean success;

    private int statusCode;

    private String errorMessage;

    private T content;

    public boolean isSuccess() {
        return success;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getContent() {
        return content;
    }
}
