/*
 * Drives a camera recording alongside a material player, so that each take becomes a saved
 * section. That section records which stretch of material the take covered and where playback
 * paused. The player reports play, end and start-request events through an inner callback, which
 * stores pause start and material pts, closes pause intervals and then forwards the same events to
 * the outer callback. A reaction take runs createAndSeekPlayer, then startReactionRecord, then
 * setWaitingForEncodingStart to start playback, and stopReactionRecord builds, saves and appends
 * the section. Normal takes record the camera only, with the material window hidden.
 */
package com.velreren.papaqi.capture.reaction;

import android.content.Context;
import android.hardware.Camera;

import com.iqiyi.video.mediaplayer.MvModel;
import com.iqiyi.video.ppq.camcorder.IGLSurfaceCreatedListener;
import com.velreren.papaqi.audio.AudioManagerHelper;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.http.api.PublishApi;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.OrientationHelper.OrientationListener.Direction;
import com.velreren.papaqi.videocapture.camera.CameraManager;
import com.velreren.papaqi.videocapture.preview.CameraContract.CameraView;
import com.velreren.papaqi.videocapture.preview.CameraPreviewPresenter;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.entity.PtsSegment;
import com.velreren.papaqi.videoeditor.entity.VideoSection;

import java.util.ArrayList;
import java.util.List;

public class ReactionRecordingPresenter {

	private CameraPreviewPresenter cameraRecorder;

	private ReactionCapturePlayer player;

	/**
	 * pauseStartTime holds the raw recorded duration; addCurrentPausedSection divides it by 1000
	 * like the other pts.
	 */
	private long pauseStartTime;
	private long pauseMaterialPts;

    private boolean recording = false;

	private boolean sourceFlag = false;

    /**
     * volatile, so a flag written by one thread is seen by others.
     */
    private volatile boolean waitingForEncoding = false;
    private volatile boolean reactionMode = true;

    protected String currentPath;

    protected List<VideoSection> materials = new ArrayList<>();

	private int materialStartPts;
	private int materialEndPts;

	/**
	 * -1 means the material did not report an end during this take; it is stored as the section's
	 * end video pts unchanged.
	 */
	private int stopVideoPts = -1;

	private int totalDuration = 0;
	private int accumulatedPts = 0;

	private List<MvModel> mvModels = new ArrayList<>();
	private MvModel mvModel = new MvModel();

	private List<PtsSegment> pausedSections = new ArrayList<>();

	private ReactionPlayerCallback playerCallback = new ReactionPlayerCallback() {
		// Each play-state change refreshes materialEndPts from the player. A pause while the
		// player is enabled marks where a pause interval begins, in both camera and material time.
		@Override
		public void onPlayStateChanged(boolean playing) {//Material播放状态回调，true表示正在播放，false表示暂停播放

			materialEndPts = (int) player.getCurrentPts();

			if (!playing && player.isEnabled()) {
				pauseStartTime = cameraRecorder.getRecordedDuration();
				pauseMaterialPts = player.getCurrentPts();
			}

			if (outerCallback != null) {
				outerCallback.onPlayStateChanged(playing);
			}
		}

		// Stores the recorded length, divided by 1000, at the moment the material ends or is
		// stopped, before forwarding.
		@Override
		public void onEndStateChanged(boolean ended, boolean userStoppedManually) {//结束状态回调，true表示结束了

			stopVideoPts = (int) (cameraRecorder.getRecordedDuration() / 1000L);

			if (outerCallback != null) {
				outerCallback.onEndStateChanged(ended, userStoppedManually);
			}
		}

		// A start request closes the pause interval opened by the last pause, then forwards.
		@Override
		public void onStartRequested(boolean start) {

			if (start) {
				addCurrentPausedSection();
			}

			if (outerCallback != null) {
				outerCallback.onStartRequested(start);
			}

		}
	};

	private ReactionPlayerCallback outerCallback;

	public ReactionRecordingPresenter(CameraView view, ReactionCapturePlayer player, ReactionPlayerCallback callback) {
		cameraRecorder = new CameraPreviewPresenter(view);
		this.player = player;
		this.player.setPlayerCallback(playerCallback);

		outerCallback = callback;

	}

	public void startPreview() {
		cameraRecorder.startPreview();
	}

	/**
	 * Any failure is logged, the capture log is uploaded, and the exception is rethrown to the
	 * caller.
	 */
	public void openCamera(Context context, Direction cameraDirection) {
		try {
			cameraRecorder.openCamera(context, getPreviewWidth(cameraDirection), getPreviewHeight(cameraDirection));
		} catch (Exception e) {

			FileLogger.logCapture("ReactionCaptureRecordingPresenter", "openCamera exception ", e.toString());
			PublishApi.uploadLog(FileLogger.readCaptureLog(), null);
			throw e;
		}

	}

	/**
	 * Every direction falls to the default, so the preview is always requested at 1280x720.
	 */
	private int getPreviewWidth(Direction direction) {
		switch (direction) {
		default:
			return 1280;
		}
	}

	private int getPreviewHeight(Direction direction) {
		switch (direction) {
		default:
			return 720;
		}
	}

	public void stopPreview() {
		FileLogger.logCapture("ReactionCaptureRecordingPresenter", "stopPreview()");
        CameraManager.getInstance().stopPreview();
		cameraRecorder.stopPreview();
	}

	/**
	 * Only stops the recorder's preview; unlike stopPreview it does not touch the camera manager.
	 */
	public void closeCamera() {
		FileLogger.logCapture("ReactionCaptureRecordingPresenter", "closeCamera()");
		cameraRecorder.stopPreview();
	}

	/**
	 * Headphone state is sampled once here and kept for the section saved at stop.
	 */
	public void startReactionRecord(String recordPath) {

	    this.reactionMode = true;
		this.waitingForEncoding = true;
		this.recording = true;
		this.currentPath = recordPath;

		stopVideoPts = -1;

		this.sourceFlag = AudioManagerHelper.isHeadphoneOn();

		// The material pts and the running total are read before startRecord, so they describe the
		// moment just before this take.
		materialStartPts = (int) player.getCurrentPts();
		accumulatedPts = (int) (accumulatedPts + cameraRecorder.getRecordedDuration() / 1000L);

		pausedSections.clear();//清除上次累加录制的Clear记录

		cameraRecorder.startRecord(currentPath);

		FileLogger.logCapture("ReactionCaptureRecordingPresenter", "startReactionRecord() player pts ", player.getCurrentPts(), " video pts ", cameraRecorder.getRecordedDuration() / 1000L);

	}

	/**
	 * Decides whether a pause is still open before pausing and disabling the player. If the player
	 * was enabled and its material had not ended, the interval is closed at the current recorded
	 * duration.
	 */
	public void stopReactionRecord(String materialId, int orientation, int irrgularScreenTopMargin, boolean flip, boolean frontCamera) {
		FileLogger.logCapture("ReactionCaptureRecordingPresenter", "stopReactionRecord , filmId = ", materialId);

		this.recording = false;
        this.reactionMode = true;

		boolean needAddPausedSection = false;
		if (player.isEnabled() && !player.isMaterialEnded()) {
			needAddPausedSection = true;
		}

		AppLogger.logDebug("tag_capture", "stopReactionRecord needAddPausedSection ", needAddPausedSection);

		player.pausePlay(false);
		player.setEnable(false);
		if (needAddPausedSection) {
			addCurrentPausedSection();
		}

		cameraRecorder.onPreviewReady();

		FileLogger.logCapture("ReactionCaptureRecordingPresenter", "currentStopRecordVideoPts ", " systemteime", System.nanoTime());

		// Material pts is read after pausing, so it is where playback stopped for this take.
		final long currentMaterialPts = player.getCurrentPts();
		VideoSection vs = VideoSectionManager.createVideoSection(materialId, currentPath, currentMaterialPts, orientation, irrgularScreenTopMargin, frontCamera, flip, sourceFlag);

		// Only a section that was created gets the pause list, material range and stop pts, is
		// saved through SectionDao and joins materials.
		if (vs != null) {
//			materialstart和materialend都没有乘上1000
			vs.setMaterialPausedSectionEntityList(pausedSections);
			vs.setMaterialStartPts(materialStartPts);
			vs.setMaterialEndPts((int) player.getCurrentPts());
			vs.setMaterialEndVideoPts(stopVideoPts);

			EditorEngines.SectionDao.save(vs, false);

			materials.add(vs);

		}
	}

	/**
	 * Releases the view first, then stops the previews.
	 */
	public void destroy() {
		cameraRecorder.releaseView();
		stopPreview();
		closeCamera();
	}

	public void resume() {
		cameraRecorder.startPreview();
	}

	/**
	 * Clears the stop pts and hides the material window. Playback does not start for normal takes,
	 * because setWaitingForEncodingStart checks reactionMode.
	 */
	public void startNormalRecord(String recordPath) {
        this.reactionMode = false;
		this.waitingForEncoding = true;
		stopVideoPts = -1;
		this.recording = true;
		this.currentPath = recordPath;
		AppLogger.logDebug("ReactionCaptureRecordingPresenter", "startNormalRecord = " + currentPath);
		cameraRecorder.startRecord(currentPath);
		player.setMaterialWindowVisibility(false);

	}

	/**
	 * The section carries material pts 0 and a false source flag, gets no pause list and is not
	 * saved here; reactionMode returns to true for later takes.
	 */
	public void stopNormalRecord(String materialId, int orientation, int irrgularScreenTopMargin, boolean flip, boolean frontCamera) {

		cameraRecorder.onPreviewReady();

		VideoSection vs = VideoSectionManager.createVideoSection(materialId, currentPath, 0L, orientation, irrgularScreenTopMargin, frontCamera, flip, false);

		materials.add(vs);

		this.recording = false;
        this.reactionMode = true;
	}

//	闭合当前没有录完的section
	private void addCurrentPausedSection() {
		// Builds the interval from the pause start to now, mapped to the material pts at the
		// pause; raw values 2000000 and 2020000 give 2000 to 2020.
		PtsSegment part = new PtsSegment();
		part.startPts = (int) (pauseStartTime / 1000L);
		part.endPts = (int) (cameraRecorder.getRecordedDuration() / 1000L);
		part.materialPts = (int) pauseMaterialPts;

		FileLogger.logCapture("ReactionCaptureRecordingPresenter", "addCurrentPausedSection start = ", part.startPts, " end = ", part.endPts, " materialPts = ", part.materialPts);

		// Spans under 35 are dropped, as in the example above. Longer spans go into both the
		// section list and the player model's mapping.
		if (part.endPts - part.startPts < 35) {
			FileLogger.logCapture("ReactionCaptureRecordingPresenter", "addCurrentPausedSection too short! ");
		} else {
			pausedSections.add(part);
			mvModel.addPauseMappingInfoToList(part.startPts, part.endPts, part.materialPts);
		}
	}




	public void switchCamera(Context context, Direction cameraDirection) {
		FileLogger.logCapture("ReactionCaptureRecordingPresenter", "switchCamera()");
		cameraRecorder.switchCamera(context, getPreviewWidth(cameraDirection), getPreviewHeight(cameraDirection));
	}

	public IGLSurfaceCreatedListener getSurfaceCreatedListener() {
		return cameraRecorder;
	}

	int getCameraId() {
		return cameraRecorder.getCameraId();
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * The front camera maps to 0, any other id to 1.
	 */
	public int getCameraFacingIndex() {
		return cameraRecorder.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT ? 0 : 1;
	}

	/**
	 * The added section's path becomes the current path.
	 */
	public void addMaterial(VideoSection materialFilee) {
		materials.add(materialFilee);
		currentPath = materialFilee.getVideoSectionPath();
	}

	/**
	 * Replaces the material list with the given list and rebuilds the running totals. Final
	 * durations 3000 and 5000 return [3000, 8000], leave accumulatedPts at 8000 and take
	 * materialEndPts from the last section. Null or empty input returns null, zeroes the totals
	 * and keeps the old list. The result has the cumulative form that ReactionTimeCounter.restore
	 * replays.
	 */
	public List<Integer> restoreMaterials(List<VideoSection> videoSection) {
		totalDuration = 0;
		accumulatedPts = 0;

		List<Integer> reactionTempDurationList = null;

		if (videoSection != null && videoSection.size() > 0) {
			reactionTempDurationList = new ArrayList<>();
			materials = videoSection;
			currentPath = materials.get(materials.size() - 1).getVideoSectionPath();
			for (VideoSection section : materials) {
				totalDuration += section.getFinalDuration();

				accumulatedPts = totalDuration;
				materialEndPts = section.getMaterialEndPts();
				reactionTempDurationList.add(totalDuration);
			}
		}

		return reactionTempDurationList;
	}

	public int getMaterialEndPts() {
		return this.materialEndPts;
	}

	public void pausePlayer() {
		player.pausePlay(false);
	}

	/**
	 * Resets the shared model's path, start, duration and pause mapping, so pauses added during
	 * the next take start from an empty list.
	 */
	void createAndSeekPlayer(String materialPath, long materialMsec) {
		AppLogger.logDebug("ReactionCaptureRecordingPresenter", "createAndSeekPlayer path ", materialPath, " curPts ", materialMsec);

		player.createPlayer(materialPath);
		player.seekPlayer(materialMsec);

		mvModel.setPath(materialPath);
//		mvModel的开始时间都是0
		mvModel.setStartTime(0L);
		mvModel.setDuration(-1L);
		mvModel.clearPauseMappingInfoList();//清除上次录制的mvModel的PauseMappingInfoList
	}

	public boolean isWaitingForEncoding() {
		return waitingForEncoding;
	}

	/**
	 * Always re-enables the player; playback starts only in reaction mode and only when this is
	 * not a temporary pause.
	 */
	public void setWaitingForEncodingStart(boolean waitingForEncodingStart, boolean isTempPause) {

		AppLogger.logDebug("ReactionCaptureRecordingPresenter", "ijkplayer setWaitingForEncodingStart ", player.getCurrentPts());
//		当前有录制命令的时候，这个会变为true
		this.waitingForEncoding = waitingForEncodingStart;
		player.setEnable(true);
		if (reactionMode)
		    if (!isTempPause) {
                player.startPlay(false);
            }
	}

	/**
	 * Reports the player's surface availability.
	 */
	boolean isPlayerPlaying() {
		return player.isSurfaceAvailable();
	}

	boolean isPlayerPrepared() {
		return player.isReactionReady();
	}

	public int getMaterialCount() {
		return materials == null ? 0 : materials.size();
	}

	public void setMaterialEnded(boolean result) {
		player.setMaterialEnded(result);
	}

    public boolean isSourceFlag() {
	    return sourceFlag;
    }
}
