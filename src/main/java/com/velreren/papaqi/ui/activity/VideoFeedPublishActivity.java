/*
 * Shows a saved draft film for a final preview and lets the user edit its description, topic tags
 * and two audio volumes, then either save it as a draft or queue it for upload. onCreate looks up
 * the FilmEntity and its sections by the "film_id" extra, and initView builds the views. Playback
 * starts through PreviewPresenter once the GPUSurfaceView reports its surface. The single film
 * field is shared state: sliders, tag deletions and topic events all change it, and saveFilm or
 * film.save persist it. Publishing runs from the button through a network check and a
 * cloud-control fetch to publishIfAllowed, then doPublish, which hands a FilmTaskEntity to
 * VideoFeedPublishManager and finishes the screen.
 */
package com.velreren.papaqi.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.capture.reaction.ReactionAnimations;
import com.velreren.papaqi.cloudcontrol.CloudControlEntity;
import com.velreren.papaqi.cloudcontrol.CloudControlFetcher;
import com.velreren.papaqi.cloudcontrol.CloudControlHolder;
import com.velreren.papaqi.event.CaptureFlowReporter;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.feedpublish.FilmTaskEntity;
import com.velreren.papaqi.feedpublish.VideoFeedPublishManager;
import com.velreren.papaqi.http.api.PublishApi;
import com.velreren.papaqi.http.entity.HashTag;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.TopicSimpleEntity;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.presenter.PreviewPresenter;
import com.velreren.papaqi.ui.view.TextInputDialog;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.ConfirmDialog;
import com.velreren.papaqi.utils.DensityUtils;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.KeyboardUtils;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.NetworkUtils;
import com.velreren.papaqi.utils.ScreenUtils;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import com.velreren.papaqi.userpage.UserInfoHolder;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.callback.EditorCallback;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.entity.VideoSection;
import com.velreren.papaqi.videoeditor.ui.view.GPUSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every view registered in initView, dispatching by view id, and
 * as the player's progress listener.
 */
public class VideoFeedPublishActivity extends PPQCaptureBaseActivity implements View.OnClickListener, GPUSurfaceView.ProgressListener {

    private TextView nextButton, saveButton;
    private TextView backButton;
    private TranslateAnimation hideAnimation;
    private TranslateAnimation showAnimation;
    private InputMethodManager inputMethodManager;
    private PreviewPresenter sectionAdapter;
    private TextInputDialog inputDialog;
    private ViewGroup tagContainer;
    private RelativeLayout volumePanel;
    private RelativeLayout playerLayout;
    private RelativeLayout volumeLayout;
    private EditText descriptionEdit;
    private ImageView playPauseView;
    private ImageView confirmView;
    private RelativeLayout inputLayout;
    private RelativeLayout rootView;
    private LinearLayout addTopicLayout;

    private SeekBar voiceVolumeSeekBar;
    private SeekBar materialVolumeSeekBar;
    private View materialIndicator;
    private View voiceIndicator;
    private View keyboardMask;

    /**
     * "0" is rejected in onCreate in the same way as an empty id, so this default never reaches
     * the DAOs as a usable id.
     */
    private String filmId = "0";
    private FilmEntity film;
    private GPUSurfaceView surfaceView = null;
    /**
     * Replaced in initView by the sections loaded for filmId. The same list is given to
     * PreviewPresenter and to the publish task, and doPublish takes its first element's thumbnail
     * as the cover.
     */
    private ArrayList<VideoSection> materials = new ArrayList<>();
    private boolean isReady = false;
    /**
     * Set once doPublish starts and never cleared. A second cloud-control reply therefore cannot
     * queue the same film twice before the activity finishes.
     */
    private boolean isPublishing = false;
    private int topicIndex = 0;
    private int statusBarHeight = 0;
    /**
     * "film_local" hides the save button and makes the back action ask before deleting the draft.
     * Any other value, including null, saves the draft on back.
     */
    private String filmFrom = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug("VideoFeedPublishActivity","onCreate");
        FileLogger.logCapture("VideoFeedPublishActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the system bars, together with the full-screen call that
        // follows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        LayoutUtils.setFullScreen(this);
        setContentView(R.layout.activity_video_publish);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? LayoutUtils.getStatusBarHeight(this) : 0;
        ScreenUtils.setBrightness(this);
        // Without an intent there is no film id, so the capture log is uploaded for diagnosis and
        // the screen closes before any view is built.
        if (getIntent() == null) {
            ToastUtils.showShortToast(this, "intent == null ");
            FileLogger.logCapture("VideoFeedPublishActivity", "intent == null ");

            PublishApi.uploadLog(FileLogger.readCaptureLog(), null);
            finish();
            return;
        }

        filmId = getIntent().getStringExtra("film_id");
        film = EditorEngines.DraftDao.getFilm(filmId);
        if (TextUtils.isEmpty(filmId) || "0".equals(filmId)) {
            ToastUtils.showShortToast(this, "无效的filmId " + filmId);
            FileLogger.logCapture("VideoFeedPublishActivity", "无效的filmId ", filmId);
            finish();
            return;
        }
        // Release builds stop here when the draft lookup fails, uploading the capture log first.
        // Debug builds continue past this check.
        if (!AppLogger.isDebugBuild() && film == null) {
            ToastUtils.showShortToast(this, "mFilmEntity == null ");
            FileLogger.logCapture("VideoFeedPublishActivity", "mFilmEntity == null ");

            PublishApi.uploadLog(FileLogger.readCaptureLog(), null);
            finish();
            return;
        }
        // Read after validation and before initView, because initView uses it to decide whether
        // the save button is shown.
        filmFrom = getIntent().getStringExtra("film_from");

        // The dialog listeners below read keyboardMask and descriptionEdit, which initView
        // assigns. The touch listener that initView installs reads inputDialog only on a later
        // touch, after it has been created here.
        initView();
        inputDialog = new TextInputDialog(this, R.style.Transparent2);
        inputDialog.setTextListener(new TextInputDialog.TextInputListener() {
            @Override
            public void onKeyboardChanged(boolean gone) {
                // Closes the dialog whenever the callback reports false.
                if (!gone) {
                    inputDialog.dismiss();
                }
            }
        });
        inputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The mask stays visible for as long as the dialog is shown, and the dismiss
                // listener hides it again.
                keyboardMask.setVisibility(View.VISIBLE);
            }
        });
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                keyboardMask.setVisibility(View.GONE);
                // The soft keyboard is hidden at once and again after 100 ms, both times through
                // the description field's window token.
                inputMethodManager.hideSoftInputFromWindow(descriptionEdit.getWindowToken(), 0);
                descriptionEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.hideSoftInputFromWindow(descriptionEdit.getWindowToken(), 0);
                    }
                }, 100);
                // Copies the dialog text back into the inline field and puts the cursor at the
                // end. The field was made invisible when it was touched, so it is shown again
                // here.
                String input = inputDialog.getText();

                descriptionEdit.setText(input);
                descriptionEdit.setSelection(input.length());
                descriptionEdit.setVisibility(View.VISIBLE);
                // Full-screen mode is reapplied after the dialog closes.
                LayoutUtils.setFullScreen(VideoFeedPublishActivity.this);
            }
        });

        // The preview pingback is sent once per creation, and the data-bus subscription then lets
        // other screens add topics or close this one.
        reportPreview();
        subscribeDataEvents();
    }

    private void initView() {
        AppLogger.logDebug("VideoFeedPublishActivity","initView");
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        rootView.setOnClickListener(this);
        playerLayout = (RelativeLayout) findViewById(R.id.rl_publish_player);
        surfaceView = (GPUSurfaceView) findViewById(R.id.sv_video_publish_player);
        // Films that are not portrait get a 120 dp bottom margin on the player container.
        if (film.getGravityModel() != FilmEntity.GravityModel.PORTRAIT) {
            RelativeLayout.LayoutParams playerParam = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
            playerParam.bottomMargin = LayoutUtils.dpToPx(this, 120);
            playerLayout.setLayoutParams(playerParam);
        }
        // The sections are fetched by id from FilmDao, separately from the film entity that was
        // read from DraftDao.
        materials = EditorEngines.FilmDao.getSections(filmId);
        sectionAdapter = new PreviewPresenter(this, filmId, materials, film);
        backButton = (TextView) findViewById(R.id.title_bar_back);
        nextButton = (TextView) findViewById(R.id.ppq_next_button_text);
        saveButton = (TextView) findViewById(R.id.title_bar_save);
        tagContainer = (ViewGroup) findViewById(R.id.pub_tag_container);
        descriptionEdit = (EditText) findViewById(R.id.input_edit);
        // These two settings let the description wrap over any number of lines instead of
        // scrolling sideways.
        descriptionEdit.setHorizontallyScrolling(false);
        descriptionEdit.setMaxLines(Integer.MAX_VALUE);
        // The description is never edited in place. A touch hides the field, shows the mask and
        // copies the current text into inputDialog. Returning true consumes the event, so the
        // inline field does not take focus itself.
        descriptionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                descriptionEdit.setVisibility(View.INVISIBLE);
                keyboardMask.setVisibility(View.VISIBLE);
                inputDialog.setText(descriptionEdit.getText().toString());
                return true;
            }
        });
        playPauseView = (ImageView) findViewById(R.id.ppq_video_play_pause_view);
        // The play/pause icon starts hidden. It appears when playback reaches 100 or the user
        // pauses by tapping the root view.
        playPauseView.setVisibility(View.GONE);
        inputLayout = (RelativeLayout) findViewById(R.id.input_layout);
        addTopicLayout = (LinearLayout) findViewById(R.id.ll_add_topic);
        addTopicLayout.setOnClickListener(this);

        keyboardMask = findViewById(R.id.mask_for_virtual_keyboard);
        initDescriptionInput();
        initPlayer();
        // Only reaction-mode films bring preset hash tags into the label row.
        if (film != null && film.isReactionMode()) {
            addTopicLabels(film.getHashTags());
        }
        if (!TextUtils.isEmpty(filmFrom) && "film_local".equals(filmFrom)) {
            saveButton.setVisibility(View.GONE);
        }

        nextButton.setText("发布");
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        volumeLayout = (RelativeLayout) findViewById(R.id.rl_volume);
        volumeLayout.setOnClickListener(this);
        volumePanel = (RelativeLayout) findViewById(R.id.rl_volume_panel);
        // Both translations last 200 ms. The volume panel itself is moved in onClick by
        // ReactionAnimations.animateTranslation.
        showAnimation = new TranslateAnimation(0, 0, ScreenUtils.getScreenHeight(this), ScreenUtils.dpToPx(this, 96));
        showAnimation.setDuration(200);
        hideAnimation = new TranslateAnimation(ScreenUtils.getScreenHeight(this), ScreenUtils.dpToPx(this, 96), 0, 0);
        hideAnimation.setDuration(200);
        confirmView = (ImageView) findViewById(R.id.iv_confirm);
        confirmView.setOnClickListener(this);
        findViewById(R.id.tv_default).setOnClickListener(this);
        materialIndicator = findViewById(R.id.v_material_volume_mid_indicator);
        materialVolumeSeekBar = (SeekBar) findViewById(R.id.sb_publish_change_volume_material);
        materialVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0–50 maps linearly to volume 0–100, so 25 gives 50. Above 50 each step
                // adds 4, so 75 gives 100 + 25 * 200 / 50 = 200 and 100 gives 300. The middle
                // indicator is dim up to 50 and solid white above it.
                if (i <= 50) {
                    /**
                     * 音量范围0-100
                     */
                    film.setMaterialVolume(i * 2);
                    materialIndicator.setBackgroundColor(Color.parseColor("#33ffffff"));
                } else {
                    /**
                     * 音量范围0-300
                     */
                    int volume = 100 + ((i - 50) * 200 / 50);
                    film.setMaterialVolume(volume);
                    materialIndicator.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                // Both current volumes are pushed to the player on every change, so the preview
                // follows the slider live.
                surfaceView.setVolume(film.getVoiceVolume(), film.getMaterialVolume());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        voiceIndicator = findViewById(R.id.v_voice_volume_mid_indicator);
        voiceVolumeSeekBar = (SeekBar) findViewById(R.id.sb_publish_change_volume_voice);
        voiceVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The lower half is the same as for material. Above 50 each step adds 8, so 75
                // gives 100 + 25 * 400 / 50 = 300 and 100 gives 500.
                if (i <= 50) {
                    /**
                     * 音量范围0-100
                     */
                    film.setVoiceVolume(i * 2);
                    voiceIndicator.setBackgroundColor(Color.parseColor("#33ffffff"));
                } else {
                    /**
                     * 音量范围0-500
                     */
                    int volume = 100 + ((i - 50) * 400 / 50);
                    film.setVoiceVolume(volume);
                    voiceIndicator.setBackgroundColor(Color.parseColor("#ffffff"));
                }

                surfaceView.setVolume(film.getVoiceVolume(), film.getMaterialVolume());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Saved volumes are restored onto the sliders only when every section was recorded with a
        // headset. Up to 100 the progress is volume / 2. Above 100 it is (volume - 100) * 50 / 200
        // + 50 for material and (volume - 100) * 50 / 400 + 50 for voice, so a material volume of
        // 300 gives progress 100.
        if (film.isAllVideoSectionWithHeadset()) {
            // Integer division can round the volume. A material volume of 150 gives (50 * 50 /
            // 200) + 50 = 62. If that changes the progress, the listener writes 100 + 12 * 200 /
            // 50 = 148 back into the film. A voice volume of 300 gives 75 and maps back exactly.
            int materialVolumeProgress = (film.getMaterialVolume() <= 100) ? (film.getMaterialVolume() / 2) : ((((film.getMaterialVolume() - 100) * 50 / 200)) + 50);
            materialVolumeSeekBar.setProgress(materialVolumeProgress);
            int voiceProgress = (film.getVoiceVolume() <= 100) ? (film.getVoiceVolume() / 2) : ((((film.getVoiceVolume() - 100) * 50 / 400)) + 50);
            voiceVolumeSeekBar.setProgress(voiceProgress);
        }
    }

    /**
     * 发送预览页 pingback
     */
    private void reportPreview() {
        // Reaction films and normal films report under different rpage values. The film's session
        // id links this pingback to the publish and save pingbacks.
        String rpage = film.isReactionMode() ? "reaction_preview" : "normal_preview";
        PingbackV5Sender.obtain().setBusiness("act").setType("22").
                setRpage(rpage).setRsn(film.getSessionId()).report();
    }

    private void addTopicLabels(List<HashTag> hashTags) {
        // A null or empty list adds no labels and leaves the container's visibility unchanged.
        if (hashTags == null || hashTags.size() == 0) {
            return;
        }
        for (HashTag hashTag : hashTags) {
            addTopicLabel(hashTag);
        }
    }

    private void addTopicLabel(final HashTag hashTag) {
        // A tag without both an id and a name is dropped silently and never shown.
        if (TextUtils.isEmpty(hashTag.getId()) || TextUtils.isEmpty(hashTag.getName())) {
            return;
        }
        // Each label's text is capped at the screen width minus 50 dp.
        int maxWidth = LayoutUtils.getScreenWidth() - LayoutUtils.dpToPxTyped(this, 50);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        RelativeLayout tagLayout = new RelativeLayout(this);
        // Inflating with attach set to true puts the label layout inside tagLayout. That wrapper
        // is the view added to tagContainer and later removed on delete.
        inflater.inflate(R.layout.ppq_publish_topic_label_layout, tagLayout, true);
        ImageView deleteBtn = (ImageView) tagLayout.findViewById(R.id.iv_delete_topic);
        // The tag id travels on the delete button, so the shared listener can tell which tag to
        // remove from the film.
        deleteBtn.setTag(hashTag.getId());
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tagId = (String) v.getTag();
                film.deleteTagById(tagId);
                // The button's grandparent is the tagLayout wrapper. Removing it drops the whole
                // label, and an empty container is then hidden.
                RelativeLayout parent = (RelativeLayout) v.getParent().getParent();
                tagContainer.removeView(parent);
                if (tagContainer.getChildCount() <= 0) {
                    tagContainer.setVisibility(View.GONE);
                }

                // The tag name for the pingback is read from the first child of the wrapper's
                // first child, so this line depends on the structure of the inflated label layout.
                new PingbackV5Sender().setBusiness("act").setMatId(String.valueOf(film.getMaterialId()))
                        .setTagId(tagId).setTagName(((TextView) ((ViewGroup)parent.getChildAt(0)).getChildAt(0)).getText().toString())
                        .setRseat("deltags").setType("20").report();
            }
        });
        TextView topic = (TextView) tagLayout.findViewById(R.id.tv_topic);
        topic.setMaxWidth(maxWidth);
        topic.setText(hashTag.getName());
        // The labels sit side by side at their text width, filling the container's height, with an
        // 8 dp gap after each one.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.rightMargin = DensityUtils.dpToPx(this, 8);
        tagContainer.addView(tagLayout, lp);
        tagContainer.setVisibility(View.VISIBLE);
    }

    private void initPlayer() {
        AppLogger.logDebug("VideoFeedPublishActivity","initPlayer");
        // The player factory receives the app's assets, its files directory with a trailing
        // separator, and the "lib" folder under the app's data directory.
        String fileDirPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
        String libPath = getApplicationInfo().dataDir + File.separator + "lib";
        surfaceView.initFactory(getAssets(), fileDirPath, libPath);
        // Preview playback is not started here. It begins only when the surface callback's onStart
        // runs.
        SurfaceCallback callback = new SurfaceCallback();
        surfaceView.setOnSurfaceCreatedListener(callback);
        surfaceView.setmVideoProgressListener(this);
    }

    @Override
    public void onPlayProgress(double progress) {
        // The icon appears only when progress equals exactly 100.0. Tapping the root view at that
        // point restarts playback from 0.
        if (progress == 100.0) {
            playPauseView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPauseProgress(double pauseProgress) {

    }

    /**
     * Ties the player to its surface lifecycle: playback starts through the presenter when the
     * surface exists and stops when it goes away.
     */
    private class SurfaceCallback implements EditorCallback {

        @Override
        public void onStart() {
            AppLogger.logDebug("VideoFeedPublishActivity","surfaceCreated");
            sectionAdapter.startPlayPreview(surfaceView);
            playPauseView.setVisibility(View.GONE);
        }

        @Override
        public void onStop() {
            AppLogger.logDebug("VideoFeedPublishActivity","surfaceDestroy");
            if (surfaceView != null) {
                surfaceView.stop();
            }
        }
    }

    private void initDescriptionInput() {
        // 22 dp is added to every side of the description's touch area. The conversion uses the
        // application context because no activity-specific density is needed.
        int selectRange = DensityUtils.dpToPx(PPQApplication.getInstance(), 22);
        expandTouchArea(descriptionEdit, selectRange, selectRange, selectRange, selectRange);
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int num = descriptionEdit.length();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // 视频描述不为空时显示描述
        if (film.getVideoDescription() != null && !"".equals(film.getVideoDescription())) {
            // Restores a description saved with the draft. An empty or null description leaves the
            // field as the layout defines it.
            descriptionEdit.setText(film.getVideoDescription());
        }
    }


    /**
     * 返回键监听
     */
    @Override
    public void onBackPressed() {
        // Playback stops before either path, so it does not continue behind the confirmation
        // dialog.
        if (surfaceView != null){
            surfaceView.stop();
        }

        // For drafts that did not come from "film_local", leaving always saves the current
        // description and film state first.
        if (!"film_local".equals(filmFrom)) {
            saveFilm();
            super.onBackPressed();
        } else {
            // Local films ask first. Button 1 deletes the draft and leaves, and button 0 only
            // closes the dialog, so the user stays with playback stopped.
            new ConfirmDialog.DialogBuilder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
                    .setDismissOnClick(true)
                    .setTitle(getString(R.string.ppq_upload_confirm))
                    .setButtonTexts(new String[]{getResources().getString(R.string.ppq_cancel), getResources().getString(R.string.ppq_confirm)})
                    .setButtonColors(new int[]{getResources().getColor(R.color.ppq_confirm_dialog_left_color_666666), getResources().getColor(R.color.ppq_color_FFD924)})
                    .setButtonEnabled(new boolean[]{false, false})
                    .setClickListener(new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(Context context, int which) {
                            switch (which) {
                                case 1:
                                    if (film != null) {
                                        EditorEngines.DraftDao.removeFilm(film.getFilmId(),false);
                                    }
                                    // The superclass method is called directly, because calling
                                    // onBackPressed would run this override again and reopen the
                                    // dialog.
                                    VideoFeedPublishActivity.super.onBackPressed();
                                    break;
                                case 0:
                                    break;
                            }
                        }
                    }).show(this);

        }

    }

    /**
     * 点击事件的监听
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_bar_back) {
            onBackPressed();
        } else if (view.getId() == R.id.ppq_next_button_text) {
            // A logged-out user is sent to login instead, and publishing must then be started
            // again with a second tap.
            if (LoginManager.isLoggedIn()) {
                keyboardMask.setVisibility(View.GONE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getWindowToken(), 0);
                }
                // Network type 0 only shows a tip. Type 1 asks for confirmation first, and only
                // button 1 continues. Every other type publishes straight away.
                if (NetworkUtils.getNetworkType(PPQApplication.getInstance()) == 0) {
                    ToastUtils.showShortToastById(PPQApplication.getInstance(), R.string.ppq_user_page_pub_tip);
                } else if (NetworkUtils.getNetworkType(PPQApplication.getInstance()) == 1) {
                    new ConfirmDialog.DialogBuilder()
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(true)
                            .setDismissOnClick(true)
                            .setMessage(getString(R.string.ppq_network_mobile_post_hint))
                            .setButtonTexts(new String[]{getResources().getString(R.string.ppq_cancel), getResources().getString(R.string.ppq_post_feed)})
                            .setButtonColors(new int[]{getResources().getColor(R.color.ppq_confirm_dialog_left_color_666666), getResources().getColor(R.color.ppq_color_FFD924)})
                            .setButtonEnabled(new boolean[]{false, true})
                            .setClickListener(new ConfirmDialog.DialogClickListener() {
                                @Override
                                public void onClick(Context context, int which) {
                                    switch (which) {
                                        case 1:
                                            checkCloudControl();

                                            PingbackV5Sender.obtain().setBusiness("act").setType("20").
                                                    setRseat("pub").setRsn(film.getSessionId()).report();
                                            break;
                                        case 0:
                                            break;
                                    }
                                }
                            }).show(this);
                    // Returning here means the type-1 path publishes only from the dialog and
                    // never also from the lines below.
                    return;
                }
                checkCloudControl();
                PingbackV5Sender.obtain().setBusiness("act").setType("20")
                        .setRseat("pub").setRsn(film.getSessionId()).report();

            } else {
                com.velreren.papaqi.login.account.LoginManager.login(this, null);
            }
        } else if (view.getId() == R.id.title_bar_save) {
            // Two pingbacks go out before the save, whether or not it succeeds. The screen stays
            // open afterwards.
            PingbackV5Sender.obtain().setBusiness("act").setType("20").
                    setRseat("sv_drft").setRsn(film.getSessionId()).report();
            PingbackV5Sender.obtain().setBusiness("sta").setType("11").
                    setContentType("draft").setSource(String.valueOf(UserInfoHolder.getUserId())).
                    setMsg(String.valueOf(UserInfoHolder.getUserType())).
                    setLocalSave(String.valueOf(UserInfoHolder.getUserLevel())).report();
            boolean saveSuccess = saveFilm();
            if (saveSuccess) {
                // After a successful save the capture-processing marker is cleared and the capture
                // flow is reported as finished.
                AppPrefs.setCaptureProcessing(this, null);
                ToastUtils.showShortToastById(PPQApplication.getInstance(), R.string.ppq_capture_exit_draft_tips);
                CaptureFlowReporter.reportCaptureFlowFinish();
            } else {
                ToastUtils.showShortToastById(PPQApplication.getInstance(), R.string.ppq_save_capture_draft_failed_tip);
            }
        } else if (view.getId() == R.id.ll_add_topic) {
            new PingbackV5Sender().setBusiness("act").setType("20").
                    setRseat("addtags").setMatId(String.valueOf(film.getMaterialId())).report();
            openTopicChooser();
        } else if (view.getId() == R.id.root_view) {
            AppLogger.logDebug("VideoFeedPublishActivity","sv_video_publish_player on click");
            // A tap has three cases. At progress 100 playback restarts from 0. When paused it
            // resumes. Otherwise it pauses and shows the icon. The keyboard is hidden in every
            // case.
            if (surfaceView.getCurProgress() == 100) {
                playPauseView.setVisibility(View.GONE);
                surfaceView.seekToProgress(0.0);
                surfaceView.resume();
            } else if (surfaceView.isPaused()) {
                surfaceView.resume();
                playPauseView.setVisibility(View.GONE);
            } else {
                surfaceView.pause();
                playPauseView.setVisibility(View.VISIBLE);
            }

            KeyboardUtils.hideKeyboard(this);

        } else if (view.getId() == R.id.rl_volume) {
            // The top buttons and the input area are hidden while the panel slides up by its own
            // height.
            nextButton.setVisibility(View.INVISIBLE);
            saveButton.setVisibility(View.INVISIBLE);
            volumeLayout.setVisibility(View.INVISIBLE);
            inputLayout.setVisibility(View.INVISIBLE);
            ReactionAnimations.animateTranslation(volumePanel, 0, -volumePanel.getHeight(), 200);
            // Unless every section was recorded with a headset, both sliders are forced to 50.
            // Through the listeners that sets both volumes to 100, and then the sliders are dimmed
            // and disabled.
            if (!film.isAllVideoSectionWithHeadset()) {
                materialVolumeSeekBar.setProgress(50);
                ((TextView) findViewById(R.id.tv_can_not_change_volume_tip)).setVisibility(View.VISIBLE);
                materialVolumeSeekBar.setAlpha(0.2f);
                // The replacement drawable takes the old drawable's bounds, so it fills the same
                // area of the bar.
                Rect bounds = materialVolumeSeekBar.getProgressDrawable().getBounds();
                Drawable drawable = getDrawable(R.drawable.publish_volume_seekbar_disable_background);
                drawable.setBounds(bounds);
                materialVolumeSeekBar.setProgressDrawable(drawable);
                materialVolumeSeekBar.getProgressDrawable().setBounds(bounds);
                materialVolumeSeekBar.setEnabled(false);
                materialIndicator.setVisibility(View.INVISIBLE);
                voiceVolumeSeekBar.setProgress(50);
                voiceVolumeSeekBar.setAlpha(0.2f);
                Rect voiceBounds = voiceVolumeSeekBar.getProgressDrawable().getBounds();
                Drawable voiceDrawable = getDrawable(R.drawable.publish_volume_seekbar_disable_background);
                voiceDrawable.setBounds(voiceBounds);
                voiceVolumeSeekBar.setProgressDrawable(voiceDrawable);
                voiceVolumeSeekBar.getProgressDrawable().setBounds(voiceBounds);
                voiceVolumeSeekBar.setEnabled(false);
                voiceIndicator.setVisibility(View.INVISIBLE);
                ((TextView)findViewById(R.id.tv_change_volume_material)).setTextColor(Color.parseColor("#33ffffff"));
                ((TextView)findViewById(R.id.tv_change_volume_voice)).setTextColor(Color.parseColor("#33ffffff"));
                ((TextView)findViewById(R.id.tv_default)).setVisibility(View.INVISIBLE);
            }
        } else if (view.getId() == R.id.iv_confirm) {
            // Closing the panel slides it back and restores the hidden controls. film.save
            // persists the volumes chosen on the sliders.
            ReactionAnimations.animateTranslation(volumePanel, 0, 0, 200);
            nextButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            volumeLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
            film.save();
        } else if (view.getId() == R.id.tv_default) {
            // The defaults are material 30 and voice 100. Progress 15 and 50 map back to exactly
            // these values through the listeners.
            film.setMaterialVolume(30);
            film.setVoiceVolume(100);

            materialVolumeSeekBar.setProgress(15);
            voiceVolumeSeekBar.setProgress(50);
        }
    }

    private void openTopicChooser() {
        // The limit counts label views in tagContainer, so at most three topics can be shown.
        if (tagContainer.getChildCount() >= 3) {
            ToastUtils.showShortToastById(this, R.string.ppq_add_topic_limit);
            return;
        }
        Intent intent = new Intent(this, AddTopicActivity.class);
        if (film.isReactionMode()) {
            // Only reaction films pass their material id to the topic picker.
            intent.putExtra("intent_key_material_id", film.getMaterialId());
        }
        // The picker is not started for a result. The chosen topic comes back as a
        // "publish_choose_topic" data event.
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns false when there is no film. Otherwise the description is copied from the inline
     * field and the DAO's update result is returned.
     */
    private boolean saveFilm() {
        boolean res = false;
        if (film != null) {
            if (descriptionEdit != null && descriptionEdit.getText() != null) {
                String description = descriptionEdit.getText().toString();
                film.setVideoDescription(description);
            }
            res = EditorEngines.DraftDao.updateFilm(film, false);
        }
        return res;
    }


    /**
     * Both the success and the failure path update CloudControlHolder before calling
     * publishIfAllowed. A network failure therefore ends in the busy toast rather than in silence.
     */
    private void checkCloudControl() {
        CloudControlFetcher.fetchCloudControl(new org.velreren.net.callback.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((ResponseEntity<CloudControlEntity>) response);
            }

            @Override
            public void onErrorResponse(org.velreren.net.error.NetworkFailure netErr) {
                CloudControlHolder.setEnabled(false);
                publishIfAllowed();
            }

            public void handleResponse(ResponseEntity<CloudControlEntity> entity) {
                AppLogger.logDebug("VideoFeedPublishActivity","fetchCloudControlData onResponse");
                // The entity is stored only for a successful response with data. Anything else
                // disables cloud control, and publishIfAllowed then refuses.
                if (entity != null && entity.isSuccess() && entity.getData() != null) {
                    CloudControlHolder.entity = entity.getData();
                    CloudControlHolder.setEnabled(true);
                } else {
                    CloudControlHolder.setEnabled(false);
                }
                publishIfAllowed();
            }
        });
    }

    private void publishIfAllowed() {
        // There are three outcomes: cloud control disabled, publishing denied by the fetched
        // entity, or publish. The isPublishing check keeps a publish that has already started from
        // running again.
        if (!CloudControlHolder.getEnabled()) {
            ToastUtils.showToastById(this, R.string.ppq_sys_busy_try_again, Toast.LENGTH_SHORT);
        } else if (CloudControlHolder.getEnabled() && !CloudControlHolder.entity.getFeedInputBoxEnable()) {
            ToastUtils.showToastById(this, R.string.ppq_feed_publish_denied, Toast.LENGTH_SHORT);
        } else {
            if (!isPublishing) {
                doPublish();
            }
        }
    }

    private void doPublish() {
        // The button is renamed and made unclickable before any work, so a second tap cannot start
        // the flow again.
        AppPrefs.setCaptureProcessing(this, null);
        isPublishing = true;
        nextButton.setText("发布中");
        nextButton.setClickable(false);
        // When the play duration is above 90000, a warning is shown before playback stops.
        if (surfaceView.getPlayDuration() > 90000) {
            ToastUtils.showToast(this, "视频较长，上传需要较长时间，请保持在当前页面不要关闭", 1);
        }
        surfaceView.stop();

        // 封装参数
        FilmTaskEntity taskEntity = new FilmTaskEntity();

        // The submission time is the current epoch time in milliseconds, stored as a string.
        film.setSubmittedTime(String.valueOf(System.currentTimeMillis()));

        if (descriptionEdit != null && descriptionEdit.getText() != null) {
            String description = descriptionEdit.getText().toString();
            film.setVideoDescription(description);
        }
        film.setUid(LoginManager.getUid());
        film.setUserName(LoginManager.getUserName());
        film.setUserIcon(LoginManager.getUserIcon());
        // The cover is the first section's thumbnail, so the section list must be non-empty here,
        // or get(0) throws.
        FileLogger.logCapture("VideoFeedPublishActivity", "doPublish setCoverPath ", materials.get(0).getThumbnailPath());
        film.setFilmCoverPath(materials.get(0).getThumbnailPath());
        // The film is saved with its description, user fields and cover before it is placed in the
        // task, so the stored draft matches what is queued.
        saveFilm();
        taskEntity.setFilm(film);
        taskEntity.setFilmPath(VideoSectionManager.getVideoCachePath(filmId));
        taskEntity.setSections(materials);

        // After the task is queued the screen closes at once and the capture flow is reported as
        // finished.
        VideoFeedPublishManager.addTask(taskEntity);
        VideoFeedPublishActivity.this.finish();
        CaptureFlowReporter.reportCaptureFlowFinish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen mode is reapplied on every resume and whenever the window regains focus, for
        // example after a dialog closes.
        LayoutUtils.setFullScreen(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            LayoutUtils.setFullScreen(this);
        }
    }

    @Override
    protected void onDestroy() {
        AppLogger.logDebug("VideoFeedPublishActivity","onDestroy");
        // This null check guards against a surface that was never assigned.
        if (surfaceView != null) {
            surfaceView.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AppLogger.logDebug("VideoFeedPublishActivity","onPause");
        // Pausing here leaves surfaceView in its paused state on return, so the next tap on the
        // root view resumes playback.
        if (surfaceView != null) {
            surfaceView.pause();
        }

        super.onPause();
    }

    /**
     * Widens a view's tap area by the given pixels on each side through a TouchDelegate on its
     * parent. The work is posted so the hit rect is read after layout. Setting a delegate replaces
     * any the parent already had, so only one view per parent can be widened this way.
     */
    public static void expandTouchArea(final View bigView, final int top, final int bottom, final int left, final int right) {
        ((View) bigView.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                bigView.setEnabled(true);
                bigView.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, bigView);
                if (View.class.isInstance(bigView.getParent())) {
                    ((View) bigView.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    private void subscribeDataEvents() {
        // Listens for three event names. Any other type stays at -1 and is ignored, and null
        // events are skipped.
        org.teldetix.datareact.DataEventBus.observe(new String[]{"ppq_capture_flow_finish",
                "publish_choose_topic",
                "single_feed_pub_suc"}, this, new org.teldetix.datareact.DataReactListener<org.teldetix.datareact.DataReactEvent>() {
            @Override
            public void onChanged(@Nullable org.teldetix.datareact.DataReactEvent event) {
                if (event != null) {
                    AppLogger.logDebug("VideoFeedPublishActivity"," receive data type ", event.getType());
                    String eventType = event.getType();
                    int eventTypeInt = -1;
                    switch (eventType) {
                        case "ppq_capture_flow_finish":
                            eventTypeInt = 0;
                            break;
                        case "publish_choose_topic":
                            eventTypeInt =1;
                            break;
                        case "single_feed_pub_suc":
                            eventTypeInt =2;
                            break;
                    }
                    switch (eventTypeInt) {
                        case 0:
                            // When the capture flow finishes elsewhere, this screen closes as
                            // well.
                            VideoFeedPublishActivity.this.finish();
                            break;
                        case 1:
                            TopicSimpleEntity topic = (TopicSimpleEntity) event.getData();
                            HashTag hashTag = new HashTag();
                            // The topic's creation time becomes the tag id. addTag returning false
                            // means the film already has the tag, which shows a toast. The film is
                            // saved in both cases.
                            hashTag.setId(String.valueOf(topic.getCreateTime()));
                            hashTag.setName(topic.getTopicName());
                            if (film.addTag(hashTag)) {
                                addTopicLabel(hashTag);
                            } else {
                                ToastUtils.showShortToastById(VideoFeedPublishActivity.this, R.string.ppq_topic_duplicated);
                            }
                            saveFilm();
                            break;
                        case 2:
                            // Publish-success events are marked consumed and otherwise dropped.
                            event.setConsumed(true);
                            AppLogger.logDebug("VideoFeedPublishActivity","single feed pub suc data abandoned");
                            break;
                    }
                }
            }
        }) ;
    }


}
