/*
 * Binds bill beans to list rows showing merchant name, pay time and a signed amount; it implements
 * the library's load-more interface so the list can page in further bills.
 */
package com.zenrorio.bank.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.BillBean;

import java.math.BigDecimal;
import java.util.List;

public class BillListAdapter extends BaseQuickAdapter<BillBean, BaseViewHolder> implements LoadMoreModule {

    public BillListAdapter(List<BillBean> data) {
        super(R.layout.item_bill_list, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, BillBean item) {

        // Only positive amounts get an added plus sign, since negatives already carry a minus and
        // zero shows as "0"; 12.50 shows as "+12.5".
        if(item.getAmount().compareTo(BigDecimal.ZERO) > 0 ) {
            holder.setText(R.id.changeAmount, "+"+item.getAmount().stripTrailingZeros().toPlainString());
        } else {
            holder.setText(R.id.changeAmount, item.getAmount().stripTrailingZeros().toPlainString());
        }

        holder.setText(R.id.name, item.getMerchantName());
        holder.setText(R.id.time, item.getPayedAt());

    }


}
