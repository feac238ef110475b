/*
 * Dialog that takes a description for a topic whose title is passed in, then creates the topic on
 * the server. Tapping create disables the button, shows a Lottie loading animation and calls
 * TopicApi.createTopic. The callback hides the loading view and then either re-enables the button
 * with a message or posts a "publish_choose_topic" DataReactEvent carrying the created topic.
 * Tapping the background or the close icon dismisses the dialog. A global layout listener on the
 * root lifts the input area above the soft keyboard and puts it back when the keyboard hides.
 */
package com.velreren.papaqi.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.api.TopicApi;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.TopicSimpleEntity;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.ScreenUtils;
import com.velreren.papaqi.utils.ToastUtils;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

/**
 * @describe 创建话题界面
 */
public class TopicCreationDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout inputLayout;
    private TextView createButton;
    private LottieAnimationView loadingView;
    private RelativeLayout rootView;
    private EditText descriptionInput;
    private View backgroundTouchView;
    private TextView wordCountView;
    private ImageView closeIcon;
    private TextView titleView;
    /**
     * True while inputLayout is shifted up; keeps the keyboard listener from applying or undoing
     * the shift twice.
     */
    private boolean keyboardShown = false;

    private String topicTitle = "";

    public TopicCreationDialog(@NonNull Context context, int themeResId, String topicTitle) {
        super(context, themeResId);
        this.topicTitle = topicTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_creation_layout);
        bindViews();
    }

    private void bindViews() {
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        // The listener checks every layout pass of the root to detect the keyboard showing or
        // hiding.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        loadingView = (LottieAnimationView) findViewById(R.id.lav_loading);
        inputLayout = (RelativeLayout) findViewById(R.id.rl_input);
        createButton = (TextView) findViewById(R.id.tv_create);
        createButton.setOnClickListener(this);
        wordCountView = (TextView) findViewById(R.id.tv_word_cnt);
        titleView = (TextView) findViewById(R.id.tv_topic_title);
        titleView.setText(topicTitle);
        descriptionInput = (EditText) findViewById(R.id.et_topic_description);
        // Together with the next line, this lets the description wrap onto as many lines as it
        // needs instead of scrolling sideways.
        descriptionInput.setHorizontallyScrolling(false);
        descriptionInput.setMaxLines(Integer.MAX_VALUE);
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //handle word count
                int wordCount = s.length();
                wordCountView.setText(String.valueOf(wordCount));
            }
        });
        closeIcon = (ImageView) findViewById(R.id.iv_close_icon);
        closeIcon.setOnClickListener(this);
        backgroundTouchView = findViewById(R.id.backgroud_touch_view);
        backgroundTouchView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backgroud_touch_view:
                dismiss();
                break;
            case R.id.iv_close_icon:
                dismiss();
                break;
            case R.id.tv_create:
                submit();
                break;
        }
    }

    private void submit() {
        // createButton stays disabled while a create request is pending and after a success.
        createButton.setEnabled(false);
        showLoading();
        TopicApi.createTopic(topicTitle, "H00001", descriptionInput.getText().toString(), new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                ResponseEntity<TopicSimpleEntity> entity = (ResponseEntity<TopicSimpleEntity>) response;
                handleResponse(entity);
            }

            public void handleResponse(ResponseEntity<TopicSimpleEntity> response) {
                hideLoading();
                // A null response only re-enables the button; a failed response also shows the
                // server's message.
                if (response == null || !response.isSuccess()) {
                    if (response != null) {
                        ToastUtils.showShortToast(getContext(), response.getMessage());
                    }
                    createButton.setEnabled(true);
                    return;
                }
                // Listeners for "publish_choose_topic" get the created topic's data; nothing here
                // dismisses the dialog.
                DataReactEvent<TopicSimpleEntity> event = new DataReactEvent<>("publish_choose_topic");
                event.setData(response.getData());
                DataEventBus.post(event);
            }

            @Override
            public void onErrorResponse(NetworkFailure errorInfo) {
                hideLoading();
                createButton.setEnabled(true);
                ToastUtils.showShortToastById(getContext(), R.string.ppq_setting_qq_group_no_network);
            }
        });
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
    }

    private void hideLoading() {
        loadingView.cancelAnimation();
        // INVISIBLE keeps the loading view's space in the layout.
        loadingView.setVisibility(View.INVISIBLE);
    }

    // Shifts the input area up or down when the soft keyboard shows or hides
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private final Rect visibleFrame = new Rect();
        // 100 dp in pixels. A gap larger than this between the screen height and the visible frame
        // counts as the keyboard being up.
        private final int threshold = Math.round(ScreenUtils.dpToPx(PPQApplication.getInstance(), 100));
        private boolean wasVisible = false;

        @Override
        public void onGlobalLayout() {
            rootView.getWindowVisibleDisplayFrame(visibleFrame);
            // Height hidden below the visible frame. Example: a 1920 px screen with a 1100 px
            // visible frame gives 820. At density 3 the threshold is 300, so the keyboard counts
            // as shown and inputLayout moves up 820 px. A 1848 px frame gives 72, below the
            // threshold, so it counts as hidden.
            int availableHeight = LayoutUtils.getScreenHeight() - visibleFrame.height();
            boolean isVisible = availableHeight > threshold;
            // Acts only when the state changes, so repeated layout passes with the keyboard up
            // leave the translation alone.
            if (isVisible != wasVisible) {
                wasVisible = isVisible;
                if (!isVisible) {
                    if (keyboardShown) {
                        // Returns the input area to its original position.
                        inputLayout.setTranslationY(0);
                        keyboardShown = false;
                        rootView.requestLayout();
                    }
                } else {
                    if (!keyboardShown) {
                        inputLayout.setTranslationY(availableHeight * -1);
                        keyboardShown = true;
                    }
                }
            }
        }
    };
}
