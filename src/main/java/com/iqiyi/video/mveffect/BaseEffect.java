/*
 * Builds media-framework producer graphs for rendering and editing music-video style output from
 * user clip models, YAML template data and effect parameters. getMvProducer turns a template's
 * VideoTrack into two alternating playlists joined by transitions, then adds material, music, blur
 * and logo tracks and wraps them all in mFinalTractor. getFilterProducer, getDefaultProducer and
 * getTranscodeProducer build simpler single-playlist graphs. getEditProducer keeps video, overlay
 * and music tractors in fields, so addEditTransition, addEditOverlayTrack, addEditMusicTrack and
 * the filter and volume setters can change the live graph afterwards; those calls need a builder
 * to have set the fields they touch. Times arrive in milliseconds and become frames through
 * msToLength at the profile rate, 25 fps by default, while getMvParam and GetMvEffectList fill the
 * public parameter lists from property data or an XML asset.
 */
package com.iqiyi.video.mveffect;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.iqiyi.video.mediaplayer.MvModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.briteno.framework.Filter;
import org.briteno.framework.Playlist;
import org.briteno.framework.Producer;
import org.briteno.framework.Profile;
import org.briteno.framework.Properties;
import org.briteno.framework.Tractor;
import org.briteno.framework.Transition;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Subclasses supply getProducer and getPlayProducer. Everything else is shared graph-building
 * state, so one instance holds at most one current final tractor in mFinalTractor, and each
 * builder except getTranscodeProducer assigns a new one.
 */
public abstract class BaseEffect {
	protected static final String TAG = "BaseEffect";
	/**
	 * Loader service names passed as the second Producer argument: LOADERGPU for pictures,
	 * materials, logos and music, LOADERCODEC for decoded video and template files, and
	 * LOADERCOLOR for solid colour sources.
	 */
	protected static final String LOADERCPU = "loader_cpu";
	protected static final String LOADERCODEC = "loader_mediacodec";
	protected static final String LOADERMEDIA = "loader_mediaplayer";
	protected static final String LOADERCOLOR = "loader_color";
	protected static final String LOADERGPU = "loader";
	/**
	 * Position of the entry that getFilterProducer reads from the materialYml data, the same entry
	 * for every clip.
	 */
	protected int mEffectIndex;
	/**
	 * mSquare makes getDefaultProducer centre each clip and add the end blur and the logo track.
	 * mAudioOff mutes user clips in getMvProducer and stops getFilterProducer and
	 * getDefaultProducer from planting the music mix transition.
	 */
	protected boolean mSquare, mAudioOff;
	protected Context mContext;
	protected String mResoucePath;
	/**
	 * The two alternating video playlists of the edit graph. getEditProducer puts clip k on
	 * playlist k % 2, and addEditTransition depends on that layout to find clips and blanks by
	 * index.
	 */
	private Playlist [] mVideoTrack = new Playlist[2];
    /**
     * mFinalTractor is what the builders return. In the edit graph it holds mVideoTractor,
     * mOverlayTractor and mMusicTractor as tracks 0, 1 and 2, which is why its transitions are
     * planted between 0 and 1 and between 0 and 2.
     */
    private Tractor mFinalTractor, mVideoTractor, mOverlayTractor, mMusicTractor;
    /**
     * Length of the edit graph in frames, refreshed after edits. addEditMusicTrack passes it to
     * getMusicProducer as the length the music must fill.
     */
    private int mFinalTractorLength;
    /**
     * Starting gain for the clips' own audio in the MV, filter and default graphs. getEditProducer
     * starts at 1.0 instead.
     */
    protected double mOrigAudioVolume;
    /**
     * One volume filter shared by every original clip and one for the music. Each builder
     * recreates both. The volume setters write to them without a null check, so they must not be
     * called before a builder has run.
     */
    private Filter mOrigVolumeFilter = null, mMusicVolumeFilter = null;
    /**
     * Read only by getEditProducer. mUseFadeEffect overlaps neighbouring clips by 10 frames under
     * mix transitions, and mUseCompositeEffect turns materials into mask filters. When both are
     * false, each clip is flagged only_one_codec.
     */
    private boolean mUseFadeEffect = false;
    private boolean mUseCompositeEffect = false;
    /**
     * Producer of the latest composite material in getEditProducer, handed to its filter through
     * setobj.
     */
    private Producer mMaskProducer = null;
    /**
     * mFilter is the style filter, either composite or LUT, that setIntensity, enableStyleFilter
     * and changeStyleFilterProp act on. mBeautyFilter is the separate level-driven filter from
     * setBeautyFilterLevel.
     */
    private Filter mFilter = null, mBeautyFilter = null;
    /**
     * Brightness and contrast filters created by getFilterProducer and driven by
     * setFilteredBrightness and setFilteredContrast.
     */
    private Filter mFilteredBrightnessFilter = null, mFilteredContrastFilter = null;
    /**
     * Time-ranged effect filters added by addEditFilter and removed last in, first out.
     */
    private List<Filter> mFilterList = new ArrayList<Filter>();
    /**
     * Filters driven by the setDefault* methods. getDefaultProducer creates the brightness and
     * contrast ones. setDefaultSaturation does nothing while mDefaultSaturationFilter is null.
     */
    private Filter mDefaultBrightnessFilter = null, mDefaultSaturationFilter = null, mDefaultContrastFilter = null;
    protected Producer mListProducer;
    protected final static int kLogoLength = 1000;
    /**
     * Recreated empty at the start of getMvProducer. Once the video tracks are built, its
     * producers are destroyed and the table is cleared.
     */
    private Hashtable<String, Producer> maskProducerTable;
    protected float mVolume;

    protected int mDuration;
    /**
     * Created on the first getProfile call unless already assigned. Every builder takes its frame
     * rate and size from it.
     */
    protected Profile mProfile;
    protected String bgMusicPath;

    protected int bgAudioDuration;
    protected String videoPath;
    protected String outputPath;
    /**
     * Template resources. materialYml is the YAML that getMvProducer and getFilterProducer load,
     * and addStyleFilter overwrites it. materialLogo is the end-logo picture. materialMusic is
     * rewritten from each MusicTrack entry.
     */
    protected String materialMusic, materialLogo, materialMv, materialYml, materialColor, materialAcv, materialBorder;

    protected Filter mAudioFilter;

    protected String mLoader;

    /**
     * addStyleFilter picks a YAML file by comparing ordinals against the last member of each
     * group. The members must therefore stay grouped in this order, and a member added to a group
     * has to sit before that group's bound, or the bound must move.
     */
    public enum VideoFilterType {
        FT_TYPE_NONE,
        FT_TYPE_INSTA_VALENCIA,
        FT_TYPE_INSTA_RISE,
        FT_TYPE_INSTA_WALDEN,
        FT_TYPE_INSTA_TOASTER,
        FT_TYPE_INSTA_1977,
        FT_TYPE_INSTA_AMARO,
        FT_TYPE_INSTA_INKWELL,
        FT_TYPE_INSTA_XPROII,
        FT_TYPE_CAMU_NOSTALGIA,
        FT_TYPE_CAMU_POPSTAR,
        FT_TYPE_CAMU_ROASTED,
        FT_TYPE_CAMU_SUNNY,
        FT_TYPE_CAMU_BLACKWHITE,
        FT_TYPE_CAMU_WINDY,
        FT_TYPE_CAMU_PAPILIO,
        FT_TYPE_CAMU_ROCKSTAR,
        FT_TYPE_CAMU_COFFEE,
        FT_TYPE_CAMU_ETHEREAL,
        FT_TYPE_FOOD_BREEZE,
        FT_TYPE_FOOD_CHIFFON,
        FT_TYPE_FOOD_RICH,
        FT_TYPE_FOOD_GRILLED,
        FT_TYPE_FOOD_DELICIOUS,
        FT_TYPE_FOREST_GRIZZLY,
        FT_TYPE_FOREST_KEYLIME,
        FT_TYPE_FOREST_SEQUOIA,
        FT_TYPE_FOREST_STONE,
        FT_TYPE_MOVIE_YEARBOOK,
        FT_TYPE_MOVIE_MOODFORLOVE,
        FT_TYPE_MOVIE_FILM,
        FT_TYPE_MOVIE_HORRIBLE,
        FT_TYPE_MOVIE_AUTUMNTALE,
        FT_TYPE_PLANTS_WHITEDEW,
        FT_TYPE_PLANTS_EQUINOX,
        FT_TYPE_PLANTS_INSECTSAWAKEN,
        FT_TYPE_PLANTS_GRAININEAR,
        FT_TYPE_PLANTS_FROST,
        FT_TYPE_PORTRAIT_COOL,
        FT_TYPE_PORTRAIT_JAPAN,
        FT_TYPE_PORTRAIT_LIGHT,
        FT_TYPE_PORTRAIT_SWEET,
        FT_TYPE_PORTRAIT_WHITEN,
        FT_TYPE_STREET_AVENUE,
        FT_TYPE_STREET_GUERNSEY,
        FT_TYPE_STREET_37TH,
        FT_TYPE_WATER_FINCH,
        FT_TYPE_WATER_MOXIE,
        FT_TYPE_WATER_PRISM,
        FT_TYPE_WATER_SENTOSA,
        FT_TYPE_7_CLASSIC_LOMO,
        FT_TYPE_7_1_BLACK_WHITE,
        FT_TYPE_7_1_80s,
        FT_TYPE_7_1_LIGHT,
        FT_TYPE_7_1_01,
        FT_TYPE_7_FLEET_TIME,
        FT_TYPE_7_1_FRESH,
        FT_TYPE_7_1_JAPAN,
        FT_TYPE_7_1_SWEET,
        FT_TYPE_7_1_BEAUTY,
        FT_TYPE_7_1_NATURE,
        FT_TYPE_7_WHITEN,
        FT_TYPE_7_BEAUTY,
        FT_TYPE_7_COOL,
        FT_TYPE_7_FILM,
        FT_TYPE_7_SWEET,
        FT_TYPE_7_JAPAN,
        FT_TYPE_7_LIGHT,
        FT_TYPE_7_LOMO,
        FT_TYPE_7_MOPI,
        FT_TYPE_SHAKEN,
        FT_TYPE_LUT,
        FT_TYPE_FOUR_SQUARE}

    /**
     * Choices for addEditTransition. MIX and the four PUSH types overlap two clips under a
     * transition. WHITE and BLACK add a flash across the cut. ZOOM adds zoom keyframes to the
     * clips on both sides of the cut. NONE only re-clamps the track lengths.
     */
    public enum VideoTransitionType {
        TYPE_NONE,
        TYPE_MIX,
        TYPE_WHITE,
        TYPE_BLACK,
        TYPE_PUSH_LEFT,
        TYPE_PUSH_RIGHT,
        TYPE_PUSH_UP,
        TYPE_PUSH_DOWN,
        TYPE_ZOOM}


    /**
     * One physics section as read by getMvParam or GetMvEffectList, with times in milliseconds.
     * Like the other parameter classes this is a non-static inner class, so each instance needs an
     * enclosing BaseEffect.
     */
    public class PhysicsParam{
        public int startMs;
        public int endMs;
        public int repeat;
        public int type;
        public int where;

        public PhysicsParam() { }


        public PhysicsParam(int mStartMs,int mEndMs,int mRepeat,int mType,int mWhere) {
            this.startMs = mStartMs;
            this.endMs = mEndMs;
            this.repeat = mRepeat;
            this.type = mType;
            this.where = mWhere;
        }
    }

    /**
     * Same shape as PhysicsParam, with an offset in place of type.
     */
    public class StackEffectParam {
        public int startMs;
        public int endMs;
        public int repeat;
        public int offset;
        public int where;

        public StackEffectParam() { }

        public StackEffectParam(int mStartMs, int mEndMs,int mRepeat,int mOffset,int mWhere){
            this.startMs = mStartMs;
            this.endMs = mEndMs;
            this.repeat = mRepeat;
            this.offset = mOffset;
            this.where = mWhere;
        }
    }

    /**
     * Filled only from the multistack group in getMvParam; GetMvEffectList has no tag for it.
     */
    public class MultiStackEffectParam {
        public int startMs;
        public int endMs;
        public int repeat;
        public int offset;
        public int where;


        public MultiStackEffectParam() { }

        public MultiStackEffectParam(int mStartMs,int mEndMs,int mRepeat,int mOffset,int mWhere){
            this.startMs = mStartMs;
            this.endMs = mEndMs;
            this.repeat = mRepeat;
            this.offset = mOffset;
            this.where = mWhere;
        }
    }

    /**
     * Crop rectangles at the start and end of the range, each parsed from four comma-separated
     * numbers.
     */
    public class ZoomEffectParam {
        public int startMs;
        public int endMs;
        public CropRect startRect;
        public CropRect endRect;

        public ZoomEffectParam() { }

        public ZoomEffectParam(int mStartMs,int mEndMs, CropRect mStartRect,CropRect mEndRect){
            this.startMs = mStartMs;
            this.endMs = mEndMs;
            this.startRect = mStartRect;
            this.endRect = mEndRect;
        }
    }

    /**
     * Holds left, top, width and height exactly as parsed, with no range check.
     */
    public class CropRect {
        public double left;
        public double top;
        public double width;
        public double height;

        public CropRect(double left, double top, double width, double height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * amount is the only fractional field. The others are whole numbers, as written by
     * GetWaveTransition.
     */
    public class WaveEffectParam {
        public int startMs;
        public int endMs;
        public double amount;
        public int distortion;
        public int offset;

        public WaveEffectParam() { }

        public WaveEffectParam(int mStartMs,int mEndMs,double mAmount,int mDistortion, int mOffset) {
            this.startMs = mStartMs;
            this.endMs = mEndMs;
            this.amount = mAmount;
            this.distortion = mDistortion;
            this.offset = mOffset;
        }
    }

    /**
     * Range plus an integer direction, filled from the LinearBlur group or tag.
     */
    public class LinearBlurEffectParam {
        public int startMs;
        public int endMs;
        public int direction;

        public LinearBlurEffectParam() { }

        public LinearBlurEffectParam(int mStartMs, int mEndMs,int directon) {
            this.startMs = mStartMs;
            this.endMs = mEndMs;
            this.direction = directon;
        }
    }

    /**
     * Range plus a double value that the XML form stores in a saturation_data element.
     */
    public class SaturationXmlEffectParam {
        public int startMs;
        public int endMs;
        public double saturation;

        public SaturationXmlEffectParam() { }

        public SaturationXmlEffectParam(int startMs,int endMs,double saturation) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.saturation = saturation;
        }
    }

    /**
     * Range, repeat, offset and degree for one RGB shift section, filled by getMvParam or
     * GetMvEffectList.
     */
    public class RgbshiftEffectParam{
        public int startMs;
        public int endMs;
        public int repeat;
        public int offset;
        public int degree;

        public RgbshiftEffectParam() { }

        public RgbshiftEffectParam(int startMs,int endMs,int repeat,int offset,int degree) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.repeat = repeat;
            this.offset = offset;
            this.degree = degree;
        }
    }

    /**
     * Range plus the count stored under numbers.
     */
    public class ScreensplitEffectParam{
        public int startMs;
        public int endMs;
        public int numbers;

        public ScreensplitEffectParam() { }

        public ScreensplitEffectParam(int startMs,int endMs,int numers) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.numbers = numers;
        }
    }

    public String getVidoePath() {
        return videoPath;
    }

    public void setVidoePath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    /**
     * Subclass entry point for building a producer from the clip list.
     */
    public abstract Producer getProducer(List<MvModel> videoList);

    /**
     * Creates the profile once, at 640x480 and the rate given by the two frame-rate getters
     * (25/1). Later calls return the same object, so overriding those getters only matters before
     * the first call.
     */
    public Profile getProfile() {
        if (mProfile == null) {
            mProfile = new Profile();
            mProfile.setWidth(640);
            mProfile.setHeight(480);
            mProfile.setStandardFrameRate(getStandardFrameRateNumerator(), getStandardFrameRateDenominator());
        }
        return mProfile;
    }

    /**
     * Fixed at 480 for both width and height, independently of the 640x480 profile built above.
     */
    public int getWidth() {
        return 480;
    }

    public int getHeight() {
        return 480;
    }

    /**
     * Numerator and denominator that getProfile passes to setStandardFrameRate, giving 25 fps.
     */
    public int getStandardFrameRateNumerator() {
        return 25;
    }

    public int getStandardFrameRateDenominator() {
        return 1;
    }

    /**
     * Key under which YAML entries name a file. Clip, filter, material and mask lookups all go
     * through it, so an override changes every one of them.
     */
    public String getFileTagName() {
        return "file";
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * Only getEditProducer reads this flag while laying out clips, so it has to be set before that
     * call.
     */
    public void setUseFadeEffect(boolean use) {
        mUseFadeEffect = use;
    }

    public void setUseCompositeEffect(boolean use) {
        mUseCompositeEffect = use;
    }

    public String getBgMusicPath() {
        return bgMusicPath;
    }

    public void setBgMusicPath(String bgMusicPath) {
        this.bgMusicPath = bgMusicPath;
    }

    public int getBgAudioDuration() {
        return bgAudioDuration;
    }

    public void setBgAudioDuration(int bgAudioDuration) {
        this.bgAudioDuration = bgAudioDuration;
    }

    public Producer getmListProducer() {
        return mListProducer;
    }

    public void setmListProducer(Producer mListProducer) {
        this.mListProducer = mListProducer;
    }

    public float getmVolume() {
        return mVolume;
    }

    public void setmVolume(float mVolume) {
        this.mVolume = mVolume;
    }

    /**
     * Builds one physics section string with offset fixed at 0 and phase at 2. For example, (0,
     * 500, 1, 2, 0) gives
     * <section><start>0</start><end>500</end><repeat>1</repeat><offset>0</offset><type>2</type><phase>2</phase><where>0</where></section>.
     */
    public String GetPhysicsTransition(int startMs, int endMs, int repeat, int type, int where){
        String physics = "<section><start>" + startMs + "</start><end>" + endMs +
                "</end><repeat>" + repeat + "</repeat><offset>0</offset>" +
                "<type>" + type + "</type><phase>2</phase>" +
                "<where>" + where + "</where></section>";
        return physics;
    }

    /**
     * Writes the physics element set without type and phase, with the caller's offset. Values are
     * concatenated as given, with no range check.
     */
    public String GetStackTransition(int startMs, int endMs, int repeat, int offset, int where){
        return "<section><start>" + startMs + "</start>" +
                "<end>" + endMs + "</end>" +
                "<repeat>" + repeat + "</repeat>" +
                "<offset>" + offset + "</offset>" +
                "<where>" + where + "</where>" +
                "</section>";
    }

    /**
     * amount goes through Double.toString, so 0.5 is written as 0.5 and 1 as 1.0.
     */
    public String GetWaveTransition(int startMs, int endMs,double amount,int distortion,int offset){
        return "<section><start>" + startMs + "</start>" +
                "<end>" + endMs + "</end>" +
                "<amount>" + amount + "</amount>" +
                "<distortion>" + distortion + "</distortion>" +
                "<offset>" + offset + "</offset></section>";
    }


    /**
     * Start, end and direction as one section, in the element names that LinearBlurEffectParam
     * mirrors.
     */
    public String GetLinearBlurTransition(int startMs, int endMs,int direction){
        return "<section><start>" + startMs + "</start>" +
                "<end>" + endMs + "</end>" +
                "<direction>" + direction + "</direction>" +
                "</section>";
    }


    /**
     * The value goes into saturation_data, the element GetMvEffectList reads back.
     */
    public String GetSaturationXmlTransition(int startMs, int endMs,double saturation){
        return "<section><start>" + startMs + "</start>" +
                "<end>" + endMs + "</end>" +
                "<saturation_data>" + saturation + "</saturation_data>" +
                "</section>";
    }

    /**
     * Five-field section for an RGB shift, matching the children that GetMvEffectList parses under
     * RGBShift.
     */
    public String GetRgbshiftTransition(int startMs, int endMs,int repeat,int offset,int degree){
        return "<section><start>" + startMs + "</start>" +
                "<end>" + endMs + "</end>" +
                "<repeat>" + repeat + "</repeat>" +
                "<offset>" + offset + "</offset>" +
                "<degree>" + degree + "</degree>" +
                "</section>";
    }

    /**
     * Start, end and numbers as one section, matching the children of the ScreenSplit tag.
     */
    public String GetScreenSplitTransition(int startMs, int endMs,int numbers){
        return "<section><start>" + startMs + "</start>" +
                "<end>" + endMs + "</end>" +
                "<numbers>" + numbers + "</numbers>" +
                "</section>";
    }

    /**
     * Serialised text of each effect group as getMvParam found it. Each stays null until a valid
     * group is read and is not cleared when a later read lacks the group.
     */
    public String physicsArg;
    public String stackArg;
    public String multiStackArg;
    public String zoomArg;
    public String waveArg;
    public String linearBlurArg;
    public String saturationArg;
    public String rgbShiftArg;
    public String screenSplitArg;
    public String multiSplashArg;

    /**
     * Parsed effect entries. getMvParam and GetMvEffectList only append to them, so reading twice
     * duplicates entries; getMvProducer clears cutInfoList and rebuilds it from the template.
     */
    public  ArrayList<CutInfo> cutInfoList = new ArrayList<>();
    public  ArrayList<PhysicsParam> physicsList = new ArrayList<>();
    public  ArrayList<StackEffectParam> stackEffectList = new ArrayList<>();
    public  ArrayList<MultiStackEffectParam> multiStackEffectList = new ArrayList<>();
    public  ArrayList<ZoomEffectParam> zoomEffectList = new ArrayList<>();
    public  ArrayList<WaveEffectParam> waveEffectList = new ArrayList<>();
    public  ArrayList<LinearBlurEffectParam> linearBlurEffectList = new ArrayList<>();
    public  ArrayList<SaturationXmlEffectParam> saturationXmlEffectList = new ArrayList<>();
    public  ArrayList<RgbshiftEffectParam> rgbShiftEffectList = new ArrayList<>();
    public  ArrayList<ScreensplitEffectParam> sreenSplitEffectList = new ArrayList<>();
    public  ArrayList<MultiSplashParam> multiSplashEffectList = new ArrayList<>();


    /**
     * Range plus a lasts value for one multisplash entry, filled only by getMvParam.
     */
    public class MultiSplashParam{
        public int startMs;
        public int endMs;
        public int lasts;

        public MultiSplashParam() {
        }

        public MultiSplashParam(int startMs, int endMs, int lasts) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.lasts = lasts;
        }
    }

    /**
     * Loads property data from paths and, for each known group key, serialises the group into its
     * Arg field and appends one parameter object per child in source order. An absent or invalid
     * group leaves its field and list untouched. Each child Properties is destroyed after its
     * values are copied. Keys here are lower case except LinearBlur.
     */
    public void getMvParam(String paths){
        Properties properties = new Properties(paths);

        // Each cut child contributes only its duration. No Arg string is kept for cut.
        Properties cut = new Properties(properties.getData("cut"));
        if (cut.valid()) {
            for (int j = 0; j < cut.count(); j++) {
                Properties check = new Properties(cut.getDataAt(j));
                int duration = check.getInt("duration");
                CutInfo cutInfo = new CutInfo();
                cutInfo.durationMs = duration;
                cutInfoList.add(cutInfo);
                check.destroy();
            }
            cut.destroy();
        }

        Properties physics = new Properties(properties.getData("physics"));
        if(physics.valid()){
            physicsArg = physics.serialise();
            // Child i becomes the next element of physicsList, one per child, in the group's
            // order.
            for(int i = 0; i < physics.count(); i++){
                Properties physicsInfo = new Properties((physics.getDataAt(i)));
                PhysicsParam physicsParam = new PhysicsParam();

                physicsParam.startMs = physicsInfo.getInt("start");
                physicsParam.endMs = physicsInfo.getInt("end");
                physicsParam.repeat = physicsInfo.getInt("repeat");
                physicsParam.type = physicsInfo.getInt("type");
                physicsParam.where = physicsInfo.getInt("where");
                physicsList.add((physicsParam));

                physicsInfo.destroy();
            }
            physics.destroy();
        }

        Properties stack = new Properties(properties.getData("stack"));
        if(stack.valid()){
            stackArg = stack.serialise();

            for(int i = 0; i< stack.count(); i++){
                Properties stackInfo = new Properties(stack.getDataAt(i));
                StackEffectParam stackParam = new StackEffectParam();

                stackParam.startMs = stackInfo.getInt("start");
                stackParam.endMs = stackInfo.getInt("end");
                stackParam.repeat = stackInfo.getInt("repeat");
                stackParam.offset = stackInfo.getInt("offset");
                stackParam.where = stackInfo.getInt("where");

                stackEffectList.add(stackParam);
                stackInfo.destroy();
            }
            stack.destroy();
        }

        Properties multiStack = new Properties(properties.getData("multistack"));
        if(multiStack.valid()){
            multiStackArg = multiStack.serialise();

            for(int i = 0; i< multiStack.count(); i++){
                Properties stackInfo = new Properties(multiStack.getDataAt(i));
                MultiStackEffectParam multiStackEffectParam = new MultiStackEffectParam();

                multiStackEffectParam.startMs = stackInfo.getInt("start");
                multiStackEffectParam.endMs = stackInfo.getInt("end");
                multiStackEffectParam.repeat = stackInfo.getInt("repeat");
                multiStackEffectParam.offset = stackInfo.getInt("offset");
                multiStackEffectParam.where = stackInfo.getInt("where");

                multiStackEffectList.add(multiStackEffectParam);
                stackInfo.destroy();
            }
            multiStack.destroy();
        }

        Properties zoom = new Properties(properties.getData("zoom"));
        if(zoom.valid()){
            zoomArg = zoom.serialise();

            for(int i = 0; i < zoom.count(); i++){
                Properties zoomInfo = new Properties(zoom.getDataAt(i));
                ZoomEffectParam zoomParam = new ZoomEffectParam();

                zoomParam.startMs = zoomInfo.getInt("start");
                zoomParam.endMs = zoomInfo.getInt("end");

                // getRect returns the rectangle as comma-separated text. Fewer than four parts
                // throw ArrayIndexOutOfBoundsException and non-numbers throw
                // NumberFormatException; for example, 0,0,1,1 becomes CropRect(0, 0, 1, 1).
                String[] rectStart = zoomInfo.getRect("startrect").split(",");
                zoomParam.startRect = new CropRect(Double.parseDouble(rectStart[0]), Double.parseDouble(rectStart[1]), Double.parseDouble(rectStart[2]), Double.parseDouble(rectStart[3]));
                String[] rectEnd = zoomInfo.getRect("endrect").split(",");
                zoomParam.endRect = new CropRect(Double.parseDouble(rectEnd[0]), Double.parseDouble(rectEnd[1]), Double.parseDouble(rectEnd[2]), Double.parseDouble(rectEnd[3]));

                zoomEffectList.add(zoomParam);
                zoomInfo.destroy();
            }
            zoom.destroy();
        }

        Properties wave = new Properties(properties.getData("wave"));
        if(wave.valid()){
            waveArg = wave.serialise();

            for(int i = 0; i < wave.count(); i++){
                Properties waveInfo = new Properties(wave.getDataAt(i));
                WaveEffectParam waveParam = new WaveEffectParam();

                waveParam.startMs = waveInfo.getInt("start");
                waveParam.endMs = waveInfo.getInt("end");
                waveParam.amount = waveInfo.getDouble("amount");
                waveParam.distortion = waveInfo.getInt("distortion");
                waveParam.offset = waveInfo.getInt("offset");

                waveEffectList.add(waveParam);
                waveInfo.destroy();
            }
            wave.destroy();
        }

        // LinearBlur is the only mixed-case key read in this method.
        Properties linearblur = new Properties(properties.getData("LinearBlur"));
        if(linearblur.valid()){
            linearBlurArg = linearblur.serialise();

            for(int i = 0; i < linearblur.count(); i++){
                Properties linearInfo = new Properties(linearblur.getDataAt(i));
                LinearBlurEffectParam linearBlurParam = new LinearBlurEffectParam();

                linearBlurParam.startMs = linearInfo.getInt("start");
                linearBlurParam.endMs = linearInfo.getInt("end");
                linearBlurParam.direction = linearInfo.getInt("direction");

                linearBlurEffectList.add(linearBlurParam);
                linearInfo.destroy();
            }
            linearblur.destroy();
        }

        Properties saturation = new Properties(properties.getData("saturation"));
        if(saturation.valid()){
            saturationArg = saturation.serialise();

            for(int i = 0; i < saturation.count(); i++){
                Properties saturationInfo = new Properties(saturation.getDataAt(i));
                SaturationXmlEffectParam saturationXmlParam = new SaturationXmlEffectParam();

                saturationXmlParam.startMs = saturationInfo.getInt("start");
                saturationXmlParam.endMs = saturationInfo.getInt("end");
                saturationXmlParam.saturation = saturationInfo.getDouble("saturation");

                saturationXmlEffectList.add(saturationXmlParam);
                saturationInfo.destroy();
            }
            saturation.destroy();
        }

        Properties rgbshift = new Properties(properties.getData("rgbshift"));
        if(rgbshift.valid()){
            rgbShiftArg = rgbshift.serialise();

            for(int i = 0; i < rgbshift.count(); i++){
                Properties rgbshiftInfo = new Properties(rgbshift.getDataAt(i));
                RgbshiftEffectParam rgbShiftParam = new RgbshiftEffectParam();

                rgbShiftParam.startMs = rgbshiftInfo.getInt("start");
                rgbShiftParam.endMs = rgbshiftInfo.getInt("end");
                rgbShiftParam.repeat = rgbshiftInfo.getInt("repeat");
                rgbShiftParam.offset = rgbshiftInfo.getInt("offset");
                rgbShiftParam.degree = rgbshiftInfo.getInt("degree");

                rgbShiftEffectList.add(rgbShiftParam);
                rgbshiftInfo.destroy();
            }
            rgbshift.destroy();
        }

        Properties screensplit = new Properties(properties.getData("screensplit"));
        if(screensplit.valid()){
            screenSplitArg = screensplit.serialise();

            for(int i = 0; i < screensplit.count(); i++){
                Properties screenSplitInfo = new Properties(screensplit.getDataAt(i));
                ScreensplitEffectParam screensplitEffectParam = new ScreensplitEffectParam();

                screensplitEffectParam.startMs = screenSplitInfo.getInt("start");
                screensplitEffectParam.endMs = screenSplitInfo.getInt("end");
                screensplitEffectParam.numbers = screenSplitInfo.getInt("numbers");

                sreenSplitEffectList.add(screensplitEffectParam);
                screenSplitInfo.destroy();
            }
            screensplit.destroy();
        }


        Properties multisplash = new Properties(properties.getData("multisplash"));
        if (multisplash.valid()) {
            multiSplashArg = multisplash.serialise();
            for (int i = 0; i < multisplash.count(); i++) {
                Properties splash = new Properties(multisplash.getDataAt(i));
                MultiSplashParam multiSplashParam = new MultiSplashParam();

                multiSplashParam.startMs = splash.getInt("start");
                multiSplashParam.endMs = splash.getInt("end");
                multiSplashParam.lasts = splash.getInt("lasts");

                multiSplashEffectList.add(multiSplashParam);
                splash.destroy();
            }
            multisplash.destroy();
        }
        // The root data is released last, after every group has been copied out.
        properties.destroy();
    }
    /**
     * Streams an XML asset with a pull parser and turns each recognised group element into
     * parameter objects filled from its children. Each group runs its own inner loop until its
     * closing tag. Children with other names are skipped, and text that is not a number throws
     * NumberFormatException.
     */
    public void GetMvEffectList(String mvPaths) throws IOException, XmlPullParserException {
        // mContext must be set, and the path is relative to the app's assets. The parser decodes
        // the stream as UTF-8.
        InputStream xml = mContext.getAssets().open(mvPaths);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xml,"UTF-8");
        int eventType = parser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT){
            switch (eventType){
                case XmlPullParser.START_TAG:
                    // cut may hold any number of duration children, and each adds its own CutInfo.
                    // The other groups build one object per element.
                    if(parser.getName().equals("cut")){
                        int elementType = parser.next();
                        boolean done = false;
                        while (!done) {
                            switch (elementType) {
                                case XmlPullParser.START_TAG:
                                    if(parser.getName().equals("duration")) {
                                        // next() moves from the start tag onto its text event so
                                        // getText returns the value. An empty element leaves the
                                        // parser on the end tag, where getText gives null and
                                        // parseInt throws.
                                        parser.next();
                                        CutInfo cutInfo = new CutInfo();
                                        cutInfo.durationMs = Integer.parseInt(parser.getText());
                                        cutInfoList.add(cutInfo);
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if (parser.getName().equals("cut"))
                                        done = true;
                                    break;
                            }
                            // This next() also runs after the closing tag has set done, so one
                            // more event is consumed before the outer loop advances again.
                            elementType = parser.next();
                        }
                        break;
                    }
                    else if(parser.getName().equals("physics")){
                        int elementType = parser.next();
                        boolean done = false;
                        // One PhysicsParam collects all children and is added only when the
                        // closing physics tag arrives. A repeated child overwrites the earlier
                        // value.
                        PhysicsParam physicsParam = new PhysicsParam();
                        while(!done){
                            switch (elementType){
                                case XmlPullParser.START_TAG:
                                    String tagName = parser.getName();
                                    if(tagName.equals("start")){
                                        parser.next();
                                        physicsParam.startMs = Integer.parseInt(parser.getText());
                                        // This break leaves the switch, not the while loop, so
                                        // parsing continues with the next event.
                                        break;
                                    }
                                    else if(tagName.equals("end")){
                                        parser.next();
                                        physicsParam.endMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("repeat")){
                                        parser.next();
                                        physicsParam.repeat = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("type")){
                                        parser.next();
                                        physicsParam.type = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals(("where"))){
                                        parser.next();
                                        physicsParam.where = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if(parser.getName().equals("physics")){
                                        physicsList.add(physicsParam);
                                        done = true;
                                    }
                                    break;
                            }
                            elementType = parser.next();
                        }
                        // Leaves the outer switch; the outer loop then advances the parser.
                        break;
                    }
                    else if(parser.getName().equals("stack")){
                        int elementType = parser.next();
                        boolean done = false;
                        StackEffectParam stackEffectParam = new StackEffectParam();
                        while(!done){
                            switch (elementType){
                                case XmlPullParser.START_TAG:
                                    String tagName = parser.getName();
                                    if(tagName.equals("start")){
                                        parser.next();
                                        stackEffectParam.startMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("end")){
                                        parser.next();
                                        stackEffectParam.endMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("repeat")){
                                        parser.next();
                                        stackEffectParam.repeat = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("offset")){
                                        parser.next();
                                        stackEffectParam.offset = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals(("where"))){
                                        parser.next();
                                        stackEffectParam.where = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if(parser.getName().equals("stack")){
                                        stackEffectList.add(stackEffectParam);
                                        done = true;
                                    }
                                    break;
                            }
                            elementType = parser.next();
                        }
                        break;
                    }
                    else if(parser.getName().equals("zoom")){
                        int elementType = parser.next();
                        boolean done = false;
                        ZoomEffectParam zoomEffectParam = new ZoomEffectParam();
                        while(!done){
                            switch (elementType){
                                case XmlPullParser.START_TAG:
                                    String tagName = parser.getName();
                                    if(tagName.equals("start")){
                                        parser.next();
                                        zoomEffectParam.startMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("end")){
                                        parser.next();
                                        zoomEffectParam.endMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("startrect")){
                                        // startrect and endrect carry comma-separated left, top,
                                        // width and height. Fewer than four parts throw
                                        // ArrayIndexOutOfBoundsException.
                                        parser.next();
                                        String startMsig = parser.getText();
                                        String[] rectStart = startMsig.split(",");
                                        double rectStart0 = Double.parseDouble(rectStart[0]);
                                        double rectStart1 = Double.parseDouble(rectStart[1]);
                                        double rectStart2 = Double.parseDouble(rectStart[2]);
                                        double rectStart3 = Double.parseDouble(rectStart[3]);
                                        zoomEffectParam.startRect = new CropRect(rectStart0, rectStart1 , rectStart2 , rectStart3);
                                        break;
                                    }
                                    else if(tagName.equals("endrect")){
                                        parser.next();
                                        String endMsig = parser.getText();
                                        String[] rectEnd = endMsig.split(",");
                                        double rectEnd0 = Double.parseDouble(rectEnd[0]);
                                        double rectEnd1 = Double.parseDouble(rectEnd[1]);
                                        double rectEnd2 = Double.parseDouble(rectEnd[2]);
                                        double rectEnd3 = Double.parseDouble(rectEnd[3]);
                                        zoomEffectParam.endRect = new CropRect(rectEnd0, rectEnd1 , rectEnd2 , rectEnd3);
                                        break;
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if(parser.getName().equals("zoom")){
                                        zoomEffectList.add(zoomEffectParam);
                                        done = true;
                                    }
                                    break;
                            }
                            elementType = parser.next();
                        }
                        break;
                    }
                    else if(parser.getName().equals("wave")){
                        int elementType = parser.next();
                        boolean done = false;
                        WaveEffectParam waveEffectParam = new WaveEffectParam();
                        while(!done){
                            switch (elementType){
                                case XmlPullParser.START_TAG:
                                    String tagName = parser.getName();
                                    if(tagName.equals("start")){
                                        parser.next();
                                        waveEffectParam.startMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("end")){
                                        parser.next();
                                        waveEffectParam.endMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("amount")){
                                        parser.next();
                                        waveEffectParam.amount = Double.parseDouble(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("distortion")){
                                        parser.next();
                                        waveEffectParam.distortion = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("offset")){
                                        parser.next();
                                        waveEffectParam.offset = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if(parser.getName().equals("wave")){
                                        waveEffectList.add(waveEffectParam);
                                        done = true;
                                    }
                                    break;
                            }
                            elementType = parser.next();
                        }
                        break;
                    }
                    else if(parser.getName().equals("LinearBlur")){
                        int elementType = parser.next();
                        boolean done = false;
                        LinearBlurEffectParam linearBlurEffectParam = new LinearBlurEffectParam();
                        while(!done){
                            switch (elementType){
                                case XmlPullParser.START_TAG:
                                    String tagName = parser.getName();
                                    if(tagName.equals("start")){
                                        parser.next();
                                        linearBlurEffectParam.startMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("end")){
                                        parser.next();
                                        linearBlurEffectParam.endMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("direction")){
                                        parser.next();
                                        linearBlurEffectParam.direction = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if(parser.getName().equals("LinearBlur")){
                                        linearBlurEffectList.add(linearBlurEffectParam);
                                        done = true;
                                    }
                                    break;
                            }
                            elementType = parser.next();
                        }
                        break;
                    }
                    else if(parser.getName().equals("saturation")){
                        int elementType = parser.next();
                        boolean done = false;
                        SaturationXmlEffectParam saturationXmlEffectParam = new SaturationXmlEffectParam();
                        while(!done){
                            switch (elementType){
                                case XmlPullParser.START_TAG:
                                    String tagName = parser.getName();
                                    if(tagName.equals("start")){
                                        parser.next();
                                        saturationXmlEffectParam.startMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("end")){
                                        parser.next();
                                        saturationXmlEffectParam.endMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("saturation_data")){
                                        // The value sits in saturation_data, as
                                        // GetSaturationXmlTransition writes it.
                                        parser.next();
                                        saturationXmlEffectParam.saturation = Double.parseDouble(parser.getText());
                                        break;
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if(parser.getName().equals("saturation")){
                                        saturationXmlEffectList.add(saturationXmlEffectParam);
                                        done = true;
                                    }
                                    break;
                            }
                            elementType = parser.next();
                        }
                        break;
                    }
                    else if(parser.getName().equals("RGBShift")){
                        // Tag matching is case-sensitive: RGBShift and ScreenSplit here, unlike
                        // the rgbshift and screensplit keys of getMvParam.
                        int elementType = parser.next();
                        boolean done = false;
                        RgbshiftEffectParam rgbshiftEffectParam = new RgbshiftEffectParam();
                        while(!done){
                            switch (elementType){
                                case XmlPullParser.START_TAG:
                                    String tagName = parser.getName();
                                    if(tagName.equals("start")){
                                        parser.next();
                                        rgbshiftEffectParam.startMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("end")){
                                        parser.next();
                                        rgbshiftEffectParam.endMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("repeat")){
                                        parser.next();
                                        rgbshiftEffectParam.repeat = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("offset")){
                                        parser.next();
                                        rgbshiftEffectParam.offset = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("degree")){
                                        parser.next();
                                        rgbshiftEffectParam.degree = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if(parser.getName().equals("RGBShift")){
                                        rgbShiftEffectList.add(rgbshiftEffectParam);
                                        done = true;
                                    }
                                    break;
                            }
                            elementType = parser.next();
                        }
                        break;
                    }
                    else if(parser.getName().equals("ScreenSplit")){
                        int elementType = parser.next();
                        boolean done = false;
                        ScreensplitEffectParam screensplitEffectParam = new ScreensplitEffectParam();
                        while(!done){
                            switch (elementType){
                                case XmlPullParser.START_TAG:
                                    String tagName = parser.getName();
                                    if(tagName.equals("start")){
                                        parser.next();
                                        screensplitEffectParam.startMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("end")){
                                        parser.next();
                                        screensplitEffectParam.endMs = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    else if(tagName.equals("numbers")){
                                        parser.next();
                                        screensplitEffectParam.numbers = Integer.parseInt(parser.getText());
                                        break;
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    if(parser.getName().equals("ScreenSplit")){
                                        sreenSplitEffectList.add(screensplitEffectParam);
                                        done = true;
                                    }
                                    break;
                            }
                            elementType = parser.next();
                        }
                        break;
                    }
            }
            // Advances past everything outside recognised groups, including text and unrelated
            // tags.
            eventType = parser.next();
        }
    }

    /**
     * Converts milliseconds to frames, rounded to nearest. At 25 fps, 1000 ms gives (25000 + 500)
     * / 1000 = 25.5, truncated to 25, and 300 ms gives 8. The product is computed in double, so
     * large ms values cannot overflow int before the cast.
     */
    private final int msToLength(int ms, double fps) {
        return (int)((ms * fps + 500) / 1000);
    }

    /**
     * Inverse conversion, rounded to nearest: 13 frames at 25 fps give 520 ms and 250 frames give
     * 10000 ms. A round trip can drift, for example 300 ms becomes 8 frames and then 320 ms.
     */
    private final int lengthToMs(int length, double fps) {
        return (int)(length * 1000.0 / fps + 0.5);
    }

    /**
     * Attaches one filter per entry of the props filter list to a whole playlist, naming the
     * service by prefixing the entry's type. getMvProducer uses it for the template's root-level
     * filters on both video playlists.
     */
    private void attachFilter(Playlist list, Profile profile, Properties props) {
        // With no valid filter key the playlist is left unchanged.
        Properties filterData = new Properties(props.getData("filter"));
        if (filterData.valid()) {
            for (int i = 0; i < filterData.count(); i++) {
                Properties filter = new Properties(filterData.getDataAt(i));
                String filterType = filter.get("type");
                String filterArgs = filter.get("arg");
                String filterFile = filter.get(getFileTagName());
                // Argument source in priority order: the file key, then a scalar arg, then the
                // nested arg map serialised to text.
                if (filterFile == null) {
                    if (filterArgs == null) {
                        Properties temp = new Properties(filter.getData("arg"));
                        filterFile = temp.serialise();
                        temp.destroy();
                    }
                    else
                        filterFile = filterArgs;
                }
                Log.i(TAG, "applying Playlist filter: " + filterType + " | " + filterFile);
                Filter flt;
                // white_balance takes its argument with a leading # plus a color_temperature that
                // must parse as a double. A missing key makes parseDouble throw
                // NullPointerException.
                if (filterType.equals("white_balance")) {
                    filterFile = "#" + filterFile;
                    String temp = filter.get("color_temperature");
                    double colorTemp = Double.parseDouble(temp);
                    flt = new Filter(profile, "movit." + filterType, filterFile);
                    flt.setDouble("color_temperature", colorTemp);
                } else {
                    flt = new Filter(profile, "movit." + filterType, filterFile);
                }
                // in and out are optional milliseconds, applied only when both are present and
                // rounded to frames. For example, 540 ms at 25 fps is 13.5 + 0.5, which gives
                // frame 14.
                boolean inAndOut = filter.get("in") != null && filter.get("out") != null;
                if (inAndOut) {
                    double fps = profile.fps();
                    int in = (int)(filter.getInt("in") * fps / 1000 + 0.5);
                    int out = (int)(filter.getInt("out") * fps / 1000 + 0.5);
                    flt.setInAndOut(in, out);
                }
                list.attach(flt);
                // The local filter and entry handles are released right after attaching; nothing
                // in this class keeps them.
                flt.destroy();
                filter.destroy();
            }
            filterData.destroy();
        }
    }

    /**
     * Applies a clip's filter list to one producer and returns the producer to use from then on.
     * That is the same object for ordinary filters, or a new two-track tractor when a
     * transition_add_mask entry wraps it. addMaskFilterTrack destroys the wrapped handle, so
     * callers must use only the return value.
     */
    private Producer attachFilter(Producer producer, Profile profile, Properties props, int prevEndMs) {
        Producer p = producer;
        Properties filterData = new Properties(props.getData("filter"));
        if (filterData.valid()) {
            int fps = (int)profile.fps();
            int startMs = props.getInt("start");
            int endMs = props.getInt("end");
            // A zero or negative span is widened to 1 ms so the mask range is never empty or
            // inverted.
            if (endMs <= startMs) endMs = startMs + 1;
            for (int i = 0; i < filterData.count(); i++) {
                Properties filter = new Properties(filterData.getDataAt(i));
                String filterType = filter.get("type");
                Log.i(TAG, "applying producer filter: " + filterType);
                String mediaType = filter.get("media_type");
                // An entry with media_type applies only when it equals the producer's source_type,
                // ignoring case; for example, a VIDEO entry skips a PIC clip.
                if (mediaType != null) {
                    if (!mediaType.equalsIgnoreCase(p.get("source_type")))
                        continue;
                }
                if (filterType.equals("transition_add_mask")) {
                    // mResoucePath and the file value are joined without adding a separator.
                    String filterFile = mResoucePath + filter.get(getFileTagName());
                    int needOverlap = filter.getInt("overlap");
                    // With overlap set and the previous clip still running at this clip's start,
                    // the mask runs to the previous clip's end, otherwise to this clip's end. For
                    // start 2500, prevEnd 3000 and end 5000 this gives 3000 with overlap and 5000
                    // without.
                    int overlap = needOverlap != 0 && prevEndMs > startMs ? prevEndMs : endMs;
                    // p is replaced by the wrapper, so later entries in the same list attach to
                    // the mask tractor.
                    p = addMaskFilterTrack(p, profile, filterFile, startMs, overlap, fps);
                } else {

                    String filterArgs = filter.get("arg");
                    String filterFile = filter.get(getFileTagName());
                    // Same argument fallback as the playlist version, except that when neither a
                    // scalar nor a valid nested arg exists, the filter is created with a null
                    // argument.
                    if (filterFile == null) {
                        if (filterArgs == null) {
                            Properties temp = new Properties(filter.getData("arg"));
                            if (temp.valid()) {
                                filterFile = temp.serialise();
                                temp.destroy();
                            }
                            else
                                filterFile = filterArgs;
                        }
                        else
                            filterFile = filterArgs;
                    }
                    Filter flt;
                    if (filterType.equals("white_balance")) {
                        filterFile = "#" + filterFile;
                        String temp = filter.get("color_temperature");
                        double colorTemp = Double.parseDouble(temp);
                        flt = new Filter(profile, "movit." + filterType, filterFile);
                        flt.setDouble("color_temperature", colorTemp);
                    } else {
                        flt = new Filter(profile, "movit." + filterType, filterFile);
                    }
                    boolean inAndOut = filter.get("in") != null && filter.get("out") != null;
                    if (inAndOut) {
                        int in = (int)(filter.getInt("in") * profile.fps() / 1000 + 0.5);
                        int out = (int)(filter.getInt("out") * profile.fps() / 1000 + 0.5);
                        flt.setInAndOut(in, out);
                    }
                    // Attached to p, which may already be a mask tractor from an earlier entry.
                    p.attach(flt);
                    flt.destroy();
                }
                filter.destroy();
            }
            filterData.destroy();
        }
        return p;
    }

    /**
     * Copies every key of the entry's properties map onto the producer. freeze is converted from
     * ms to frames with integer arithmetic (2000 ms at 25 fps gives 50); other keys pass through
     * unchanged.
     */
    private void attachProperties(Producer producer, Profile profile, Properties props) {
        Properties data = new Properties(props.getData("properties"));
        if (data.valid()) {
            int fps = (int)profile.fps();
            for (int i = 0; i < data.count(); ++i) {
                String propName = data.getName(i);
                if (propName.equals("freeze"))
                    producer.setInt(propName, data.getInt(propName) * fps / 1000);
                else
                    producer.passProperty(data.get_properties(), propName);
            }
            data.destroy();
        }
    }

    /**
     * Adds a logo track covering duration frames by repeating small_logo.mp4 and appending a
     * partial copy for the remainder, then overlays it on track 0. For duration 260 and a
     * 100-frame logo, repeat is 2 and frames 0 to 59 are appended. A logo with zero playtime makes
     * the division throw ArithmeticException.
     */
    private void attatchCornerLogo(Tractor finalTractor, Profile profile, int duration) {
        Playlist fullList = new Playlist();
        // The file name is appended directly to mResoucePath, which therefore must not end with a
        // separator.
        Producer logo = new Producer(profile, LOADERGPU, mResoucePath + "/small_logo.mp4");
    	logo.set("source_type","VIDEO");
        logo.setInt("add_mask",1);
    	logo.set("zoom","-1.3 0.2 2.2 3.91 1");
        int len = logo.getPlaytime();
        int repeat = duration / len;
        int rem = duration - len * repeat;
        fullList.append(logo,-1,-1);
        fullList.repeat(0,repeat);
        if (rem > 0) {
            fullList.append(logo, 0, rem - 1);
        }
        logo.destroy();
        // set_track at count() adds a new top track, and count() - 1 is then its index for the
        // overlay transition.
        finalTractor.set_track(fullList, finalTractor.count());
        fullList.destroy();

        Transition overlay = new Transition(profile, "movit.overlay", null);
        finalTractor.plant_transition(overlay, 0, finalTractor.count() - 1);
        overlay.destroy();
    }

    /**
     * Lays music clips end to end until duration frames are filled. With repeat it wraps to the
     * first clip; without it, it stops at the end of the list. The last clip is cut so the
     * playlist ends at duration, and addfade gives every clip a one-second fade in and out.
     * Callers check that musicList is non-empty, since get(0) would fail otherwise.
     */
    private Producer getMusicProducer(List<MvModel> musicList, int duration, boolean repeat, boolean addfade) {
        Profile profile = getProfile();
        int fps = (int)profile.fps();
        // ms accumulates the playtime, in frames, appended so far and is compared with duration,
        // which is also in frames.
        int i = 0, ms = 0;
        Playlist musicPlaylist = new Playlist();
        while (ms < duration) {
            if (i >= musicList.size()) {
                if (!repeat) break;
                i = 0;
            }
            MvModel mvModel = musicList.get(i);
            String musicPath = mvModel.getPath();
            int startMSec = (int)mvModel.getStartTime();
            int durationMSec = (int)mvModel.getDuration();
            int musicStart = msToLength(startMSec, fps);
            int musicDuration = msToLength(durationMSec, fps);
            // Each pass creates a fresh producer, so a looped file appears as separate playlist
            // entries.
            Producer music = new Producer(profile, LOADERGPU, musicPath);
            String musicInfos = mvModel.getPauseMappingInfoListContent();
            // The last character of non-empty pause-mapping content is dropped before it is set on
            // the producer.
            if (musicInfos.length() > 0) {
                musicInfos = musicInfos.substring(0, musicInfos.length() - 1);
            }
            Log.i(TAG, "music pause_mapping_info " + musicInfos);
            if (musicInfos.length() > 0) {
                music.set("pause_mapping_info", musicInfos);
                Log.e(TAG, "start:" + musicStart + "duration:" + musicDuration);
            }
            // A duration of 0 means the whole file's playtime.
            if (musicDuration == 0)
                musicDuration = music.getPlaytime();
            music.setInt("in", musicStart);
            // A clip that fits before duration keeps its length; otherwise it is cut to the frames
            // left. For duration 250, ms 200, musicStart 0 and musicDuration 100, 300 is not below
            // 250, so out = 0 + 250 - 200 - 1 = 49 and 50 frames fill the end.
            if (ms + musicDuration < duration) {
                music.setInt("out", musicStart + musicDuration - 1);
                music.setInt("length", musicDuration + musicStart - 1);
            }
            else {
                music.setInt("out", musicStart + duration - ms - 1);
                music.setInt("length", musicStart + duration - ms - 1);
            }
            // Music producers carry only their audio.
            music.setInt("video_off", 1);
            ms += music.getPlaytime();
            // When the playlist is still shorter than this clip's in-point, blank frames come
            // first. blank(n) adds n + 1 frames, so the playlist reaches musicStart.
            if (musicPlaylist.getPlaytime() < musicStart)
                musicPlaylist.blank(musicStart - musicPlaylist.getPlaytime() - 1);
            if (addfade) {
                Filter fadeIn = new Filter(profile, "volume", "0.0");
                // The fade-in spans frames 0 to 25 at 25 fps; the fade-out covers the second
                // ending at the clip's out point.
                fadeIn.setInAndOut(0, msToLength(1000, fps));
                fadeIn.set("end", "1");
                music.attach(fadeIn);
                fadeIn.destroy();
                Filter fadeOut = new Filter(profile, "volume", "1.0");
                fadeOut.setInAndOut(music.getOut() - msToLength(1000, fps), music.getOut());
                fadeOut.set("end", "0");
                music.attach(fadeOut);
                fadeOut.destroy();
            }
            musicPlaylist.append(music, -1, -1);
            music.destroy();
            i++;
        }
        return musicPlaylist;
    }

    /**
     * Wraps flt in a two-track tractor whose second track is the mask clip limited to [startMs,
     * endMs), joined by an add_mask transition. For example, 1000 to 2000 ms at 25 fps sets the
     * mask to frames 25 to 49. The flt handle is destroyed here, so callers keep only the returned
     * tractor.
     */
    private Producer addMaskFilterTrack(Producer flt, Profile profile, String path, int startMs, int endMs, int fps) {
        // Track 0 carries the content and track 1 the mask, and the transition combines 0 with 1.
        Tractor maskTrackList = new Tractor(profile, 1);
        maskTrackList.set_track(flt, 0);
        flt.destroy();
        Producer mask = new Producer(profile, LOADERGPU, path);
        mask.set("source_type", "VIDEO");
        mask.setInAndOut(msToLength(startMs, fps), msToLength(endMs, fps) - 1);
        maskTrackList.set_track(mask, 1);
        mask.destroy();
        Transition transition = new Transition(profile, "movit.add_mask", null);
        maskTrackList.plant_transition(transition, 0, 1);
        transition.destroy();
        return maskTrackList;
    }

    /**
     * Clamps the overlay and music tractors to the video tractor's playtime so the edit graph ends
     * with the video. The tractors from getEditProducer must exist.
     */
    private void updatePlaytime() {
        mFinalTractorLength = mVideoTractor.getPlaytime();
        mOverlayTractor.setInAndOut(0, mFinalTractorLength - 1);
        mMusicTractor.setInAndOut(0, mFinalTractorLength - 1);
    }

    /**
     * Linearly interpolates the crop at offset 0 between a keyframe before it and one after it.
     * For prev -10 and next 30, t = 10 / 40 = 0.25, so cropX values 0.0 and 0.4 give 0.1. Any
     * other pair yields the full frame (0, 0, 1, 1).
     */
    private MvModel.CropInfo interpCropInfo(int prevMSec, int nextMSec, MvModel.CropInfo prevInfo, MvModel.CropInfo nextInfo) {
        MvModel.CropInfo newInfo;
        if (prevMSec < 0 && nextMSec > 0) {
            double t = -prevMSec * 1.0 / (nextMSec - prevMSec);
            double cropX = prevInfo.cropX + (nextInfo.cropX - prevInfo.cropX) * t;
            double cropY = prevInfo.cropY + (nextInfo.cropY - prevInfo.cropY) * t;
            double cropWidth = prevInfo.cropWidth + (nextInfo.cropWidth - prevInfo.cropWidth) * t;
            double cropHeight = prevInfo.cropHeight + (nextInfo.cropHeight - prevInfo.cropHeight) * t;
            newInfo = new MvModel.CropInfo(cropX, cropY, cropWidth, cropHeight);
        }
        else
            newInfo = new MvModel.CropInfo(0, 0, 1, 1);
        return newInfo;
    }

    /**
     * Turns the model's time-keyed crop map into a crop_rect keyframe string. Offsets are frames
     * from the clip's in-point divided by the play speed, so at speed 2 a keyframe 50 frames in is
     * written at frame 25. Nothing is set when the map is null or empty.
     */
    private void setCropInfo(Producer producer, Profile profile, MvModel mvModel) {
        double fps = profile.fps();
        HashMap<Integer, MvModel.CropInfo> cropInfoMap = mvModel.getCropInfo();
        int in = msToLength((int)mvModel.getStartTime(), fps);
        double playSpeed = mvModel.getPlaySpeed();
        // A speed of 0 is treated as 1, which also avoids dividing by zero below.
        if (playSpeed == 0)
            playSpeed = 1.0;
        if (cropInfoMap != null && cropInfoMap.size() > 0) {
            // Builds a "frame~=x y w h;" keyframe string that is relative to the clip's in-point.
            // Keyframes before the in-point are skipped, but the last one is remembered so the
            // frame-0 value can be interpolated. The entries are iterated in ascending time
            // order, so the interpolation uses the neighbouring keyframes.
            int prevMSec = 0;
            MvModel.CropInfo prevInfo = null;
            String cropRect = "";
            for (Map.Entry<Integer, MvModel.CropInfo> timeMap : new TreeMap<>(cropInfoMap).entrySet()) {
                int msec = timeMap.getKey();
                // nextMSec holds a frame offset from the in-point. Negative values lie before the
                // clip's first frame.
                int nextMSec = msToLength(msec, fps) - in;
                MvModel.CropInfo nextInfo = timeMap.getValue();
                if (nextMSec < 0) {
                    prevInfo = nextInfo;
                    prevMSec = nextMSec;
                    continue;
                }
                // A keyframe at exactly offset 0 is written as it is, with no interpolated frame-0
                // entry.
                if (prevMSec < 0 && nextMSec > 0) {
                    prevInfo = interpCropInfo(prevMSec, nextMSec, prevInfo, nextInfo);
                    cropRect += String.format(Locale.US, "%d~=%f %f %f %f;", 0, prevInfo.cropX, prevInfo.cropY, prevInfo.cropWidth, prevInfo.cropHeight);
                    prevMSec = 0;
                }
                cropRect += String.format(Locale.US, "%d~=%f %f %f %f;", (int)(nextMSec / playSpeed), nextInfo.cropX, nextInfo.cropY, nextInfo.cropWidth, nextInfo.cropHeight);
            }
            // Every keyframe lay before the in-point, so the last one is used for the whole clip.
            // prevInfo is non-null here because the map is non-empty.
            if (cropRect.isEmpty()) {
                cropRect += String.format(Locale.US, "%d~=%f %f %f %f;", 0, prevInfo.cropX, prevInfo.cropY, prevInfo.cropWidth, prevInfo.cropHeight);
            }
            producer.set("crop_rect", cropRect);
        }
    }

    /**
     * Places an overlay by its centre, turning the requested width into a height that keeps the
     * material's aspect in the profile. A 200x100 material at width 0.5 in 640x480 gets 0.5 * 100
     * * 640 / (200 * 480) = 0.333. The rect written is left, top, requested width and derived
     * height, and the angle is truncated to int.
     */
    private void setOutputPosition(Producer producer, Profile profile, MvModel mvModel) {
        MvModel.OutputPosition outputInfo = mvModel.getOutputPosition();
        double outputWidth = outputInfo.outputWidth * mvModel.getHeight() * profile.width() / (mvModel.getWidth() * profile.height());
        double outputHeight = outputWidth;
        double outputLeft = outputInfo.outputCenterX - outputInfo.outputWidth / 2;
        double outputTop = outputInfo.outputCenterY - outputHeight / 2;
        String outputRect = String.format(Locale.US, "%f %f %f %f", outputLeft, outputTop, outputInfo.outputWidth, outputHeight);
        producer.set("output_rect", outputRect);
        producer.setInt("output_angle", (int)outputInfo.outputAngle);
        Log.i(TAG, String.format("setOutputPosition %.2f %.2f %.2f %.2f", outputInfo.outputCenterX, outputInfo.outputCenterY, outputInfo.outputWidth, outputInfo.outputAngle));
    }

    /**
     * Puts producer at frame idx on the first playlist that can take it, so overlays that overlap
     * in time end up on different playlists. A playlist qualifies when idx is in a blank long
     * enough for the whole producer, or when idx is past its end. For example, a blank at 0 to 99
     * takes a 30-frame producer at 50 (80 <= 100) but not a 60-frame one (110 > 100).
     */
    private void insertProducer(ArrayList<Playlist> playlistList, Producer producer, int idx) {
        for (int j = 0; j < playlistList.size(); ++j) {
            Playlist playlist = playlistList.get(j);
            if (!playlist.is_blank_at(idx))
                continue;
            int clipIdx = playlist.get_clip_index_at(idx);
            int clipStart = playlist.clip_start(clipIdx);
            int clipLength = playlist.clip_length(clipIdx);
            int producerLength = producer.getPlaytime();
            int playlistLength = playlist.getPlaytime();
            if (idx >= clipStart && producerLength + idx <= clipStart + clipLength) {
                // A non-zero result is only logged; the producer is not tried on the other
                // playlists.
                int ret = playlist.insert_at(idx, producer, 1);
                if (ret != 0)
                    Log.e(TAG, "insert producer failed at " + idx);
                return;
            }
            // This appends to an existing playlist that ends before idx.
            if (idx >= playlistLength) {
                // blank(n) adds n + 1 frames, so the appended producer starts at idx.
                playlist.blank(idx - playlistLength - 1);
                playlist.append(producer, -1, -1);
                return;
            }
        }
        // No playlist could take it, so a new playlist starts with blank frames up to idx.
        Playlist playlist = new Playlist();
        playlist.blank(idx - 1);
        playlist.append(producer, -1, -1);
        playlistList.add(playlist);
    }

    /**
     * Fits a picture into the profile and adds a slow zoom. The rotation-adjusted crop is scaled
     * so its larger relative side fills the frame, then centred. 1920x1080 in 640x480 gives picW 3
     * and picH 2.25, so the rect is 0 0.125 1 0.75. The zoom runs from the full frame at frame 0
     * to the central 0.8 area at 3000 ms.
     */
    private void setPicAffine(Producer producer, Profile profile, MvModel mvModel) {
        double fps = profile.fps();
        HashMap<Integer, MvModel.CropInfo> cropInfoMap = mvModel.getCropInfo();
        MvModel.CropInfo cropInfo;
        // The crop comes from whichever entry the HashMap iterator returns first; an empty map
        // means the whole image.
        if (cropInfoMap.entrySet().iterator().hasNext())
            cropInfo = cropInfoMap.entrySet().iterator().next().getValue();
        else
            cropInfo = new MvModel.CropInfo(0, 0, 1, 1);
        int projW = profile.width();
        int projH = profile.height();
        int angle = mvModel.getAngel();
        int imgW = mvModel.getWidth();
        int imgH = mvModel.getHeight();
        // Quarter turns swap width and height, so the fit uses the displayed shape.
        if (angle == 90 || angle == 270) {
            int t = imgW; imgW = imgH; imgH = t;
        }
        double cropW = imgW * cropInfo.cropWidth;
        double cropH = imgH * cropInfo.cropHeight;
        double picW = cropW / projW;
        double picH = cropH / projH;
        double maxW = Math.max(picW, picH);
        double scaleW = picW / maxW;
        double scaleH = picH / maxW;
        String outputRect = String.format(Locale.US, "%f %f %f %f 1", (1 - scaleW) / 2, (1 - scaleH) / 2, scaleW, scaleH);
        producer.set("output_rect", outputRect);
        producer.setInt("meta.media.rotate", angle);
        String panRect = "0=0 0 1 1 1;";
        // Length of the zoom in ms, frame 75 at 25 fps.
        int msec = 3000;
        panRect += String.format(Locale.US, "%d=0.1 0.1 0.8 0.8 1", msToLength(msec, fps));
        producer.set("zoom", panRect);
    }

    /**
     * Builds the template render from the YAML named by materialYml. VideoTrack entries define
     * slots filled by template files, colours or the user's clips. Overlapping slots alternate
     * between two playlists so they can be joined by transitions. Material, music, end blur and
     * logo are added in mFinalTractor. Returns null for an empty list or a YAML without a valid
     * VideoTrack. musicList must be non-null.
     */
    public Producer getMvProducer(List<MvModel> videoList, List<MvModel> musicList, boolean scaled) {
        if (videoList == null || videoList.isEmpty())
            return null;
        Properties ymlProps = new Properties(materialYml);
        // Clips are shuffled unless the YAML sets VideoNoShuffle to a non-zero value.
        boolean shuffle = ymlProps.getInt("VideoNoShuffle") == 0;
        Properties clipProps = new Properties(ymlProps.getData("VideoTrack"));

        if (clipProps.valid()) {
            cutInfoList.clear();
            for(int i = 0; i < clipProps.count(); ++i) {
                Properties clip = new Properties(clipProps.getDataAt(i));
                int start = clip.getInt("start");
                int end = clip.getInt("end");
                if (end <= start)
                    end = start + 1;

                CutInfo cutInfo = new CutInfo();
                // Slots with their own file or colour are recorded with duration 0, the rest with
                // end - start ms, at least 1. cutInfoList was cleared first, so it matches the
                // template one to one.
                if(clip.get(getFileTagName()) != null || clip.get("color") != null) {
                    cutInfo.durationMs = 0;
                } else {
                    cutInfo.durationMs = (end - start);
                }
                cutInfoList.add(cutInfo);
                clip.destroy();
            }

            Profile profile = getProfile();
            int fps = (int)profile.fps();
            // Element i of reorderVideoList is read for VideoTrack entry i in the loop below, so
            // the two are expected to line up.
            MvMaterialReorder reorder = new MvMaterialReorder(videoList, cutInfoList, fps, scaled);
            ArrayList<MvModel> reorderVideoList = reorder.GetReorderList(shuffle);
            int videoCount = reorderVideoList.size();
            Playlist[] trackList = new Playlist[2];
            trackList[0] = trackList[1] = null;
            mVideoTractor = new Tractor(profile, 1);
            Transition transition = null;
            int prevTrackIdx = 0;
            int transitionLength = 0;
            // One second in frames. It is later capped to the video length and used for the end
            // blur, the music fade-out and the logo.
            int ms1000 = msToLength(1000, fps);
            maskProducerTable = new Hashtable<>();
            if (mOrigVolumeFilter != null) {
                mOrigVolumeFilter.destroy();
                mOrigVolumeFilter = null;
            }
            // Both volume filters are replaced on each build, and the previous ones are released
            // first.
            mOrigVolumeFilter = new Filter(profile, "volume", String.valueOf(mOrigAudioVolume));
            if (mMusicVolumeFilter != null) {
                mMusicVolumeFilter.destroy();
                mMusicVolumeFilter = null;
            }
            mMusicVolumeFilter = new Filter(profile, "volume", "1.0");

            // The two alternating playlists become tracks 0 and 1 of the video tractor.
            for (int i = 0; i < trackList.length; ++i) {
                if (trackList[i] == null) {
                    trackList[i] = new Playlist();
                    mVideoTractor.set_track(trackList[i], i);
                }
            }
            // The previous slot's end in ms, -1 before the first, so the first slot never counts
            // as overlapping.
            int prevEnd = -1;
            for(int i = 0; i < videoCount; ++i) {
                Properties clip = new Properties(clipProps.getDataAt(i));
                int start = clip.getInt("start");
                int end = clip.getInt("end");
                String filePath = clip.get(getFileTagName());
                String color = clip.get("color");
                double speed = 1.0;
                if (clip.get("speed") != null)
                    speed = clip.getDouble("speed");
                // A zero or negative span is logged and widened to 1 ms.
                if (end <= start) {
                    Log.e(TAG, String.format("error parsing start %d and end %d", start, end));
                    end = start + 1;
                }
                Producer clipProducer;
                // Template-provided slot: a file from the resource folder or a colour source,
                // trimmed to the slot's own span.
                if (filePath != null || color != null) {
                    if (filePath != null) {
                        String colorPath = mResoucePath + filePath;
                        // Template files are decoded with the center flag set.
                        clipProducer = new Producer(profile, LOADERCODEC, colorPath);
                        clipProducer.setInt("center", 1);
                    } else {
                        clipProducer = new Producer(profile, LOADERCOLOR, color);
                    }
                    // A template slot lasts exactly its YAML span; 0 to 2000 ms at 25 fps gives
                    // frames 0 to 49.
                    clipProducer.setInAndOut(msToLength(start, fps), msToLength(end, fps) - 1);
                    attachProperties(clipProducer, profile, clip);
                } else {
                    MvModel mvModel = reorderVideoList.get(i);
                    String videoPath = mvModel.getPath();
                    int msec = (int)mvModel.getStartTime();
                    int duration = (int)mvModel.getDuration();
                    // Pictures load through LOADERGPU and videos through LOADERCODEC.
                    String codec = mvModel.getItemType() == 0 ? LOADERGPU : LOADERCODEC;
                    // User clip trimmed to its model start and duration. The frame count is
                    // multiplied by the combined YAML and model speed, so 50 frames at speed 1.5
                    // become 75 through the compound assignment's implicit cast.
                    int startFrame = msToLength(msec, fps);
                    int durationFrame = msToLength(duration, fps);
                    if (mvModel.getPlaySpeed() != 0)
                        speed *= mvModel.getPlaySpeed();
                    durationFrame *= speed;
                    // For a last slot holding a video, the playtime is measured with a temporary
                    // producer, and a ?frame=0.3 suffix is added to the path, with frame one
                    // second before the clip's end. Start 2000 ms and 5000 ms of playtime give
                    // 6000 ms, which is frame 150 at 25 fps.
                    if (i == videoCount - 1 && mvModel.getItemType() == 1) {
                        Producer tempProducer = new Producer(profile, codec, videoPath);
                        tempProducer.setInAndOut(startFrame, startFrame + durationFrame - 1);
                        int tempDuration = lengthToMs(tempProducer.getPlaytime(), fps);
                        tempProducer.destroy();
                        int ms = msec + tempDuration - 1000;
                        int durationEnd = msToLength(ms, fps);
                        videoPath += "?" + durationEnd + "=0.3";
                    }
                    clipProducer = new Producer(profile, codec, videoPath);
                    clipProducer.set("source_type", "VIDEO");
                    setCropInfo(clipProducer, profile, mvModel);
                    // Clips narrower than the profile get need_stitching; for example, 720x1280
                    // (0.5625) against 640x480 (1.333).
                    if ((double)mvModel.getWidth() / mvModel.getHeight() < (double)profile.width() / profile.height()) {
                        clipProducer.setInt("need_stitching", 1);
                    }
                    // mAudioOff mutes each user clip's own audio.
                    if (mAudioOff) {
                        clipProducer.setAudioOff(1);
                    }
                    clipProducer.setInAndOut(startFrame, startFrame + durationFrame - 1);
                    // Pictures override the VIDEO type set above and carry their rotation.
                    if (mvModel.getItemType() == 0) {
                        clipProducer.set("source_type", "PIC");
                        clipProducer.setInt("meta.media.rotate", mvModel.getAngel());
                    }
                    // The combined speed is also stored on the producer.
                    clipProducer.setDouble("speed", speed);
                    attachProperties(clipProducer, profile, clip);
                }

                // All clips share the one original-audio filter, so a single gain change reaches
                // every clip.
                clipProducer.attach(mOrigVolumeFilter);
                // filteredProducer may be a mask tractor wrapping clipProducer. From here on only
                // filteredProducer is used and released.
                Producer filteredProducer = attachFilter(clipProducer, profile, clip, prevEnd);
                // The slot starts before the previous one ended, so the two overlap.
                if (start < prevEnd) {
                    Properties transitionData = new Properties(clip.getData("transition"));
                    if (transitionData.valid()) {
                        // Switches to the other playlist so the overlapping clips sit on separate
                        // tracks.
                        prevTrackIdx++;
                        prevTrackIdx &= 1;
                        // Blank needed before this slot on the target playlist. blank(n) adds n +
                        // 1 frames, so with a track length of 40 and a start frame of 63, length
                        // 22 pads the track to 63.
                        int length = msToLength(start, fps) - trackList[prevTrackIdx].getLength() - 1;
                        // The transition built for the previous overlap is planted only now, so
                        // each is planted once. The last one is planted after the loop.
                        if (transition != null && transitionLength != 0) {
                            mVideoTractor.plant_transition(transition, 0, 1);
                            transition.destroy();
                        }
                        Properties transitionProps = new Properties(transitionData.getDataAt(0));
                        String transitionType = transitionProps.get("type");
                        String transitionArg = transitionProps.get("arg");
                        if (transitionArg == null) {
                            Properties temp = new Properties(transitionProps.getData("arg"));
                            if (temp.valid()) {
                                transitionArg = temp.serialise();
                                temp.destroy();
                            }
                        }
                        // The service is named by prefixing the type. Its argument is a scalar arg
                        // or the serialised arg map, otherwise null.
                        transition = new Transition(profile, "movit." + transitionType, transitionArg);
                        // Covers the overlap: start 2500 ms and prevEnd 3000 ms at 25 fps give
                        // frames 63 to 74 and a transitionLength of 12.
                        transition.setInAndOut(msToLength(start, fps), msToLength(prevEnd, fps) - 1);
                        // reverse is set when the incoming clip lands on track 0.
                        if (prevTrackIdx == 0)
                            transition.setInt("reverse", 1);
                        transitionLength = msToLength(prevEnd, fps) - msToLength(start, fps);
                        // Only gaps longer than two frames are padded. Smaller or negative values
                        // leave the clip right after the track's current end.
                        if (length > 2) {
                            trackList[prevTrackIdx].blank(length);
                        }
                        trackList[prevTrackIdx].append(filteredProducer, -1, -1);
                        transitionData.destroy();
                    } else {
                        // Overlap without a transition entry: the clip goes on the current
                        // playlist after the previous clip.
                        trackList[prevTrackIdx].append(filteredProducer, -1, -1);
                    }
                } else {
                    // Non-overlapping slot: appended directly after what the current playlist
                    // holds.
                    if (trackList[prevTrackIdx] == null) {
                        trackList[prevTrackIdx] = new Playlist();
                    }
                    int trackLength = trackList[prevTrackIdx].getLength();
                    int length = msToLength(start, fps) - trackLength;
                    trackList[prevTrackIdx].append(filteredProducer, -1, -1);
                }
                filteredProducer.destroy();
                clip.destroy();
                Log.i(TAG, "trackList " + prevTrackIdx + " len " + trackList[prevTrackIdx].getLength());
                // Uses the end after the minimum-length correction above.
                prevEnd = end;
            }
            // Plants the pending transition of the last overlap.
            if (transition != null && transitionLength != 0) {
                mVideoTractor.plant_transition(transition, 0, 1);
                transition.destroy();
            }
            int trackLen0 = trackList[0].getPlaytime();
            int trackLen1 = trackList[1].getPlaytime();
            // Chooses the shorter track: pos 0 when track 1 is longer, otherwise track 1. A
            // difference of 0 or 1 is not padded.
            int len = trackLen1 - trackLen0;
            int pos = 0;
            if (len > 0) {
                pos = 0;
            } else {
                len = trackLen0 - trackLen1;
                pos = 1;
            }
            // Pad the shorter track with blank up to the longer one
            // len-1 not len since blank_length 0 is valid
            if (len > 1) {
                trackList[pos].blank(len - 1);
            }
            for(int i = 0; i < trackList.length; ++i) {
                if (trackList[i] != null) {
                    // The YAML's root-level filters go on each whole playlist, and the playlist
                    // handles are released afterwards.
                    attachFilter(trackList[i], profile, ymlProps);
                    trackList[i].destroy();
                }
            }
            // Destroys every producer the table holds, then empties it.
            Enumeration<String> maskEnumTable = maskProducerTable.keys();
            while (maskEnumTable.hasMoreElements())
                maskProducerTable.get(maskEnumTable.nextElement()).destroy();
            maskProducerTable.clear();
            int tractorLength = mVideoTractor.getLength();
            // For videos shorter than a second, ms1000 becomes the last frame index, so the fades
            // and the logo fit inside the video.
            if (ms1000 > tractorLength - 1)
                ms1000 = tractorLength - 1;
            Log.i(TAG, "video track length " + tractorLength);
            if (clipProps.valid()) {
                clipProps.destroy();
            }

            // Each MaterialTrack entry adds a new track over the video, blended either over listed
            // segments or over its whole length, plus a mix transition for its audio.
            Properties filesList = new Properties(ymlProps.getData("MaterialTrack"));
            if(filesList.valid()) {
                for(int i = 0; i < filesList.count(); i++) {
                    Properties sources = new Properties(filesList.getDataAt(i));
                    String filePath = sources.get(getFileTagName());
                    String sourcePath = mResoucePath + filePath;
                    Producer source = new Producer(profile, LOADERGPU, sourcePath);
                    source.set("source_type", "VIDEO");
                    int sourceLength = source.getLength();
                    // A source longer than the video is cut to tractorLength frames; a shorter one
                    // keeps its length.
                    if(sourceLength > tractorLength) {
                        source.setInAndOut(0, tractorLength - 1);
                    }
                    attachProperties(source, profile, sources);
                    // The source may be wrapped in a mask tractor. With prevEndMs 0, the mask runs
                    // to the entry's own end for any non-negative start.
                    source = attachFilter(source, profile, sources, 0);
                    Playlist blendTrack = new Playlist();

                    String blending = sources.get("blending");
                    boolean needTimeTransfer = blending != null;
                    // Without a blending key, arg lists segments, each with its own blending type
                    // and in and out ms.
                    if(!needTimeTransfer) {
                        Properties sourceInfo = new Properties(sources.getData("arg"));
                        ArrayList<MaterialBlendingParam> materialBlendingList = new ArrayList<>();
                        for(int j = 0; j < sourceInfo.count(); j++) {
                            MaterialBlendingParam blendingSource = new MaterialBlendingParam();
                            Properties sourceinfo = new Properties(sourceInfo.getDataAt(j));
                            blendingSource.blendingType = sourceinfo.get("blending");
                            // ms rounded to frames: 1000 ms at 25 fps is 25.
                            int in = (int)(sourceinfo.getInt("in") * fps / 1000.0 + 0.5);
                            int out = (int)(sourceinfo.getInt("out") * fps / 1000.0 + 0.5);
                            blendingSource.inPoint = in;
                            blendingSource.outPoint = out;
                            materialBlendingList.add(blendingSource);
                        }
                        for(int j = 0; j < materialBlendingList.size(); j++) {
                            // Segments are appended back to back. The blanks inserted next shift
                            // each one to its in frame.
                            blendTrack.append(source, materialBlendingList.get(j).inPoint, materialBlendingList.get(j).outPoint - 1);
                        }
                        int prevOut = 0;
                        int clipIdx = 0;
                        for(int j = 0; j < materialBlendingList.size(); j++) {
                            MaterialBlendingParam materialBlendingParam = materialBlendingList.get(j);
                            // clipIdx tracks the playlist index as blanks are inserted. For
                            // segments at frames 25 to 50 and 100 to 125, a 25-frame blank goes at
                            // index 0 and a 50-frame blank at index 2, so the second segment
                            // starts at 100.
                            if (materialBlendingParam.inPoint > prevOut)
                            {
                                blendTrack.insert_blank(clipIdx,materialBlendingParam.inPoint - prevOut - 1);
                                clipIdx++;
                            }
                            prevOut = materialBlendingParam.outPoint;
                            clipIdx++;
                        }
                        mVideoTractor.set_track(blendTrack, mVideoTractor.count());
                        for(int j = 0; j < materialBlendingList.size(); j++) {
                            MaterialBlendingParam materialBlendingInfo = materialBlendingList.get(j);
                            // One blending transition per segment, from track 0 to the new
                            // material track, over the segment's frames.
                            Transition blend = new Transition(profile, "movit.blending", materialBlendingInfo.blendingType);
                            blend.setInAndOut(materialBlendingInfo.inPoint, materialBlendingInfo.outPoint);
                            mVideoTractor.plant_transition(blend, 0, mVideoTractor.count() - 1);
                            blend.destroy();
                        }
                    } else {
                        // Whole-source path: a single blending transition over the full material
                        // track.
                        Log.i(TAG, "material track length " + (source.getOut() - source.getIn() + 1));
                        blendTrack.append(source, -1, -1);
                        mVideoTractor.set_track(blendTrack, mVideoTractor.count());
                        Transition blend = new Transition(profile, "movit.blending", blending);
                        mVideoTractor.plant_transition(blend, 0, mVideoTractor.count() - 1);
                        blend.destroy();
                    }
                    source.destroy();
                    blendTrack.destroy();
                    // Mixes the material's audio with track 0.
                    Transition mix = new Transition(profile, "mix", null);
                    mVideoTractor.plant_transition(mix, 0, mVideoTractor.count() - 1);
                    mix.destroy();
                }
                filesList.destroy();
            }
            // Mixes the audio of the two alternating playlists.
            Transition mix = new Transition(profile, "mix", null);
            mVideoTractor.plant_transition(mix, 0, 1);
            mix.destroy();

            // User music is looped with one-second fades to the video length. Otherwise each
            // MusicTrack file from the YAML becomes its own track.
            if (musicList.size() > 0) {
                Producer musicProducer = getMusicProducer(musicList, tractorLength, /*repeat*/true, true);
                musicProducer.attach(mMusicVolumeFilter);
                Log.i(TAG, "music track length " + musicProducer.getPlaytime());
                mVideoTractor.set_track(musicProducer, mVideoTractor.count());
                musicProducer.destroy();

                mix = new Transition(profile, "mix", null);
                mVideoTractor.plant_transition(mix, 0, mVideoTractor.count() - 1);
                mix.destroy();
            } else {
                Properties musicFile = new Properties(ymlProps.getData("MusicTrack"));
                if(musicFile.valid()) {
                    for(int i = 0; i < musicFile.count(); i++) {
                        Properties splashMusic = new Properties(musicFile.getDataAt(i));
                        materialMusic = splashMusic.get("file");
                        materialMusic = mResoucePath + materialMusic;
                        // Each MusicTrack file is cut to the video, gets a 500 ms fade-in and a
                        // ms1000 fade-out, and gets its own mix transition. materialMusic ends up
                        // holding the last path.
                        Producer music = new Producer(profile, LOADERGPU, materialMusic);
                        int musicLength = music.getLength();
                        if(musicLength > tractorLength) {
                            music.setInAndOut(0, tractorLength - 1);
                        }
                        music.attach(mMusicVolumeFilter);
                        Filter fadeIn = new Filter(profile, "volume", "0.0");
                        fadeIn.setInAndOut(0, msToLength(500, fps));
                        fadeIn.set("end", "1");
                        music.attach(fadeIn);
                        fadeIn.destroy();
                        Filter fadeOut = new Filter(profile, "volume", "1.0");
                        fadeOut.setInAndOut(music.getOut() - ms1000, music.getOut());
                        fadeOut.set("end", "0");
                        music.attach(fadeOut);
                        fadeOut.destroy();
                        Log.i(TAG, "music track length " + (music.getOut() - music.getIn() + 1));
                        mVideoTractor.set_track(music, mVideoTractor.count());
                        music.destroy();

                        Transition musicMix = new Transition(profile, "mix", null);
                        mVideoTractor.plant_transition(musicMix, 0, mVideoTractor.count() - 1);
                        musicMix.destroy();
                    }
                    musicFile.destroy();
                }
            }


            // Blur keyframes for the final second: 0 up to just before it, then strengths 6 to 9
            // every tenth of a second. With 250 frames and ms1000 of 25, the string is
            // 0=0;224=0;225=6;227=7;229=8;231=9;.
            String fadeArg = "0=0;";
            int fadeStart = tractorLength - ms1000 * 1;
            int fadeStep = ms1000 / 10;
            fadeArg += (fadeStart - 1) + "=0;";
            for (int i = 6; i < 10; ++i) {
                fadeArg += fadeStart + "=" + i + ";";
                fadeStart += fadeStep;
            }
            Log.i(TAG, "blurArg " + fadeArg);
            Filter blur = new Filter(profile, "movit.gaussian_blur", fadeArg);
            mVideoTractor.attach(blur);
            blur.destroy();

            // The final tractor holds the video tractor on track 0 and the logo on track 1, joined
            // by an overlay transition.
            mFinalTractor = new Tractor(profile, 1);
            mFinalTractor.set_track(mVideoTractor, 0);
            Playlist logoList = new Playlist();
            // blank(n) adds n + 1 frames, so the logo starts ms1000 frames before the end.
            logoList.blank(mVideoTractor.getLength() - ms1000 - 1);
            Producer logo = new Producer(profile, LOADERGPU, materialLogo);
            logo.set("source_type", "PIC");
            // The logo lasts ms1000 frames, 0 to 24 at 25 fps.
            logo.setInAndOut(0, ms1000 - 1);
            int logoIn = logo.getIn();
            int logoLength = logo.getOut();
            // Opacity rises from 0 at the logo's first frame to 1 at mid. An out of 24 gives mid
            // 11 and the string 0=0;11=1.
            int mid = logoLength / 2 - 1;
            String logoArg = logoIn + "=0;";
            logoArg += mid + "=1";
            Filter op = new Filter(profile, "movit.opacity", logoArg);
            logo.attach(op);
            op.destroy();
            logoList.append(logo, -1, -1);
            logo.destroy();

            Log.i(TAG, "logo track length " + logoList.getLength());
            mFinalTractor.set_track(logoList, 1);
            logoList.destroy();
            Transition overlay = new Transition(profile, "movit.overlay", null);
            mFinalTractor.plant_transition(overlay, 0, 1);
            overlay.destroy();

            // The video tractor handle is released and the field cleared, while mFinalTractor
            // keeps the graph. Edit calls that use mVideoTractor therefore need getEditProducer
            // instead.
            mVideoTractor.destroy();
            mVideoTractor = null;
            if (ymlProps.valid()) {
                ymlProps.destroy();
            }
            return mFinalTractor;
        }
        // Reached when the VideoTrack data is missing or invalid.
        Log.e(TAG, "YML config file \"" + materialYml + "\" not found");
        return null;
    }

    public Producer getFinalProducer() {
        return mFinalTractor;
    }

    /**
     * Adds a picture from a fixed path over frames 0 to 250 with an overlay transition, then a
     * fixed audio file as another track mixed with track 0. mFinalTractor must exist.
     */
    public void addTrack() {
        Profile profile = getProfile();
        Producer m_hudProduce = new Producer(profile, "loader", "/sdcard/hello.png");
        m_hudProduce.set("source_type", "PIC");
        m_hudProduce.setInAndOut(0, 250);
        mFinalTractor.set_track(m_hudProduce, mFinalTractor.count());
        m_hudProduce.destroy();
        Transition overlay = new Transition(profile, "movit.overlay", null);
        mFinalTractor.plant_transition(overlay, 0, mFinalTractor.count() - 1);
        overlay.destroy();
        String filePath = "sdcard/1.aac";
        Producer out = new Producer(profile, LOADERGPU, filePath);
        mFinalTractor.set_track(out, mFinalTractor.count());
        out.destroy();
        Transition mix = new Transition(profile, "mix", null);
        mFinalTractor.plant_transition(mix, 0, mFinalTractor.count() - 1);
        mix.destroy();
    }
    /**
     * Builds one playlist of the user's clips, each with a composite style filter from entry
     * mEffectIndex of materialYml plus brightness and contrast filters. The last clip's audio
     * fades out, and looping music is added. Returns null for an empty list or invalid YAML;
     * otherwise returns the new mFinalTractor and keeps it.
     */
    public Producer getFilterProducer(List<MvModel> videoList, List<MvModel> musicList) {
        Producer producer = null;
        if (videoList == null || videoList.isEmpty())
            return null;
        Properties prop = new Properties(materialYml);
        if (prop.valid()) {
            Profile profile = getProfile();
            int fps = (int)profile.fps();
            // The new tractor becomes mFinalTractor, so later style and volume calls act on this
            // graph.
            mFinalTractor = new Tractor(profile);

            Playlist videoPlaylist = new Playlist();

            if (mOrigVolumeFilter != null) {
                mOrigVolumeFilter.destroy();
                mOrigVolumeFilter = null;
            }
            mOrigVolumeFilter = new Filter(profile, "volume", String.valueOf(mOrigAudioVolume));
            if (mMusicVolumeFilter != null) {
                mMusicVolumeFilter.destroy();
                mMusicVolumeFilter = null;
            }
            mMusicVolumeFilter = new Filter(profile, "volume", "1.0");
            for (int i = 0; i < videoList.size(); ++i) {
                MvModel mvModel = videoList.get(i);
                String videoPath = mvModel.getPath();
                int startMSec = (int) mvModel.getStartTime();
                int durationMSec = (int) mvModel.getDuration();
                Producer clip = new Producer(profile, LOADERCODEC, videoPath);
                // The out point is the frame at start + duration, inclusive: 0 and 5000 ms give
                // frames 0 to 125 at 25 fps.
                clip.setInAndOut(msToLength(startMSec, fps), msToLength(startMSec + durationMSec, fps));
                clip.attach(mOrigVolumeFilter);
                // The same entry is read for every clip. Each iteration replaces mFilter, so
                // afterwards the field holds the last clip's filter.
                Properties video = new Properties(prop.getDataAt(mEffectIndex));
                if (video.valid()) {
                    video.serialise();
                    if (mFilter != null) {
                        mFilter.destroy();
                        mFilter = null;
                    }
                    Properties videoFilterData = new Properties(video.getDataAt(0));
                    mFilter = new Filter(profile, "movit.composite", videoFilterData.serialise());
                    // Full strength. setIntensity acts on mFilter, which at this point is this
                    // clip's filter.
                    setIntensity(1.0);
                    clip.attach(mFilter);
                    video.destroy();
                }
                if (mFilteredBrightnessFilter != null) {
                    mFilteredBrightnessFilter.destroy();
                    mFilteredBrightnessFilter = null;
                }
                // Created with an empty argument; setFilteredBrightness and setFilteredContrast
                // give it values later. Each iteration replaces the field, as with mFilter.
                mFilteredBrightnessFilter = new Filter(profile, "movit.brightness_contrast", "");
                clip.attach(mFilteredBrightnessFilter);

                if (mFilteredContrastFilter != null) {
                    mFilteredContrastFilter.destroy();
                    mFilteredContrastFilter = null;
                }
                mFilteredContrastFilter = new Filter(profile, "movit.brightness_contrast", "");
                clip.attach(mFilteredContrastFilter);

                // Fades the last clip's audio. For a 126-frame clip with ms1000 of 25 and fps 25,
                // the filter runs from 125 - 25 - 25 = 75 to 126, and end_frame is 126 - 75 - 25 =
                // 26.
                if (i == videoList.size() - 1) {
                    int fadeOutLen = clip.getOut() - clip.getIn() + 1;
                    int ms1000 = msToLength(1000, fps);
                    if (ms1000 > fadeOutLen - 1) {
                        ms1000 = fadeOutLen - 1;
                    }
                    Filter fadeOut = new Filter(profile, "volume", "1.0");
                    fadeOut.setInAndOut(clip.getOut()-clip.getIn()-ms1000-fps*1000/1000,clip.getOut()-clip.getIn()+1);
                    fadeOut.set("end","0");
                    fadeOut.setInt("end_frame", fadeOut.getOut() - fadeOut.getIn() - ms1000);
                    clip.attach(fadeOut);
                    fadeOut.destroy();
                }
                videoPlaylist.append(clip, -1, -1);
                clip.destroy();
            }

            // The music is sized to the playlist's playtime in frames.
            int videoLen = videoPlaylist.getPlaytime();
            mFinalTractor.set_track(videoPlaylist, mFinalTractor.count());
            videoPlaylist.destroy();
            prop.destroy();

            if (musicList.size() > 0) {
                Producer musicProducer = getMusicProducer(musicList, videoLen, true, true);
                musicProducer.attach(mMusicVolumeFilter);
                Log.i(TAG, "music track length " + musicProducer.getPlaytime());
                mFinalTractor.set_track(musicProducer, mFinalTractor.count());
                musicProducer.destroy();

                // With mAudioOff set, no mix transition joins the music track.
                if (!mAudioOff) {
                    Transition mix = new Transition(profile, "mix", null);
                    mFinalTractor.plant_transition(mix, 0, mFinalTractor.count() - 1);
                    mix.destroy();
                }
            }
            producer = mFinalTractor;
        }
        return producer;
    }

    /**
     * Builds the plain graph: user clips in one playlist with brightness and contrast filters,
     * crop and the shared original-audio filter, plus an audio fade on the last clip. For square
     * output it also adds an end blur and a fading logo track, then looping music. videoList and
     * musicList must be non-null. The result is stored in mFinalTractor.
     */
    public Producer getDefaultProducer(List<MvModel> videoList, List<MvModel> musicList) {
        Profile profile = getProfile();
        int fps = (int)profile.fps();
        Tractor finalTractorList = new Tractor(profile);
        Playlist videoPlaylist = new Playlist();
        if (mOrigVolumeFilter != null) {
            mOrigVolumeFilter.destroy();
            mOrigVolumeFilter = null;
        }
        mOrigVolumeFilter = new Filter(profile, "volume", String.valueOf(mOrigAudioVolume));
        if (mMusicVolumeFilter != null) {
            mMusicVolumeFilter.destroy();
            mMusicVolumeFilter = null;
        }
        mMusicVolumeFilter = new Filter(profile, "volume", "1.0");
        int ms1000 = 0;
        for (int i = 0; i < videoList.size(); ++i) {
            MvModel mvModel = videoList.get(i);
            String videoPath = mvModel.getPath();
            int startMSec = (int)mvModel.getStartTime();
            int durationMSec = (int)mvModel.getDuration();
            String codec = mvModel.getItemType() == 0 ? LOADERGPU : LOADERCODEC;
            Producer video = new Producer(profile, codec, videoPath);
            if (mvModel.getItemType() == 0) {
                video.set("source_type", "PIC");
                video.setInt("meta.media.rotate", mvModel.getAngel());
            }

            // Each iteration releases the previous default filters, so afterwards the fields hold
            // the last clip's pair and the setDefault* methods act on that clip.
            if (mDefaultBrightnessFilter != null) {
                mDefaultBrightnessFilter.destroy();
                mDefaultBrightnessFilter = null;
            }
            mDefaultBrightnessFilter = new Filter(profile, "movit.brightness_contrast", "");
            video.attach(mDefaultBrightnessFilter);

            if (mDefaultContrastFilter != null) {
                mDefaultContrastFilter.destroy();
                mDefaultContrastFilter = null;
            }
            mDefaultContrastFilter = new Filter(profile, "movit.brightness_contrast", "");
            video.attach(mDefaultContrastFilter);

            video.set("source_type","VIDEO");
            // Square output centres each clip.
            if (mSquare) {
                video.setInt("center",1);
            }
            setCropInfo(video, profile, mvModel);
            // Inclusive frames from start to start + duration.
            video.setInAndOut(msToLength(startMSec, fps), msToLength(startMSec + durationMSec, fps));
            video.attach(mOrigVolumeFilter);

            if (i == videoList.size() - 1) {
                int videoLen = video.getPlaytime();
                ms1000 = msToLength(1000, fps);
                if (ms1000 > videoLen - 1) {
                    ms1000 = videoLen - 1;
                }
                Log.i(TAG, "video track length " + videoLen);
                Filter fadeOut = new Filter(profile, "volume", "1.0");
                // Same fade placement as in getFilterProducer, relative to the clip's own
                // in-point.
                fadeOut.setInAndOut(video.getOut() - video.getIn() - ms1000 - fps * 1000 / 1000, video.getOut() - video.getIn() + 1);
                fadeOut.set("end","0");
                fadeOut.setInt("end_frame", fadeOut.getOut() - fadeOut.getIn() - ms1000);
                video.attach(fadeOut);
                fadeOut.destroy();

                // Square output also blurs the last second with strengths 10 to 13, one step every
                // eighth of it. videoLen 250 and ms1000 25 give
                // 0=0;224=0;225=10;228=11;231=12;234=13;.
                if (mSquare) {
                    int fadeStart = videoLen - ms1000;
                    int ms50 = ms1000 / 8;
                    String fadeArg = "0=0;";
                    fadeArg += (fadeStart - 1) + "=0;";
                    for (int t = 10; t < 14; ++t) {
                        fadeArg += fadeStart + "=" + t + ";";
                        fadeStart += ms50;
                    }
                    Log.i(TAG, "blurArg " + fadeArg);
                    Filter blur = new Filter(profile, "movit.gaussian_blur", fadeArg);
                    video.attach(blur);
                    blur.destroy();
                }
            }
            videoPlaylist.append(video, -1, -1);
            video.destroy();
        }

        int videoLen = videoPlaylist.getPlaytime();
        finalTractorList.set_track(videoPlaylist, finalTractorList.count());
        videoPlaylist.destroy();
        // The logo track is added only for square output. It starts one second before the end and
        // fades in as in getMvProducer.
        if (mSquare) {

            Playlist logoList = new Playlist();
            logoList.blank(videoLen - ms1000 - 1);

            Producer logo = new Producer(profile, LOADERGPU, materialLogo);
            logo.set("source_type", "PIC");
            logo.setInAndOut(0, ms1000 - 1);

            if (!mSquare) {
                int width = profile.width();
                int height = profile.height();
                if (width > height) {
                    double widthDelt = ((double) width / height - 1) / 2.0;
                    zoomArg = "0=-" + widthDelt + " 0 " + (widthDelt * 2 + 1) + " 1 1;";
                }
                else {
                    double heightDelt = ((double) height / width - 1) / 2.0;
                    zoomArg = "0=0 -" + heightDelt + " 1 " + (heightDelt * 2 + 1) + " 1;";
                }
                logo.set("zoom", zoomArg);
            }

            int logoIn = logo.getIn();
            int logoLength = logo.getOut();
            int mid = logoLength / 2 - 1;
            String logoArg = logoIn + "=0;";
            logoArg += mid + "=1";
            Filter op = new Filter(profile, "movit.opacity", logoArg);
            logo.attach(op);
            op.destroy();

            logoList.append(logo, -1, -1);
            logo.destroy();

            Log.i(TAG, "logo track length " + logoList.getLength());
            finalTractorList.set_track(logoList, finalTractorList.count());
            logoList.destroy();

            Transition overlay = new Transition(profile, "movit.overlay", null);
            finalTractorList.plant_transition(overlay, 0, finalTractorList.count() - 1);
            overlay.destroy();
        }

        if (musicList.size() > 0) {
            // Looping music with fades fills videoLen frames.
            Producer musicProducer = getMusicProducer(musicList, videoLen, true, true);
            musicProducer.attach(mMusicVolumeFilter);
            Log.i(TAG, "music track length " + musicProducer.getPlaytime());
            finalTractorList.set_track(musicProducer, finalTractorList.count());
            musicProducer.destroy();

            if (!mAudioOff) {
                Transition mix = new Transition(profile, "mix", null);
                finalTractorList.plant_transition(mix, 0, finalTractorList.count() - 1);
                mix.destroy();
            }
        }
        mFinalTractor = finalTractorList;
        return finalTractorList;
    }

    /**
     * Builds a bare playlist of the user's clips with crop applied and no filters, volume or final
     * tractor. The playlist is returned without being stored in any field.
     */
    public Producer getTranscodeProducer(List<MvModel> videoList) {
        Profile profile = getProfile();
        int fps = (int)profile.fps();

        Playlist videoPlaylist = new Playlist();

        for (int i = 0; i < videoList.size(); i++) {
            MvModel mvModel = videoList.get(i);
            String videoPath = mvModel.getPath();
            int startMSec = (int)mvModel.getStartTime();
            int durationMSec = (int)mvModel.getDuration();

            Producer video = new Producer(profile, LOADERCODEC, videoPath);
            setCropInfo(video, profile, mvModel);
            video.setInAndOut(msToLength(startMSec, fps), msToLength(startMSec + durationMSec, fps));
            videoPlaylist.append(video, -1, -1);
            video.destroy();
        }
        return videoPlaylist;
    }

    /**
     * Builds the editable graph. mFinalTractor holds mVideoTractor, mOverlayTractor and
     * mMusicTractor as tracks 0, 1 and 2, and clip i goes on video playlist i % 2 after a blank
     * that lines it up with the end of clip i - 1. With mUseFadeEffect neighbouring clips overlap
     * by 10 frames under mixes, and with mUseCompositeEffect each material adds a masked composite
     * filter to both playlists. The fields stay live for the edit calls until closeEditProducer.
     */
    public Producer getEditProducer(List<MvModel> videoList, List<MvModel> materialList, List<MvModel> musicList)
    {
        Profile profile = getProfile();
        int fps = (int)profile.fps();
        mVideoTractor = new Tractor(profile);
        mOverlayTractor = new Tractor(profile);
        // Each call creates new tractors, and the order of set_track fixes the track numbers 0, 1
        // and 2.
        mMusicTractor = new Tractor(profile);
        mFinalTractor = new Tractor(profile);
        mFinalTractor.set_track(mVideoTractor, mFinalTractor.count());
        mFinalTractor.set_track(mOverlayTractor, mFinalTractor.count());
        mFinalTractor.set_track(mMusicTractor, mFinalTractor.count());
        mVideoTrack[0] = mVideoTrack[1] = null;
        for (int i = 0; i < mVideoTrack.length; ++i) {
            if (mVideoTrack[i] == null) {
                mVideoTrack[i] = new Playlist();
                mVideoTractor.set_track(mVideoTrack[i], i);
            }
        }
        if (mOrigVolumeFilter != null) {
            mOrigVolumeFilter.destroy();
            mOrigVolumeFilter = null;
        }
        // Original audio starts at gain 1.0 here, not at mOrigAudioVolume.
        mOrigVolumeFilter = new Filter(profile, "volume", "1.0");
        if (mMusicVolumeFilter != null) {
            mMusicVolumeFilter.destroy();
            mMusicVolumeFilter = null;
        }
        mMusicVolumeFilter = new Filter(profile, "volume", "1.0");
        int trackLength = 0;
        int trackIdx = 0;
        int prevFadeLength = 0;
        mFinalTractorLength = 0;
        for (int i = 0; i < videoList.size(); ++i) {
            // clips alternate between track 0 and track 1
            MvModel mvModel = videoList.get(i);
            String videoPath = mvModel.getPath();
            int startMSec = (int)mvModel.getStartTime();
            int durationMSec = (int)mvModel.getDuration();
            // Item type 0 is a picture, 3 a colour source, and anything else decoded video.
            String codec = mvModel.getItemType() == 0 ? LOADERGPU : mvModel.getItemType() == 3 ? LOADERCOLOR : LOADERCODEC;
            Producer video = new Producer(profile, codec, videoPath);
            if (mvModel.getItemType() == 0) {
                video.set("source_type", "PIC");
                // Pictures get a fitted rect and a slow zoom from setPicAffine; crop is set on
                // them afterwards.
                setPicAffine(video, profile, mvModel);
            }
            else
                video.set("source_type", "VIDEO");
            int in = msToLength(startMSec, fps);
            // Out is the last frame before start + duration: 1000 and 2000 ms at 25 fps give
            // frames 25 to 74.
            int out = msToLength(startMSec + durationMSec, fps) - 1;
            video.setInAndOut(in, out);
            // only_one_codec is 1 only when neither fades nor composite materials are used.
            if (!mUseFadeEffect && !mUseCompositeEffect)
                video.setInt("only_one_codec", 1);
            else
                video.setInt("only_one_codec", 0);

            setCropInfo(video, profile, mvModel);
            double speed = mvModel.getPlaySpeed();
            // A speed of 0 leaves the producer's speed unset.
            if (speed!= 0.0) {
                video.setDouble("speed", speed);
                // Speeds below 0.5 or above 2.0 mute the clip's own audio.
                if (speed < 0.5 || speed > 2.0)
                    video.setAudioOff(1);
            }
            // Output length in frames, used for the fade decision. With speed 0 the double
            // division gives infinity and the cast gives Integer.MAX_VALUE, or 0 when out equals
            // in.
            int length = (int)((out - in) / speed);
            video.attach(mOrigVolumeFilter);
            // trackLength is where the previous clip ended, so the blank places this clip right
            // after it on its own playlist. The first clip needs no blank.
            if (trackLength > 0) {
                int gapLength = 0;
                // With fades, and both this clip and the previous one longer than 20 frames, the
                // clip starts 10 frames early under a mix. If the previous clip ends at 100 and
                // this playlist is empty, the gap is 100 - 0 - 1 - 10 = 89, blank(89) adds 90
                // frames, and the mix covers frames 90 to 99.
                if (mUseFadeEffect && length > 20 && prevFadeLength > 20) {
                    gapLength = trackLength - mVideoTrack[trackIdx].getPlaytime() - 1 - 10;
                    Transition fade = new Transition(profile, "movit.mix", null);
                    fade.setInAndOut(trackLength - 10, trackLength - 1);
                    // reverse is set when the incoming clip is on track 0.
                    if (trackIdx % 2 == 0)
                        fade.setInt("reverse", 1);
                    mVideoTractor.plant_transition(fade, 0, 1);
                    fade.destroy();
                    // A second transition mixes the audio over the same frames and is told to
                    // accept blanks.
                    fade = new Transition(profile, "mix", "-1");
                    fade.setInAndOut(trackLength - 10, trackLength - 1);
                    fade.setInt("accepts_blanks", 1);
                    if (trackIdx %2 == 0)
                        fade.setInt("reverse", 1);
                    mVideoTractor.plant_transition(fade, 0, 1);
                    fade.destroy();
                }
                else
                    gapLength = trackLength - mVideoTrack[trackIdx].getPlaytime() - 1;
                // Without a fade, a previous end of 100 gives a gap of 99, and blank(99) adds 100
                // frames, so the clip starts at frame 100.
                mVideoTrack[trackIdx].blank(gapLength);
            }
            mVideoTrack[trackIdx].append(video, -1, -1);
            Log.i(TAG, String.format(Locale.US, "getEditProducer producer %d: type %d, start %d, duration %d, track %d",
                    i, mvModel.getItemType(), lengthToMs(video.getIn(), fps), lengthToMs(video.getPlaytime(), fps), trackIdx));
            video.destroy();
            // The next clip is aligned to where this one ends.
            trackLength = mVideoTrack[trackIdx].getPlaytime();
            trackIdx = (trackIdx + 1) % 2;
            prevFadeLength = length;
        }


        int len0 = mVideoTrack[0].getPlaytime();
        int len1 = mVideoTrack[1].getPlaytime();
        // Pads the shorter playlist so both end on the same frame.
        if (len0 < len1)
            mVideoTrack[0].blank(len1 - len0 - 1);
        else if (len0 > len1)
            mVideoTrack[1].blank(len0 - len1 - 1);

        Log.i(TAG, String.format("mVideoTrack 0 len %d", mVideoTrack[0].getPlaytime()));
        Log.i(TAG, String.format("mVideoTrack 1 len %d", mVideoTrack[1].getPlaytime()));

        // mFinalTractorLength now matches the padded video. addEditMusicTrack later fills music to
        // this length.
        mFinalTractorLength = mVideoTractor.getPlaytime();
        Log.i(TAG, "video track length " + mFinalTractorLength);

        // Composite materials are applied as filters on the video playlists, not as extra tracks.
        if (mUseCompositeEffect) {
            if (materialList != null && materialList.size() > 0) {
                for(int i = 0; i < materialList.size(); i++) {
                    MvModel material = materialList.get(i);
        		    String videoPath = material.getPath();
        		    // The mask path is embedded in a YAML filter description. Its producer pauses
        		    // at end of file and is handed to the filter through setobj.
        		    String materialArg = "---\nfilter:\n  - type: masked_filter\n    arg:\n      - mask: " + videoPath + "\n...\n";
                    Filter material_composite = new Filter(profile, "movit.composite", materialArg);
                    // mMaskProducer holds the latest material's producer; each iteration replaces
                    // it.
                    mMaskProducer = new Producer(profile, LOADERCODEC, videoPath);
                    mMaskProducer.set("eof", "pause");
                    mMaskProducer.set("no_crop", "true");
                    mMaskProducer.setInt("only_one_codec", 0);
                    material_composite.setobj("producer",mMaskProducer.get_producer());
                    // As in getMusicProducer, the last character of non-empty pause-mapping
                    // content is dropped.
                    String videoInfos = material.getPauseMappingInfoListContent();
                    if (videoInfos.length() > 0)
                    {
                        videoInfos = videoInfos.substring(0, videoInfos.length() - 1);
                    }
                    Log.i(TAG, "video pause_mapping_info " + videoInfos + ":");
                    if(videoInfos.length() > 0)
                    {
                        material_composite.set("pause_mapping_info", videoInfos);
                    }
                    //material start frame, end frame
                    int videoStart = (int)material.getStartTime();
                    int videoDuration = (int)material.getDuration();
                    int materialStartFrame = msToLength(videoStart,fps);
                    int materialEndFrame;
                    // A duration of -1 sets the end frame to 0.
                    if (videoDuration == -1) {
                        materialEndFrame = 0;
                    }
                    else {
                        materialEndFrame = msToLength(videoStart + videoDuration, fps) - 1;
                    }
                    Log.i(TAG, "material start frame "  + materialStartFrame + " end " + materialEndFrame);
                    material_composite.setInAndOut(materialStartFrame, materialEndFrame);
                    // The same filter goes on both playlists, so it covers clips on either track.
                    mVideoTrack[0].attach(material_composite);
                    mVideoTrack[1].attach(material_composite);
                    material_composite.destroy();
                }
                // Music is added here only in the composite branch with materials, without looping
                // or fades. Otherwise callers add it through addEditMusicTrack.
                if (musicList != null && musicList.size() > 0)
                    addEditMusicTrack(musicList, false, false);
            } else {
                Log.e(TAG, "materialPath is not set");
            }
        }

        // Overlays the overlay tractor on the video and mixes the music tractor with the video's
        // audio.
        Transition overlay = new Transition(profile, "movit.overlay", null);
        mFinalTractor.plant_transition(overlay, 0,1);
        overlay.destroy();
        Transition mix = new Transition(profile, "mix", null);
        mFinalTractor.plant_transition(mix, 0, 2);
        mix.destroy();

        return mFinalTractor;
    }

    /**
     * Adds music as a new track of mMusicTractor, filled to mFinalTractorLength frames. With
     * addfade it puts a two-second fade-out, ending at the playlist's out point, on top of the
     * per-clip one-second fades. An empty list does nothing; otherwise the tractors from
     * getEditProducer must exist.
     */
    public void addEditMusicTrack(List<MvModel> musicList, boolean repeat, boolean addfade) {
        if (musicList.size() > 0) {
            Profile profile = getProfile();
            double fps = profile.fps();
            // The music is cut to the edit graph's current length.
            Producer musicProducer = getMusicProducer(musicList, mFinalTractorLength, repeat, addfade);
            musicProducer.attach(mMusicVolumeFilter);

            if (addfade) {
                Filter fadeOut = new Filter(profile, "volume", "1.0");
                fadeOut.setInAndOut(musicProducer.getOut() - msToLength(2000, fps), musicProducer.getOut());
                fadeOut.set("end","0");
                musicProducer.attach(fadeOut);
                fadeOut.destroy();
            }
            Log.i(TAG, "music track length " + musicProducer.getPlaytime());
            mMusicTractor.set_track(musicProducer, mMusicTractor.count());
            musicProducer.destroy();
        }
    }

    /**
     * Rebuilds all overlay tracks from the material list. Each material is trimmed, positioned and
     * given opacity fades, then packed by insertProducer into the first playlist free at its start
     * frame. Each playlist becomes a track overlaid on track 0. mFinalTractorLength is refreshed
     * afterwards.
     */
    public void addEditOverlayTrack(List<MvModel> materialList) {
        if (materialList.size() > 0) {
            Profile profile = getProfile();
            int fps = (int)profile.fps();
            ArrayList<Playlist> playlistList = new ArrayList<Playlist>();
            // All previous overlay tracks are removed first.
            mOverlayTractor.clear();
            for(int i = 0; i < materialList.size(); i++) {
                MvModel material = materialList.get(i);
                String materialPath = material.getPath();
                int materialType = material.getItemType();
                int startMSec = (int)material.getStartTime();
                int durationMSec = (int)material.getDuration();
                Producer overlay = new Producer(profile, LOADERGPU, materialPath);

                // Types other than 0 and 1 leave source_type unset.
                if(materialType == 0) {
                    overlay.set("source_type", "PIC");
                } else if(materialType == 1) {
                    overlay.set("source_type", "VIDEO");
                }
                overlay.setInAndOut(msToLength(startMSec, fps), msToLength(startMSec + durationMSec, fps) - 1);
                setOutputPosition(overlay, profile, material);
                String opacityString;
                int opacityDuration = overlay.getPlaytime();
                int midTime = opacityDuration / 2;
                // fade in
                int fadeInDuration = msToLength(material.getFadeInTime(), fps);
                if (fadeInDuration > 1) {
                    fadeInDuration = Math.min(fadeInDuration, midTime);
                    opacityString = String.format(Locale.US, "%d=0.5;%d=1;", 0, fadeInDuration - 1);
                } else {
                    opacityString = String.format(Locale.US, "%d=1;", 0);
                }
                // fade out
                int fadeOutDuration = msToLength(material.getFadeOutTime(), fps);
                if (fadeOutDuration > 1) {
                    fadeOutDuration = Math.min(fadeOutDuration, midTime);
                    opacityString += String.format(Locale.US, "%d=1;%d=0.5", opacityDuration - fadeOutDuration, opacityDuration - 1);
                } else {
                    opacityString += String.format(Locale.US, "%d=1", opacityDuration - 1);
                }
                Filter opacityFilter = new Filter(profile, "movit.opacity", opacityString);
                overlay.attach(opacityFilter);
                opacityFilter.destroy();

                int insertMSec = (int)material.getOutputStartTime();
                int insertFrame = msToLength(insertMSec, fps);
                insertProducer(playlistList, overlay, insertFrame);
                overlay.destroy();
            }
            for (int i = 0; i < playlistList.size(); i++) {
                mOverlayTractor.set_track(playlistList.get(i), mOverlayTractor.count());
                playlistList.get(i).destroy();
                // Track 0 of the overlay tractor needs no transition; each later track is overlaid
                // onto it.
                if (i > 0) {
                    Transition overlay = new Transition(profile, "movit.overlay", null);
                    mOverlayTractor.plant_transition(overlay, 0, i);
                    overlay.destroy();
                }
            }
            playlistList.clear();
            // The final tractor's playtime is read again after the overlay change.
            mFinalTractorLength = mFinalTractor.getPlaytime();
        }
    }

    /**
     * Adds one material as a new overlay track, leaving existing tracks alone. It starts at its
     * output start time with a 300 ms fade from 0 to 1 in and out, capped at half its length: 100
     * frames at 25 fps give 0=0;7=1;92=1;99=0.
     */
    public void addEditOverlayTrack(MvModel material) {
        Profile profile = getProfile();
        int fps = (int)profile.fps();
        String materialPath = material.getPath();
        int materialType = material.getItemType();
        int startMSec = (int)material.getStartTime();
        int durationMSec = (int)material.getDuration();
        Producer overlay = new Producer(profile, LOADERGPU, materialPath);

        if(materialType == 0) {
            overlay.set("source_type", "PIC");
        } else if(materialType == 1) {
            overlay.set("source_type", "VIDEO");
        }
        overlay.setInAndOut(msToLength(startMSec, fps), msToLength(startMSec + durationMSec, fps) - 1);
        setOutputPosition(overlay, profile, material);
        String opacityString;
        int opacityDuration = overlay.getPlaytime();
        // 300 ms is 8 frames at 25 fps, capped at half the overlay's playtime.
        int transitionDuration = msToLength(300, fps);
        if (transitionDuration > opacityDuration / 2) {
            transitionDuration = opacityDuration / 2;
        }
        opacityString = String.format(Locale.US, "%d=0;%d=1;%d=1;%d=0", 0, transitionDuration - 1,
                opacityDuration - transitionDuration, opacityDuration - 1);
        Filter opacityFilter = new Filter(profile, "movit.opacity", opacityString);
        overlay.attach(opacityFilter);
        opacityFilter.destroy();

        int insertMSec = (int)material.getOutputStartTime();
        int insertFrame = msToLength(insertMSec, fps);
        Playlist materialPlaylist = new Playlist();
        // blank(n) adds n + 1 frames, so the material starts at insertFrame.
        materialPlaylist.blank(insertFrame - 1);
        materialPlaylist.append(overlay, -1, -1);
        overlay.destroy();

        int overlayCount = mOverlayTractor.count();
        mOverlayTractor.set_track(materialPlaylist, mOverlayTractor.count());
        materialPlaylist.destroy();
        // The first overlay track is the base. Each later one is overlaid onto track 0.
        if (overlayCount > 0) {
            Transition transition0 = new Transition(profile, "movit.overlay", null);
            mOverlayTractor.plant_transition(transition0, 0, overlayCount);
            transition0.destroy();
        }
    }

    /**
     * Adds a transition before clip clipIdx of the edit graph, using getEditProducer's layout:
     * playlist index k holds clip k on track k % 2 and, on the other track, the blank opposite
     * clip k. Overlap types shrink blanks so clips overlap, then plant a transition. WHITE and
     * BLACK add flash filters around the cut, and ZOOM appends zoom keyframes. updatePlaytime
     * follows in every case.
     */
    public void addEditTransition(int clipIdx, int durationMSec, VideoTransitionType type) {
        if (clipIdx < 1) {
            // invalid idx
            Log.e(TAG, "Unable to set transition for clip 0, must > 0");
            return;
        }
        Profile profile = getProfile();
        int fps = (int)profile.fps();

        int shrinkLength = 0;

        // prevTrackIndex holds clip clipIdx, and nextTrackIndex holds clip clipIdx - 1.
        int prevTrackIndex = (clipIdx) % 2;
        int nextTrackIndex = (clipIdx + 1) % 2;
        // These lookups match the overlap types; the switch reassigns them for each type.
        Producer nextClip = mVideoTrack[nextTrackIndex].get_clip(clipIdx);
        Producer prevClip = mVideoTrack[prevTrackIndex].get_clip(clipIdx - 1);
        boolean doGlint = false;
        boolean doTransition = false;
        // doTransition and doGlint decide which blocks below run. TYPE_NONE runs neither, and only
        // updatePlaytime follows.
        switch (type) {
            case TYPE_MIX:
            case TYPE_PUSH_LEFT:
            case TYPE_PUSH_RIGHT:
            case TYPE_PUSH_UP:
            case TYPE_PUSH_DOWN:
                // prevClip is the blank before clip clipIdx, and nextClip is the blank opposite
                // clip clipIdx on the other track.
                nextClip = mVideoTrack[nextTrackIndex].get_clip(clipIdx);
                prevClip = mVideoTrack[prevTrackIndex].get_clip(clipIdx - 1);
                doGlint = false;
                doTransition = true;
                break;
            case TYPE_WHITE:
            case TYPE_BLACK:
                nextClip = mVideoTrack[nextTrackIndex].get_clip(clipIdx - 1);
                prevClip = mVideoTrack[prevTrackIndex].get_clip(clipIdx);
                doGlint = true;
                doTransition = false;
                break;
            case TYPE_ZOOM:
                // parent() of the entries for clip clipIdx - 1 (nextClip) and clip clipIdx
                // (prevClip); their zoom property is edited below.
                nextClip = mVideoTrack[nextTrackIndex].get_clip(clipIdx - 1).parent();
                prevClip = mVideoTrack[prevTrackIndex].get_clip(clipIdx).parent();
                doGlint = false;
                doTransition = false;
                break;
            default:
                doGlint = false;
                doTransition = false;
                break;
        }
        if (doTransition) {
            // shorten both clips by the transition length so they overlap
            int durationLength = msToLength(durationMSec, fps);
            int prevIn = prevClip.getIn();
            int prevOut = prevClip.getOut();
            // The blank before clip clipIdx loses up to durationLength frames but keeps at least
            // one. For 500 ms at 25 fps (13 frames), a 0 to 99 blank ends at 86, while a 0 to 9
            // blank ends at 1 and shrinks by 8. shrinkLength is the actual reduction.
            int newLength = prevOut - durationLength;
            if (newLength <= prevIn)
                newLength = prevIn + 1;
            shrinkLength = durationLength = prevOut - newLength;
            mVideoTrack[prevTrackIndex].resize_clip(clipIdx - 1, prevIn, newLength);

            int nextIn = nextClip.getIn();
            // The blank opposite clip clipIdx shrinks by the same amount. The following clip on
            // the other track therefore moves earlier too and still starts where clip clipIdx
            // ends.
            int nextOut = nextClip.getOut() - shrinkLength;
            if (nextOut <= nextIn)
                nextOut = nextIn + 1;
            mVideoTrack[nextTrackIndex].resize_clip(clipIdx, nextIn, nextOut);

            // The transition begins where clip clipIdx now starts and covers the overlap.
            int start = mVideoTrack[prevTrackIndex].clip_start(clipIdx);
            // duration is the last offset, so the transition spans durationLength frames.
            int duration = durationLength - 1;
            String transitionType = "movit.mix";
            String transitionArg = null;
            switch (type) {
                case TYPE_MIX:
                    transitionType = "movit.mix";
                    transitionArg = null;
                    break;
                case TYPE_PUSH_LEFT:
                    transitionType = "movit.slide";
                    transitionArg = "0";
                    break;
                case TYPE_PUSH_RIGHT:
                    transitionType = "movit.slide";
                    transitionArg = "1";
                    break;
                case TYPE_PUSH_UP:
                    transitionType = "movit.slide";
                    transitionArg = "2";
                    break;
                case TYPE_PUSH_DOWN:
                    transitionType = "movit.slide";
                    transitionArg = "3";
                    break;
                default:
                    break;
            }
            // TYPE_MIX uses a null argument. The push types pass 0 for left, 1 for right, 2 for up
            // and 3 for down.
            Transition transition = new Transition(profile, transitionType, transitionArg);
            transition.setInAndOut(start, start + duration);
            // reverse is set when clip clipIdx is on track 0.
            if (prevTrackIndex == 0)
                transition.setInt("reverse", 1);
            mVideoTractor.plant_transition(transition, 0, 1);
            transition.destroy();
        }

        if (doGlint) {
            String flashMode = null;
            int duration = msToLength(durationMSec, fps);
            int halfDuration = duration / 2;
            // The flash straddles the cut by half its length on each side: 400 ms (10 frames) at a
            // cut at frame 100 gives frames 95 to 104.
            int start = mVideoTrack[prevTrackIndex].clip_start(clipIdx) - halfDuration;
            int end = mVideoTrack[prevTrackIndex].clip_start(clipIdx) + halfDuration - 1;
            switch (type) {
                case TYPE_WHITE:
                    flashMode = "white";
                    break;
                case TYPE_BLACK:
                    flashMode = "black";
                    break;
                default:
                    break;
            }
            // glint0 goes on the track of clip clipIdx - 1 and glint on the track of clip clipIdx,
            // both over the same frames.
            Filter glint0 = new Filter(profile, "movit.glint", flashMode);
            glint0.setInAndOut(start, end);
            mVideoTrack[nextTrackIndex].attach(glint0);
            glint0.destroy();

            Filter glint = new Filter(profile, "movit.glint", flashMode);
            glint.setInAndOut(start, end);
            mVideoTrack[prevTrackIndex].attach(glint);
            glint.destroy();
        }
        if (type == VideoTransitionType.TYPE_ZOOM) {
            int halfDuration = msToLength(durationMSec, fps) / 2;
            // Clip clipIdx - 1 moves from the full rect to 0.45 0.45 0.1 0.1 over its last
            // half-duration, and clip clipIdx moves back over its first. 500 ms (13 frames, half
            // 6) with 100 frames of playtime gives 94=0 0 1 1 1;100=0.45 0.45 0.1 0.1 1; and
            // 0=0.45 0.45 0.1 0.1 1;6=0 0 1 1 1;.
            int endTime0 = nextClip.getPlaytime() - halfDuration;
            int endTime1 = endTime0 + halfDuration;
            String zoomArg0 = String.format(Locale.US, "%d=0 0 1 1 1;%d=0.45 0.45 0.1 0.1 1;", endTime0, endTime1);
            String zoomArg1 = String.format(Locale.US, "%d=0.45 0.45 0.1 0.1 1;%d=0 0 1 1 1;", 0, halfDuration);
            String zoomArg;
            zoomArg = nextClip.get("zoom");
            // New keyframes are appended to any existing zoom string, such as the one setPicAffine
            // sets on pictures.
            if (zoomArg != null) {
                nextClip.set("zoom", zoomArg + zoomArg0);
            } else {
                nextClip.set("zoom", zoomArg0);
            }
            zoomArg = prevClip.get("zoom");
            if (zoomArg != null) {
                prevClip.set("zoom", zoomArg + zoomArg1);
            } else {
                prevClip.set("zoom", zoomArg1);
            }
        }
        // Transitions change the video length, so the overlay and music tractors are clamped
        // again.
        updatePlaytime();
    }

    /**
     * Turns the style filter off through its disable property, then releases the handle and clears
     * the field. No detach call is made.
     */
    public void removeStyleFilter () {
        if (mFilter != null) {
            mFilter.setInt("disable", 1);
            mFilter.destroy();
            mFilter = null;
        }
    }

    /**
     * Toggles the style filter's disable property without releasing it; does nothing when there is
     * no style filter.
     */
    public void enableStyleFilter(boolean enable) {
        if (mFilter != null) {
            if (enable)
                mFilter.setInt("disable", 0);
            else
                mFilter.setInt("disable", 1);
        }
    }

    /**
     * Sets the file0 property of the current style filter.
     */
    public void changeStyleFilterProp(String file) {
        if (mFilter != null) {
            mFilter.set("file0", file);
        } else {
            Log.e(TAG, "null style filter. Can't change ");
        }
    }

    /**
     * Removes the most recently added edit filter: disables it, releases it and drops it from the
     * list.
     */
    public void removeLastEditFilter () {
        if ((mFilterList != null) && (mFilterList.size() >0)) {
            int lastIndex = mFilterList.size() - 1;
            Filter filter = mFilterList.get(lastIndex);
            mFilterList.remove(lastIndex);
            filter.setInt("disable", 1);
            filter.destroy();
        }
    }

    public void removeAllEditFilter () {
        if (mFilterList != null) {
            while ((mFilterList.size() > 0)) {
                int lastIndex = mFilterList.size() - 1;
                Filter filter = mFilterList.get(lastIndex);
                mFilterList.remove(lastIndex);
                filter.setInt("disable", 1);
                filter.destroy();
            }
        }
    }

    /**
     * Adds a time-ranged effect over the whole final tractor for FT_TYPE_SHAKEN or
     * FT_TYPE_FOUR_SQUARE, described by inline YAML. FT_TYPE_NONE removes all edit filters, and
     * other types add nothing. A 1000 ms start with a 2000 ms duration at 25 fps covers frames 25
     * to 74.
     */
    public void addEditFilter (VideoFilterType filterType, int startMSec, int durationMSec) {
        Profile profile = getProfile();
        int fps = (int)profile.fps();
        int startIdx = msToLength(startMSec, fps);
        int durationIdx = msToLength(startMSec + durationMSec, fps) - 1;
        Filter filter = null;

        // compareTo returns 0 only for the same constant, so each check is an identity test.
        if (filterType.compareTo(VideoFilterType.FT_TYPE_NONE) == 0) {
            removeAllEditFilter();
        } else {
            if (filterType.compareTo(VideoFilterType.FT_TYPE_SHAKEN) == 0) {
                String materialArg = "---\nfilter:\n  - type: shaken\n...\n";
                filter = new Filter(profile, "movit.composite", materialArg);
                filter.setInAndOut(startIdx, durationIdx);
                mFinalTractor.attach(filter);
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_FOUR_SQUARE) == 0) {
                String materialArg = "---\nfilter:\n  - type: FourSquareGridEffect\n...\n";
                filter = new Filter(profile, "movit.composite", materialArg);
                filter.setInAndOut(startIdx, durationIdx);
                mFinalTractor.attach(filter);
            }

            if (filter != null) {
                // Kept so that removeLastEditFilter and removeAllEditFilter can disable and
                // release it later.
                mFilterList.add(filter);
            }
        }
    }

    /**
     * FT_TYPE_NONE removes the style filter. FT_TYPE_LUT replaces it with a LUT filter reading the
     * image at path, which must be non-empty. Other types are ignored.
     */
    public void addStyleFilterTypeAndPath(VideoFilterType filterType, String path) {
        Profile profile = getProfile();
        if (filterType.compareTo(VideoFilterType.FT_TYPE_NONE) == 0) {
            removeStyleFilter();
        } else if (filterType.compareTo(VideoFilterType.FT_TYPE_LUT) == 0) {
            if (path == null || path.length() == 0) {
                Log.e(TAG, "please set png path for Lut filter");
            } else {
                removeStyleFilter();
                mFilter = new Filter(profile, "movit.lut", path);
                mFinalTractor.attach(mFilter);
            }
        }
    }

    /**
     * Picks the YAML file for filterType's group from its ordinal position, with the entry index
     * as the distance from the group's first member. For example, FT_TYPE_CAMU_POPSTAR (ordinal
     * 10) minus FT_TYPE_CAMU_NOSTALGIA (9) is entry 1 of camu.yml. The old style filter is
     * replaced only when that entry exists, and the new one goes on mFinalTractor at full
     * intensity.
     */
    public void addStyleFilter(VideoFilterType filterType) {
        Profile profile = getProfile();
        int effectIndex = 0;
        if (filterType.compareTo(VideoFilterType.FT_TYPE_NONE) == 0) {
            removeStyleFilter();
        } else {
            // Each comparison tests against a group's last member, so the enum's declaration order
            // decides the group.
            if (filterType.compareTo(VideoFilterType.FT_TYPE_INSTA_XPROII) <= 0) {
                // The field materialYml is overwritten, so a later getMvProducer or
                // getFilterProducer reads this file.
                materialYml = mResoucePath  + "/filters/insta/insta.yml";
                effectIndex = filterType.ordinal() - VideoFilterType.FT_TYPE_INSTA_VALENCIA.ordinal();
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_CAMU_ETHEREAL) <= 0) {
                materialYml = mResoucePath  + "/filters/camu/camu.yml";
                effectIndex = filterType.ordinal() - VideoFilterType.FT_TYPE_CAMU_NOSTALGIA.ordinal();
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_FOOD_DELICIOUS) <= 0) {
                materialYml = mResoucePath  + "/filters/foods/foods.yml";
                effectIndex = filterType.ordinal() - VideoFilterType.FT_TYPE_FOOD_BREEZE.ordinal();
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_FOREST_STONE) <= 0) {
                materialYml = mResoucePath  + "/filters/forest/forest.yml";
                effectIndex = filterType.ordinal() - VideoFilterType.FT_TYPE_FOREST_GRIZZLY.ordinal();
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_MOVIE_AUTUMNTALE) <= 0) {
                materialYml = mResoucePath  + "/filters/movie/movie.yml";
                effectIndex = filterType.ordinal() - VideoFilterType.FT_TYPE_MOVIE_YEARBOOK.ordinal();
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_PLANTS_FROST) <= 0) {
                materialYml = mResoucePath  + "/filters/plants/plants.yml";
                effectIndex = filterType.ordinal() - VideoFilterType.FT_TYPE_PLANTS_WHITEDEW.ordinal();
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_PORTRAIT_WHITEN) <= 0) {
                materialYml = mResoucePath  + "/filters/portrait/portrait.yml";
                effectIndex = filterType.ordinal() - VideoFilterType.FT_TYPE_PORTRAIT_COOL.ordinal();
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_STREET_37TH) <= 0) {
                materialYml = mResoucePath  + "/filters/street/street.yml";
                effectIndex = filterType.ordinal() - VideoFilterType.FT_TYPE_STREET_AVENUE.ordinal();
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_WATER_SENTOSA) <= 0) {
                materialYml = mResoucePath  + "/filters/water/water.yml";
                effectIndex = filterType.ordinal() - VideoFilterType.FT_TYPE_WATER_FINCH.ordinal();
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_CLASSIC_LOMO) == 0) {
                // Each 7-series filter has its own file and uses entry 0.
                materialYml = mResoucePath  + "/filters/7/ClassicLomo/ClassicLomo.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_1_BLACK_WHITE) == 0) {
                materialYml = mResoucePath  + "/filters/7/BlackWhite_7_1/BlackWhite.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_1_80s) == 0) {
                materialYml = mResoucePath  + "/filters/7/80s/80s.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_1_LIGHT) == 0) {
                materialYml = mResoucePath  + "/filters/7/Light_7_1/Light_7_1.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_1_01) == 0) {
                materialYml = mResoucePath  + "/filters/7/7_1_01/7_1_01.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_FLEET_TIME) == 0) {
                materialYml = mResoucePath  + "/filters/7/FleetTime/FleetTime.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_1_FRESH) == 0) {
                materialYml = mResoucePath  + "/filters/7/Fresh_7_1/Fresh_7_1.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_1_JAPAN) == 0) {
                materialYml = mResoucePath  + "/filters/7/Japan_7_1/Japan_7_1.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_1_SWEET) == 0) {
                materialYml = mResoucePath  + "/filters/7/Sweet_7_1/Sweet_7_1.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_1_BEAUTY) == 0) {
                materialYml = mResoucePath  + "/filters/7/Beauty_7_1/Beauty_7_1.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_1_NATURE) == 0) {
                materialYml = mResoucePath  + "/filters/7/Nature_7_1/Nature_7_1.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_WHITEN) == 0) {
                materialYml = mResoucePath  + "/filters/7/Whiten/Whiten.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_BEAUTY) == 0) {
                materialYml = mResoucePath  + "/filters/7/Beauty/Beauty.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_COOL) == 0) {
                materialYml = mResoucePath  + "/filters/7/Cool/Cool.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_FILM) == 0) {
                materialYml = mResoucePath  + "/filters/7/Film/Film.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_SWEET) == 0) {
                materialYml = mResoucePath  + "/filters/7/Sweet/Sweet.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_JAPAN) == 0) {
                materialYml = mResoucePath  + "/filters/7/Japan/Japan.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_LIGHT) == 0) {
                materialYml = mResoucePath  + "/filters/7/Light/Light.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_LOMO) == 0) {
                materialYml = mResoucePath  + "/filters/7/Lomo/Lomo.yml";
            } else if (filterType.compareTo(VideoFilterType.FT_TYPE_7_MOPI) == 0) {
                materialYml = mResoucePath  + "/filters/7/Mopi/Mopi.yml";
            }
            // Types that match no branch, such as FT_TYPE_SHAKEN, keep the previous materialYml
            // and use entry 0.
            Properties filterData = new Properties(materialYml);
            if (filterData.valid()) {
                // effectIndex picks the entry in the file. An invalid entry leaves the old style
                // filter in place.
                Properties video = new Properties(filterData.getDataAt(effectIndex));
                if (video.valid()) {
                    removeStyleFilter();
                    // The entry's first item, serialised, is the composite filter's argument.
                    Properties videoFilterData = new Properties(video.getDataAt(0));
                    mFilter = new Filter(profile, "movit.composite", videoFilterData.serialise());
                    setIntensity(1.0);
                    mFinalTractor.attach(mFilter);
                    video.destroy();
                }
                filterData.destroy();
            }
        }
    }

    /**
     * Replaces the beauty filter with the first entry of Mopi.yml at the given mopi_level. level /
     * 100, clamped to 0 through 1, goes to setIntensity, which applies it to the style filter in
     * mFilter if one exists. For example, level 60 gives 0.6 and level 150 gives 1.
     */
    public void setBeautyFilterLevel(int level) {
        if (mBeautyFilter != null) {
            mBeautyFilter.setInt("disable", 1);
            mBeautyFilter.destroy();
            mBeautyFilter = null;
        }
        // A local path; the materialYml field is left unchanged.
        String materialYml = mResoucePath + "/filters/7/Mopi/Mopi.yml";
        Profile profile = getProfile();
        Properties filterData = new Properties(materialYml);
        if (filterData.valid()) {
            Properties video = new Properties(filterData.getDataAt(0));
            if (video.valid()) {
                if (mBeautyFilter != null) {
                    mBeautyFilter.setInt("disable", 1);
                    mBeautyFilter.destroy();
                    mBeautyFilter = null;
                }

                Properties videoFilterData = new Properties(video.getDataAt(0));
                mBeautyFilter = new Filter(profile, "movit.composite", videoFilterData.serialise());
                mBeautyFilter.setInt("mopi_level", level);
                double intensity = level * 1.0 / 100;
                if (intensity < 0) intensity = 0;
                if (intensity > 1) intensity = 1;
                setIntensity(intensity);
                mFinalTractor.attach(mBeautyFilter);
                video.destroy();
            }
            filterData.destroy();
        }
    }

    public void setOverlayTrackVisible(int trackIdx, boolean visible) {
        // trackIdx counts tracks of the overlay tractor, which holds the playlists built by
        // addEditOverlayTrack.
        Producer overlay = mOverlayTractor.track(trackIdx);
        if (visible)
            overlay.setInt("hide", 0);
        else
            overlay.setInt("hide", 1);
    }

    /**
     * Refreshes mFinalTractorLength and returns it in ms; 250 frames at 25 fps give 10000.
     */
    public long getPlayDuration() {
        Profile profile = getProfile();
        int fps = (int)profile.fps();
        mFinalTractorLength = mFinalTractor.getPlaytime();
        return lengthToMs(mFinalTractorLength, fps);
    }

    /**
     * Keeps the in-point and sets the out-point duration ms later: 4000 ms at 25 fps from in 0
     * gives frames 0 to 99. A zero or negative duration passes -1 as the out.
     */
    public void setPlayDuration(long duration) {
        Profile profile = getProfile();
        int fps = (int)profile.fps();
        int start = mFinalTractor.getIn();
        int end = duration <= 0 ? -1 : start + msToLength((int)duration, fps) - 1;
        mFinalTractor.setInAndOut(start, end);
        mFinalTractorLength = mFinalTractor.getPlaytime();
    }

    /**
     * Moves the in-point, keeps the out-point and seeks to frame 0; 2000 ms at 25 fps gives an
     * in-point of 50.
     */
    public void setPlayStartTime(long startTime) {
        Profile profile = getProfile();
        int newStart = msToLength((int)startTime, (int)profile.fps());
        mFinalTractor.setInAndOut(newStart, mFinalTractor.getOut());
        mFinalTractor.seek(0);
        mFinalTractorLength = mFinalTractor.getPlaytime();
    }

    /**
     * Releases the video playlists, the style, brightness, contrast and saturation filters and the
     * three sub-tractors, nulling each field so a repeated call skips what is already gone.
     * mFinalTractor, mBeautyFilter, the two volume filters and the edit filter list are left as
     * they are.
     */
    public void closeEditProducer()
    {
        if (mVideoTrack != null) {
            for (int i = 0; i < mVideoTrack.length; i++) {
                if (mVideoTrack[i] != null) {
                    mVideoTrack[i].destroy();
                    mVideoTrack[i] = null;
                }
            }
        }
        if (mFilter != null) {
            mFilter.destroy();
            mFilter = null;
        }
        if (mFilteredBrightnessFilter != null) {
            mFilteredBrightnessFilter.destroy();
            mFilteredBrightnessFilter = null;
        }

        if (mFilteredContrastFilter != null) {
            mFilteredContrastFilter.destroy();
            mFilteredContrastFilter = null;
        }
        if (mDefaultBrightnessFilter != null) {
            mDefaultBrightnessFilter.destroy();
            mDefaultBrightnessFilter = null;
        }
        if (mDefaultSaturationFilter != null) {
            mDefaultSaturationFilter.destroy();
            mDefaultSaturationFilter = null;
        }
        if (mDefaultContrastFilter != null) {
            mDefaultContrastFilter.destroy();
            mDefaultContrastFilter = null;
        }
        if (mVideoTractor != null) {
            mVideoTractor.destroy();
            mVideoTractor = null;
        }
        if (mOverlayTractor != null) {
            mOverlayTractor.destroy();
            mOverlayTractor = null;
        }
        if (mMusicTractor != null) {
            mMusicTractor.destroy();
            mMusicTractor = null;
        }
    }

    /**
     * Turns the original audio fully on or off through the shared volume filter; the music gain is
     * not touched.
     */
    public void switchAudio(boolean bSwitch) {
        if (mOrigVolumeFilter != null) {
            if (bSwitch)
                mOrigVolumeFilter.set("gain", "1.0");
            else
                mOrigVolumeFilter.set("gain", "0.0");
        }
    }

    /**
     * Balances original audio against music for a ratio from 0 (music only) to 100 (original
     * only), clamped. Above 50 the original stays at 1 and the music is lowered; otherwise the
     * music stays at 1 and the original is lowered. 75 gives music 25 / 75 = 0.333, 25 gives
     * original 0.333, and 50 gives both 1.
     */
    public void setVolumeRatio(int volumeRatio) {
        if (volumeRatio < 0)
            volumeRatio = 0;
        if (volumeRatio > 100)
            volumeRatio = 100;
        double origVolume = 1.0, musicVolume = 1.0;
        if (volumeRatio > 50)
            musicVolume = (100.0 - volumeRatio) / volumeRatio;
        else
            origVolume = volumeRatio * 1.0 / (100 - volumeRatio);
        mOrigVolumeFilter.set("gain", String.valueOf(origVolume));
        mMusicVolumeFilter.set("gain", String.valueOf(musicVolume));
        Log.e(TAG, "setVolumeRatio origVolume: " + origVolume + ". musicVolume:" + musicVolume);
    }

    /**
     * Percentages become gains without clamping, so 150 gives 1.5.
     */
    public void setVolume(int origVolume, int musicVolume) {
        double origVolume0 = origVolume * 1.0 / 100;
        double musicVolume0 = musicVolume * 1.0 / 100;
        mOrigVolumeFilter.set("gain", String.valueOf(origVolume0));
        mMusicVolumeFilter.set("gain", String.valueOf(musicVolume0));
        Log.e(TAG, "setVolume origVolume: " + origVolume0 + ". musicVolume:" + musicVolume0);
    }

    /**
     * Clamps to 0 through 1 and writes only to mFilter.
     */
    public void setIntensity(double intensity) {
        if (mFilter != null)
            mFilter.setDouble("intensity", Math.min(1.0, Math.max(intensity, 0.0)));
    }

    /**
     * Clamps param to [fLowIn, fHighIn] and maps it linearly onto [fLowOut, fHighOut]; a
     * zero-width input range returns 0. For example, 0.5 in -1 to 1 mapped onto -15 to 15 gives
     * 0.75 * 30 - 15 = 7.5.
     */
    private double getMappedMovitParam(double param, double fLowIn, double fHighIn, double fLowOut, double fHighOut) {
        double res = 0.0;
        if (fHighIn != fLowIn) {
            res = (Math.min(fHighIn, Math.max(param, fLowIn)) - fLowIn) / (fHighIn - fLowIn);
            res = res * (fHighOut - fLowOut) + fLowOut;
        }
        return res;
    }

    /**
     * Maps -1 to 1 onto -15 to 15. Does nothing until getFilterProducer creates the filter.
     */
    public void setFilteredBrightness(double brightness) {
        if (mFilteredBrightnessFilter != null) {
            double movitBrightness = getMappedMovitParam(brightness, -1.0, 1.0, -15.0, 15.0);
            mFilteredBrightnessFilter.setDouble("brightness", movitBrightness);
        }
    }

    /**
     * Negative values map onto -0.5 to 0 and positive values onto 0 to 1, so -0.4 gives 0.6 * 0.5
     * - 0.5 = -0.2 and 0.4 stays 0.4.
     */
    public void setFilteredContrast(double contrast) {
        if (mFilteredContrastFilter != null) {
            double movitContrast;
            if (contrast <= 0)
                movitContrast = getMappedMovitParam(contrast, -1.0, 0.0, -0.5, 0.0);
            else
                movitContrast = getMappedMovitParam(contrast, 0.0, 1.0, 0.0, 1.0);
            mFilteredContrastFilter.setDouble("contrast", movitContrast);
        }
    }

    /**
     * Same mapping as setFilteredBrightness, applied to the filter from getDefaultProducer.
     */
    public void setDefaultBrightness(double brightness) {
        if (mDefaultBrightnessFilter != null) {
            double movitBrightness = getMappedMovitParam(brightness, -1.0, 1.0, -15.0, 15.0);
            mDefaultBrightnessFilter.setDouble("brightness", movitBrightness);
        }
    }

    /**
     * Negative values map onto -1 to 0 unchanged, and positive values are scaled into 0 to 0.7, so
     * 0.5 gives 0.35.
     */
    public void setDefaultSaturation(double saturation) {
        if (mDefaultSaturationFilter != null) {
            double movitSaturation;
            if (saturation <= 0)
                movitSaturation = getMappedMovitParam(saturation, -1.0, 0.0, -1.0, 0.0);
            else
                movitSaturation = getMappedMovitParam(saturation, 0.0, 1.0, 0.0, 0.7);
            mDefaultSaturationFilter.setDouble("saturation", movitSaturation);
        }
    }

    public void setDefaultContrast(double contrast) {
        if (mDefaultContrastFilter != null) {
            double movitContrast;
            if (contrast <= 0)
                movitContrast = getMappedMovitParam(contrast, -1.0, 0.0, -0.5, 0.0);
            else
                movitContrast = getMappedMovitParam(contrast, 0.0, 1.0, 0.0, 1.0);
            mDefaultContrastFilter.setDouble("contrast", movitContrast);
        }
    }

    protected class EffectPlayListModel {
        public Playlist playList;
        public int index;
    }

    /**
     * Requested slot duration in ms. getMvProducer writes 0 for slots that bring their own file or
     * colour.
     */
    protected class CutInfo {
        public int durationMs;
        public CutInfo() {}
        public CutInfo(int durationMs) {
            this.durationMs = durationMs;
        }
    }

    protected class ClipInfoList {
        public long totalMs, inMs, outMs;
        public ClipInfoList(long totalMs, long inMs, long outMs) {
            this.totalMs = totalMs;
            this.inMs = inMs;
            this.outMs = outMs;
        }
    }

    /**
     * One blending segment from a MaterialTrack arg list. inPoint and outPoint are frames, and the
     * segment is appended as frames inPoint to outPoint - 1.
     */
    protected class MaterialBlendingParam {
        public String blendingType;
        public int inPoint;
        public int outPoint;
    }

    protected class ClipCutInfo {
        public int startMs;
        public int lenMs;

        public ClipCutInfo(int startMs, int lenMs) {
            this.startMs = startMs;
            this.lenMs = lenMs;
        }
    }

    /**
     * Subclass hook that builds a producer for playback from the clips and music.
     */
    public abstract Producer getPlayProducer(List<MvModel> mvModelList, List<MvModel> musicList);

    protected List<ClipCutInfo> clipCutInfo = new ArrayList<>();
    public List<ClipInfoList> clipInfoList = new ArrayList<>();
}
