/*
 * Declares the app's server calls for Retrofit, which builds an implementation from these
 * annotations: each method names an HTTP verb and a path, and its parameters become query values,
 * form fields, path segments or a request body object. Most calls return an Observable of
 * HttpBase<T>, the shared reply envelope whose content holds the typed result. Activities
 * subscribe on the io scheduler and handle the reply on the main thread. The payment calls differ,
 * taking a full URL and a field map and returning PayBase. Each Observable sends its request only
 * when it is subscribed.
 */
package com.zenrorio.bank.module.http;

import com.zenrorio.bank.bean.BankBean;
import com.zenrorio.bank.bean.BillBean;
import com.zenrorio.bank.bean.CardBean;
import com.zenrorio.bank.bean.CardInfoBean;
import com.zenrorio.bank.bean.DownInfo;
import com.zenrorio.bank.bean.HttpBase;
import com.zenrorio.bank.bean.PayBase;
import com.zenrorio.bank.bean.PwdQueryBean;
import com.zenrorio.bank.bean.RechargeBean;
import com.zenrorio.bank.bean.RegistBean;
import com.zenrorio.bank.bean.UserBean;
import com.zenrorio.bank.module.http.request.RequestBindDetail;
import com.zenrorio.bank.module.http.request.RequestBindInfo;
import com.zenrorio.bank.module.http.request.RequestRecharge;
import com.zenrorio.bank.module.http.request.RequestRechargeDetail;
import com.zenrorio.bank.module.http.request.RequestRechargeList;
import com.zenrorio.bank.module.http.request.RequestSetPwd;
import com.zenrorio.bank.module.http.request.RequestSetUser;
import com.zenrorio.bank.module.http.request.RequestUpdatePwd;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {


    /**
     * The package name goes out as the pkgName query parameter, and the reply's content is a
     * DownInfo.
     */
    @GET("appUpdate/check")
    Observable<HttpBase<DownInfo>> checkUpdate(@Query("pkgName") String pkgName);


    @FormUrlEncoded
    @POST
    Observable<PayBase> payment(@Url String url, @FieldMap Map<String, String> map);

    /**
     * Same shape as payment: it posts the field map to a caller-given URL and replies with a
     * PayBase rather than an HttpBase envelope.
     */
    @FormUrlEncoded
    @POST
    Observable<PayBase> checkPayment(@Url String url, @FieldMap Map<String, String> map);


    /*
        GET
        pageNo:
        pageSize:
        endMonth:
     */
    @GET("payment/bills")
    Observable<HttpBase<List<BillBean>>> requestBills(@Query("pageNo") int pageNo,
                                                      @Query("pageSize") int pageSize,
                                                      @Query("endMonth") String endMonth);


    /*
        POST
        mobile:
        smsCode:
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<HttpBase<UserBean>> requestLogin(@Field("mobile") String mobile,
                                                @Field("smsCode") String smsCode);


    /*
        POST
        mobile:
        smsCode:
     */
    @FormUrlEncoded
    @POST("user/signup")
    Observable<HttpBase<RegistBean>> requestSignup(@Field("mobile") String mobile,
                                                   @Field("smsCode") String smsCode);

    /*
        POST
        mobile:
        smsCode:
     */
    @FormUrlEncoded
    @POST("user/reset")
    Observable<HttpBase<Object>> requestVerify(@Field("mobile") String mobile,
                                               @Field("smsCode") String smsCode);


    /*
    GET
     */
    @GET("payment/pay-code")
    Observable<HttpBase<String>> requestPayCode();


    /*
         POST
         mobile:
         type:
     */
    @FormUrlEncoded
    @POST("sms/send")
    Observable<HttpBase<Object>> requestSMSCode(@Field("mobile") String mobile,
                                                @Field("type") String type);


    /*
        POST
        mobile:
        message:
     */
    @FormUrlEncoded
    @POST("feedbacks")
    Observable<HttpBase<Object>> requestFeedback(@Field("mobile") String mobile,
                                                 @Field("message") String message);


    /*
        POST
     */
    @POST("user/updateUserInfo")
    Observable<HttpBase<Object>> requestSetUser(@Body RequestSetUser requestSetUser);


    /*
        POST
     */
    @POST("gasCard/bind")
    Observable<HttpBase<Object>> requestJiaBind(@Body RequestBindInfo requestBindInfo);

    /*
        POST
     */
    @POST("gasCard/queryInfo")
    Observable<HttpBase<CardInfoBean>> requestJiaBindDetail(@Body RequestBindDetail requestBindDetail);

    /*
        GET
     */
    @GET("gasCard/list")
    Observable<HttpBase<List<CardBean>>> requestJiaBindList();


    /*
        POST
     */
    @POST("gasCard/recharge")
    Observable<HttpBase<Object>> requestJiaChong(@Body RequestRecharge requestRecharge);


    /*
        POST
     */
    @POST("gasCard/rechargeQry")
    Observable<HttpBase<Object>> requestJiaChongDetail(@Body RequestRechargeDetail requestRechargeDetail);


    /*
        POST
     */
    @POST("gasCard/rechargeList")
    Observable<HttpBase<List<RechargeBean>>> requestJiaChongList(@Body RequestRechargeList requestRechargeList);


    /*
        GET
     */
    @GET("wallet/list")
    Observable<HttpBase<List<BankBean>>> requestWalletList();

    /**
     * GET
     */
    @GET("user/passwordQry")
    Observable<HttpBase<PwdQueryBean>> requestQueryPwd();

    /**
     * POST
     */
    @POST("user/trsPwdSet")
    Observable<HttpBase<Object>> requestSetPwd(@Body RequestSetPwd requestSetPwd);


    /**
     * POST
     */
    @POST("/user/trsPwdUpdate")
    Observable<HttpBase<Object>> requestUpdatePwd(@Body RequestUpdatePwd requestUpdatePwd);


    /**
     * The page number fills the {page} segment, so page 0 with cid 60 requests
     * article/list/0/json?cid=60. The reply body comes back untyped as Object.
     */
    @GET("article/list/{page}/json")
    Flowable<Object> getKnowledgeSystem(@Path("page") int page, @Query("cid") int cid);



    /**
     * The fully qualified type here is Hutool's HttpBase, not the imported
     * com.zenrorio.bank.bean.HttpBase, so the two are not interchangeable. This call returns a
     * Flowable, unlike most endpoints above.
     */
    @GET("v1/device/getSwitch/{deviceNo}")
    Flowable<cn.hutool.http.HttpBase<Map<String, Integer>>> requestSwitch(@Path("deviceNo") String deviceNo);

}
