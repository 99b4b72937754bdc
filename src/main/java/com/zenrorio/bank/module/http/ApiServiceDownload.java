/*
 * Streams a file from any absolute URL. @Streaming stops Retrofit from buffering the whole body in
 * memory, so the caller reads the ResponseBody as it arrives and must close it.
 */
package com.zenrorio.bank.module.http;

import io.reactivex.rxjava3.core.Flowable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiServiceDownload {

    @Streaming
    @GET
    Flowable<ResponseBody> download(@Url String url);

}
