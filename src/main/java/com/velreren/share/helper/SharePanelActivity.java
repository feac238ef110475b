package com.velreren.share.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velreren.share.anim.ChainAnimator;
import com.velreren.share.callback.ShareApi;
import com.velreren.share.presenter.SharePresenter;
import com.velreren.share.toast.ToastUtils;

import org.velreren.share.bean.ShareParams;

/**
 * 分享面板页面：参数带有渠道时直接分享到该渠道，否则列出可用渠道供选择。
 * Started by ShareLauncher with the params under "bean".
 */
public class SharePanelActivity extends Activity implements ShareApi.ShareController {
    private SharePresenter presenter;
    private ShareParams params;
    private LinearLayout panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra("bean");
        if (params == null) {
            finish();
            return;
        }
        ShareHelper.setFinishOnShare(true);
        panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.BOTTOM);
        setContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        presenter = new SharePresenter(this);
        if (!presenter.canShare(this, params, params.getChannel())) {
            presenter.shareFromActivity(this, params);
        }
    }

    @Override
    public void launch(Context context, ShareParams params) {
        panel.removeAllViews();
        for (final String channel : presenter.getSupportedChannels(this)) {
            addButton(channel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.shareToChannel(SharePanelActivity.this, SharePanelActivity.this.params, channel);
                }
            });
        }
        addButton(getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.shareDirect(SharePanelActivity.this, SharePanelActivity.this.params);
            }
        });
    }

    private void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        panel.addView(button);
    }

    @Override
    public void start() {
        new ChainAnimator(panel).start();
    }

    @Override
    public void shareWithChannel(Activity activity, ShareParams params, String errorMessage) {
        ToastUtils.show(errorMessage);
        finish();
    }

    @Override
    public void stop() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.openPanel(this, params);
        }
        super.onDestroy();
    }
}
