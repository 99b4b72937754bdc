package com.zenrorio.bank.manager;

import android.text.TextUtils;

import com.zenrorio.bank.BApplication;
import com.zenrorio.bank.R;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理类
 */
public class HttpManager {

    /**
     * 单例
     */
    static private HttpManager instance;

    /**
     * 获取单例对象
     *
     * @return HttpManager
     */
    static public synchronized HttpManager getInstance() {
        if (instance == null) instance = new HttpManager();
        return instance;
    }

    /**
     * Shared by the Retrofit services and the downloads; every call it makes goes to the server
     * origin and carries the login token.
     */
    public final OkHttpClient client;

    private final Retrofit retrofit;

    private HttpManager() {
        client = new OkHttpClient.Builder()
                .addInterceptor(this::toServer)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // Calls run on the thread that subscribes; callers choose it with subscribeOn.
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
                .build();
    }

    /**
     * 获取接口服务
     */
    public <T> T getService(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * The server address: system property bank.server, else the string resource server_url.
     */
    private HttpUrl serverUrl() {
        String url = System.getProperty("bank.server");
        if (TextUtils.isEmpty(url))
            url = BApplication.getInstance().getString(R.string.server_url);
        return HttpUrl.get(url);
    }

    /**
     * Sends the request to the server's scheme, host and port, keeping its path and query (so
     * absolute URLs such as trade and download links go there too), and adds the saved login
     * token in header token.
     */
    private Response toServer(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl server = serverUrl();
        HttpUrl url = request.url().newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .build();
        Request.Builder builder = request.newBuilder().url(url);
        String token = StorageManager.getInstance().readLoginToken();
        if (!TextUtils.isEmpty(token))
            builder.header("token", token);
        return chain.proceed(builder.build());
    }
}
