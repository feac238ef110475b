/*
 * Runs a capture screen that records camera sections into a film, either plain or while a
 * downloaded material video plays alongside (reaction mode, as reported by the film). parseParams
 * builds a new FilmEntity from the intent or loads a draft; init wires the recorder, timer and
 * view; initCamera creates the filter model; start then restores the draft or fetches the
 * material. Clicks go through doCapture, which either stops and checks the running section or runs
 * a chain of guards before starting one. Encoder callbacks and load_video_info bus events track
 * unfinished encodes, so moving to the editor or publish page waits for them. Network callbacks
 * pause, resume or cancel the material video download, and resumeState records which screen the
 * user left for, so onResume can react once on return.
 */
package com.velreren.papaqi.capture.reaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import com.iqiyi.video.ppq.camcorder.IEncoderStartStopListener;
import com.iqiyi.video.ppq.camcorder.IGLSurfaceCreatedListener;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.audio.AudioManagerHelper;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.feedpublish.VideoFeedPublishManager;
import com.velreren.papaqi.http.api.PublishApi;
import com.velreren.papaqi.http.entity.HashTag;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.material.MaterialDownLoadManager;
import com.velreren.papaqi.material.http.entity.ReactionMaterialEntity;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.statistics.b.IdGenerator;
import com.velreren.papaqi.ui.presenter.PreviewCallbacks;
import com.velreren.papaqi.userpage.UserInfoHolder;
import com.velreren.papaqi.utils.CameraFilterUtils;
import com.velreren.papaqi.utils.ConfirmDialog.DialogBuilder;
import com.velreren.papaqi.utils.ConfirmDialog.DialogClickListener;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.IdUtils;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.NetworkStateMonitor;
import com.velreren.papaqi.utils.NetworkUtils;
import com.velreren.papaqi.utils.OrientationHelper;
import com.velreren.papaqi.utils.OrientationHelper.OrientationListener;
import com.velreren.papaqi.utils.PermissionUtils;
import com.velreren.papaqi.utils.TimeUtils;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import com.velreren.papaqi.videocapture.preview.CameraContract;
import com.velreren.papaqi.videocapture.preview.SlideGestureHandler.SlideListener;
import com.velreren.papaqi.videocapture.thumb.FilterModel;
import com.velreren.papaqi.videocapture.thumb.IndexListener;
import com.velreren.papaqi.videocapture.util.CameraUtils;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;
import com.velreren.papaqi.videoeditor.entity.VideoSection;

import java.util.ArrayList;
import java.util.List;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;
import org.teldetix.datareact.DataReactOwner;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.basecore.thread.ThreadUtils;

/**
 * Receives encoder start and stop, headset changes, material download progress, timer state,
 * network changes and filter thumbnail readiness. The fields film, materialEntity, recorder,
 * timer, view and camera are null until parseParams, init and initCamera run, and most handlers
 * use them unchecked.
 */
public class ReactionCapturePresenter implements IEncoderStartStopListener, AudioManagerHelper.HeadsetStateListener, MaterialDownLoadManager.Listener, PreviewCallbacks.PreviewStateListener,NetworkStateMonitor.NetworkStateListener, FilterModel.ThumbsListener{

	private static final String TAG = "ReactionCapturePresenter";
	private static final String LOG_TAG = "tag_capture";

	/**
	 * REACTION is set on each capture click and PROLOGUE only after the prologue dialog is
	 * confirmed. NORMAL is set only by loadDraft for non-reaction drafts. PROLOGUE is read in
	 * doCapture and onStartEncode.
	 */
	enum CaptureMode {
		NORMAL,REACTION,PROLOGUE
	}
	/**
	 * Set just before leaving for the editor, publish page or video picker, and consumed once by
	 * handleResumeState in onResume, which then resets it to NORMAL. While it is not NORMAL,
	 * onCaptureClick ignores taps.
	 */
	enum ResumeState {
		NORMAL,RESUME_FROM_EDITOR,RESUME_FROM_PUBLISH,RESUME_FROM_LOCAL_VIDEO
	}

    /**
     * Tracks only the material video task. PAUSED_DOWNLOAD makes resumeMaterialDownload continue
     * the existing task; every other state starts a new download.
     */
    enum DownloadState {
        UN_DOWNLOAD, DOWNLOADING, PAUSED_DOWNLOAD,DOWNLOADED
    }
	
	/**
	 * Checked before a recording starts, before the camera is opened in onResume, and before the
	 * preview starts in onThumbsCreated.
	 */
	private static final String[] CAMERA_PERMISSIONS = {android.Manifest.permission.CAMERA,android.Manifest.permission.RECORD_AUDIO};

	private CaptureMode captureMode = CaptureMode.REACTION;
	private ResumeState resumeState= ResumeState.NORMAL;
	/**
	 * Becomes true once a section passes the length check or a draft loads. From then on the
	 * orientation listener in onResume ignores turns, so every section keeps the gravity model it
	 * was saved with.
	 */
	private boolean hasSection = false;
	/**
	 * Limits the low-volume warning to the first reaction recording started without headphones for
	 * this presenter.
	 */
	private boolean volumeChecked = false;
	private boolean isDraft = false;
	private boolean faceTuneEnabled = true;
    private boolean filterVisible = false;
	/**
	 * Set by goToNext when a normal-mode film still has encodes outstanding; the load_video_info
	 * handler clears it and opens the editor once the count reaches zero.
	 */
	private boolean pendingNextStep = false;
	private FilmEntity film;
	private ReactionMaterialEntity materialEntity;
	/**
	 * Comes from the device orientation listener or a draft's gravity model, and is turned back
	 * into a gravity model in checkCaptureValid. It also orients the camera and every dialog.
	 */
	private OrientationListener.Direction orientation = OrientationListener.Direction.UP;

	private ReactionRecordingPresenter recorder;
	private ReactionTimeCounter timer;
	private ReactionCaptureEvents.Listener view;
    private FilterModel camera;
    private MaterialDownLoadManager materialDownloader;
	private ReactionSettingsHelper sectionStore;
    private SectionCallback enhanceCallback;
	/**
	 * True from handleStopRecord until onFinishEncode. Volatile, so a write from one thread is
	 * visible to reads on another.
	 */
	private volatile boolean encoding = false;
	/**
	 * Set when goToNext is called mid-encode; onFinishEncode clears it and calls goToNext again.
	 */
	private volatile boolean waitingEncodeFinish = false;
    /**
     * True when the download began without a mobile-data prompt, false once the user accepts
     * downloading over mobile data. onMobileConnected reads it to decide whether a paused task may
     * resume on mobile data.
     */
    private boolean wifiDownload = true;

    /**
     * Counts sections whose load_video_info event has not arrived yet. Normal-mode stops and
     * imported local videos add one; too-short sections and each event take one away, never below
     * zero. Example: two stops give 2, one event leaves 1 so goToNext defers, and the second event
     * brings it to 0 and opens the editor.
     */
    private int pendingEncodeCount = 0;

    private DownloadState downloadState = DownloadState.UN_DOWNLOAD;

    /**
     * Creates only the helpers that need no context; recorder, timer and view arrive in init, and
     * camera in initCamera.
     */
    public ReactionCapturePresenter() {
        materialDownloader = new MaterialDownLoadManager(this);
		sectionStore = new ReactionSettingsHelper();
		enhanceCallback = new SectionCallback();
    }

	/**
	 * Must run after parseParams: the player callback marks the film's material as ended and saves
	 * it, which is what loadDraft later passes back to the recorder. The presenter is also passed
	 * to the timer as its listener, and to AudioManagerHelper for headset events. Data events are
	 * bound to dataOwner.
	 */
	public void init(Context context, ReactionCaptureEvents.Listener view, PreviewCallbacks.PreviewFinishListener finishListener, CameraContract.CameraView cameraView, ReactionCapturePlayer player, DataReactOwner dataOwner) {
		recorder = new ReactionRecordingPresenter(cameraView, player, new ReactionPlayerCallback() {
			@Override
			public void onPlayStateChanged(boolean playing) {
			}

			@Override
			public void onEndStateChanged(boolean playing, boolean ended) {
				view.onToggle(playing, ended);
				if (ended) {
					film.setMaterialEnded(true);
					film.save();
				}
			}

			@Override
			public void onStartRequested(boolean when) {

			}
        });
        timer = new ReactionTimeCounter(finishListener, this, ReactionTimeCounter.firstThreshold);
		this.view = view;
		AudioManagerHelper.init(context, this);
		listenDataEvents(dataOwner);
	}

	/**
	 * Relies on parseParams having set film and isDraft. Drafts restore their sections; new films
	 * go to ensureMaterial.
	 */
	public void start() {
        if (isDraft)
            loadDraft();
        else
            ensureMaterial();
	}

    /**
     * When cover and video are both already on disk, calls the two completion callbacks directly,
     * so the film paths, player and labels are set up exactly as after a fresh download.
     */
    private void ensureMaterial() {
        if (materialDownloader.isCoverCompleted() && materialDownloader.isVideoCompleted()) {
            onCoverCompleted();
            onVideoCompleted();
        } else
            startMaterialDownload();
    }

	/**
	 * The cover is always requested. The video starts at once only when the network is not mobile
	 * data; on mobile data a banner is shown and the video waits for onCaptureClick's dialog or
	 * onDownloadMaterialClick.
	 */
	private void startMaterialDownload() {
        materialDownloader.downloadCover();
        // network type 1: mobile data
        if (NetworkUtils.getNetworkType(PPQApplication.getInstance()) == 1) {
            view.showTitle(buildMobileDataWarning(),true);
        } else {
            wifiDownload = true;
            resumeMaterialDownload();
        }
	}

    /**
     * Builds warning text, then size, then a fixed suffix. White covers the warning and the
     * suffix, the highlight color covers only the size, and a 12 dp size covers everything.
     * Example: a 10-character warning and a 6-character size give white on [0,10), highlight on
     * [10,16) and white again from 16 to the end. The white span is wrapped twice because one span
     * object attached twice to a Spannable would only be placed once.
     */
    private SpannableStringBuilder buildMobileDataWarning() {
        String dataSize = FileUtils.toMegabytes(materialEntity.getCount()) + PPQApplication.getInstance().getResources().getString(R.string.ppq_file_size_mb);
        String warning = PPQApplication.getInstance().getResources().getString(R.string.capture_material_downloading_no_wifi_tips);
        SpannableStringBuilder tips = new SpannableStringBuilder(warning);
        tips.append(dataSize);
        tips.append("流量");
        ForegroundColorSpan tipsSpan = new ForegroundColorSpan(Color.WHITE);
        tips.setSpan(CharacterStyle.wrap(tipsSpan), 0, warning.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tips.setSpan(new ForegroundColorSpan(Color.parseColor("#FFD924")), warning.length(), warning.length() + dataSize.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tips.setSpan(CharacterStyle.wrap(tipsSpan), warning.length() + dataSize.length(), tips.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tips.setSpan(new AbsoluteSizeSpan(LayoutUtils.dpToPx(PPQApplication.getInstance(), 12.0F)), 0, tips.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return tips;
    }

    /**
     * From PAUSED_DOWNLOAD the existing video task continues; from UN_DOWNLOAD, DOWNLOADING or
     * DOWNLOADED a new download is requested. The state becomes DOWNLOADING either way.
     */
    private void resumeMaterialDownload() {
        view.onRefresh();
        if (downloadState == DownloadState.PAUSED_DOWNLOAD) {
            materialDownloader.resumeVideoTask();
        } else {
            materialDownloader.downloadVideo();
        }
        downloadState = DownloadState.DOWNLOADING;
    }

	/**
	 * Rebuilds the capture state from storage. The recorder takes the saved sections and returns
	 * their pause points, which the timer restores. Non-reaction drafts switch to NORMAL mode with
	 * the timer disabled. The downloader is pointed at the stored material paths; if the video is
	 * not complete, the capture log is uploaded, a toast shown and the screen closed.
	 */
	private void loadDraft() {
		FileLogger.logCapture(TAG, "loadDraft()");
		ArrayList<VideoSection> sections = EditorEngines.SectionDao.findByFilmId(film.getFilmId());
		List<Integer> pauses = recorder.restoreMaterials(sections);
		if (!film.isReactionMode()) {
            captureMode = CaptureMode.NORMAL;
            timer.setEnabled(false);
        }
		else {
			recorder.setMaterialEnded(film.isMaterialEnded());
		}
		if (film.getGravityModel() != FilmEntity.GravityModel.PORTRAIT) {
			// Every non-portrait model other than LANDSCAPE_LEFT maps to RIGHT.
			orientation = film.getGravityModel() == FilmEntity.GravityModel.LANDSCAPE_LEFT ? OrientationListener.Direction.LEFT : OrientationListener.Direction.RIGHT;
		}

		// Records this film as the capture in progress; exitCapture clears it.
		AppPrefs.setCaptureProcessing(PPQApplication.getInstance(), film.getFilmId());

		timer.restore(pauses);
		materialDownloader.setMaterialParams(film.getMaterialId(),film.getMaterialVideoPath(), film.getMaterialCoverPath());
		if (!materialDownloader.isVideoCompleted()) {
			boolean invalid = FileUtils.fileExists(film.getMaterialVideoPath());
			// The file length is logged only when the file exists; -999 marks a missing file in
			// the log.
			long size = invalid ? FileUtils.getFileLength(film.getMaterialVideoPath()) : -999L;
			FileLogger.logCapture(TAG, "draft material invalid ", film.getMaterialVideoPath(), film.getMaterialId(),invalid,size);
			PublishApi.uploadLog(FileLogger.readCaptureLog(), null);
			ToastUtils.showShortToastById(PPQApplication.getInstance(), R.string.draft_material_invalid);
			view.finishCapture();
		}
		// Has an effect only for reaction films whose video is complete.
		setPlayerMaterial();
		if (!film.isReactionMode()) {
            view.onTextUpdated(false, buildDurationLabel());
        } else {
            view.onTextUpdated(true, buildDurationLabel());
		}
        view.onEnabled(true);
		hasSection = true;
	}

	@Override
	public void onHeadsetStateChanged(boolean plugged) {
		if(recorder.isRecording()) {
			doCapture();
		}
	}

	/**
	 * Toggles recording. Stopping runs handleStopRecord and then checkCaptureValid. Starting
	 * passes, in order, the disk space check, camera and audio permissions and the 20-section
	 * limit; reaction films also need the material idle, a prepared player and less than 300000 ms
	 * recorded. The timer is not started here but in onStartEncode, once the encoder reports it
	 * has begun.
	 */
	public void doCapture() {
		AppLogger.logDebug("ReactionCapturePresenter","doCapture start");
        FileLogger.logCapture(TAG, "doCapture , isRecording = ", recorder.isRecording(), "reactionMode = ", film == null ? "null" : film.getFilmType());
        if (recorder.isRecording()) {
			handleStopRecord();
			checkCaptureValid();
        } else
        if (checkDiskSpace()) {
			if (!view.checkPermissions(CAMERA_PERMISSIONS)) {
                FileLogger.logCapture(TAG, "doCapture no permission");
				view.onPreviewReset();
                return;
			}
			// Example: with 20 sections saved, the 21st start is refused.
			if (timer.getSectionCount() >= 20) {
                FileLogger.logCapture(TAG, "doCapture reaction mode, section num >= 20");
				view.showMessageRes(R.string.ppq_capture_section_num_limit);
                return;
            }

			if (film.isReactionMode()) {
				if (materialDownloader.isVideoDownloading()) {
					FileLogger.logCapture(TAG, "doCapture reaction mode, isMaterialVideoDownloading");
					view.showMessageRes(R.string.ppq_capture_not_ready);
                    return;
                }

                if (!recorder.isPlayerPrepared()) {
                    FileLogger.logCapture(TAG, "doCapture reaction mode, isReactionCapturePreparing");
                    return;
                }

				// 300000 ms is five minutes of recorded time.
				if (timer.getElapsedMs() >= 300000L) {
                    FileLogger.logCapture(TAG, "doCapture reaction mode, more than max duration");
                    view.showMessageRes(R.string.ppq_capture_duration_max);
                    return;
                }

				if (!AudioManagerHelper.isHeadphoneOn() && !volumeChecked) {
					volumeChecked = true;
					checkVolume();
				}

                FileLogger.logCapture(TAG, "startReactionRecord" , getFilmIdString());
                // The headset-with-mic flag is only written while headphones are on; otherwise the
                // film keeps its earlier value.
                if (AudioManagerHelper.isHeadphoneOn())
                    film.setHeadsetWithMicro(AudioManagerHelper.isHeadsetAndMicOn());

                recorder.startReactionRecord(VideoSectionManager.createVideoPath(String.valueOf(film.getFilmId())));
				view.onDone();
			} else {
                AppLogger.logDebug("ReactionCapturePresenter", "xxxxxxxxxxx  start capture sys nano " + System.nanoTime());
                FileLogger.logCapture(TAG, "startNormalRecord  " , getFilmIdString());
				recorder.startNormalRecord(VideoSectionManager.createVideoPath(String.valueOf(film.getFilmId())));
			}

			// Tells the view whether this recording is a prologue.
			view.onSwitchChanged(this.captureMode == CaptureMode.PROLOGUE);
            AppLogger.logDebug("ReactionCapturePresenter", "xxxxxxxxxxx  start tick sys nano " + System.nanoTime() + " cur" + timer.getElapsedMs());
        }
	}

    /**
     * The timer is paused first, so the elapsed time given to the view covers only what was
     * recorded; the second flag is true when nothing has been recorded. Both stop calls pass the
     * current filter index, camera facing and face-tune setting, and only the normal-mode branch
     * counts an outstanding encode for the editor to wait on.
     */
    public void handleStopRecord() {
        FileLogger.logCapture(TAG, "handleStopRecord() , reactionMode=",film == null ? "null":film.isReactionMode());
        timer.pause();
		AppLogger.logDebug("ReactionCapturePresenter", "xxxxxxxxxxx  stop tick sys nano " + System.nanoTime() + " cur" + timer.getElapsedMs());
		view.onEnableChanged(film.isReactionMode(), timer.getElapsedMs() <= 0);
		encoding = true;
		view.onFlashChanged(true);
		if (film.isReactionMode())
			recorder.stopReactionRecord(film.getFilmId(), camera.getCurrentIndex(), recorder.getCameraFacingIndex(), faceTuneEnabled, false);
		else {
            pendingEncodeCount++;
            AppLogger.logDebug("ReactionCapturePresenter", "xxxxxxxxxxx  stop capture sys nano " + System.nanoTime());
            recorder.stopNormalRecord(film.getFilmId(), camera.getCurrentIndex(), recorder.getCameraFacingIndex(), faceTuneEnabled, false);
        }
    }
	
	/**
	 * A section shorter than the timer's minimum undoes its pending-encode count, shows a message
	 * and, if nothing was ever kept, restores the material label. A long enough section marks the
	 * film as having sections, stores the orientation as a gravity model and saves the film. In
	 * reaction mode the all-headset flag is ANDed with the recorder's source flag, so once false
	 * it stays false; example: sections 1 and 2 with a headset and 3 without leave it false.
	 */
	private boolean checkCaptureValid() {
        boolean success = true;
        if (!timer.isLastSectionLongEnough()) {
            success = false;
            decrementEncodeCount();
            AppLogger.logDebug("ReactionCapturePresenter","checkCaptureValid_getSectionNums" + timer.getSectionCount());
            if (!hasSection)
                view.onPathSelected(buildDurationLabel());
            view.showMessageRes(R.string.ppq_capture_less_than_one_second);
        } else {
            hasSection = true;
            sectionStore.ensureInitialized(PPQApplication.getInstance());
            FilmEntity.GravityModel model = FilmEntity.GravityModel.PORTRAIT;
            // UP is saved as PORTRAIT. PORTRAIT also remains for directions with no case here.
            switch (orientation) {
                case UP:
                    model = FilmEntity.GravityModel.PORTRAIT;
                    break;
                case LEFT:
                    model = FilmEntity.GravityModel.LANDSCAPE_LEFT;
                    break;
                case RIGHT:
                    model = FilmEntity.GravityModel.LANDSCAPE_RIGHT;
                    break;
            }
            if (isReactionMode()) {
                film.setAllVideoSectionWithHeadset(
                        film.isAllVideoSectionWithHeadset() && recorder.isSourceFlag()
                );
            }

            film.setGravityModel(model);
            film.save();
        }
        return success;
    }

    public boolean isMoreThanMin(){
        return timer.isMinDurationReached();
    }

    /**
     * Clamps at zero, because a too-short section is discounted here and its load_video_info event
     * later takes another one away.
     */
    private void decrementEncodeCount() {
        if (pendingEncodeCount > 0)
            pendingEncodeCount--;
    }

    /**
     * Warns once, using the value from view.getDuration() against 0.5.
     */
    private void checkVolume() {
        if (view.getDuration() < 0.5) {
			view.showMessageRes(R.string.ppq_capture_volume_too_low);
        }
    }

    @Override
    public void onVideoProgress(int progress) {
        FileLogger.logCapture(TAG, "onMaterialDownloadProgressUpdated = " + progress);
        view.onProgressChanged(progress);
    }

    @Override
    public void onCoverCompleted() {
        film.setMaterialCoverPath(materialDownloader.getCoverPath());
        view.onNameChanged(materialDownloader.getCoverPath());
    }

    @Override
    public void onVideoCompleted() {
        handleMaterialVideoDownloadCompleted();
    }

    @Override
    public void onError(String message) {
        FileLogger.logCapture(TAG, "onMaterialDownloadFailed " , message);
        if (!filterVisible)
            view.onReset();
    }

    /**
     * The download state becomes DOWNLOADED only after the player has been given the path. The
     * duration label is shown only for new films, since drafts already set their text in
     * loadDraft.
     */
    private void handleMaterialVideoDownloadCompleted() {
        FileLogger.logCapture(TAG, "handleMaterialVideoDownloadCompleted()");
        // The path is stored on the film before setPlayerMaterial, so a saved draft can find the
        // file in loadDraft.
        film.setMaterialVideoPath(materialDownloader.getVideoPath());
        setPlayerMaterial();
        downloadState = DownloadState.DOWNLOADED;
        if (!isDraft)
            view.onPathSelected(buildDurationLabel());
        view.showTitle(null, false);
        view.onRetry();
        // True for new films only; drafts pass false.
        view.onFocusChanged(!isDraft);
    }

    /**
     * The material level is taken as seconds and turned into milliseconds for formatting, then a
     * space and the name follow; a null name becomes empty. Example: level 15 formats 15000 ms.
     */
    private String buildDurationLabel() {
        String prefix = TimeUtils.formatDuration(materialEntity.getLevel() * 1000) + " ";
        String name = materialEntity.getName();
        if (name == null) name = "";
        return prefix + name;
    }

    /**
     * Acts only in reaction mode, with the video complete and the recorder reporting a playing
     * player. The new player is sought to the recorder's material end position, and the oriented
     * width and height of the video go to the view.
     */
    public void setPlayerMaterial() {
		FileLogger.logCapture(TAG, "setPlayerMaterial() ", film.isReactionMode(), materialDownloader.isVideoCompleted(),recorder.isPlayerPlaying());
		if (film.isReactionMode() && materialDownloader.isVideoCompleted() && recorder.isPlayerPlaying()) {
            AppLogger.logDebug(LOG_TAG, TAG, "setPlayerMaterial entered ..");
            recorder.createAndSeekPlayer(materialDownloader.getVideoPath(), recorder.getMaterialEndPts());
            int[] params = CameraUtils.getOrientedVideoParameters(materialDownloader.getVideoPath());
            view.onSizeChanged(params[0], params[1]);
        }
	}

	/**
	 * Returns false for a null intent, null extras, a missing draft film, or extras with neither a
	 * material nor a draft id. A material creates the film only once, so a material picked later
	 * through onActivityResult keeps the same film id and session. A draft id loads the film, sets
	 * isDraft and fills a bare material entity so buildDurationLabel works.
	 */
	public boolean parseParams(Intent intent) {
		if (intent == null) {
            FileLogger.logCapture(TAG, "parseParams intent == null");
            return false;
        }
		Bundle b = intent.getExtras();
		if (b != null) {
			materialEntity = b.getParcelable("reactionMaterialEntityKey");
			if (materialEntity != null) {
				if (film == null) {
					film = new FilmEntity();
					film.setFilmId(IdUtils.generateId());
					// Starts true so the AND in checkCaptureValid can only clear it.
					film.setAllVideoSectionWithHeadset(true);
                    IdGenerator.generateRequestId();
                    FileLogger.logCapture(TAG, " new filmEntity , filmId = ", film.getFilmId());
                    // The session id is the request id generated just above.
                    film.setSessionId(IdGenerator.getRequestId());
				}
				// Status 1 passes three material fields to the downloader; any other status also
				// attaches the hash tag from the extras and goes through the tv-id variant.
				if (materialEntity.getStatus() == 1) {
					film.setMaterialId(materialEntity.getId());
					materialDownloader.setMaterialParams(materialEntity.getId(),materialEntity.getCoverUrl(), materialEntity.getDesc());
				} else {
					film.setMaterialId(materialEntity.getId());
					HashTag hashTag = new HashTag();
					hashTag.setName(b.getString("hash_tag_name_key"));
					hashTag.setId(b.getString("hash_tag_id_key"));
					film.addTag(hashTag);
					film.setMaterialTvId(materialEntity.getUpdateTime());
					film.setMaterialVideoDownloadUrl(materialEntity.getCoverUrl());
					materialDownloader.setMaterialParamsWithTvId(materialEntity.getId(), materialEntity.getUpdateTime(),materialEntity.getCoverUrl(), materialEntity.getDesc());
				}
				film.setMaterialDuration(materialEntity.getLevel());
				film.setMaterialDescription(materialEntity.getName());

                // The material URL is skipped only for status 1 together with id -9.
                if (! (materialEntity.getStatus() == 1 && materialEntity.getId() == -9L))
                    film.setMaterialUrl(materialEntity.getDesc());
				film.setUid(LoginManager.getUid());
			} else {
				if (intent.hasExtra("draft_film_id_key")) {
					String filmId = intent.getStringExtra("draft_film_id_key");
					film = EditorEngines.DraftDao.getFilmById(filmId);
					FileLogger.logCapture(TAG, " DRAFT_FILM_ID_KEY filmEntity "  , film ,  " filmId = " , filmId);
					if (!ensureFilm())
						return false;
					isDraft = true;
                    // Gives buildDurationLabel the draft's saved duration and description.
                    if (materialEntity == null) {
                        materialEntity = new ReactionMaterialEntity();
                        materialEntity.setLevel(film.getMaterialDuration());
                        materialEntity.setName(film.getMaterialDescription());
                    }
                } else {
                    FileLogger.logCapture(TAG, "parseParams reactionEntity is null and not draft!");
                    return false;
                }
			}
			return true;
		} else {
            FileLogger.logCapture(TAG, "parseParams bundle == null");
            return false;
        }
	}
	
	/**
	 * Needs init to have created the recorder.
	 */
	public IGLSurfaceCreatedListener getSurfaceListener() {
		return recorder.getSurfaceCreatedListener();
	}

	/**
	 * The preview is stopped first and restarted only when the filter thumbnails are ready;
	 * otherwise onThumbsCreated starts it. The orientation listener only accepts turns before any
	 * section exists and while not recording, and orientation stays locked while the filter panel
	 * is open. handleResumeState runs even without camera permissions.
	 */
	public void onResume(Context context) {
		recorder.stopPreview();
        if (PermissionUtils.hasPermissions(context, CAMERA_PERMISSIONS)) {
			OrientationHelper.getInstance().start(new OrientationListener() {
                @Override
				public void onDirectionChanged(Direction old, Direction newOrientation) {
                    AppLogger.logDebug(LOG_TAG, TAG, "old ", old, "newOrientation", newOrientation);
                    if (hasCapturedSection() || isRecording())
                        return;
					setOrientation(newOrientation);
                    view.isRecording();
					// Orientation changes reach the view only while the material player is
					// playing.
					if (recorder.isPlayerPlaying())
						view.onOrientationChanged(old, newOrientation);
				}
			});
			if (!filterVisible)
			    OrientationHelper.getInstance().unlock();
			recorder.openCamera(context, orientation);
            if (camera.isThumbsReady()) {
                AppLogger.logDebug(LOG_TAG, "onResume startPreview()");
                recorder.startPreview();
            }
        } else {
            AppLogger.logDebug("ReactionCapturePresenter", "permission not ");
        }
		// Only a publish resume whose draft has disappeared returns false, and that leaves the
		// screen through finishCapture.
		if (!handleResumeState())
			view.finishCapture();
	}

	/**
	 * Returning from the editor reloads the draft, since the saved sections may have changed
	 * there. Returning from publish reloads the film by id and fails if it is gone. The
	 * local-video case still sees RESUME_FROM_LOCAL_VIDEO inside handleLocalVideo, because the
	 * reset to NORMAL happens only after the switch.
	 */
	private boolean handleResumeState() {
		switch (resumeState) {
			case RESUME_FROM_EDITOR:
                loadDraft();
				view.onEnabled(true);
				break;
			case RESUME_FROM_PUBLISH:
				film = EditorEngines.DraftDao.getFilmById(film.getFilmId());
				if (film == null) {
                    FileLogger.logCapture(TAG, " onresume goingPublishing filmEntity == null ");
					PublishApi.uploadLog(FileLogger.readCaptureLog(), null);
					return false;
				} else {
                    FileLogger.logCapture(TAG, " onresume goingPublishing filmEntity , filmId = ", film.getFilmId());
				}
				view.onRetry();
				view.onEnabled(true);
				break;
			case RESUME_FROM_LOCAL_VIDEO:
				handleLocalVideo();
				break;
		}
		resumeState = ResumeState.NORMAL;
		return true;
	}

    /**
     * On a null film, shows a toast, logs and uploads the capture log before returning false.
     */
    public boolean ensureFilm() {
		if (film == null) {
            ToastUtils.showShortToast(PPQApplication.getInstance(), "mFilmEntity == null ");
            FileLogger.logCapture(TAG, "mFilmEntity == null ");
			PublishApi.uploadLog(FileLogger.readCaptureLog(), null);
			return false;
		}
		return true;
	}

	/**
	 * A running recording is stopped and checked through doCapture before the recorder is
	 * destroyed.
	 */
	public void onPause() {
		if (recorder.isRecording()) {
			doCapture();
		}
		recorder.destroy();
	}
	
	/**
	 * Resets the state so the next resumeMaterialDownload starts a new download rather than
	 * resuming.
	 */
	public void cancelMaterialDownload() {
        if(materialDownloader != null) {
            materialDownloader.cancelVideoTask();
            downloadState = DownloadState.UN_DOWNLOAD;
        }
	}

	/**
	 * localVideoPath is set by onActivityResult; localVideoOutputPath is set by handleLocalVideo
	 * and read by SectionCallback.onFinished.
	 */
	private String localVideoOutputPath, localVideoPath;

	/**
	 * The output path is made on the calling thread before the copy task is posted, and
	 * enhanceCallback receives the copy's progress and result.
	 */
	private void handleLocalVideo() {
		if (resumeState == ResumeState.RESUME_FROM_LOCAL_VIDEO && localVideoPath != null) {
			resumeState = ResumeState.NORMAL;
			view.onCapture();
			localVideoOutputPath = VideoSectionManager.createVideoPath(film.getFilmId());
			ThreadUtils.postTask(new Runnable() {
				@Override
				public void run() {
					FileUtils.copyFile(localVideoPath, localVideoOutputPath, enhanceCallback);
				}
			}, "handleLocalVideo");
		}
	}

	public String getSessionId() {
		return film == null ? "" : film.getSessionId();
	}

    /**
     * Switches camera using the current orientation and returns the id of the camera now in use.
     */
    public int getRecordState(Context context) {
        recorder.switchCamera(context, orientation);
        return recorder.getCameraId();
    }

    /**
     * Ignored while waiting for an encoder or while a resume is still pending. A running section
     * cannot be stopped before it, or the total, reaches the minimum. If the material video is
     * neither complete nor downloading, the tap starts the download instead, behind a confirmation
     * on mobile data where button 1 accepts and clears wifiDownload. Otherwise it toggles
     * recording.
     */
    public void onCaptureClick(Context context) {
        if (recorder.isWaitingForEncoding() || resumeState != ResumeState.NORMAL) {
            FileLogger.logCapture(TAG, "clickCaptureButton() ", recorder.isWaitingForEncoding(), " ", resumeState);
            return;
        }
        if (recorder.isRecording() && !timer.isCurrentSectionLongEnough()) {
            view.showMessageRes(R.string.ppq_capture_less_than_one_second);
        } else if (recorder.isRecording() && !isMoreThanMin()) {
            FileLogger.logCapture(TAG, "doCapture !isMoreThanMin");
            view.showMessageRes(R.string.capture_less_than_min);
        }else {
            if (!materialDownloader.isVideoCompleted() && !materialDownloader.isVideoDownloading()) {
                // network type 1: mobile data
                if (NetworkUtils.getNetworkType(context) == 1) {
                    new DialogBuilder()
                            .setCancelable(true)
                            .setShowCloseButton(false)
                            .setCanceledOnTouchOutside(true)
                            .setDimBackground(true)
                            .setTitle(context.getResources().getString(R.string.miho_capture_mobile_net_to_capture) + "(" + FileUtils.toMegabytes(materialEntity.getCount()) + PPQApplication.getInstance().getResources().getString(R.string.ppq_file_size_mb) + ")")
                            .setButtons(new String[]{context.getResources().getString(R.string.ppq_cancel), context.getResources().getString(R.string.miho_capture_mobile_net_to_capture_y)})
                            .setButtonColors(new int[]{context.getResources().getColor(R.color.ppq_confirm_dialog_left_color_666666), context.getResources().getColor(R.color.ppq_color_FFD924)})
                            .setButtonEnabled(new boolean[]{false, true})
                            .setClickListener(new DialogClickListener() {
                                @Override
                                public void onClick(Context context, int which) {
                                    switch (which) {
                                        case 1:
                                            view.showTitle(null, false);
                                            wifiDownload = false;
                                            resumeMaterialDownload();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            })
                            .build(context)
                            .show(orientation);
                } else {
                    resumeMaterialDownload();
                }
			} else {
                captureMode = CaptureMode.REACTION;
                // Read before doCapture, because stopping can change the view's capture state.
                boolean captureFinished = view.getCaptureConfig() == ReactionCaptureActivity.CaptureState.CAPTURE_READY_TO_FINISH;
                doCapture();
                if (captureFinished && !recorder.isRecording())
					goToNext();
			}
        }
    }

	/**
	 * Allowed only before any section exists, while not recording, with enough disk space and the
	 * material fully downloaded. Button 1 switches to PROLOGUE mode and starts recording.
	 */
	public void onPrologueClick(Context context) {
		new PingbackV5Sender().withBusiness("act").setType("20").setRseat("cam_lp").report();
		if (recorder.isRecording() || recorder.getMaterialCount() > 0 || !checkDiskSpace() || !materialDownloader.isVideoCompleted() || materialDownloader.isVideoDownloading()) {
			return;
		}
		new DialogBuilder()
				.setCancelable(true)
				.setShowCloseButton(false)
				.setCanceledOnTouchOutside(true)
				.setDimBackground(true)
				.setSubtitle(context.getResources().getString(R.string.capture_record_prologue_dialog_tip_title))
				.setTitle(context.getResources().getString(R.string.capture_record_prologue_dialog_tip_content))
				.setButtons(new String[]{context.getResources().getString(R.string.ppq_cancel), context.getResources().getString(R.string.ppq_confirm)})
				.setButtonColors(new int[]{context.getResources().getColor(R.color.ppq_confirm_dialog_left_color_666666), context.getResources().getColor(R.color.ppq_color_FFD924)})
				.setButtonEnabled(new boolean[]{false, true})
				.setClickListener(new DialogClickListener() {
					@Override
					public void onClick(Context context, int which) {
						switch (which) {
							case 1:
								new PingbackV5Sender().withBusiness("act").setType("20").setRseat("prologue_yes").report();
								captureMode = CaptureMode.PROLOGUE;
								doCapture();
								break;
							default:
								break;
						}
					}
				})
				.build(context)
				.show(orientation);
	}

    /**
     * Any value below 320 MB of free space blocks recording and shows a toast.
     */
    private boolean checkDiskSpace() {
        boolean result = true;
        if (FileUtils.getAvailableSpaceMb() < 320L) {
            FileLogger.logCapture(TAG, "doCapture sdcard < 320 MB");
            ToastUtils.showShortToast(PPQApplication.getInstance(), PPQApplication.getInstance().getString(R.string.ppq_disk_no_free_space));
            result = false ;
        }
        return result ;
    }

	/**
	 * A running recording is stopped first so its section counts before goToNext.
	 */
	public void onNextClick(Context context) {
		if (!timer.isMinDurationReached()) {
			view.showMessageRes(R.string.ppq_capture_less_than_min);
			return;
		}

		if (recorder.isRecording()) {
			doCapture();
		}

		goToNext();
	}

	/**
	 * The first matching guard wins: another publish composing shows a message, and an active
	 * encode defers through waitingEncodeFinish. Reaction films go to publish; normal films go to
	 * the editor, or wait for pendingEncodeCount to reach zero. resumeState is set before leaving
	 * so onResume knows where the user returns from.
	 */
	private void goToNext() {
		if (VideoFeedPublishManager.isComposing()) {
            FileLogger.logCapture(TAG, "goToNext isComposing return!");
			view.showMessageRes(R.string.publish_other_task_processing);
		} else if (encoding) {
			waitingEncodeFinish = true;
            FileLogger.logCapture(TAG, "goToNext waitingEndOfEncode return!");
		} else {
			if (film.isReactionMode()) {
				resumeState = ResumeState.RESUME_FROM_PUBLISH;
				// 4: go to the publish page
				view.onMessage(4, film.getFilmId());
			} else {
				resumeState = ResumeState.RESUME_FROM_EDITOR;
                if (pendingEncodeCount > 0) {
                    view.onFlashChanged(true);
                    pendingNextStep = true;
                } else {
                    // 3: go to the editor page
                    view.onMessage(3, film.getFilmId());
                }
			}
		}
	}

	public void onImportClick(Context context) {
		// The 20-section limit is reported before any storage permission request.
		if (!PermissionUtils.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE") || timer.getSectionCount() >= 20) {
			if (timer.getSectionCount() >= 20) {
				AppLogger.logDebug(TAG, "doCapture reaction mode, section num >= 20");
				view.showMessageRes(R.string.ppq_capture_section_num_limit);
			} else
				view.onRequestStoragePermission();
		} else
			view.onOpenVideoPicker();
	}

	/**
	 * A running recording is stopped first so its section is counted. With sections the user
	 * chooses between delete and save; with none the screen closes at once.
	 */
	public void onSaveDraftClick(Context context) {
		new PingbackV5Sender().withBusiness("sta").setType("11").setContentType("draft")
				.setSource(String.valueOf(UserInfoHolder.getFansCount()))
				.setMsg(String.valueOf(UserInfoHolder.getFollowCount()))
				.setLocalSave(String.valueOf(UserInfoHolder.getLikeCount()))
				.report();
		if (recorder.isRecording()) {
			doCapture();
		}

		if (timer.getSectionCount() > 0) {
			showExitDialog(context);
		} else {
			AppPrefs.setCaptureProcessing(PPQApplication.getInstance(), null);
			exitCapture();
		}
	}

	private void exitCapture() {
		AppPrefs.setCaptureProcessing(PPQApplication.getInstance(), null);
		view.finishCapture();
	}

	/**
	 * The new setting is used by the next stopped section and by imported local videos.
	 */
	public void onFaceTuneToggle() {
		if (!faceTuneEnabled) {
			new PingbackV5Sender().withBusiness("act").setType("20").setRseat("facetune_on").setRsn(film.getSessionId()).report();
			faceTuneEnabled = true;
		}
		else {
			new PingbackV5Sender().withBusiness("act").setType("20").setRseat("facetune_off").setRsn(film.getSessionId()).report();
			faceTuneEnabled = false;
		}
		view.onLockChanged(faceTuneEnabled);
	}

	public void onDownloadMaterialClick() {
		// Hides the mobile-data banner and starts or resumes the download, leaving wifiDownload as
		// it was.
		new PingbackV5Sender().withBusiness("act").setType("20").setRseat("dl_mt").setRsn(film.getSessionId()).report();
		view.showTitle(null, false);
		resumeMaterialDownload();
    }

    /**
     * Releases the orientation lock taken by onFilterClick.
     */
    public void onFilterConfirm() {
        new PingbackV5Sender().withBusiness("act").setType("20").setRseat("fltr_cfm").setRsn(film.getSessionId()).setIsEmpty(String.valueOf(camera.getCurrentIndex())).setAbTest(AppPrefs.getFilterNamePlanName()).report();
        filterVisible = false;
        OrientationHelper.getInstance().unlock();
        view.onStateChanged(film.isReactionMode(), timer.getSectionCount() > 0);
    }

    /**
     * While filterVisible is true, onError skips its view reset and onResume keeps orientation
     * locked.
     */
    public void onFilterClick() {
        filterVisible = true;
        OrientationHelper.getInstance().lock();
		new PingbackV5Sender().withBusiness("act").setType("20").setRseat("fltr_btn").setRsn(getSessionId()).report();
		view.showFilterPanel();
	}

	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		// request 1: local video picked
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			String localVideoFilePath = EditInfoUtils.getPathFromUri(context.getContentResolver(), data.getData());
			String extension = FileUtils.getFileExtension(localVideoFilePath);
			if ("mp4".equals(extension) && CameraUtils.isValidVideo(localVideoFilePath)) {
				resumeState = ResumeState.RESUME_FROM_LOCAL_VIDEO;
				localVideoPath = localVideoFilePath;
			} else {
                FileLogger.logCapture(TAG, "invalid video");
                view.showMessageRes(R.string.ppq_capture_local_video_invalid);
            }
		// request 2: material picked
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
			// The player is paused before the new material is parsed; the existing film is kept
			// and ensureMaterial fetches the material.
			recorder.pausePlayer();
			if (parseParams(data))
				ensureMaterial();
        }
    }

	
	/****************************************************
	 * 
	 *                 action listeners
	 *                 
	 ****************************************************/
	@Override
	public void onResult(boolean hasNote) {
		view.onMuteChanged(!hasNote);
		view.onEnabled(hasNote);
		if (hasNote && recorder.isRecording() && film.isReactionMode()) {
			doCapture();
			goToNext();
		}
	}

	@Override
	public void onProgress(int duration) {
		view.onStageChanged(duration);
	}

	@Override
	public void onVisibilityChanged(boolean moreThanMin) {
        FileLogger.logCapture(TAG, "moreThanMin = " + moreThanMin);
		view.onSave();
	}

	/**
	 * The subscription is tied to dataOwner. Each load_video_info event counts one encode as done,
	 * and when goToNext was deferred and none remain, the editor opens with message 3.
	 */
	private void listenDataEvents(DataReactOwner dataOwner) {
		DataEventBus.subscribe(new String[] { "load_video_info" }, dataOwner, new DataReactListener<DataReactEvent>() {
			@Override
			public void onChanged(@Nullable DataReactEvent event) {
				if (event != null) {
					switch (event.getType()) {
						case "load_video_info":
							AppLogger.logDebug(TAG, "receive data type PPQ_LOAD_VIDEO_INFO");
                            decrementEncodeCount();
							if (pendingNextStep && pendingEncodeCount <= 0) {
                                pendingNextStep = false;
								view.onFlashChanged(false);
								view.onMessage(3, film.getFilmId());
							}
							break;
					}
				}
			}
		});
	}

	/****************************************************
	 * 
	 *                 private classes
	 *                 
	 ****************************************************/
	
	private class SectionCallback implements FileUtils.CopyProgressListener {

		@Override
		public void onProgress(int progress) {
			view.onProgress(progress);
		}

		@Override
		public void onFinished(boolean success) {
			if (localVideoOutputPath != null) {
				pendingEncodeCount++;
				VideoSection section = VideoSectionManager.createVideoSection(film.getFilmId(), localVideoOutputPath, 0L, camera.getCurrentIndex(), recorder.getCameraFacingIndex(), faceTuneEnabled, true, false);
				recorder.addMaterial(section);
				int[] params = CameraUtils.getVideoParameters(localVideoOutputPath);
				if (params != null) {
					view.onVisibilityChanged(true);
					timer.addTime((long) params[2]);
					film.save();
					return ;
				}
			}
			view.onVisibilityChanged(false);
		}
	}

	@Override
	public void onStartEncode() {
		AppLogger.logDebug(LOG_TAG, TAG, "onStartEncode = " + System.nanoTime());
		FileLogger.logCapture(TAG, "onStartEncode");
		timer.start();
        recorder.setWaitingForEncodingStart(false, captureMode == CaptureMode.PROLOGUE);
	}

	@Override
	public void onFinishEncode() {
		FileLogger.logCapture(TAG, "onFinishEncode");
		encoding = false;
		view.onFlashChanged(false);
		if (waitingEncodeFinish) {
			waitingEncodeFinish = false;
			FileLogger.logCapture(TAG, "onFinishEncode goingNext");
			goToNext();
		}
	}

	public List<String> getFilterNames() {
		return camera.getFilterNames();
	}

    /**
     * An empty name gives null; otherwise the name is appended to the app files directory with no
     * separator added.
     */
    public String getFilterFilePath(Context context, int index) {
		String name = camera.getThumbnailNames().get(index);
		return TextUtils.isEmpty(name) ? null : context.getFilesDir().getPath() + name;
	}

    public IndexListener getCameraController() {
		return camera;
	}

	/**
	 * Must run before onResume, handleStopRecord or any filter method, since all of them use
	 * camera. The normal-filter drawable is given as the base image for the thumbnails.
	 */
	public void initCamera(Context context, CameraContract.CameraView cameraView) {
		Bitmap original = BitmapFactory.decodeResource(context.getResources(), R.drawable.ppq_normal_filter);
		camera = new FilterModel(context, cameraView, CameraFilterUtils.getFilters(), CameraFilterUtils.getFilterNames(context), CameraFilterUtils.getFilterPaths(context),original, this);
	}

    @Override
    public void onThumbsCreated(List<Bitmap> bitmaps) {
        if (PermissionUtils.hasPermissions(CAMERA_PERMISSIONS)) {
            AppLogger.logDebug(LOG_TAG, "onFilterIconFinish startPreview() ");
            recorder.startPreview();
        } else {
            AppLogger.logDebug("ReactionCapturePresenter", "permission not ");
        }
        view.onThumbnailsLoaded(bitmaps);
    }

    SlideListener getCameraListener() {
        return camera;
	}

	public boolean isRecording() {
		return recorder.isRecording();
	}

	/**
	 * All four must hold: fewer than 3 earlier showings, the current time past the stored time, a
	 * reaction film and no headphones.
	 */
	public boolean shouldShowReactionTip(Context context) {
		return AppPrefs.getReactionModeHeadsetGuideShowedCount(context) < 3 &&
				TimeUtils.getCurrentTime() > AppPrefs.getReactionModeHeadsetGuideShowedLastTime(context) &&
				film.isReactionMode() &&
				!AudioManagerHelper.isHeadphoneOn();
	}

    /**
     * Button 0 deletes the film's sections and draft; button 1 saves the film as a draft. Both
     * then clear the in-progress marker and close.
     */
    private void showExitDialog (Context context) {
        new DialogBuilder()
                .setCancelable(true)
                .setShowCloseButton(false)
                .setCanceledOnTouchOutside(true)
                .setDimBackground(true)
                .setTitle(PPQApplication.getInstance().getResources().getString(R.string.ppq_capture_exit_dialog_title))
                .setButtons(new String[]{PPQApplication.getInstance().getResources().getString(R.string.ppq_capture_exit_dialog_delete), PPQApplication.getInstance().getResources().getString(R.string.ppq_capture_exit_dialog_save)})
                .setButtonColors(new int[]{PPQApplication.getInstance().getResources().getColor(R.color.ppq_confirm_dialog_left_color_666666), PPQApplication.getInstance().getResources().getColor(R.color.ppq_color_FFD924)})
                .setButtonEnabled(new boolean[]{false, true})
                .setFullWidth(true)
                .setCanceledOnTouchOutside(true)
                .setClickListener(new DialogClickListener() {
                    @Override
                    public void onClick(Context context, int which) {
                        switch (which) {
                            case 0:
                                EditorEngines.SectionDao.deleteByFilmId(film.getFilmId(), false);
                                EditorEngines.DraftDao.deleteFilmById(film.getFilmId(), false);
                                exitCapture();
                                break;
                            case 1:
                                film.save();
                                view.showMessageRes(R.string.ppq_capture_exit_draft_tips);
                                exitCapture();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .build(context)
                .show(orientation);
    }

    public void resetResumeState() {
		resumeState = ResumeState.NORMAL;
	}

	public String getFilmIdString() {
		return film == null ? "null" : film.getFilmId();
	}

    public OrientationListener.Direction getOrientation() {
        return orientation;
    }

    public void setOrientation(OrientationListener.Direction orientation) {
		AppLogger.logDebug(LOG_TAG, TAG, "setOrientation ", orientation);
		this.orientation = orientation;
    }

    public boolean hasCapturedSection() {
        return hasSection;
    }

    public boolean isReactionMode() {
        return film.isReactionMode();
    }

	@Override
	public void onWifiConnected(Context context) {
		FileLogger.logCapture(TAG, "networkToWifi isWifiDownload = " , wifiDownload);
        FileLogger.logCapture(TAG, "networkToWifi downloadType = " , downloadState);
		if (downloadState == DownloadState.PAUSED_DOWNLOAD && materialDownloader != null) {
			resumeMaterialDownload();
		}
	}

	@Override
	public void onNetworkDisconnected(Context context) {
		FileLogger.logCapture(TAG, "networkDisconnect isWifiDownload = " , wifiDownload);
        FileLogger.logCapture(TAG, "networkDisconnect downloadType = " , downloadState);
		if (downloadState == DownloadState.DOWNLOADING && materialDownloader != null) {
			downloadState = DownloadState.PAUSED_DOWNLOAD;
            materialDownloader.pauseVideoTask();
		}
		// After 5000 ms, if there is still no network (-1), the paused task is cancelled and the
		// error path runs. The download state is reset so a later download starts fresh.
		ThreadUtils.postDelayedTask(new Runnable() {
			@Override
			public void run() {
				if (NetworkUtils.getNetworkType(PPQApplication.getInstance()) == -1) {
					FileLogger.log(TAG, "networkDisconnect delay 5000 ");
					if (materialDownloader != null) {
						materialDownloader.cancelVideoTask();
						downloadState = DownloadState.UN_DOWNLOAD;
					}
					onError("networkDisconnect");
				}
			}
		}, 5000L, "networkDisconnect_cancle_Download");
	}

	@Override
	public void onMobileConnected(Context context) {
		FileLogger.logCapture(TAG, "networkToMobile isWifiDownload = " , wifiDownload);
        FileLogger.logCapture(TAG, "networkToMobile downloadType = " , downloadState);
		if (downloadState == DownloadState.PAUSED_DOWNLOAD && materialDownloader != null) {
			if (wifiDownload == true) {
				view.onCancel();
			} else {
				resumeMaterialDownload();
			}
		}
	}

	/**
	 * Cancels the video task and shows the continue banner, leaving downloadState unchanged.
	 */
	public void showNoWifiContinueTip(Context context) {
		materialDownloader.cancelVideoTask();
		SpannableStringBuilder builder = new SpannableStringBuilder(context.getString(R.string.capture_material_downloading_no_wifi_continue_tips));
		view.showTitle(builder, true);
	}

	public void resumeDownload() {
		resumeMaterialDownload();
	}
}
