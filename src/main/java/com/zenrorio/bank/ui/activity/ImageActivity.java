/*
 * Plays the bundled show image as an animated GIF through Glide, whose request is tied to this
 * activity's lifecycle, and closes on the title's back button.
 */
package com.zenrorio.bank.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenrorio.bank.R;
import com.zenrorio.bank.ui.view.TitleView;

/*
    展示GIF图片
 */
public class ImageActivity extends BaseManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image);

        TitleView titleView = findViewById(R.id.title_view);
        titleView.setListener(v -> {
            finish();
        });
        ImageView imageView = findViewById(R.id.iv_image);
        Glide.with(this).asGif().load(R.mipmap.show).into(imageView);
    }
}
