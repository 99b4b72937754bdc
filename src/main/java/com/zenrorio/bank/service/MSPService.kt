/*
 * A bound service that passes a client's payment request on to an activity over Messenger IPC.
 * Binding returns the binder of a Messenger whose main-looper handler accepts two kinds of
 * message: an activity registering its own Messenger, and a client pay request, which is copied
 * and kept. Forwarding happens when the second of the two arrives: the stored client message is
 * wrapped under FLAG_PAY and sent to the registered activity Messenger. isLaunch records that a
 * request arrived before any activity had registered.
 */
package com.zenrorio.bank.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.zenrorio.bank.ConfigConstant

class MSPService : Service(){

    private val mMessenger : Messenger
    /**
     * Turns false when a pay request arrives with no activity Messenger registered; after that,
     * each activity registration forwards the stored request, and nothing here sets it back to
     * true.
     */
    var isLaunch = true
    /**
     * Holds a copy of the latest client pay request; a forward happens only after an SDK_PAY_FLAG
     * message has set it.
     */
    lateinit var clientMsg : Message

    init {
        val handler = object : Handler(Looper.getMainLooper()){
            override fun handleMessage(msg: Message) {
                println("MSPService ${msg.what} ${msg.data["data"]}${msg.data}")
                when(msg.what){
                    //收到activityMsg
                    ConfigConstant.FLAG_PAY_REQ -> {
                        println("activity数据传递")
                        // The sender must put a Messenger in obj, because the cast throws
                        // otherwise.
                        activityMessenger = msg.obj as Messenger
                        if(!isLaunch){
                            sendData2Activity()
                        }

                    }
                    //收到客户端支付请求
                    ConfigConstant.SDK_PAY_FLAG -> {
                        println("支付请求")
                        // The message is copied because the Looper recycles the incoming Message
                        // once handleMessage returns.
                        clientMsg = Message.obtain(msg)
                        if(activityMessenger == null){
                            isLaunch = false
                            // The request waits until an activity registers, which then forwards
                            // it because isLaunch is false.
                            return
                        }else{
                            sendData2Activity()
                        }
                    }
                }
                super.handleMessage(msg)
            }
        }
        // Messages are handled on the main thread, in the order they arrive.
        mMessenger = Messenger(handler)
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder {
        return mMessenger.binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 给activity发送数据
     */
    private fun sendData2Activity(){
        println("isLaunch:$isLaunch sendData2Activity")
        val msg = Message.obtain()
        msg.what = ConfigConstant.FLAG_PAY
        msg.obj = clientMsg
        // The whole client Message travels as obj, and nothing is sent while no activity is
        // registered.
        activityMessenger?.send(msg)
    }


    /**
     * Only FLAG_PAY_REQ sets this, and it is never cleared here.
     */
    var activityMessenger : Messenger? = null

}
