/*
 * Shows a splash screen. One second after creation it loads an animated GIF into the image view,
 * then closes itself 1.1 seconds later, about 2.1 seconds after start. Each delay is an RxJava
 * timer observed on the main thread and held in one CompositeDisposable, so clearing it in
 * onDestroy cancels whichever step is still pending. A second path plays a raw video resource
 * instead: it hides the image once the first video frame renders and finishes when playback
 * completes. onCreate starts only the GIF path.
 */
package com.zenrorio.bank.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.zenrorio.bank.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class LoadActivity extends BaseManagedActivity {

    private VideoView videoView;
    private ImageView ivImage;

    /**
     * The splash's timers; cleared at destroy so none touches the screen after it is gone.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_load);

        videoView = findViewById(R.id.vv_video);
        ivImage = findViewById(R.id.iv_image);

        delayToPlayGIF();
    }

    @Override
    protected void onDestroy() {
        composite.clear();
        super.onDestroy();
    }

    /**
     * Waits one second, then points the VideoView at the raw resource URI built from the package
     * name. The info listener consumes only the rendering-start event to hide the image and
     * returns false for every other event, so default handling still applies to those.
     */
    private void delayToPlayVideo() {
        composite.add(Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // 加载视频资源
                    String videoUrl = "android.resource://" + getPackageName() + "/raw/video"; // res/raw目录下的video文件
                    videoView.setVideoURI(Uri.parse(videoUrl));
                    // 播放结束后关闭页面
                    videoView.setOnCompletionListener(mp -> finish());
                    videoView.setOnInfoListener((mp, what, extra) -> {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // 第一帧绘制完毕后隐藏图片
                            ivImage.setVisibility(View.GONE);
                            return true;
                        }

                        return false;
                    });
                    videoView.requestFocus();
                    videoView.start();
                }));
    }

    private void delayToPlayGIF() {
        composite.add(Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    Glide.with(this)
                            .asGif()
                            .load(R.mipmap.load)
                            .into(ivImage);

                    // The finish timer is added only after the GIF is loaded, so the two delays
                    // run one after the other: 1 s plus 1.1 s.
                    delayToFinish();
                }));
    }

    private void delayToFinish() {
        composite.add(Observable.timer(1100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> finish()));
    }
}
