/*
 * Shows one GoodsBean passed as the serializable goods extra and closes at once if it is missing.
 * Add and remove buttons change a quantity that starts at 0 and is shown in the count text.
 */
package com.zenrorio.bank.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.GoodsBean;

/*
    商品详情页
 */
public class GoodsInfoActivity extends BaseManagedActivity {

    private TextView tvAdd;
    private TextView tvDel;
    private TextView tvCount;
    private TextView tvBuy;
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goods_info);

        GoodsBean bean = (GoodsBean) getIntent().getSerializableExtra("goods");
        // Returning right after finish stops the view setup, which would otherwise read from a
        // null bean.
        if (bean == null) {
            finish();
            return;
        }

        ImageView imageView = findViewById(R.id.image1);
        imageView.setImageResource(bean.getImg());

        tvDel = findViewById(R.id.tv_del);
        tvCount = findViewById(R.id.tv_count);
        tvAdd = findViewById(R.id.tv_add);
        tvBuy = findViewById(R.id.tv_buy);
        tvCount.setText(String.valueOf(count));
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count--;
                // Clamps at zero: pressing remove at 0 gives -1, which is reset to 0.
                if (count <= 0) {
                    count = 0;
                }
                tvCount.setText(String.valueOf(count));
            }
        });
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper limit is set on the count.
                count++;
                tvCount.setText(String.valueOf(count));
            }
        });

    }
}
