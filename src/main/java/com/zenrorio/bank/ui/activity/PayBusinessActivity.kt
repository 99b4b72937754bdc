/*
 * Runs a payment screen that a client app reaches through MSPService. Once bound, it registers its
 * own Messenger, then receives the client's request Message and walks it through a chain of checks
 * before paying. The chain is checkData (login), checkPwd (payment password set), checkParams
 * (server check of the order, which fills parameters and detail) and queryWallet (fills banks),
 * and each failure dismisses loadDialog and stops. The confirm button then leads to bank selection
 * and a password dialog, each adding keys to the shared parameters map before it is posted for
 * payment. The result is turned into JSON and sent to clientMsg.replyTo as the activity finishes.
 */
package com.zenrorio.bank.ui.activity

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.GsonUtils
import com.tortania.kb.keyboard.CustomKeyboardContainer
import com.tortania.kb.keyboard.InputPayPwdDialog
import com.jakewharton.rxbinding4.view.clicks
import com.zenrorio.bank.ConfigConstant
import com.zenrorio.bank.R
import com.zenrorio.bank.bean.BankBean
import com.zenrorio.bank.bean.UserBean
import com.zenrorio.bank.manager.ActivityManager
import com.zenrorio.bank.manager.HttpManager
import com.zenrorio.bank.manager.StorageManager
import com.zenrorio.bank.module.http.ApiService
import com.zenrorio.bank.service.MSPService
import com.zenrorio.bank.ui.bottomPayConfirmDialog
import com.zenrorio.bank.ui.loadingDialog
import com.zenrorio.bank.ui.dialog.widget.BankSelectDialog
import com.zenrorio.bank.ui.dialog.widget.NormalPubDialog
import com.zenrorio.bank.utils.FormatUtils
import com.zenrorio.bank.utils.ToastSubUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

class PayBusinessActivity : AppCompatActivity() {

    /**
     * Set in onServiceConnected, used only there to send the registration message, and cleared on
     * disconnect.
     */
    private var mService: Messenger? = null

    lateinit var loadDialog: Dialog

    /**
     * Order fields parsed from the nested detail JSON string; total_amount feeds both the price
     * view and the bank dialog.
     */
    lateinit var detail: Map<String, String>

    /**
     * Request body for the payment call: it starts as the decoded check response, then gains
     * user_no, bank_token, bank and pwd before it is posted.
     */
    lateinit var parameters: MutableMap<String, String>

    /**
     * Set only when the wallet list is non-empty; the confirm click checks isInitialized before
     * using it.
     */
    lateinit var banks: List<BankBean>

    private val mConn = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            mService = Messenger(binder)
            val msg = Message.obtain()
            // register this activity's messenger with the service
            msg.what = ConfigConstant.FLAG_PAY_REQ
            msg.obj = mMessenger
            mService?.send(msg)
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            mService = null
        }
    }
    /**
     * The handler runs on the main looper, so checkData and the view updates it leads to run on
     * the UI thread.
     */
    private val mMessenger: Messenger = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            println("收到数据 $msg")
            // payment request forwarded by the service from a client app
            if (msg.what == ConfigConstant.FLAG_PAY) {
                // The service wraps the client's own Message in obj; it is kept because its
                // replyTo is where the payment result goes at the end.
                clientMsg = msg.obj as Message
                // The !! throws if the client's bundle has no "data" string.
                clientString = clientMsg.data.getString("data")!!
                checkData(clientString)
            }
            super.handleMessage(msg)
        }
    })

    /**
     * Without a stored user it opens login and stops; onActivityResult calls back here with
     * clientString once login returns.
     */
    private fun checkData(data: String) {
        val bean = StorageManager.getInstance().readUser()
        if (bean == null) {
            startActivityForResult(Intent(this, LoginActivity::class.java), ConfigConstant.REQUEST_LOGIN)
            return
        }
        checkPwd(data, bean)
    }

    private fun checkParams(data: String, userBean: UserBean) {
        // fastjson's parseObject returns a JSONObject, which implements Map, so the cast holds;
        // its entries are sent as the check request's fields.
        val map: Map<String, String> = JSON.parseObject(data) as Map<String, String>
        HttpManager.getInstance().getService(ApiService::class.java)
            .checkPayment("https://api.example/trade/check", map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // On code "10000", data holds Base64 text that decodes to UTF-8 JSON; its "detail"
                // entry is itself a JSON string, so it is parsed a second time.
                if (it.code == "10000") {
                    val decode = Base64.decode(it.data.toByteArray(), Base64.DEFAULT)
                    val s = String(decode, Charsets.UTF_8)
                    println(s)
                    parameters = JSON.parseObject(s) as MutableMap<String, String>
                    detail = JSON.parseObject(parameters["detail"]) as Map<String, String>
                    println(detail)
                    // The account view shows the logged-in user's mobile passed through
                    // hidePhoneNo, not a field from the order.
                    business_account.text = FormatUtils.hidePhoneNo(userBean.mobile)
                    business_id.text = detail["out_order_no"]
                    business_name.text = detail["subject"]
                    business_price.text = detail["total_amount"]
                    // Chained here so wallets are fetched only after the order fields are shown;
                    // queryWallet dismisses the loading dialog on every outcome.
                    queryWallet()
                } else {
                    loadDialog.dismiss()
                    ToastSubUtils.showWarning("获取钱包列表失败")
                }
            }, {
                it.printStackTrace()
                loadDialog.dismiss()
                ToastSubUtils.showWarning(R.string.result_network_error)
            }, {

            })
    }

    /**
     * Runs before checkParams: a user without a payment password is sent to set one, and the
     * REQUEST_PAY_PWD result restarts from checkData.
     */
    private fun checkPwd(data: String, userBean: UserBean) {

        HttpManager.getInstance().getService(ApiService::class.java).requestQueryPwd()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only a successful response with isPwdSet true moves on to checkParams; every
                // other path dismisses loadDialog.
                if (it?.isSuccess == true) {
                    val pwdQueryBean = it.content
                    val pwdSet = pwdQueryBean.isPwdSet
                    if (!pwdSet) {
                        loadDialog.dismiss()
                        showPwdNotSet()
                    } else {
                        checkParams(data, userBean)
                    }
                } else {
                    loadDialog.dismiss()
                    ActivityManager.getInstance().handleHttpBase(it)
                    ToastSubUtils.showWarning(it.errorMessage)
                }
            }, {
                loadDialog.dismiss()
                ToastSubUtils.showWarning(R.string.result_network_error)
            }, {

            })

    }

    lateinit var clientString: String
    lateinit var clientMsg: Message
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_pay)
        loadDialog = loadingDialog(this)
        // Binding starts the handshake in mConn; nothing else drives the payment flow until the
        // service sends FLAG_PAY back.
        bindService(Intent(this, MSPService::class.java), mConn, BIND_AUTO_CREATE)
        business_id = findViewById(R.id.business_pay_id_number)
        business_name = findViewById(R.id.business_pay_name)
        business_price = findViewById(R.id.business_pay_price)
        business_account = findViewById(R.id.business_pay_accout)
        CustomKeyboardContainer(this, CustomKeyboardContainer.IDCERT_TYPE).attachKeyBoardView()
        bt_confirm = findViewById(R.id.bt_confirm)
        bt_confirm.clicks()
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                // throttleFirst drops taps for 2 seconds after the first, so rapid taps open only
                // one bank dialog. Taps before the order and wallets are in do nothing.
                if (!this::detail.isInitialized || !this::banks.isInitialized) return@subscribe
                // The amount comes from detail and the list from banks, both filled by the network
                // chain.
                showBankSelectDialog(detail["total_amount"]!!, banks)
            }
    }

    lateinit var business_name: TextView
    lateinit var business_id: TextView
    lateinit var business_price: TextView
    lateinit var business_account: TextView
    lateinit var bt_confirm: Button

    private fun queryWallet() {
        HttpManager.getInstance().getService(ApiService::class.java).requestWalletList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it?.isSuccess == true) {
                    val banks = it.content
                    loadDialog.dismiss()
                    // A null or empty list hides the confirm button and leaves banks unset, so no
                    // payment can start.
                    if (banks == null || banks.isEmpty()) {
                        ToastSubUtils.showSuccess("您还未绑定钱包")
                        bt_confirm.visibility = View.GONE
                    } else {
                        this.banks = banks
                    }
                } else {
                    loadDialog.dismiss()
                    ActivityManager.getInstance().handleHttpBase(it)
                    val msg = it.errorMessage
                    // Falls back to a fixed message when the server sends an empty errorMessage.
                    ToastSubUtils.showWarning(if (TextUtils.isEmpty(msg)) "获取钱包列表失败" else msg)
                }
            }, {
                loadDialog.dismiss()
                ToastSubUtils.showWarning(R.string.result_network_error)
            }, {

            })
    }

    fun showBankSelectDialog(amount: String, list: List<BankBean>) {
        val bankSelectDialog = BankSelectDialog(this)
        bankSelectDialog.setAmount(amount)
        bankSelectDialog.setBankBeanList(list)
        // The listener gets the chosen bank; one without a token is rejected, and choosing again
        // overwrites the same three keys in parameters.
        bankSelectDialog.setListener {
            if (it.token == null) {
                ToastSubUtils.showWarning("当前支付方式不可用!")
            } else {
                parameters["user_no"] = it.userNo
                parameters["bank_token"] = it.token
                parameters["bank"] = it.bank
                showPayDialog()
            }
        }
        bankSelectDialog.show()
    }

    fun showPayDialog() {
        val pwdDialog = InputPayPwdDialog(this)
        pwdDialog.setInputPasswordListener { pwd, dialog, view ->
            parameters["pwd"] = pwd
            // Shown only if not already up, since a retry from the same password dialog runs this
            // listener again.
            if (!loadDialog.isShowing) loadDialog.show()
            HttpManager.getInstance().getService(ApiService::class.java)
                .payment("https://api.example/trade/process", parameters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    println(result.toString())
                    loadDialog.dismiss()
                    // The price is read back from the view, which holds detail's total_amount.
                    val map = mapOf("price" to business_price.text.toString())
                    // On "10000" the password dialog closes and a success dialog appears; both of
                    // its callbacks send the same result JSON to the client.
                    if (result.code == "10000") {
                        dialog.dismiss()
                        bottomPayConfirmDialog(this, map + ("title" to "支付成功"), {
                            val json = GsonUtils.toJson(result)
                            notify2client(json)
                        }, {
                            val json = GsonUtils.toJson(result)
                            notify2client(json)
                        })
                    } else {
                        // A non-empty sub_msg keeps the password dialog open: two sub codes write
                        // text into the dialog's view for a retry, and any other only toasts. With
                        // no sub_msg the dialog closes and the failure dialog reports back to the
                        // client.
                        if (!TextUtils.isEmpty(result.sub_msg)) {
                            when (result.sub_code) {
                                "60003" -> {
                                    view.visibility = View.VISIBLE
                                    view.text = "支付密码错误"
                                }
                                "60002" -> {
                                    view.visibility = View.VISIBLE
                                    view.text = "余额不足"
                                }
                                else -> {
                                    ToastSubUtils.showWarning(result.sub_msg)
                                }
                            }
                        } else {
                            dialog.dismiss()
                            ToastSubUtils.showWarning(result.msg)
                            bottomPayConfirmDialog(this, map + ("title" to "支付失败"), {
                                val json = GsonUtils.toJson(result)
                                notify2client(json)
                            }, {
                                val json = GsonUtils.toJson(result)
                                notify2client(json)
                            })
                        }
                    }
                }, {
                    // The password dialog stays open so the user can retry.
                    loadDialog.dismiss()
                    if (it is SocketTimeoutException) {
                        ToastSubUtils.showWarning("网络超时")
                    } else {
                        ToastSubUtils.showWarning(R.string.result_network_error)
                    }
                    it?.printStackTrace()
                }, {

                })
        }
        pwdDialog.show()
    }

    /**
     * finish only schedules teardown, so sendData2Client still runs right after; onDestroy later
     * unbinds the service.
     */
    private fun notify2client(json: String?) {
        finish()
        sendData2Client(json)
    }

    private fun sendData2Client(json: String?) {
        // obtain(clientMsg) copies the client message's fields, then what and data are replaced
        // with the result.
        val msg = Message.obtain(clientMsg)
        val bundle = Bundle()
        // json.toString() turns a null json into the text "null" rather than failing.
        bundle.putString("result", json.toString())
        // payment result sent back to the client app
        msg.what = ConfigConstant.SDK_PAY_FLAG
        msg.data = bundle
        // The reply goes straight to the client's Messenger, not through MSPService.
        clientMsg.replyTo.send(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService(mConn)
        println("onDestroy")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked: checkData re-reads storage, so if login closes without saving
        // a user, the login screen opens again.
        when (requestCode) {
            // back from login or from setting the payment password
            ConfigConstant.REQUEST_LOGIN, ConfigConstant.REQUEST_PAY_PWD -> checkData(clientString)
        }
    }

    /**
     * The single button opens PayPwdSetActivity with isPwdSet false; its result comes back through
     * onActivityResult.
     */
    fun showPwdNotSet() {
        val dialog = NormalPubDialog(this)
        dialog.setTitleText("温馨提示")
        dialog.setContentText("您还未设置过交易密码,请前往设置")
        dialog.setButtonCount(NormalPubDialog.BTN_COUNT_ONE)
        dialog.setOnButtonClickListener(null) {
            val intent = Intent(this, PayPwdSetActivity::class.java)
            intent.putExtra("isPwdSet", false)
            startActivityForResult(intent, ConfigConstant.REQUEST_PAY_PWD)
        }
        dialog.show()
    }
}
