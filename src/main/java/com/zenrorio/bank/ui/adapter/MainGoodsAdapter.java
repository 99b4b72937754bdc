/*
 * Binds goods beans to rows showing an image, a title and price text, with two badges whose
 * visibility follows the bean.
 */
package com.zenrorio.bank.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.GoodsBean;

import java.util.List;

public class MainGoodsAdapter extends BaseQuickAdapter<GoodsBean, BaseViewHolder> {
    public MainGoodsAdapter(List<GoodsBean> data) {
        super(R.layout.item_main_goods, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, GoodsBean item) {
        holder.setImageResource(R.id.iv_goods_img, item.getImg());
        holder.setText(R.id.tv_goods_title, item.getTitle());
        // The count badge is hidden when the count is zero or negative; the tv_goods_dz badge is
        // hidden unless isDz is true.
        holder.setGone(R.id.tv_goods_count, item.getCount() <= 0);
        holder.setGone(R.id.tv_goods_dz, !item.isDz());
        holder.setText(R.id.tv_goods_price, item.getPrice());
    }
}
