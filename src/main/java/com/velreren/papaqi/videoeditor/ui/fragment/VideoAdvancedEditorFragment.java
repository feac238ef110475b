/*
 * Drives the clip-editing screen for one film. It plays the selected section on a GPU surface and
 * shows a draggable strip of section thumbnails. The buttons change the section's speed, reverse
 * it, cut it, delete it with undo, duplicate it or reorder it, and each change goes through a
 * SectionEditor created in onCreateView. onResume prepares the surface, reloads the sections and
 * posts a delayed message to the handler, which calls refreshEditor to rebuild the speed icons,
 * reverse state, thumbnails and duration tip from the editor's section list. currentIndex is
 * shared by every operation and must point at an existing section whenever refreshEditor runs.
 * Reversing is asynchronous: startReverse begins a transcode, and the progress and error listeners
 * either swap in the reversed clip or clean up.
 */
package com.velreren.papaqi.videoeditor.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.iqiyi.video.mediaplayer.MvModel;
import com.iqiyi.video.ppq.camcorder.ITranscodeErrorListener;
import com.iqiyi.video.ppq.camcorder.IVideoProgressListener;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.ui.activity.PPQPermissionBaseActivity;
import com.velreren.papaqi.ui.view.AutoHideTextView;
import com.velreren.papaqi.utils.DensityUtils;
import com.velreren.papaqi.utils.FragmentUtils;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.PermissionUtils;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.videoeditor.callback.EditorCallback;
import com.velreren.papaqi.videoeditor.entity.VideoSection;
import com.velreren.papaqi.videoeditor.ui.editor.SectionEditor;
import com.velreren.papaqi.videoeditor.ui.view.GPUSurfaceView;
import com.velreren.papaqi.videoeditor.ui.view.PPQHorizontalScrollViewWithDragAndDrop;
import com.velreren.papaqi.videoeditor.ui.view.PPQVideoThumbnailView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Handles clicks for every menu button and the video surface itself, and listens to surface
 * playback progress so the pause overlay appears when a section finishes.
 */
public class VideoAdvancedEditorFragment extends Fragment implements View.OnClickListener, GPUSurfaceView.ProgressListener {
    private static final String TAG = VideoAdvancedEditorFragment.class.getSimpleName();
    /**
     * Created lazily by getInstance and then reused, so every caller of getInstance receives the
     * same fragment object.
     */
    private static VideoAdvancedEditorFragment instance = null;
    private ImageView pauseView;
    /**
     * Rebuilt on every buildThumbnails call; entry i is the view for section i and also carries i
     * as its tag.
     */
    private ArrayList<PPQVideoThumbnailView> thumbnailViews;
    private PPQHorizontalScrollViewWithDragAndDrop galleryScrollView;
    private ImageView dragPreviewView;
    private Bitmap previewBitmap;
    /**
     * Index where the current drag began; onItemDrop uses it as the source position for
     * moveSection.
     */
    private int selectedIndex;
    private RelativeLayout loadingLayout;
    private TextView loadingText;
    private LottieAnimationView loadingAnimView;

    private RoundingParams cornerParams;
    private RoundingParams selectedCornerParams;
    private GenericDraweeHierarchyBuilder hierarchyBuilder;

    /**
     * Built in onCreateView with the two listeners below; it holds the section list, the
     * remembered selection, the pending removal and playback control.
     */
    private SectionEditor editorController;
    private IVideoProgressListener progressListener;
    private ITranscodeErrorListener errorListener;
    private FragmentHandler handler;

    private String filmId;
    private String sessionId;


    private int previewWidth;
    private int previewHeight;

    /**
     * Ensures the reverse completion work runs once per transcode even if progress reports 1 more
     * than once; startReverse clears it before each new transcode.
     */
    private boolean reverseHandled = false;
    /**
     * Saved into the editor in onPause and read back in onResume after the sections are reloaded.
     */
    private int currentIndex = 0;//current video segment index
    /**
     * Time of the last accepted click, used by onClick to drop clicks that arrive within 500 ms of
     * it.
     */
    private long lastClickTime = 0;

    //region ***************************views***************************
    //video surface view
    private GPUSurfaceView surfaceView = null;
    //region ***************************editing menu***************************
    private LinearLayout playSpeedButton = null;
    private ImageView selectedSpeedIcon = null;
    private ImageView speedIcon4 = null;
    private ImageView speedIcon2 = null;
    private ImageView speedIcon1 = null;
    private ImageView speedIconHalf = null;
    private ImageView speedIconQuarter = null;
    private LinearLayout playSpeedSelector = null;
    private LinearLayout reverseButton = null;
    private ImageView reverseIcon = null;
    private TextView reverseText = null;
    private RelativeLayout cutButton = null;
    private RelativeLayout deleteButton = null;
    private RelativeLayout copyButton = null;
    private RelativeLayout repealButton = null;
    private ImageView backButton = null;
    private TextView nextButton = null;
    private AutoHideTextView operationTip = null;
    private TextView durationTip = null;
    //endregion *************************views***************************

    final float scale = 1.0f;
    /**
     * True only while the editor reports a valid total duration; kept in step with the Next
     * button's clickability and passed to the cut screen.
     */
    private boolean canPreview = false;

    /**
     * A single translucent dark drawable that every thumbnail hierarchy draws on top of its image;
     * bindViews refills it so repeated view creation does not stack copies.
     */
    private ArrayList<Drawable> overlays = new ArrayList<Drawable>();

    /**
     * The first call creates the fragment and every later call returns that same object, so
     * arguments set by a caller are only read when onCreate runs.
     */
    public static VideoAdvancedEditorFragment getInstance() {
        if (instance == null) {
            instance = new VideoAdvancedEditorFragment();
        }

        return instance;
    }

    /**
     * Fragment subclasses need a public no-argument constructor so the framework can re-create
     * them.
     */
    public VideoAdvancedEditorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments filmId and sessionId stay null; with them the session id comes from
        // the stored draft for this film and tags every report this screen sends.
        Bundle arguments = getArguments();
        if (arguments != null) {
            filmId = arguments.getString("film_id");
            sessionId = EditorEngines.DraftDao.getFilmById(filmId).getSessionId();
        }

        // Sends the page-open report for the edit page once per onCreate, with the session id
        // found above.
        PingbackV5Sender.getInstance().setBusiness("act").setType("22").setRpage("edit")
            .setRsn(sessionId).report();
    }

    /**
     * Filled asynchronously by the static loader; it may still be null when the first refresh
     * message is handled, in which case the loading view keeps its layout-defined animation.
     */
    private static LottieComposition loadingComposition;

    static {
        // Starts loading the loading animation from assets when the class is first initialised, so
        // it is usually ready before the screen needs it.
        initLoadingAnimation();
    }

    private static void initLoadingAnimation() {
        LottieComposition.Factory
            .fromAssetFileName(PPQApplication.getInstance(), "loading_icon.json", new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(@Nullable LottieComposition composition) {
                    loadingComposition = composition;
                }
            });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logDebug(TAG, "onCreateView");
        // Views are bound before the listeners are created, because those listeners capture
        // reverseIcon, loadingLayout and pauseView.
        View view = inflater.inflate(com.velreren.papaqi.R.layout.fragment_video_advanced_editor, container, false);
        bindViews(view);

        // Delayed refresh messages from onResume arrive here; the handler holds only a weak
        // reference to this fragment.
        handler = new FragmentHandler(this);

        progressListener = new IVideoProgressListener() {
            @Override
            public void onVideoProgress(double progress) {
                AppLogger.logDebug(TAG, "reverse video progress ", (int) (progress * 100), "%");
                // Intermediate values are only logged, e.g. 0.42 logs 42%; the swap happens only
                // at exactly 1 and only once per transcode.
                if (!reverseHandled && progress == 1) {
                    reverseHandled = true;
                    // Runs on the transcoder's callback thread. The section swap (which waits for
                    // the transcoder to stop) stays here; the view changes and playSection are
                    // posted to the UI thread.
                    editorController.reverseSection(currentIndex, true);
                    reverseIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshEditor();
                            loadingLayout.setVisibility(View.GONE);

                            //play reversed video
                            editorController.playSection(surfaceView, currentIndex);
                            pauseView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };

        // Only error code -1 is acted on; any other code leaves the loading overlay as it is.
        errorListener = new ITranscodeErrorListener() {

            @Override
            public void notifyError(int error) {
                if (error == -1) {
                    reverseIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            ToastUtils.showToast(getActivity(), "倒放失败...", Toast.LENGTH_SHORT);
                            // Removes the reversed output file of the section selected when this
                            // runnable runs, so a failed reverse leaves no partial file behind.
                            FileUtils.deleteFile(editorController.getSections().get(currentIndex).getReversedVideoSectionPath());
                        }
                    });
                }
            }
        };

        // The editor is created last because its constructor takes both listeners. Next is
        // disabled until updateDurationTip finds the total duration valid.
        editorController = new SectionEditor(getActivity(), filmId, progressListener, errorListener);
        canPreview = false;
        nextButton.setClickable(canPreview);

        return view;
    }

    /**
     * Looks up every view and registers this fragment as the click listener. It must run before
     * the handler, listeners or any refresh touch these fields.
     */
    private void bindViews(View view) {
        //region ***************************video surface view***************************
        surfaceView = (GPUSurfaceView) view.findViewById(com.velreren.papaqi.R.id.sv_video_edit_player);
        surfaceView.setOnClickListener(this);
        //endregion *************************video surface view***************************

        //region ***************************editing menu***************************
        //Play Speed Button
        playSpeedButton = (LinearLayout) view.findViewById(com.velreren.papaqi.R.id.btn_play_speed);
        playSpeedButton.setOnClickListener(this);

        //Play Speed Selector
        playSpeedSelector = (LinearLayout) view.findViewById(com.velreren.papaqi.R.id.ll_play_speed_selector);
        selectedSpeedIcon = (ImageView) view.findViewById(com.velreren.papaqi.R.id.iv_selected_play_speed);

        speedIcon4 = (ImageView) view.findViewById(com.velreren.papaqi.R.id.iv_play_speed_4);
        speedIcon2 = (ImageView) view.findViewById(com.velreren.papaqi.R.id.iv_play_speed_2);
        speedIcon1 = (ImageView) view.findViewById(com.velreren.papaqi.R.id.iv_play_speed_1);
        speedIconHalf = (ImageView) view.findViewById(com.velreren.papaqi.R.id.iv_play_speed_half);
        speedIconQuarter = (ImageView) view.findViewById(com.velreren.papaqi.R.id.iv_play_speed_quater);

        speedIcon4.setOnClickListener(this);
        speedIcon2.setOnClickListener(this);
        speedIcon1.setOnClickListener(this);
        speedIconHalf.setOnClickListener(this);
        speedIconQuarter.setOnClickListener(this);

        //Reverse Button
        reverseButton = (LinearLayout) view.findViewById(com.velreren.papaqi.R.id.btn_reverse_video);
        reverseButton.setOnClickListener(this);
        reverseIcon = (ImageView) view.findViewById(com.velreren.papaqi.R.id.iv_reverse_video);
        reverseText = (TextView) view.findViewById(com.velreren.papaqi.R.id.tv_reverse_video);

        //Cut Button
        cutButton = (RelativeLayout) view.findViewById(com.velreren.papaqi.R.id.btn_cut_video);
        cutButton.setOnClickListener(this);

        //Delete Button
        deleteButton = (RelativeLayout) view.findViewById(com.velreren.papaqi.R.id.btn_delete_video);
        deleteButton.setOnClickListener(this);

        //Copy Button
        copyButton = (RelativeLayout) view.findViewById(com.velreren.papaqi.R.id.btn_copy_video);
        copyButton.setOnClickListener(this);
        repealButton = (RelativeLayout) view.findViewById(com.velreren.papaqi.R.id.btn_repeal_edit_video);
        repealButton.setOnClickListener(this);
        //endregion ************************editing menu***************************

        //region ***************************thumbnail list***************************
        galleryScrollView = (PPQHorizontalScrollViewWithDragAndDrop) view.findViewById(com.velreren.papaqi.R.id.hs_video_preview_gallery);
        // The drag flow runs in three steps: a start shows a floating copy of the thumbnail, moves
        // keep it under the finger, and a drop slides it into its slot and reorders the sections.
        galleryScrollView.setOnItemSelectedListener(new PPQHorizontalScrollViewWithDragAndDrop.DragListener() {
            @Override
            public void onDragStart(int index, int startX, int startY, int offsetX, int offsetY) {
                selectedIndex = index;
                // Decodes the whole thumbnail file of the dragged model into a bitmap for the
                // floating preview.
                previewBitmap = BitmapFactory.decodeFile(editorController.getModels().get(index).getThumbnailPath());
                dragPreviewView.setImageBitmap(previewBitmap);
                dragPreviewView.setScaleType(ImageView.ScaleType.CENTER);
                dragPreviewView.setVisibility(View.VISIBLE);
                // previewWidth and previewHeight are set in buildThumbnails, so they are zero
                // until the first refresh. With scale at 1.0 the floating copy matches the
                // thumbnail size.
                LayoutUtils.updateViewPosition(dragPreviewView, startX, startY,
                    (int) (previewWidth * scale),
                    (int) (previewHeight * scale));
            }

            @Override
            public void onDragMove(int fromX, int fromY, int relX, int relY) {
                LayoutUtils.updateViewPosition(dragPreviewView, fromX, fromY,
                    (int) (previewWidth * scale),
                    (int) (previewHeight * scale));
            }

            @Override
            public void onItemDrop(int index, int fromX, int fromY) {
                PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("mv_clp")
                    .setRsn(sessionId).report();

                // The dropped section becomes the selection, so the clip the user just moved stays
                // highlighted after the refresh.
                currentIndex = index;
                int startX = (int) dragPreviewView.getX();
                int startY = (int) dragPreviewView.getY();
                int endX = fromX;
                int endY = fromY;
                // The deltas are relative to the preview's current position. For example, a
                // preview at x=300 dropped at fromX=120 slides by -180 px over 200 ms.
                Animation anim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, endX - startX,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, endY - startY);
                anim.setDuration(200);
                // Action type 1 hides the floating preview and refreshes when the slide ends.
                anim.setAnimationListener(new AnimationEndListener(1));
                dragPreviewView.startAnimation(anim);

                // The reorder runs at once, before the animation finishes, so the refresh in
                // onAnimationEnd already sees the new order.
                editorController.moveSection(selectedIndex, index);
            }
        });
        //endregion ***************************thumbnail list***************************

        dragPreviewView = (ImageView) view.findViewById(com.velreren.papaqi.R.id.drag_selected_video_preview);
        backButton = (ImageView) view.findViewById(com.velreren.papaqi.R.id.iv_go_back_from_edit_video_page);
        backButton.setOnClickListener(this);

        nextButton = (TextView) view.findViewById(com.velreren.papaqi.R.id.ppq_next_button_text);
        nextButton.setText(getString(R.string.ppq_title_preview));
        nextButton.setOnClickListener(this);
        // Next starts disabled and is enabled only through setPreviewEnabled.
        nextButton.setClickable(false);


        operationTip = (AutoHideTextView) view.findViewById(com.velreren.papaqi.R.id.tv_operation_tip);
        durationTip = (TextView) view.findViewById(com.velreren.papaqi.R.id.tv_film_duration_tip);
        loadingLayout = (RelativeLayout) view.findViewById(com.velreren.papaqi.R.id.rl_loading);
        loadingText = (TextView) view.findViewById(com.velreren.papaqi.R.id.tv_loading);
        // The loading overlay stays hidden until a reverse starts, but its label is made visible
        // and given its text here.
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.loading));
        loadingAnimView = (LottieAnimationView) view.findViewById(com.velreren.papaqi.R.id.lav_loading);


        // Both styles use 2 dp corners; the selected style also draws a 1 dp white border, and
        // that border is the only highlight for the current thumbnail.
        cornerParams = RoundingParams.fromCornersRadius(DensityUtils.dip2px(getActivity(), 2));
        selectedCornerParams = RoundingParams.fromCornersRadius(DensityUtils.dip2px(getActivity(), 2));
        selectedCornerParams.setBorder(getResources().getColor(android.R.color.white),
            DensityUtils.dip2px(getActivity(), 1));
        // One builder is shared by all thumbnails. Each build() produces a new hierarchy from the
        // builder's current settings.
        hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        overlays.clear();
        overlays.add(new ColorDrawable(getResources().getColor(com.velreren.papaqi.R.color.ppq_30_transparent_dark)));

        pauseView = (ImageView) view.findViewById(com.velreren.papaqi.R.id.ppq_video_pause_view);
    }

    /**
     * Pausing the surface stops playback while the screen is hidden. The selection is stored in
     * the editor so onResume can restore it after reloading the sections.
     */
    @Override
    public void onPause() {
        AppLogger.logDebug(TAG, "onPause");

        if (surfaceView != null) {
            surfaceView.pause();
        }

        editorController.setSelectedIndex(currentIndex);

        super.onPause();
    }

    @Override
    public void onResume() {
        AppLogger.logDebug(TAG, "onResume");
        // The surface factory and callbacks are set before the surface resumes. The sections are
        // loaded before the saved index is read and checked against their count.
        setupSurface();
        editorController.loadSections();
        currentIndex = editorController.getSelectedIndex();
        // A saved index that no longer exists falls back to the first section; for example, a
        // saved 3 with only 3 sections becomes 0.
        if (currentIndex >= editorController.getSections().size()) {
            currentIndex = 0;
        }
        if (surfaceView != null) {
            surfaceView.resume();
        }
        // The refresh is posted 1000 ms later, and only when sections exist, because refreshEditor
        // reads the section at currentIndex.
        if (editorController.getSections().size() != 0) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 1000l);
        }

        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.logDebug(TAG, "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        AppLogger.logDebug(TAG, "onDetach");
        super.onDetach();
    }

    /**
     * Passes the app's files directory, with a trailing separator, and dataDir/lib to the
     * surface's factory. It then registers SurfaceCallback, which starts playback once the surface
     * exists, and this fragment as the progress listener.
     */
    private void setupSurface() {
        if (surfaceView != null) {
            String resourceRoot = getActivity().getApplicationContext().getFilesDir().getAbsolutePath() +
                File.separator;
            String libPath = getActivity().getApplicationInfo().dataDir + File.separator + "lib";
            surfaceView.initFactory(getActivity().getAssets(), resourceRoot, libPath);

            SurfaceCallback callback = new SurfaceCallback();
            surfaceView.setOnSurfaceCreatedListener(callback);

            surfaceView.setmVideoProgressListener(this);
        }
    }

    /**
     * Clears the strip and adds one thumbnail per model. Index i reads both the models list and
     * the sections list, so the two must have the same length and order.
     */
    private void buildThumbnails() {
        galleryScrollView.removeAllItems();
        thumbnailViews = new ArrayList<PPQVideoThumbnailView>();

        previewHeight = (int) getResources().getDimension(com.velreren.papaqi.R.dimen.ppq_edit_video_preview_height);
        previewWidth = (int) getResources().getDimension(com.velreren.papaqi.R.dimen.ppq_edit_video_preview_width);
        int thumbnailGap = (int) getResources().getDimension(com.velreren.papaqi.R.dimen.ppq_video_thumbnail_gap);
        for (int i = 0; i < editorController.getModels().size(); i++) {
            MvModel model = editorController.getModels().get(i);
            PPQVideoThumbnailView thumbnailView = new PPQVideoThumbnailView(getActivity());

            FrescoLoader.loadImage(thumbnailView, model.getThumbnailPath());
            thumbnailView.setHierarchy(hierarchyBuilder
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER)
                .setOverlays(overlays)
                .build());
            // The duration is divided by 1000 with integer truncation and floored at 1. For
            // example, 2999 shows "2s" and 400 shows "1s".
            long duration = editorController.getSections().get(i).getFinalDuration() / 1000;
            if (duration < 1) {
                duration = 1;
            }
            thumbnailView.setDuration(duration + "s");
            thumbnailView.setPadding(thumbnailGap, 0, 0, 0);
            thumbnailView.setAdjustViewBounds(true);
            // The tag is read back by the click listener to learn which section was tapped.
            thumbnailView.setTag(i);
            if (i == currentIndex)
                thumbnailView.getHierarchy().setRoundingParams(selectedCornerParams);
            else
                thumbnailView.getHierarchy().setRoundingParams(cornerParams);
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While undo is offered, tapping any thumbnail only confirms the deletion and
                    // restores the menu; the selection stays as it is.
                    if (repealButton.getVisibility() == View.VISIBLE) {
                        repealButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.VISIBLE);
                        cutButton.setVisibility(View.VISIBLE);
                        copyButton.setVisibility(View.VISIBLE);
                        editorController.commitRemoval();
                    } else {
                        // Moves the highlight from the old thumbnail to the tapped one without
                        // rebuilding the strip, then plays that section and syncs the speed and
                        // reverse controls.
                        thumbnailViews.get(currentIndex).getHierarchy().setRoundingParams(cornerParams);
                        currentIndex = (Integer) v.getTag();
                        thumbnailViews.get(currentIndex).getHierarchy().setRoundingParams(selectedCornerParams);
                        editorController.playSection(surfaceView, currentIndex);
                        pauseView.setVisibility(View.GONE);

                        updateSpeedIcons(editorController.getSections().get(currentIndex).getPlaySpeed());
                        updateReverseState(editorController.getSections().get(currentIndex).isReversed());
                    }
                }
            });
            // The width includes the left gap because the gap is applied as left padding inside
            // the view.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewWidth + thumbnailGap, previewHeight);
            thumbnailView.setLayoutParams(layoutParams);
            galleryScrollView.addViewAt(thumbnailView, galleryScrollView.getChildItemCount(), layoutParams);
            thumbnailViews.add(thumbnailView);
        }
    }

    /**
     * A progress of 100 marks the end of the section; the overlay then shows, and a tap on the
     * surface restarts playback.
     */
    @Override
    public void onPlayProgress(double progress) {
        if (progress == 100) {
            pauseView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPauseProgress(double progress) {
    }

    @Override
    public void onClick(View v) {
        // Only accepted clicks update lastClickTime. For example, with a click accepted at 1000
        // ms, a click at 1400 is dropped and one at 1600 passes because 600 ≥ 500.
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastClickTime < 500) {
            AppLogger.logInfo(TAG, "currentClickTime = ", currentClickTime,
                ", lastClickTime = ", lastClickTime, ", return");
            return;
        }
        lastClickTime = currentClickTime;

        int id = v.getId();

        // Any click while a deletion is pending ends the undo state and restores the menu. The
        // removal is committed unless the click is undo itself, which restores the section below.
        if (repealButton.getVisibility() == View.VISIBLE) {
            repealButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            cutButton.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);
            if (id != com.velreren.papaqi.R.id.btn_repeal_edit_video) {
                editorController.commitRemoval();
            }
        }

        // Any click other than the speed toggle closes an open speed selector, including clicks on
        // the speed options.
        if (playSpeedSelector.getVisibility() == View.VISIBLE
            && id != com.velreren.papaqi.R.id.btn_play_speed) {
            playSpeedSelector.setVisibility(View.GONE);
        }

        if (id == com.velreren.papaqi.R.id.btn_repeal_edit_video) {
            // A pendingIndex of -1 means no removal is pending. Otherwise the section goes back in
            // at that index and is selected and played.
            if (editorController.pendingIndex != -1) {
                currentIndex = editorController.pendingIndex;
                editorController.restoreRemoved();
                editorController.playSection(surfaceView, currentIndex);
                pauseView.setVisibility(View.GONE);
                refreshEditor();
            }
        } else if (id == com.velreren.papaqi.R.id.btn_play_speed) {
            LayoutUtils.toggleVisibility(playSpeedSelector);
        } else if (id == com.velreren.papaqi.R.id.iv_play_speed_4) {
            // Each speed option reports its own speedV code: "3" for 4x, "2" for 2x, "1" for 1x,
            // "4" for 0.5x and "5" for 0.25x.
            PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("speed").setSpeedV("3")
                .setRsn(sessionId).report();
            operationTip.showText(getString(com.velreren.papaqi.R.string.video_edit_op_speed_play_4));
            // Applies the new speed to the current section and plays it on the surface. The
            // refresh then updates the icons and the thumbnail durations.
            editorController.changeSpeed(surfaceView, 4.0f, currentIndex);
            pauseView.setVisibility(View.GONE);
            refreshEditor();
        } else if (id == com.velreren.papaqi.R.id.iv_play_speed_2) {
            PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("speed").setSpeedV("2")
                .setRsn(sessionId).report();
            operationTip.showText(getString(com.velreren.papaqi.R.string.video_edit_op_speed_play_2));
            editorController.changeSpeed(surfaceView, 2.0f, currentIndex);
            pauseView.setVisibility(View.GONE);
            refreshEditor();
        } else if (id == com.velreren.papaqi.R.id.iv_play_speed_1) {
            PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("speed").setSpeedV("1")
                .setRsn(sessionId).report();
            operationTip.showText(getString(com.velreren.papaqi.R.string.video_edit_op_speed_play_1));
            editorController.changeSpeed(surfaceView, 1.0f, currentIndex);
            pauseView.setVisibility(View.GONE);
            refreshEditor();
        } else if (id == com.velreren.papaqi.R.id.iv_play_speed_half) {
            PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("speed").setSpeedV("4")
                .setRsn(sessionId).report();
            operationTip.showText(getString(com.velreren.papaqi.R.string.video_edit_op_speed_play_half));
            editorController.changeSpeed(surfaceView, 0.5f, currentIndex);
            pauseView.setVisibility(View.GONE);
            refreshEditor();
        } else if (id == com.velreren.papaqi.R.id.iv_play_speed_quater) {
            PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("speed").setSpeedV("5")
                .setRsn(sessionId).report();
            operationTip.showText(getString(com.velreren.papaqi.R.string.video_edit_op_speed_play_quaer));
            editorController.changeSpeed(surfaceView, 0.25f, currentIndex);
            pauseView.setVisibility(View.GONE);
            refreshEditor();
        } else if (id == com.velreren.papaqi.R.id.btn_cut_video) {
            PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("cut_clp")
                .setRsn(sessionId).report();
            // Reversed sections cannot be cut and only get a toast. Otherwise the cut screen opens
            // with the section id and the current preview flag.
            VideoSection selectedSection = editorController.getSections().get(currentIndex);
            if (selectedSection.isReversed()) {
                ToastUtils.showToast(getActivity(), "倒放的视频不能裁剪哦", Toast.LENGTH_SHORT);
            } else {
                Fragment fragment = CutVideoFragment.getInstance();
                Bundle bundle = new Bundle();
                bundle.putLong("key_video_section_id",
                    editorController.getSections().get(currentIndex).getVideoSectionId());
                bundle.putBoolean("key_can_go_preview", canPreview);
                fragment.setArguments(bundle);
                FragmentUtils.showFragment(this.getActivity().getSupportFragmentManager(),
                    fragment, R.id.video_editor_fragment);
            }
        } else if (id == com.velreren.papaqi.R.id.btn_delete_video) {
            PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("del_clp")
                .setRsn(sessionId).report();
            // With more than one section, a delete is held as pending and the menu switches to
            // show only the undo button. Deleting the last remaining section clears all sections
            // and closes the activity.
            if (editorController.getSections().size() > 1) {
                repealButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                cutButton.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
                editorController.removeTemporarily(currentIndex);
                // After removing the last item the index would point past the end, so it steps
                // back. For example, with 3 sections, deleting index 2 leaves size 2, and the
                // index becomes 1.
                if (currentIndex == editorController.getSections().size()) {
                    currentIndex = currentIndex - 1;
                }
                editorController.playSection(surfaceView, currentIndex);
                pauseView.setVisibility(View.GONE);
                refreshEditor();
            } else {
                editorController.clearSections();
                getActivity().finish();
            }
        } else if (id == com.velreren.papaqi.R.id.btn_copy_video) {
            PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("dup")
                .setRsn(sessionId).report();
            // Duplication is allowed only below 20 sections, so the list can reach at most 20. The
            // selection then moves to currentIndex + 1, where this code expects the copy to be.
            if (editorController.getSections().size() < 20) {
                editorController.duplicateSection(currentIndex);
                currentIndex = currentIndex + 1;
                editorController.playSection(surfaceView, currentIndex);
                pauseView.setVisibility(View.GONE);
                refreshEditor();
            } else {
                ToastUtils.showToastById(getActivity(), R.string.ppq_capture_section_num_limit, Toast.LENGTH_LONG);
            }
        } else if (id == com.velreren.papaqi.R.id.iv_go_back_from_edit_video_page) {
            goBack();
        } else if (id == com.velreren.papaqi.R.id.ppq_next_button_text) {
            // Playback is stopped before the publish page opens for this film; the button only
            // responds to clicks while canPreview is true.
            if (surfaceView != null)
                surfaceView.stop();
            PageNavigator.openVideoFeedPublish(getActivity(), filmId);
        } else if (id == com.velreren.papaqi.R.id.sv_video_edit_player) {
            // A tap on the video restarts the section at the end, resumes it when paused, and
            // otherwise pauses it and shows the overlay.
            if (surfaceView.getCurProgress() == 100) {
                pauseView.setVisibility(View.GONE);
                editorController.playSection(surfaceView, currentIndex);
            } else if (surfaceView.isPaused()) {
                surfaceView.resume();
                pauseView.setVisibility(View.GONE);
            } else {
                surfaceView.pause();
                pauseView.setVisibility(View.VISIBLE);
            }
        } else if (id == com.velreren.papaqi.R.id.btn_reverse_video) {
            // Playback is paused before either branch. A section that is not yet reversed needs
            // storage permission, and if it is missing the activity asks for it and
            // onRequestPermissionsResult starts the reverse.
            surfaceView.pause();
            if (!editorController.getSections().get(currentIndex).isReversed()) {
                if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startReverse();
                } else {
                    ((PPQPermissionBaseActivity) getActivity()).ensureStoragePermission();
                }
            } else {
                // Undoing a reverse restores the original clip, refreshes the controls and replays
                // the section.
                operationTip.showText(getString(com.velreren.papaqi.R.string.video_edit_op_remove_reverse_play));
                editorController.cancelReverse(currentIndex);
                refreshEditor();
                editorController.playSection(surfaceView, currentIndex);
                pauseView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the transcode for the current section and clears reverseHandled so the next progress
     * of 1 finishes this reverse. It then shows the loading overlay until a listener hides it.
     */
    private void startReverse() {
        operationTip.showText(getString(com.velreren.papaqi.R.string.video_edit_op_reverse_play));
        editorController.transcodeSection(currentIndex);
        pauseView.setVisibility(View.GONE);
        reverseHandled = false;
        loadingLayout.setVisibility(View.VISIBLE);
        loadingAnimView.playAnimation();
    }

    /**
     * Any removal still waiting for undo is committed before the activity closes, so it is not
     * lost.
     */
    public void goBack() {
        editorController.commitPendingRemoval();
        getActivity().finish();
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission result rechecks storage permission whatever the request code, and a
        // grant starts the reverse for the current section.
        if (PermissionUtils.hasFragmentPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startReverse();
        }
    }

    /**
     * Message 1, posted by onResume, refreshes the screen, applies the loading animation if it has
     * loaded, and sets Next's alpha to match canPreview. Other message codes are ignored.
     */
    private void handleMessageInternal(Message msg) {
        switch (msg.what) {
            case 1: {
                refreshEditor();
                if (loadingComposition != null) {
                    loadingAnimView.setComposition(loadingComposition);
                }
                if (canPreview) {
                    nextButton.setAlpha(1.0f);
                } else {
                    nextButton.setAlpha(0.2f);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Static, with only a weak reference, so a delayed message does not keep the fragment alive; a
     * message is dropped once the fragment has been collected.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<VideoAdvancedEditorFragment> fragmentRef;

        public FragmentHandler(VideoAdvancedEditorFragment fragment) {
            fragmentRef = new WeakReference<VideoAdvancedEditorFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().handleMessageInternal(msg);
            }
        }
    }

    private void updateDurationTip() {
        // canPreview is changed only when validity flips, which keeps the Next button's state and
        // alpha in step.
        boolean currentPreviewEnabled = editorController.isDurationValid();
        if (currentPreviewEnabled != canPreview) {
            setPreviewEnabled(currentPreviewEnabled);
        }

        if (!currentPreviewEnabled) {
            long totalDuration = editorController.getTotalDuration();
            // Over 300000 shows the too-long text and under 6000 the too-short text. For example,
            // 4000 is too short and 301000 is too long.
            if (totalDuration > 300000L) {
                durationTip.setText(getString(R.string.file_duration_too_long));
            } else if (totalDuration < 6000L) {
                durationTip.setText(getString(R.string.file_duration_too_short));
            }

            durationTip.setVisibility(View.VISIBLE);
        } else {
            durationTip.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the flag, the Next button's clickability and its alpha together: 1.0 when enabled and
     * 0.2 when disabled.
     */
    private void setPreviewEnabled(boolean previewEnabled) {
        canPreview = previewEnabled;
        nextButton.setClickable(canPreview);
        if (canPreview) {
            nextButton.setAlpha(1.0f);
        } else {
            nextButton.setAlpha(0.2f);
        }
    }

    /**
     * Playback follows the surface's lifecycle: the current section plays as soon as the surface
     * is created, and playback stops when it is destroyed.
     */
    private class SurfaceCallback implements EditorCallback {
        @Override
        public void onStart() {
            AppLogger.logDebug(TAG, "surfaceCreated");
            editorController.playSection(surfaceView, currentIndex);
            pauseView.setVisibility(View.GONE);
        }

        @Override
        public void onStop() {
            AppLogger.logDebug(TAG, "surfaceDestroy");
            if (surfaceView != null) {
                surfaceView.stop();
            }
        }
    }

    //动画结束监听
    private class AnimationEndListener implements Animation.AnimationListener {
        /**
         * Only type 1, the end of a drop slide, has any action; other types do nothing when the
         * animation ends.
         */
        private int actionType;

        public AnimationEndListener(int actionType) {
            this.actionType = actionType;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hides the floating preview, shows the real thumbnail again and rebuilds the strip in
            // the order moveSection has already applied.
            if (actionType == 1) {
                dragPreviewView.setVisibility(View.GONE);
                galleryScrollView.setSelectedViewVisible(true);
                refreshEditor();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Shows the chosen speed in the toggle and hides that option from the selector, leaving the
     * other four visible. Values are compared with ==, so only these exact five speeds change the
     * icons; any other value leaves them as they were.
     */
    private void updateSpeedIcons(float scale) {
        if (scale == 4.0f) {
            selectedSpeedIcon.setImageResource(R.drawable.icon_play_speed_4);
            speedIcon4.setVisibility(View.GONE);
            speedIcon2.setVisibility(View.VISIBLE);
            speedIcon1.setVisibility(View.VISIBLE);
            speedIconHalf.setVisibility(View.VISIBLE);
            speedIconQuarter.setVisibility(View.VISIBLE);
        } else if (scale == 2.0f) {
            selectedSpeedIcon.setImageResource(R.drawable.icon_play_speed_2);
            speedIcon4.setVisibility(View.VISIBLE);
            speedIcon2.setVisibility(View.GONE);
            speedIcon1.setVisibility(View.VISIBLE);
            speedIconHalf.setVisibility(View.VISIBLE);
            speedIconQuarter.setVisibility(View.VISIBLE);
        } else if (scale == 1.0f) {
            selectedSpeedIcon.setImageResource(R.drawable.icon_play_speed_1);
            speedIcon4.setVisibility(View.VISIBLE);
            speedIcon2.setVisibility(View.VISIBLE);
            speedIcon1.setVisibility(View.GONE);
            speedIconHalf.setVisibility(View.VISIBLE);
            speedIconQuarter.setVisibility(View.VISIBLE);
        } else if (scale == 0.5f) {
            selectedSpeedIcon.setImageResource(R.drawable.icon_play_speed_half);
            speedIcon4.setVisibility(View.VISIBLE);
            speedIcon2.setVisibility(View.VISIBLE);
            speedIcon1.setVisibility(View.VISIBLE);
            speedIconHalf.setVisibility(View.GONE);
            speedIconQuarter.setVisibility(View.VISIBLE);
        } else if (scale == 0.25f) {
            selectedSpeedIcon.setImageResource(R.drawable.icon_play_speed_quater);
            speedIcon4.setVisibility(View.VISIBLE);
            speedIcon2.setVisibility(View.VISIBLE);
            speedIcon1.setVisibility(View.VISIBLE);
            speedIconHalf.setVisibility(View.VISIBLE);
            speedIconQuarter.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the reverse icon and label between apply and remove, and dims Cut to 0.4 for
     * reversed sections to match the toast the cut handler shows.
     */
    private void updateReverseState(boolean reversed) {
        if (reversed) {
            reverseIcon.setImageResource(R.drawable.icon_reverse_video_enabled);
            reverseText.setText(R.string.video_edit_op_remove_reverse_play);
            cutButton.setAlpha(0.4f);
        } else {
            reverseIcon.setImageResource(R.drawable.icon_reverse_video_disabled);
            reverseText.setText(R.string.video_edit_op_reverse_play);
            cutButton.setAlpha(1.0f);
        }
    }

    /**
     * Skipped when the fragment is not attached, since it needs resources and the activity.
     * Otherwise it reads the section at currentIndex, so the list must be non-empty and the index
     * in range.
     */
    private void refreshEditor() {
        if (isAdded()) {
            updateSpeedIcons(editorController.getSections().get(currentIndex).getPlaySpeed());
            updateReverseState(editorController.getSections().get(currentIndex).isReversed());
            buildThumbnails();
            updateDurationTip();
        }
    }
}
