package com.velreren.papaqi.userpage.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.ui.activity.PPQBaseActivity;
import com.velreren.papaqi.utils.FrescoLoader;

/** A user's avatar (extra "key_img_url") over the whole screen; a tap closes it. */
public class AvatarDetailActivity extends PPQBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDraweeView avatar = new SimpleDraweeView(this);
        avatar.setBackgroundColor(Color.BLACK);
        avatar.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);
        setContentView(avatar);
        FrescoLoader.loadImage(avatar, getIntent().getStringExtra("key_img_url"));
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
