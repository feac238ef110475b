/*
 * Shows the user's comment messages as a paged list, lets them reply to or delete an entry, and
 * records when the page was closed. Each onResume calls loadComments(null), which shows the Lottie
 * loading layer and sends the first page to firstPageCallback; that callback replaces the messages
 * list. Load-more, started by scrolling or by the list footer, passes the last message's msgId as
 * a cursor, and nextPageCallback appends the next page to the same list. The hasMore flag from the
 * latest response gates every further page request. A tap on an entry stores replyTarget and
 * isReplyToReply and opens the input dialog, and publishListener reads both when the text is sent.
 */
package com.velreren.papaqi.im.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.cloudcontrol.CloudControlHolder;
import com.velreren.papaqi.http.api.CommentApi;
import com.velreren.papaqi.http.entity.CommentEntity;
import com.velreren.papaqi.http.entity.CommentMessageEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.ui.activity.PPQBaseActivity;
import com.velreren.papaqi.ui.comment.CommentListener;
import com.velreren.papaqi.ui.view.CommonPtrRecyclerView;
import com.velreren.papaqi.ui.view.CustomInputView;
import com.velreren.papaqi.ui.view.KeyboardInputDialog;
import com.velreren.papaqi.ui.view.NoDataView;
import com.velreren.papaqi.utils.CollectionUtils;
import com.velreren.papaqi.utils.NetworkUtils;
import com.velreren.papaqi.utils.StatusBarUtils;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.velreren.net.callback.ResponseCallback;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.ListScrollListener;
import org.velreren.net.error.NetworkFailure;

public class CommentMessagesActivity extends PPQBaseActivity implements View.OnClickListener {
    private ImageView returnView;
    private CommonPtrRecyclerView recyclerView;
    private CommentMessageAdapter adapter;
    private CommentListener replyListener;
    private KeyboardInputDialog inputDialog;
    private CustomInputView.PublishListener publishListener;
    /**
     * Set by onCommentLike and read by publishListener; while it is null, publishing does nothing.
     */
    private CommentMessageEntity replyTarget;
    /**
     * Replaced on each first-page load and appended to on later pages; its last element's msgId is
     * the paging cursor.
     */
    private List<CommentMessageEntity> messages = new ArrayList<>();
    private PtrAbstractLayout.OnRefreshListener refreshListener;
    /**
     * Copied from isRemaining() of the most recent page response; load-more requests only go out
     * while it is true.
     */
    private boolean hasMore = false;
    private RelativeLayout loadingLayout;
    private LottieAnimationView loadingView;
    /**
     * Static, so it is shared by every instance and parsed once per process; it stays null until
     * the asset load delivers, and onCreate skips setComposition in that case.
     */
    private static LottieComposition loadingComposition;
    /**
     * Chooses which id pair a reply or delete uses: true means the quoted (inner) comment, false
     * means the outer comment.
     */
    private boolean isReplyToReply;
    private NoDataView emptyView;

    static {
        // Runs once, when the class is first loaded, so the asset load can start before any
        // activity instance exists.
        loadLoadingAnimation();
    }

    /**
     * Parses loading_icon.json from assets and stores the result in loadingComposition for later
     * onCreate calls to reuse.
     */
    private static void loadLoadingAnimation() {
        // 预加载加载动画
        LottieComposition.Factory.fromAssetFileName(PPQApplication.getInstance(), "loading_icon.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                loadingComposition = composition;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_messages);
        StatusBarUtils.setTranslucent(this);

        returnView = (ImageView) findViewById(R.id.return_iv);
        returnView.setOnClickListener(this);

        recyclerView = (CommonPtrRecyclerView) findViewById(R.id.rv_comment_message_list);
        recyclerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        adapter = new CommentMessageAdapter(this);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh is off, so onRefresh below is left empty; the list only pages forward
        // through onLoadMore.
        recyclerView.setPullRefreshEnable(false);
        refreshListener = new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // With no further pages the footer indicator is just stopped; otherwise the last
                // loaded message's id becomes the cursor.
                if (hasMore) {
                    String after = null;
                    if (!CollectionUtils.isEmpty(messages)) {
                        // Example: with 20 messages the cursor is the msgId at index 19. With an
                        // empty list the cursor stays null, and loadComments treats that as a
                        // first-page reload.
                        after = messages.get(messages.size() - 1).getMsgId();
                    }
                    loadComments(after);
                } else {
                    recyclerView.setRefreshing(false);
                }
            }
        };
        recyclerView.addScrollListener(new ListScrollListener<RecyclerView>() {
            @Override
            public void onScrollStateChanged(RecyclerView scrollView, int newState) {

            }

            @Override
            public void onScroll(RecyclerView scrollView, int dx, int dy, int scrollY) {
                // Asks for the next page once messages.size() minus dx drops below 10 and more
                // pages remain. For example, 15 messages with dx 6 gives 9, which triggers
                // autoLoad.
                if (messages.size() - dx < 10 && hasMore) {
                    recyclerView.autoLoad();
                }
            }
        });
        recyclerView.setOnRefreshListener(refreshListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        publishListener = new CustomInputView.PublishListener() {
            @Override
            public void onPublish(final String msg) {
                // A publish with no entry chosen through onCommentLike is ignored.
                if (replyTarget == null) {
                    return;
                }

                // Stops the dialog from closing on an outside touch while the request is running;
                // every callback branch sets this back to true.
                inputDialog.setCanceledOnTouchOutside(false);
                // A reply to an inner comment is attached to the quoted comment's id, and any
                // other reply goes to the outer comment's id.
                long commentId = isReplyToReply ? replyTarget.getQuotedId() : replyTarget.getCommentId();
                CommentApi.addComment(replyTarget.getFeedId(), commentId, msg, new ResponseCallback<ResponseEntity<CommentEntity>>() {
                    @Override
                    public void onResponse(ResponseEntity<CommentEntity> response) {
                        if (response.isSuccess()) {
                            // The success toast text depends on the cloud-control flag held in
                            // CloudControlHolder.entity.
                            if (CloudControlHolder.entity.isNoCloudControl()) {
                                ToastUtils.showToastById(CommentMessagesActivity.this, R.string.ppq_comment_publish_success_no_cloud_control, Toast.LENGTH_SHORT);
                            } else {
                                ToastUtils.showToastById(CommentMessagesActivity.this, R.string.ppq_comment_publish_success_cloud_control, Toast.LENGTH_SHORT);
                            }
                            // The dialog is closed only on success; on failure it stays open with
                            // the typed text, and resetPublishingState lets the user send again.
                            if (inputDialog.isShowing()) {
                                inputDialog.dismiss();
                            }
                        } else {
                            ToastUtils.showToast(CommentMessagesActivity.this, response.getMessage(), Toast.LENGTH_SHORT);
                            inputDialog.getInputView().resetPublishingState();
                        }
                        inputDialog.setCanceledOnTouchOutside(true);
                    }

                    @Override
                    public void onErrorResponse(NetworkFailure failure) {
                        ToastUtils.showToastById(CommentMessagesActivity.this, R.string.ppq_publish_comment_no_network_toast, Toast.LENGTH_SHORT);
                        inputDialog.getInputView().resetPublishingState();
                        inputDialog.setCanceledOnTouchOutside(true);
                    }
                });
            }
        };
        inputDialog = new KeyboardInputDialog(this, R.style.Transparent, R.layout.comment_panal_input);
        inputDialog.getInputView().setPublishListener(publishListener);
        inputDialog.setKeyboardListener(new KeyboardInputDialog.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean isOpen) {
                // Hiding the soft keyboard also dismisses the input dialog, so the panel never
                // stays open without a keyboard.
                if (!isOpen) {
                    inputDialog.dismiss();
                }
            }
        });

        replyListener = new CommentListener() {
            @Override
            public void onCommentLike(CommentEntity commentEntity, boolean isForInnerComment) {
                // The cast requires the adapter to pass CommentMessageEntity instances; any other
                // CommentEntity would throw ClassCastException here.
                final CommentMessageEntity messageEntity = (CommentMessageEntity) commentEntity;
                replyTarget = messageEntity;
                isReplyToReply = isForInnerComment;
                // Clears any earlier draft. The hint names the quoted user for an inner reply and
                // the message's own user otherwise.
                inputDialog.setText("", 0);
                inputDialog.setHint(getString(R.string.ppq_reply_hint, isForInnerComment ? messageEntity.getQuotedUserName() : messageEntity.getUserName()));
                inputDialog.show();
                // Posted so the scroll runs on a later pass of the UI loop, after the dialog has
                // been shown.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(messages.indexOf(messageEntity));
                    }
                });
            }

            @Override
            public void onCommentDislike(CommentEntity commentEntity, boolean isForInnerComment) {
                final CommentMessageEntity messageEntity = (CommentMessageEntity) commentEntity;
                // The comment id and author id are both taken from the quoted pair or both from
                // the outer pair, following isForInnerComment.
                long commentId = isForInnerComment ? commentEntity.getQuotedId() : commentEntity.getCommentId();
                long authorId = isForInnerComment ? commentEntity.getQuotedUid() : commentEntity.getUid();
                CommentApi.deleteComment(commentId, authorId, new ResponseCallback<ResponseEntity>() {
                    @Override
                    public void onResponse(ResponseEntity response) {
                        // After a delete the whole list is reloaded from the first page rather
                        // than edited locally.
                        if (response.isSuccess()) {
                            // 删除评论成功，刷新评论消息列表
                            loadComments(null);
                        } else {
                            // 删除评论失败，显示失败原因
                            ToastUtils.showToast(CommentMessagesActivity.this, response.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onErrorResponse(NetworkFailure failure) {
                        ToastUtils.showToastById(CommentMessagesActivity.this, R.string.no_network_toast, Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public boolean isCommentEnabled() {
                return false;
            }
        };
        adapter.setClickListener(replyListener);

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        loadingView = (LottieAnimationView) findViewById(R.id.lav_loading);
        if (loadingComposition != null) {
            loadingView.setComposition(loadingComposition);
        }
        loadingView.setAlpha(0.4f);
        emptyView = (NoDataView) findViewById(R.id.empty_comment_message_rl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page each time the activity returns to the foreground, which
        // discards any pages loaded before.
        loadComments(null);
    }

    @Override
    public void onDestroy() {
        // Stores the close time in whole seconds since the epoch (milliseconds divided by 1000).
        AppPrefs.setLastTimeOpenCommentMessagePage(this, System.currentTimeMillis() / 1000);
        super.onDestroy();
    }

    /**
     * A null or empty cursor requests the first page and shows the loading layer; any other cursor
     * silently fetches the next page. With no network, only the empty view is shown, with a retry
     * that restarts from the first page.
     */
    private void loadComments(String after) {
        if (NetworkUtils.isNetworkUnavailable(this)) {
            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setContent(R.drawable.ppq_empty_network_bg, R.string.miho_no_network, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadComments(null);
                }
            });
        } else {
            if (TextUtils.isEmpty(after)) {
                // 起始分页显示动画加载提示
                loadingView.playAnimation();
                loadingLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

                CommentApi.getCommentMessages(null, firstPageCallback);
            } else {
                CommentApi.getCommentMessages(after, nextPageCallback);
            }
        }
    }

    /**
     * Handles the first page: it hides the loading layer, replaces messages, and then shows either
     * the list or the empty view.
     */
    private ResponseCallback<ResponseEntity<ResponseListEntity<CommentMessageEntity>>> firstPageCallback = new ResponseCallback<ResponseEntity<ResponseListEntity<CommentMessageEntity>>>() {
        @Override
        public void onResponse(ResponseEntity<ResponseListEntity<CommentMessageEntity>> response) {
            hasMore = response.getData().isRemaining();
            // Keeps the footer's loading state active only while the server reports more pages.
            recyclerView.setRefreshing(hasMore);
            loadingLayout.setVisibility(View.GONE);
            if (response.isSuccess()) {
                List<CommentMessageEntity> list = response.getData().getDataList();
                // A null page list is replaced by an empty ArrayList so that the later addAll and
                // size calls always have a list.
                messages = list != null ? list : new ArrayList<CommentMessageEntity>();
                if (!CollectionUtils.isEmpty(messages)) {
                    // nextPageCallback passes this same messages list again after appending, so
                    // the adapter is always given the full list built so far.
                    adapter.setEntities(messages);
                    adapter.notifyDataSetChanged();
                    // 消息列表不为空，显示消息列表
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    // 消息列表为空，显示无评论信息
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setContent(R.drawable.ppq_empty_message_bg, R.string.miho_empty_comment_message, null);
                }
            } else {
                // A response that was not a success shows the data-error image, with no retry
                // action.
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setContent(R.drawable.ppq_error_data_bg, R.string.miho_error_data, null);
            }
        }

        @Override
        public void onErrorResponse(NetworkFailure failure) {
            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The retry action restarts paging from the first page.
            emptyView.setContent(R.drawable.ppq_empty_network_bg, R.string.miho_no_network, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadComments(null);
                }
            });
            ToastUtils.showToastById(CommentMessagesActivity.this, R.string.no_network_toast, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Handles later pages: it appends them to messages and leaves the visibility of the list and
     * empty view unchanged.
     */
    private ResponseCallback<ResponseEntity<ResponseListEntity<CommentMessageEntity>>> nextPageCallback = new ResponseCallback<ResponseEntity<ResponseListEntity<CommentMessageEntity>>>() {
        @Override
        public void onResponse(ResponseEntity<ResponseListEntity<CommentMessageEntity>> response) {
            hasMore = response.getData().isRemaining();
            recyclerView.setRefreshing(hasMore);
            if (response.isSuccess()) {
                List<CommentMessageEntity> list = response.getData().getDataList();
                // An empty or null page adds nothing, but the adapter is still re-bound below.
                if (!CollectionUtils.isEmpty(list)) {
                    messages.addAll(list);
                }
                adapter.setEntities(messages);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onErrorResponse(NetworkFailure failure) {
            ToastUtils.showToastById(CommentMessagesActivity.this, R.string.no_network_toast, Toast.LENGTH_SHORT);
            // Stops the footer indicator; hasMore is unchanged, so later scrolling can request the
            // same page again.
            recyclerView.refreshComplete();
        }
    };

    @Override
    public void onClick(View view) {
        // Only the return icon is registered with this listener, and tapping it closes the
        // activity.
        switch (view.getId()) {
            case R.id.return_iv:
                this.finish();
                break;
            default:
                break;
        }
    }
}
