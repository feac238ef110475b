package com.velreren.papaqi.videoeditor;

import com.iqiyi.video.mediaplayer.MvModel;
import com.velreren.papaqi.capture.reaction.ReactionPreview;

import java.util.ArrayList;
import java.util.List;

/**
 * What the editor engine is to build: the video, material and music models, the output size and
 * rate, the volumes, and where a compose is written. Preview, section editing and compose fill
 * the fields they need.
 */
public class EditParams {
    public String tag;
    public String trackName;
    public String composeMode;
    public String cacheDir;
    public String workDir;
    /** null for a preview on the surface, else the file a compose writes */
    public String outputPath;
    public String audioPath;
    public String effectPath;
    public String watermark;
    public List<String> effects;
    public List<String> overlays;

    /** the videos, the reaction material and the music, in play order */
    public ArrayList<MvModel> mvModels;
    public List<MvModel> reactionModels;
    public List<MvModel> audioModels;
    public ReactionPreview reactionPreview;

    public int width;
    public int height;
    public int screenWidth;
    public int screenHeight;
    public int fps;
    public int bitrate;

    public int volume;
    public int volumeRatio;
    public int voiceVolume;
    public int materialVolume;
    /** with a headset the voice and the material are separate tracks with their own volumes */
    public boolean allVideoWithHeadset;

    public boolean previewEnabled;
    public boolean previewMode;
    public boolean reactionCapture;
    public boolean useCompositeEffect;
    public boolean useAudio;
    public int audioStartTime;
    public int audioEndTime;
}
