/*
 * Wraps a comment input box and a send button in an inflated layout, keeping input to at most 280
 * characters and enabling the send button only while text is present. Pressing send reports a
 * pingback, swaps the button for a publishing animation and passes the text to the registered
 * PublishListener. The caller later calls resetPublishingState to bring the button back. The
 * animation uses a Lottie composition that is loaded once when the class initialises and shared by
 * every instance.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.utils.ToastUtils;

public class CustomInputView extends FrameLayout implements View.OnClickListener {
    /**
     * Only the layout-resource constructor assigns this, so it stays null for instances built by
     * the other constructors.
     */
    private Context context;
    @SuppressWarnings("unused")
    private static final String TAG = CustomInputView.class.getSimpleName();
    /**
     * Default layout for the three constructors that take no layout; the yellow loading tint in
     * initViews is applied only when this layout is used.
     */
    private int layoutRes = R.layout.comment_input;

    private LottieAnimationView publishingAnimation;
    private EditText commentEdit;
    private ImageView sendButton;
    private PublishListener publishListener;
    private long feedId;
    private long commentId;
    /**
     * Shared by all instances and null until the asynchronous load callback assigns it.
     */
    private static com.airbnb.lottie.LottieComposition composition;

    public CustomInputView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The layout must be stored before initViews runs, because inflation reads it; any layout
     * given must contain the input_comment_edittext, send_comment and lav_publishing views.
     */
    public CustomInputView(Context context, @LayoutRes int layoutRes) {
        super(context);
        this.context = context;
        this.layoutRes = layoutRes;
        initViews();
    }

    public CustomInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    static {
        // Starts the load when the class is first used, so later instances are more likely to find
        // the composition ready.
        loadLoadingComposition();
    }

    /**
     * Loading goes through the application instance rather than a view context, and the result
     * arrives later through the listener.
     */
    private static void loadLoadingComposition() {
        com.airbnb.lottie.LottieComposition.Factory.fromAssetFileName(
                PPQApplication.getInstance(), "loading_icon.json", new com.airbnb.lottie.OnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(@Nullable com.airbnb.lottie.LottieComposition loadedComposition) {
                        composition = loadedComposition;
                    }
                });
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    /**
     * Reverses the swap made in onClick; callers invoke it once publishing finishes, or the button
     * stays hidden.
     */
    public void resetPublishingState() {
        publishingAnimation.cancelAnimation();
        publishingAnimation.setVisibility(GONE);
        sendButton.setVisibility(VISIBLE);
    }

    /**
     * 初始化View对象
     */
    private void initViews() {
        //加载子布局
        View.inflate(getContext(), layoutRes, this);
        //子布局文件
        commentEdit = (EditText) findViewById(R.id.input_comment_edittext);
        sendButton = (ImageView) findViewById(R.id.send_comment);
        sendButton.setOnClickListener(this);
        commentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting text that reaches 300 characters shows the toast and deletes characters
                // 280 to 299, leaving the first 280.
                if (s.length() > 279) {
                    ToastUtils.showToastById(getContext(), R.string.ppq_comment_input_too_much_words, Toast.LENGTH_SHORT);
                    s.delete(280, s.length()); //输入的文字长度已超出限制
                }
                // Runs after every edit, including the trim above, so the button tracks the
                // current text.
                updateSendButtonState();
            }
        });
        publishingAnimation = (LottieAnimationView) findViewById(R.id.lav_publishing);
        // If the asset has not finished loading, this instance keeps no composition.
        if (composition != null)
            publishingAnimation.setComposition(composition);
        if (layoutRes == R.layout.comment_input) {

            // The "**" key path matches every layer, so the whole animation is tinted with
            // loading_yellow.
            publishingAnimation.addValueCallback(new com.airbnb.lottie.model.KeyPath("**"), com.airbnb.lottie.LottieProperty.COLOR_FILTER, new com.airbnb.lottie.value.LottieValueCallback<android.graphics.ColorFilter>(new com.airbnb.lottie.SimpleColorFilter(getResources().getColor(R.color.loading_yellow))));
        }
    }

    public void setPublishListener(PublishListener publishListener) {
        this.publishListener = publishListener;
    }

    /**
     * Empty text turns both clickable and enabled off; any character turns both back on.
     */
    private void updateSendButtonState() {
        if (TextUtils.isEmpty(commentEdit.getText().toString())) {
            sendButton.setClickable(false);
            sendButton.setEnabled(false);
        } else {
            sendButton.setClickable(true);
            sendButton.setEnabled(true);
        }
    }

    /**
     * start must lie within 0 and the text length, or EditText.setSelection throws.
     */
    public void setTextAndSelection(String text, int start) {
        commentEdit.setText(text);
        commentEdit.setSelection(start);
        updateSendButtonState();
    }

    public void setHint(String hint) {
        commentEdit.setHint(hint);
    }

    /**
     * true caps the width at 280 ems and false limits the box to one line; neither branch undoes
     * the other's setting.
     */
    public void setEditTextMax(boolean isMaxShowMuch) {
        if (isMaxShowMuch) {
            commentEdit.setMaxEms(280);
        } else {
            commentEdit.setMaxLines(1);
        }
    }

    /**
     * 获取输入框的文本
     */
    public String getInputText() {
        return commentEdit.getText().toString();
    }

    /**
     * 获取当前输入框的光标位置
     */
    public int getEditTextCurPos() {
        return commentEdit.getSelectionStart();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_comment:
                PingbackV5Sender.getInstance().setAction("act").setType("20").setRseat("cmnt_send").report();
                // INVISIBLE rather than GONE keeps the button's space, so the animation shows
                // without the row shifting.
                sendButton.setVisibility(INVISIBLE);
                publishingAnimation.setVisibility(VISIBLE);
                publishingAnimation.playAnimation();
                String s = commentEdit.getText().toString();
                // With no listener the text goes nowhere, yet the animation keeps showing until
                // resetPublishingState is called.
                if (publishListener != null)
                    publishListener.onPublish(s);
                break;
        }
    }

    /**
     * 关于发表评论的监听接口
     */
    public interface PublishListener {
        /**
         * 发表评论的方法
         *
         * @param content 输入框的内容
         */
        void onPublish(String content);
    }
}
