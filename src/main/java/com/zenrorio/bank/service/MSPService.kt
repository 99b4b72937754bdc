package com.zenrorio.bank.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

class MSPService : Service(){

    private val mMessenger : Messenger
    var isLuanch = true
    lateinit var clientMsg : Message

    init {
        val handler = object : Handler(Looper.getMainLooper()){
            override fun handleMessage(msg: Message) {
                println("MSPService ${msg.what} ${msg.data["data"]}${msg.data}")
                when(msg.what){
                    //收到activityMsg
                    131074 -> {
                        println("activity数据传递")
                        activityMessager = msg.obj as Messenger
                        if(!isLuanch){
                            sendData2Activity()
                        }

                    }
                    //收到客户端支付请求
                    65537 -> {
                        println("支付请求")
                        clientMsg = Message.obtain(msg)
                        if(activityMessager == null){
                            isLuanch = false
                            return
                        }else{
                            sendData2Activity()
                        }
                    }
                }
                super.handleMessage(msg)
            }
        }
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
        println("isLuanch:$isLuanch sendData2Activity")
        val msg = Message.obtain()
        msg.what = 131073
        msg.obj = clientMsg
        activityMessager?.send(msg)
    }


    var activityMessager : Messenger? = null

}
