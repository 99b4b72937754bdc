/*
 * Binds a list of wallet beans to rows of a single-selection list, each row showing an icon and a
 * label chosen by the bean's bank code plus the last four characters of its wallet id. The click
 * listener set in the constructor moves the selection index, convert marks the selected row's
 * label view as selected, and getCurrentSelect hands the chosen bean back to callers. The index
 * starts at 0, so the first row counts as chosen before any click.
 */
package com.zenrorio.bank.ui.adapter;


import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.BankBean;

import java.util.List;

public class BankAdapter extends BaseQuickAdapter<BankBean, BaseViewHolder> {

    /**
     * Index of the selected row, read by convert and getCurrentSelect; nothing here adjusts it
     * when the data list changes, which is why getCurrentSelect checks it against the item count.
     */
    public int currentPosition = 0;

    public BankAdapter(List<BankBean> data) {
        super(R.layout.item_bank, data);

        // Single selection: refresh the previously and newly selected rows
        setOnItemClickListener((adapter, view, position) -> {
            // Clicking the row that is already selected does nothing, which avoids rebinding that
            // row twice.
            if (currentPosition == position) return;
            // The old index is saved before it is overwritten so both rows get rebound: moving
            // from 2 to 5 refreshes row 2 (now unselected) and row 5 (now selected).
            int preCurrentPosition = currentPosition;
            currentPosition = position;
            notifyItemChanged(preCurrentPosition);
            notifyItemChanged(currentPosition);
        });
    }


    @Override
    protected void convert(BaseViewHolder holder, BankBean item) {
        // Each known bank code picks a fixed icon and wallet label through an exact,
        // case-sensitive comparison; any other code, including null, falls through to the final
        // branch with a generic icon and label.
        if ("PSBC".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_yzyh);
            holder.setText(R.id.tv_select, "邮储银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("BOC".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_zgyh);
            holder.setText(R.id.tv_select, "中国银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("CCB".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_jsyh);
            holder.setText(R.id.tv_select, "建设银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("ABC".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_nh);
            holder.setText(R.id.tv_select, "农业银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("BCM".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_jtyh);
            holder.setText(R.id.tv_select, "交通银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("ICBC".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_gsyh);
            holder.setText(R.id.tv_select, "工商银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("PBOC".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_zgrmyh);
            holder.setText(R.id.tv_select, "中国人民银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("TFT".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_txqb);
            holder.setText(R.id.tv_select, "腾讯钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("AFSG".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_myjf);
            holder.setText(R.id.tv_select, "蚂蚁金服钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("CMBC".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_msyh);
            holder.setText(R.id.tv_select, "中国民生银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("CMB".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_zsyh);
            holder.setText(R.id.tv_select, "招商银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("CIB".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_xyyh);
            holder.setText(R.id.tv_select, "兴业银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("CEB".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_gdyh);
            holder.setText(R.id.tv_select, "中国光大银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("GDB".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_gdfzyh);
            holder.setText(R.id.tv_select, "广东发展银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("CNCB".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_zxyh);
            holder.setText(R.id.tv_select, "中信银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("PABC".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_payh);
            holder.setText(R.id.tv_select, "中国平安银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else if ("HB".equals(item.getBank())) {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_hxyh);
            holder.setText(R.id.tv_select, "华夏银行钱包 (尾号" + hideNumber(item.getWalletId()) + ")");
        } else {
            holder.setImageResource(R.id.iv_img, R.mipmap.left_ic_def);
            holder.setText(R.id.tv_select, "钱包 (尾号" + hideNumber(hideNumber(item.getWalletId())) + ")");
        }
        // The label view's selected state marks the chosen row, so the layout's selectors decide
        // its look; the holder's adapter position is compared rather than the bean, so equal beans
        // on different rows stay distinct.
        holder.getView(R.id.tv_select).setSelected(currentPosition == holder.getAdapterPosition());
    }

    /**
     * Returns the bean at the selected index, or null when the index is past the end: an empty
     * list has count 0, so index 0 fails the check.
     */
    public BankBean getCurrentSelect() {
        if (currentPosition >= getItemCount()) {
            return null;
        }
        return getItem(currentPosition);
    }

    // Keeps only the last four characters of the wallet id
    public String hideNumber(String number) {
        // For example, "6222001234" gives "1234", while an id shorter than four characters is
        // returned whole.
        return number.length() >= 4 ? number.substring(number.length() - 4) : number;
    }
}
