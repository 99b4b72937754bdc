/*
 * Binds card beans to list rows, putting each card's holder name and card number into the item
 * layout's two text views as given, without masking or formatting.
 */
package com.zenrorio.bank.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.CardBean;

import java.util.List;

public class CardAdapter extends BaseQuickAdapter<CardBean, BaseViewHolder> {
    public CardAdapter(List<CardBean> data) {
        super(R.layout.item_card, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, CardBean item) {
        holder.setText(R.id.tv_user_name, item.getFull_Name());
        holder.setText(R.id.tv_card_no, item.getCard_Num());
    }
}
