/*
 * Adds nothing to retrofit2.HttpException; its constructor only passes the failed response to the
 * parent.
 */
package com.zenrorio.bank.module.http.rxjava3;

import retrofit2.Response;

@Deprecated
public final class HttpException extends retrofit2.HttpException {

    public HttpException(Response<?> response) {
        super(response);
    }
}
