/*
 * Shows a list of drawable resource ids as images, one per row of the banner item layout; each
 * Integer element is passed directly as the image resource to display.
 */
package com.zenrorio.bank.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenrorio.bank.R;

import java.util.List;

public class MainBannerAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public MainBannerAdapter(List<Integer> data) {
        super(R.layout.item_banner_img, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer img) {
        holder.setImageResource(R.id.iv_img, img);
    }
}
