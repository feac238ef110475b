/*
 * Shows a feed's comments in a bottom sheet, where the user can page through them, publish a new
 * comment or a reply, and delete a comment, while the live count goes out on an event bus.
 * onCreate reads the feed detail, any locally written comments and a source id from the arguments.
 * onCreateView builds the views and listeners, and the dialog's show listener installs the sheet
 * behaviour and starts the first load. loadComments(0) goes through loadCallback, which replaces
 * the list, and a non-zero start id goes through pageCallback, which appends to it. Publishing
 * prepends the new comment and deleting removes one; both adjust the count on feedDetail. The
 * comments list, reply target, interactive flag and saved input live on the fragment instance, so
 * a reshow after onDestroyView restores them instead of reloading.
 */
package com.velreren.papaqi.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.cloudcontrol.CloudControlHolder;
import com.velreren.papaqi.http.api.CommentApi;
import com.velreren.papaqi.http.entity.CommentEntity;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.adapter.CommentListAdapter;
import com.velreren.papaqi.ui.comment.CommentListener;
import com.velreren.papaqi.ui.view.CommonPtrRecyclerView;
import com.velreren.papaqi.ui.view.CustomInputView;
import com.velreren.papaqi.ui.view.KeyboardInputDialog;
import com.velreren.papaqi.utils.CollectionUtils;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.NetworkUtils;
import com.velreren.papaqi.utils.NumberUtils;
import com.velreren.papaqi.utils.StringUtils;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.velreren.basecore.widget.ptr.internal.ListScrollListener;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.net.error.NetworkFailure;

/**
 * Acts as the click listener for the close icon, title bar, send icon and the empty-state views;
 * onClick routes them by view id.
 */
public class CommentPanelFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private final static String TAG = CommentPanelFragment.class.getSimpleName();

    /**
     * Separator and count text in the title, shown or hidden together by updateCommentCount.
     */
    private View titleSeparator;
    private TextView commentCountView;
    private RelativeLayout commentRoot;
    /**
     * top
     */
    private RelativeLayout titleLayout;
    private ImageView closeButton;


    /**
     * input
     */
    private RelativeLayout inputLayout;
    private EditText commentInput;
    private ImageView sendButton;


    /**
     * list
     */
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private CommonPtrRecyclerView commentList;
    private CommentListAdapter adapter;

    /**
     * loading
     */
    private static LottieComposition loadingComposition;
    /**
     * Overlay shown during the first load and during deletes; its Lottie view gets the shared
     * composition in onShow.
     */
    private RelativeLayout loadingLayout;
    private LottieAnimationView loadingView;

    /**
     * Spinner shown in place of the send icon while PublishListener publishes; the publish
     * callbacks hide it again.
     */
    private LottieAnimationView publishingView;

    /**
     * pulling
     */
    private PtrAbstractLayout.OnRefreshListener refreshListener;

    /**
     * ui
     */
    private InputMethodManager inputMethodManager;
    /**
     * Input text and hint captured in onDestroyView and put back into the field by the next
     * onShow, so a draft reply survives the view being rebuilt.
     */
    private String savedInputText;
    private String savedInputHint;

    /**
     * False while a request owns the screen; it blocks touches on the input, the back key,
     * outside-tap cancel and the close icon.
     */
    private boolean interactive;

    /**
     * other init
     */
    private Activity activity;
    /**
     * Passed as the event id with each comment-count event, so receivers can tell which screen the
     * count came from.
     */
    private String source = null;
    private int statusBarHeight;
    /**
     * Single backing list for the adapter; loadCallback may replace it, pageCallback appends,
     * publish prepends, delete removes.
     */
    private List<CommentEntity> comments = new ArrayList<CommentEntity>();
    private FeedDetailEntity feedDetail;
    /**
     * Comment being replied to, or null for a top-level comment; with isSubReply it decides the
     * parent id that publishComment sends.
     */
    private CommentEntity replyTarget;
    private CommentListener commentActionListener;
    private KeyboardInputDialog inputDialog;

    /**
     * Row to scroll to: the tapped comment on reply, the first visible row saved in onDestroyView,
     * or 0 after publishing or a title tap.
     */
    private int selectedPosition = 0;
    /**
     * True when the reply targets the comment quoted inside a row rather than the row itself, so
     * the quoted id and quoted fields are used.
     */
    private boolean isSubReply = false;
    /**
     * Copied from the server's remaining flag after each load; it gates both onLoadMore and the
     * scroll preload.
     */
    private boolean hasMore = false;
    private PublishListener inputListener;

    /**
     * Comments passed in the arguments; they are put at the top of the list if the server list
     * lacks them, and each one missing adds one to the shown count.
     */
    private ArrayList<CommentEntity> fakeComments = new ArrayList<CommentEntity>();
    /**
     * Set in onDestroyView and cleared in onShow; toasts in the delete and paging callbacks are
     * skipped while it is true.
     */
    private boolean isDestroyed = false;
    /**
     * Set by loadComments and cleared by either callback, so onLoadMore cannot start a second page
     * request while one is pending.
     */
    private boolean isRequesting = false;
    /**
     * Loads the spinner animation once from assets into the static composition; until the listener
     * runs the field stays null, and onShow then leaves both Lottie views without a composition.
     */
    private static void loadLoadingAnimation() {
        LottieComposition.Factory.fromAssetFileName(PPQApplication.getInstance(), "loading_icon.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                loadingComposition = composition;
            }
        });
    }

    static {
        // Runs once when the class is loaded, so every instance shares the one composition.
        loadLoadingAnimation();
    }

    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Logs state changes, and cancels the dialog when the slide offset reaches 0; with a peek
     * height of 0 that is when the sheet has been dragged fully down.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void onStateChanged(@NonNull View view, @BottomSheetBehavior.State int i) {
            AppLogger.logDebug(TAG, "BottomSheetBehavior onStateChanged ", i);
        }

        @Override
        public void onSlide(@NonNull View view, float v) {
            if (v == 0 && getDialog() != null) {
                getDialog().cancel();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the custom bottom sheet theme; it must be set here, before onCreateDialog builds
        // the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        Bundle args = getArguments();
        // Without arguments feedDetail stays null, and onCreateView then fails when it reads the
        // comment count, so callers must pass the feed detail.
        if (args != null) {
            feedDetail = args.getParcelable("key_feed_detail");
            fakeComments = args.getParcelableArrayList("key_fake_write_comment");
            source = args.getString("from");
        }

        // Looks up the platform status bar dimension by name; if the lookup returns 0 the height
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            statusBarHeight *= 2;
        }

        AppLogger.logDebug(TAG, "mStatusBarHeight height ", statusBarHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ppq_video_comment_fragment, container, false);
        // Removes the dim behind the dialog so the content under the sheet stays fully visible.
        if (getDialog() != null) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        activity = getActivity();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputListener = new PublishListener();

        // Typing happens in this separate dialog, and the sheet's own EditText only mirrors its
        // text and opens it.
        inputDialog = new KeyboardInputDialog(getActivity(), R.style.Transparent, R.layout.comment_panal_input);
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // On close, the keyboard is hidden and the dialog's text is copied back into the
                // sheet's field, with the cursor at the end; that field's watcher then updates the
                // send button.
                inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                String inputText = inputDialog.getInputView().getInputText();
                commentInput.setText(inputText);
                commentInput.setSelection(inputText.length());
            }
        });
        inputDialog.getInputView().setPublishListener(inputListener);
        inputDialog.setKeyboardListener(new KeyboardInputDialog.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean isShow) {
                // Closing the keyboard closes the input dialog too, which runs the dismiss
                // listener above.
                if (!isShow)
                    inputDialog.dismiss();
            }
        });

        commentRoot = (RelativeLayout) view.findViewById(R.id.comment_root_rl);

        adapter = new CommentListAdapter(getActivity());
        // Row actions from the adapter; the first method opens a reply to the given comment and
        // the second deletes it.
        commentActionListener = new CommentListener() {
            @Override
            public void onCommentLike(CommentEntity comment, boolean isMore) {
                // Does nothing while comments are turned off by cloud control, the same switch
                // that hides the input bar.
                if (CloudControlHolder.entity.isCommentOpen()) {
                    replyTarget = comment;
                    isSubReply = isMore;
                    // A null comment resets to a top-level comment: default hint, empty text, and
                    // replyTarget set to null above.
                    if (comment == null) {
                        commentInput.setHint(getString(R.string.ppq_comment_hint));
                        commentInput.setText("");
                    } else if (!LoginManager.isLogin()) {
                        com.velreren.papaqi.login.account.LoginManager.login(getActivity(), null);
                    } else {
                        // indexOf returns -1 if the comment is not in the list, so the later
                        // scroll gets a negative position.
                        selectedPosition = comments.indexOf(comment);
                        String userName;
                        if (isMore) {
                            // For a sub reply the name shown in the hint is the quoted author's,
                            // not the row author's.
                            userName = comment.getQuotedUserName();
                        } else {
                            userName = comment.getUserName();
                        }

                        // Comparing the would-be hint with the current one keeps a draft when the
                        // user reopens a reply to the same person, and clears it when the target
                        // changes.
                        if (!TextUtils.equals(getString(R.string.ppq_reply_hint, userName), commentInput.getHint())) {
                            commentInput.setText("");
                        }

                        commentInput.setHint(getString(R.string.ppq_reply_hint, userName));

                        showInputDialog();

                        // Posted so the scroll runs after the input dialog starts showing, keeping
                        // the tapped comment in view.
                        commentList.post(new Runnable() {
                            @Override
                            public void run() {
                                commentList.scrollToPosition(selectedPosition);
                            }
                        });
                    }
                }
            }

            @Override
            public void onCommentDislike(final CommentEntity comment, boolean isMore) {
                // Locks the UI and shows the loading overlay until the delete call answers either
                // way.
                setInteractive(false);
                loadingLayout.setVisibility(View.VISIBLE);
                CommentApi.deleteComment(comment.getCommentId(), comment.getUid(), new ResponseCallback() {
                    @Override
                    public void onResponse(Object responseValue) {
                        handleResponse((ResponseEntity) responseValue);
                    }

                    public void handleResponse(ResponseEntity response) {

                        // isAdded stops the callback from touching views once the fragment has
                        // been detached.
                        if (isAdded()) {
                            setInteractive(true);
                            loadingLayout.setVisibility(View.GONE);
                            if (response.isSuccess()) {
                                if (!isDestroyed)
                                    ToastUtils.showToastById(getActivity(), R.string.ppq_comment_delete_success, Toast.LENGTH_SHORT);

                                // On success the comment is removed locally, and the count is
                                // lowered by one and broadcast; nothing is reloaded from the
                                // server.
                                comments.remove(comment);
                                feedDetail.setCommentCount(feedDetail.getCommentCount() - 1);
                                updateCommentCount(feedDetail.getCommentCount());
                                adapter.setComments(comments);
                                adapter.notifyDataSetChanged();
                            } else {
                                if (!isDestroyed)
                                    ToastUtils.showToast(getActivity(), response.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(NetworkFailure networkFailure) {
                        if (isAdded()) {
                            setInteractive(true);
                            loadingLayout.setVisibility(View.GONE);
                            if (!isDestroyed)
                                ToastUtils.showToastById(getActivity(), R.string.no_network_toast, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            @Override
            public boolean isCommentEnabled() {
                return isDestroyed;
            }
        };
        adapter.setActionListener(commentActionListener);

        titleSeparator = view.findViewById(R.id.comment_title_separator_tv);
        commentCountView = (TextView) view.findViewById(R.id.comment_title_count_tv);
        titleLayout = (RelativeLayout) view.findViewById(R.id.comment_title_rl);
        titleLayout.setOnClickListener(this);

        closeButton = (ImageView) view.findViewById(R.id.close_comment_iv);
        closeButton.setOnClickListener(this);

        inputLayout = (RelativeLayout) view.findViewById(R.id.rl_input);
        // Disabled here; touches on the input are handled by the EditText's own listener below.
        inputLayout.setEnabled(false);

        // Cloud control hides the whole input bar, so no comment can be started from this sheet.
        if (CloudControlHolder.entity.isCommentOpen()) {
            inputLayout.setVisibility(View.VISIBLE);
        } else {
            inputLayout.setVisibility(View.GONE);
        }

        commentInput = (EditText) view.findViewById(R.id.input_comment_edittext);
        // No cursor because the field is never edited in place; a touch opens the input dialog
        // instead.
        commentInput.setCursorVisible(false);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // At more than 279 characters a toast appears and everything after the first 280
                // is deleted; for example, pasting up to 300 leaves 280.
                if (s.length() > 279) {
                    ToastUtils.showToastById(activity, R.string.ppq_comment_input_too_much_words,
                            Toast.LENGTH_SHORT);
                    s.delete(280, s.length());
                }

                // Runs on every change so the send icon turns on only while the field has text.
                updateSendButtonState();
            }
        });
        // Routes taps on the field: it reports a write event, sends a logged-out user to login,
        // and opens the input dialog when the finger lifts.
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean confiscate; // 是否独占
                int action = motionEvent.getAction();
                // While not interactive the touch is consumed and nothing else happens, so no
                // input opens during loading or publishing.
                if (interactive) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("cmnt_write").report();
                        // Returning true on ACTION_DOWN after starting login consumes the gesture,
                        // so its later UP does not open the input dialog.
                        if (!LoginManager.isLogin()) {
                            com.velreren.papaqi.login.account.LoginManager.login(getActivity(), null);
                            return true;
                        }
                    }
                    // 设置只有输入框才能响应
                    commentInput.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            // Parent interception is handed back on UP; the dialog opens only if
                            // the user is logged in by now.
                            commentInput.getParent().requestDisallowInterceptTouchEvent(false);
                            if (LoginManager.isLogin()) {
                                showInputDialog();
                            }
                            break;
                    }
                    // Returning false lets the EditText still process the event itself.
                    confiscate = false;
                } else {
                    confiscate = true;
                }

                return confiscate;
            }
        });

        sendButton = (ImageView) view.findViewById(R.id.send_comment);
        sendButton.setOnClickListener(this);


        commentList = (CommonPtrRecyclerView) view.findViewById(R.id.comments_ptr);
        commentList.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        // Pull-to-refresh is off; the list only loads more at the bottom, through onLoadMore.
        commentList.setPullRefreshEnable(false);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_comments_rl);
        emptyLayout.setOnClickListener(this);

        emptyText = (TextView) view.findViewById(R.id.empty_comment_tv);
        emptyText.setOnClickListener(this);

        // The sheet is 70% of the screen height from prefs; for example, a 2000 px screen gives a
        // 1400 px sheet.
        int height = (int) (AppPrefs.getScreenHeight(getActivity()) * 0.7);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        refreshListener = new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

                if (!isRequesting) {
                    if (hasMore) {
                        // The last loaded comment's id is the paging cursor; 0 is used only for an
                        // empty list, and loadComments treats 0 as a first-page load.
                        long lastId = 0;
                        if (!CollectionUtils.isEmpty(comments)) {
                            lastId = comments.get(comments.size() - 1).getCommentId();

                        }
                        loadComments(lastId);

                    } else {
                        // With nothing left, the footer state is turned off instead of sending a
                        // request.
                        commentList.setRefreshing(false);
                    }
                }
            }
        };
        commentList.setOnRefreshListener(refreshListener);

        commentList.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        commentList.setLayoutManager(layoutManager);
        commentList.addScrollListener(new ListScrollListener<RecyclerView>() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {

            }

            @Override
            public void onScroll(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Starts the next page early: with 25 comments and row 16 first visible, 25 - 16 =
                // 9 is below 10, so autoLoad fires if more remain.
                int preLoadStartPosition = 10;
                if (comments.size() - firstVisibleItem < preLoadStartPosition && hasMore) {
                    commentList.autoLoad();
                }
            }
        });

        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);
        loadingView = (LottieAnimationView) loadingLayout.findViewById(R.id.lav_loading);
        // The loading spinner is drawn at 40% opacity over the content.
        loadingView.setAlpha(0.4f);

        publishingView = (LottieAnimationView) view.findViewById(R.id.lav_publishing);
        publishingView.setVisibility(View.GONE);

        // Sets the initial title and empty-state visibility from the count passed in, and
        // broadcasts it, before any server data arrives.
        updateCommentCount(feedDetail.getCommentCount());
        updateSendButtonState();
        return view;
    }

    /**
     * Copies the current text, cursor position and hint into the input dialog, so it continues the
     * same draft and the same reply target.
     */
    private void showInputDialog() {
        inputDialog.setText(commentInput.getText().toString(), commentInput.getSelectionStart());
        inputDialog.setHint(commentInput.getHint().toString());
        inputDialog.show();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // ADJUST_NOTHING on both the dialog and the activity window keeps the keyboard from
        // resizing or panning the sheet; the input dialog handles typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onShow(DialogInterface dialog) {
                AppLogger.logDebug(TAG, "onShow");
                isDestroyed = false;
                // Looks up the container that the design library's BottomSheetDialog uses for the
                // sheet.
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);

                // Installs a new behavior on every show, so the callback, the zero peek height and
                // the expanded state are always the ones set here.
                bottomSheetBehavior = new BottomSheetBehavior();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
                params.setBehavior(bottomSheetBehavior);

                bottomSheetBehavior.setBottomSheetCallback(sheetCallback);
                // With a peek height of 0 there is no collapsed state between expanded and gone,
                // so dragging down leads to a slide offset of 0 and sheetCallback cancels the
                // dialog.
                bottomSheetBehavior.setPeekHeight(0);

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                // The composition is null if the asset has not finished loading yet; the views are
                // then left as they are.
                if (loadingComposition != null) {
                    loadingView.setComposition(loadingComposition);
                    publishingView.setComposition(loadingComposition);
                }


                // An empty list means a first show, so the first page is loaded; otherwise the
                // list kept on this instance is shown again without a request.
                if (CollectionUtils.isEmpty(comments)) {
                    loadComments(0);
                } else {
                    setInteractive(true);
                    loadingLayout.setVisibility(View.GONE);
                    commentList.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                    // Fake comments missing from the kept list are put back at the top; the
                    // contains check keeps a reshow from adding them twice.
                    if (fakeComments != null) {
                        for (int i = 0; i < fakeComments.size(); i++) {
                            CommentEntity fakeComment = fakeComments.get(i);
                            if (!comments.contains(fakeComment)) {
                                comments.add(0, fakeComment);
                            }
                        }
                    }
                    adapter.setComments(comments);
                    adapter.notifyDataSetChanged();
                    // Returns to the position saved in onDestroyView, or to the tapped row if a
                    // reply was set up.
                    commentList.scrollToPosition(selectedPosition);
                    commentList.setRefreshing(hasMore);
                }

                // Restores the draft text; with no draft the reply target is dropped and the hint
                // goes back to the top-level prompt.
                commentInput.setText(savedInputText);
                if (!TextUtils.isEmpty(savedInputText)) {
                    commentInput.setSelection(savedInputText.length());
                    commentInput.setHint(savedInputHint);
                } else {
                    replyTarget = null;
                    commentInput.setHint(getString(R.string.ppq_comment_hint));
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppLogger.logDebug(TAG, "onCancel");
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppLogger.logDebug(TAG, "onDismiss");
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                AppLogger.logDebug(TAG, "onKey ", keyCode);
                // Returning true consumes the key, so back cannot close the sheet while it is not
                // interactive; other keys pass through.
                return !interactive && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Saves the scroll position and the input state onto the instance for the next onShow, and
        // sets the flag that silences toasts from late callbacks.
        isDestroyed = true;
        selectedPosition = commentList.getFirstVisiblePosition();
        savedInputText = commentInput.getText().toString();
        savedInputHint = commentInput.getHint().toString();
        AppLogger.logDebug(TAG, "onDestroyView");
        super.onDestroyView();
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_comment_iv) {
            dismiss();
        } else if (id == R.id.comment_title_rl) {
            PingbackV5Sender.getInstance().setBusiness("act").setType("20").
                    setRseat("cmnt_titlebar").report();
            // A tap on the title jumps to the top only when the list is shown, and resets the
            // saved position to match.
            if (commentList.getVisibility() == View.VISIBLE) {
                selectedPosition = 0;
                commentList.scrollToPosition(0);
            }
        } else if (id == R.id.send_comment) {
            PingbackV5Sender.getInstance().setBusiness("act").setType("20").
                    setRseat("cmnt_send").report();
            // Empty text does nothing; otherwise the network and then the login are checked before
            // publishing.
            String mCommentToSubmit = commentInput.getText().toString();
            if (!TextUtils.isEmpty(mCommentToSubmit)) {
                if (NetworkUtils.isNetworkUnavailable(getActivity())) {
                    ToastUtils.showToastById(getActivity(), R.string.no_network_toast, Toast.LENGTH_SHORT);
                } else if (!LoginManager.isLogin()) {
                    // go to login
                    com.velreren.papaqi.login.account.LoginManager.login(getActivity(), null);
                } else {
                    publishComment(commentInput.getText().toString());
                }
            }
        }

        else if (id == R.id.empty_comments_rl || id == R.id.empty_comment_tv) {
            // Taps on the empty state reload only when it shows a failure or no-network message,
            // not the plain no-comments text.
            if (getString(R.string.load_data_failed).equals(emptyText.getText())
                    || getString(R.string.ppq_comment_no_network).equals(emptyText.getText())) {
                loadComments(0);
            }
        }

    }


    /**
     * One switch for the states that must stay consistent: the touch gate, back-key blocking,
     * outside-tap cancel and the close icon.
     */
    private void setInteractive(boolean interactive) {
        this.interactive = interactive;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(interactive);
        }
        closeButton.setClickable(interactive);
    }

    /**
     * Receives the text from the input dialog's publish action, shows the publishing spinner,
     * closes the dialog and publishes.
     */
    class PublishListener implements CustomInputView.PublishListener {
        @Override
        public void onPublish(String commentText) {
            sendButton.setVisibility(View.INVISIBLE);
            publishingView.setVisibility(View.VISIBLE);
            publishingView.playAnimation();

            // Closing here fires the dismiss listener, which copies the text back into the field
            // before the publish call.
            if (inputDialog.isShowing()) {
                inputDialog.dismiss();
            }
            publishComment(commentText);
        }
    }

    /**
     * Broadcasts the count for this source, then shows the list and the count when it is above 0,
     * and the empty layout when it is 0 or below.
     */
    private void updateCommentCount(long commentNum) {
        DataReactEvent event = new DataReactEvent("update_video_feed_comment_number");
        event.setData(commentNum);
        event.setId(source);
        DataEventBus.post(event);

        if (commentNum > 0) {
            titleSeparator.setVisibility(View.VISIBLE);
            commentCountView.setVisibility(View.VISIBLE);
            // The count goes through StringUtils.formatCount before display, so the text may not
            // be the raw number.
            commentCountView.setText(StringUtils.formatCount(commentNum));

            commentList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            titleSeparator.setVisibility(View.GONE);
            commentCountView.setVisibility(View.GONE);

            commentList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enabled and clickable are set together so the icon's look and its click handling match the
     * field's emptiness.
     */
    private void updateSendButtonState() {
        if (TextUtils.isEmpty(commentInput.getText().toString())) {
            sendButton.setClickable(false);
            sendButton.setEnabled(false);
        } else {
            sendButton.setClickable(true);
            sendButton.setEnabled(true);
        }
    }

    /**
     * A start id of 0 means a full reload: overlay shown, list and empty state hidden, UI locked,
     * answered by loadCallback. Any other id fetches the next page after that comment through
     * pageCallback, with the list left as it is.
     */
    private void loadComments(long startCommentId) {
        isRequesting = true;

        if (startCommentId == 0) {
            setInteractive(false);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingView.playAnimation();
            commentList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            CommentApi.getComments(feedDetail.getFeedId(), 0, loadCallback);
        } else {
            CommentApi.getComments(feedDetail.getFeedId(), startCommentId, pageCallback);
        }
    }

    private void publishComment(final String comment) {
        // The UI stays locked until the add call answers; both callbacks turn it back on.
        setInteractive(false);
        // hide the keyboard after a short delay
        commentInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
            }
        }, 100);

        // The parent id is 0 for a top-level comment; for a reply it is the target's own id, or
        // its quoted comment's id for a sub reply. For example, replying to the quote inside
        // comment 50, which quotes 42, sends 42.
        final long parentId = replyTarget == null ? 0 :
                isSubReply ? replyTarget.getQuotedId() : replyTarget.getCommentId();

        CommentApi.addComment(feedDetail.getFeedId(), parentId, comment, new ResponseCallback() {


            @Override
            public void onResponse(Object responseValue) {
                handleResponse((ResponseEntity<CommentEntity>) responseValue);
            }

            public void handleResponse(ResponseEntity<CommentEntity> response) {

                // Checked before any view work, because the fragment may be detached by the time
                // the server answers.
                if (isAdded()) {

                    setInteractive(true);

                    sendButton.setVisibility(View.VISIBLE);
                    publishingView.setVisibility(View.GONE);

                    if (response.isSuccess()) {
                        // Reports success with a flag that is 1 for a reply and 0 for a top-level
                        // comment, plus the feed's recommend index.
                        PingbackV5Sender.getInstance().setBusiness("sta").setType("11").setContentType("cmnt_suc").setDraftCount(parentId == 0 ? "0" : "1").setRecSource(feedDetail.getRecommendIndex()).
                                report();
                        // add the published comment to the list right away
                        if (CloudControlHolder.entity.isPublishWithoutAudit()) {
                            // In this mode the server's returned entity is completed locally with
                            // the current user's id, icon and name, the feed id and the current
                            // time, so it can be shown without a reload.
                            ToastUtils.showToastById(getActivity(), R.string.ppq_comment_publish_success_no_cloud_control, Toast.LENGTH_SHORT);
                            CommentEntity newComment = response.getData();
                            // The login uid is kept as a string and parsed to the long the entity
                            // stores.
                            newComment.setUid(NumberUtils.parseLong(LoginManager.getUid()));
                            newComment.setUserIcon(LoginManager.getUserIcon());
                            newComment.setUserName(LoginManager.getUserName());
                            newComment.setFeedId(feedDetail.getFeedId());
                            newComment.setPublishTime(System.currentTimeMillis());
                            newComment.setPublishTimeToCurrentDelta(0L);
                            // For a reply the quoted fields come from the same source as the
                            // parent id: the target's quoted comment for a sub reply, or the
                            // target itself otherwise.
                            if (parentId != 0) {
                                newComment.setQuotedId(parentId);
                                newComment.setQuotedUserName(isSubReply ? replyTarget.getQuotedUserName() : replyTarget.getUserName());
                                newComment.setQuotedPublishTime(isSubReply ? replyTarget.getQuotedPublishTime() : replyTarget.getPublishTime());
                                newComment.setQuotedPublishTimeToCurrentDelta(isSubReply ? replyTarget.getQuotedPublishTimeToCurrentDelta() : replyTarget.getPublishTimeToCurrentDelta());
                                newComment.setQuotedContent(isSubReply ? replyTarget.getQuotedContent() : replyTarget.getContent());
                                newComment.setQuotedUid(isSubReply ? replyTarget.getQuotedUid() : replyTarget.getUid());
                                newComment.setQuotedUserIcon(isSubReply ? replyTarget.getQuotedUserIcon() : replyTarget.getUserIcon());
                            }
                            // The new comment goes to the top, the count rises by one and is
                            // broadcast, and the list scrolls to row 0 to show it.
                            comments.add(0, newComment);

                            feedDetail.setCommentCount(feedDetail.getCommentCount() + 1);
                            updateCommentCount(feedDetail.getCommentCount());
                            adapter.setComments(comments);
                            adapter.notifyDataSetChanged();
                            selectedPosition = 0;
                            commentList.scrollToPosition(selectedPosition);
                        } else {
                            // In the other mode only a toast is shown, and the list and count are
                            // left unchanged.
                            ToastUtils.showToastById(getActivity(), R.string.ppq_comment_publish_success_cloud_control, Toast.LENGTH_SHORT);
                        }
                        // Calling the reply handler with null clears the input, restores the
                        // default hint and drops the reply target after any successful publish.
                        commentActionListener.onCommentLike(null, false);
                    } else {
                        // On a failure response the server message is shown, and its code is
                        // reported in the failure event.
                        ToastUtils.showToast(getActivity(), response.getMessage(), Toast.LENGTH_SHORT);
                        PingbackV5Sender.getInstance().setBusiness("sta").setType("11").
                                setContentType("cmnt_fail").setDraftSize(response.getCode()).report();
                    }
                }
            }

            @Override
            public void onErrorResponse(NetworkFailure networkFailure) {
                if (isAdded()) {

                    // A network failure restores the send icon and interactivity, and the input
                    // text is kept so the user can resend.
                    setInteractive(true);
                    sendButton.setVisibility(View.VISIBLE);
                    publishingView.setVisibility(View.GONE);
                    ToastUtils.showToastById(getActivity(), R.string.ppq_publish_comment_no_network_toast, Toast.LENGTH_SHORT);
                }
            }
        });

    }


    /**
     * Handles the first-page load: it replaces the list, merges in the fake comments, and sets the
     * count and empty state from the server's total.
     */
    private ResponseCallback loadCallback = new ResponseCallback() {

        @Override
        public void onResponse(Object responseValue) {
            handleResponse((ResponseEntity<ResponseListEntity<CommentEntity>>) responseValue);
        }

        public void handleResponse(
                ResponseEntity<ResponseListEntity<CommentEntity>> response) {

            if (!isAdded()) {
                return;
            }
            // Cleared before anything else, so paging can start again whatever the response holds.
            isRequesting = false;
            setInteractive(true);
            // hasMore is read from the payload before success is checked, so the payload is
            // expected on failures too.
            hasMore = response.getData().isRemaining();
            commentList.setRefreshing(hasMore);
            if (response.isSuccess()) {
                // refresh comment list with new comments
                ResponseListEntity<CommentEntity> commentList = response.getData();
                int commentCount = commentList.getNumber();
                List<CommentEntity> newComments = commentList.getDataList();

                // Each fake comment the server list lacks is put at the top and adds one to the
                // total; for example, a total of 10 with two missing fakes shows 12.
                if (!CollectionUtils.isEmpty(fakeComments)) {
                    for (CommentEntity fakeComment : fakeComments) {
                        if (!newComments.contains(fakeComment)) {
                            commentCount++;
                            newComments.add(0, fakeComment);
                        }
                    }
                }

                updateCommentCount(commentCount);
                // An empty server page leaves the old list in place; the empty text below is set
                // only when that list is empty too.
                if (!CollectionUtils.isEmpty(newComments)) {
                    comments = newComments;
                }

                if (CollectionUtils.isEmpty(comments)) {
                    emptyText.setText(getString(R.string.ppq_empty_comment));
                } else {
                    adapter.setComments(comments);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A failure response shows a count of 0 and the load-failed text, which makes a
                // tap on the empty view retry.
                updateCommentCount(0);
                emptyText.setText(getString(R.string.load_data_failed));
            }
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onErrorResponse(NetworkFailure networkFailure) {
            // A network error shows the no-network text; a tap on the empty view then reloads
            // through loadComments(0).
            if (isAdded()) {
                isRequesting = false;
                setInteractive(true);
                updateCommentCount(0);
                loadingLayout.setVisibility(View.GONE);
                emptyText.setText(getString(R.string.ppq_comment_no_network));
            }
        }
    };

    /**
     * Handles later pages: it appends to the existing list, and the count and empty state stay as
     * they are.
     */
    private ResponseCallback pageCallback = new ResponseCallback() {

        @Override
        public void onResponse(Object responseValue) {
            handleResponse((ResponseEntity<ResponseListEntity<CommentEntity>>) responseValue);
        }

        public void handleResponse(
                ResponseEntity<ResponseListEntity<CommentEntity>> response) {

            if (isAdded()) {
                isRequesting = false;
                hasMore = response.getData().isRemaining();
                commentList.setRefreshing(hasMore);
                if (response.isSuccess()) {
                    List<CommentEntity> newComments = response.getData().getDataList();
                    if (!CollectionUtils.isEmpty(newComments)) {
                        // Items are appended without checking for duplicates, so paging relies on
                        // the cursor id to return only older comments.
                        comments.addAll(newComments);
                    }

                    adapter.setComments(comments);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onErrorResponse(NetworkFailure networkFailure) {
            if (isAdded()) {
                // On error the pending flag is cleared and the footer is told the load finished,
                // so a later scroll or load-more can retry.
                isRequesting = false;
                if (!isDestroyed)
                    ToastUtils.showToastById(getActivity(), R.string.no_network_toast, Toast.LENGTH_SHORT);

                commentList.refreshComplete();
            }
        }
    };
}
