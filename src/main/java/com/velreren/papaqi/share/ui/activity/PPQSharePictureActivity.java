package com.velreren.papaqi.share.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.share.ShareEntity;
import com.velreren.papaqi.share.dispatch.ShareDispatcher;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.NumberUtils;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.share.helper.ShareChannels;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享图片页：把作品画成一张卡片（封面、标题、作者），保存为图片后分享到选中的平台。
 * Opened by PageNavigator.openSharePicture with the feed under "request_feed_detail_key".
 */
public class PPQSharePictureActivity extends Activity {
    private FeedDetailEntity feed;
    private LinearLayout card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feed = getIntent().getParcelableExtra("request_feed_detail_key");
        if (feed == null) {
            finish();
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.rgb(34, 34, 34));

        card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        int padding = (int) (12 * density);
        card.setPadding(padding, padding, padding, padding);
        SimpleDraweeView cover = new SimpleDraweeView(this);
        card.addView(cover, new LinearLayout.LayoutParams((int) (240 * density), (int) (320 * density)));
        FrescoLoader.loadImage(cover, feed.getThumbnail());
        TextView title = new TextView(this);
        title.setText(feed.getFeedTitle());
        title.setTextColor(Color.rgb(51, 51, 51));
        title.setTextSize(16);
        card.addView(title);
        TextView user = new TextView(this);
        user.setText("@" + feed.getUserName());
        user.setTextColor(Color.rgb(153, 153, 153));
        card.addView(user);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.topMargin = padding;
        root.addView(card, cardParams);

        LinearLayout platforms = new LinearLayout(this);
        platforms.setGravity(Gravity.CENTER);
        for (final String key : ShareChannels.getAvailableChannels(this)) {
            int name = platformName(key);
            if (name == 0) {
                continue;
            }
            Button button = new Button(this);
            button.setText(name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharePicture(key);
                }
            });
            platforms.addView(button);
        }
        root.addView(platforms);
        setContentView(root);
    }

    private static int platformName(String key) {
        switch (key) {
            case "wechat":
                return R.string.ppq_share_login_wx;
            case "wechat_pyq":
                return R.string.ppq_share_login_pyq;
            case "qq":
                return R.string.ppq_share_login_qq;
            case "qqzone":
                return R.string.ppq_share_login_qzone;
            case "sina":
                return R.string.ppq_share_login_sina;
            default:
                return 0;
        }
    }

    /**
     * Draws the card into a JPEG in the feed picture share folder and shares it as an image.
     */
    private void sharePicture(String platform) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, card.getWidth()), Math.max(1, card.getHeight()), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        File file = new File(FileUtils.getFeedPictureShareImagePath(feed.getFeedId()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return;
        }
        ShareEntity entity = ShareEntity.createVideoShare(this, feed.getUid() == NumberUtils.parseLong(LoginManager.getUserUid()),
                feed.getUserName(), feed.getFeedTitle(), feed.getDescription(), file.getAbsolutePath(), feed.getShareUrl(),
                "image", feed.getFeedId(), feed.getRecommendIndex());
        ShareDispatcher.share(this, entity, platform);
        finish();
    }
}
