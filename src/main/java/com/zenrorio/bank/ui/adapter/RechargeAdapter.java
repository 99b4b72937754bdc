/*
 * Binds recharge records to rows with a fixed title plus the record's time, amount and a status
 * message whose text and color come from its two-digit step code. The options area appears only
 * for step "05".
 */
package com.zenrorio.bank.ui.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.RechargeBean;

import java.util.List;

public class RechargeAdapter extends BaseQuickAdapter<RechargeBean, BaseViewHolder> {

    public RechargeAdapter(List<RechargeBean> data) {
        super(R.layout.item_recharge, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, RechargeBean item) {
        holder.setText(R.id.name, "加油卡充值");
        holder.setText(R.id.time, item.getTranstime());
        holder.setText(R.id.msg, getStepMsg(item.getStep(), item.getErrmsg()));
        holder.setTextColor(R.id.msg, getStepMsgColor(item.getStep()));
        holder.setText(R.id.changeAmount, item.getAmount());
        // Every step except "05" hides the options; a failed recharge at "06" shows none.
        holder.setGone(R.id.ll_recharge_options, !"05".equals(item.getStep()));
    }

    /**
     * Maps steps "01" to "08" to fixed status texts; any other code, including null, falls back to
     * the record's own errmsg.
     */
    public String getStepMsg(String step, String errmsg) {
        if ("01".equals(step)) return "预下单成功";
        if ("02".equals(step)) return "预下单失败";
        if ("03".equals(step)) return "扣款成功";
        if ("04".equals(step)) return "扣款失败";
        if ("05".equals(step)) return "充值成功";
        if ("06".equals(step)) return "充值失败";
        if ("07".equals(step)) return "退款成功";
        if ("08".equals(step)) return "退款失败";
        return errmsg;
    }

    /**
     * Odd-numbered steps share one color and even-numbered steps another, matching the alternating
     * success and failure texts of getStepMsg; any other code gets a third, default color.
     */
    public int getStepMsgColor(String step) {
        if ("01".equals(step)) return Color.parseColor("#FFF89432");
        if ("02".equals(step)) return Color.parseColor("#FFC75151");
        if ("03".equals(step)) return Color.parseColor("#FFF89432");
        if ("04".equals(step)) return Color.parseColor("#FFC75151");
        if ("05".equals(step)) return Color.parseColor("#FFF89432");
        if ("06".equals(step)) return Color.parseColor("#FFC75151");
        if ("07".equals(step)) return Color.parseColor("#FFF89432");
        if ("08".equals(step)) return Color.parseColor("#FFC75151");
        return Color.parseColor("#FF252525");
    }
}
