/*
 * Holds the state of one video download task (ids, file location, size and progress, display
 * titles, preview and star-image settings) and exposes it through the DownloadItem interface.
 * DOWNLOAD_KEY is built from albumId and tvId and drives getId and getJsonFileName, while equals
 * and hashCode compare albumId and tvId directly. Instances cross process boundaries as a
 * Parcelable, so writeToParcel and the Parcel constructor must handle fields in the same order.
 * update merges fresh values from another instance of the same task. Path helpers derive the
 * playable file, sprite preview pages and star images from downloadFileDir, fileName and albumId.
 */
package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;

/**
 * Sorted by _id through compareTo but equal by albumId and tvId, so sort order and equality use
 * different keys.
 */
public class DownloadObject implements Parcelable,
		Serializable,Comparable<DownloadObject>, DownloadItem  {



	/**
	 * Fixed so that Java serialization ignores field changes; changing it makes streams written
	 * with the old value fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -7276732366418609011L;

	/**
	 * Android's Parcelable contract requires this public static CREATOR; it rebuilds objects with
	 * the Parcel constructor, which must mirror writeToParcel.
	 */
	public static final Parcelable.Creator<DownloadObject> CREATOR = new Parcelable.Creator<DownloadObject>() {

		@Override
		public DownloadObject createFromParcel(Parcel source) {
			return new DownloadObject(source);
		}

		@Override
		public DownloadObject[] newArray(int size) {
			return new DownloadObject[size];
		}
		
	};

	/**
	 * Used for ordering in compareTo; update and the parcel copy it.
	 */
	public int _id;
	/**
	 * 专辑id
	 */
	public String albumId;

	/**
	 * 视频id
	 */
	
	public String tvId;

	
	/**
	 * Read and replaced through getDownloadUrl and setDownloadUrl.
	 */
	public String downloadRequestUrl;

	/**
	 * 这个是文件的本地保存路径
	 */
	public String downloadFileDir;


	/**
	 * 视频名称
	 */
	
	public String text;
	
	/**
	 * 视频副标题
	 */
	public String subTitle;

	
	public String fDownloadRequestUrl;
	
	/**
	 * Joined with downloadFileDir to form the download path, the in-progress path and the play
	 * file.
	 */
	public String fileName;
	
	/**
	 * Total size; when zero or negative, setCompleteSize forces progress to 0 instead of dividing
	 * by it.
	 */
	public long fileSize;
	
	/**
	 * Kept in step with taskStatus only through setStatus; update and the parcel copy both fields
	 * as they are.
	 */
	public DownloadState status;
	
	/**
	 * Percentage computed by setCompleteSize and turned back into a size by getCompleteSize.
	 */
	public float progress;
	
	public String imgUrl;
	
	/**
	 * 剧集集数
	 */
	public int episode;
	
	
	/**
	 * Must be positive and in the same unit as the timestamp passed to getPreImgPath.
	 */
	public long videoDuration;
	
	
	
	public int cid;
	
	/**
	 * 频道名称
	 */
	
	public String clm;
	
	
	public int res_type;
	
	/**
	 * 下载任务来源
	 */
	public DownloadSource downloadSource = DownloadSource.DOWNLOAD_DEFAULT;
	
	/**
	 * 显示类型
	 */
	public DisplayType displayType = DisplayType.SINGLE_EPISODE;
	
	/**
	 * 剧集名称
	 */
	public String _a_t;
	
	
	public String year;
	
	public int clicked;
	
	
	/**
	 * Starts at -1; the values 4, 6 and 8 change getPlayFile, isPlayFileExist, getFullName and
	 * autoNextTaskWhenError.
	 */
	public int downloadWay = -1;
	
	/**
	 * 是否是可播放的视频
	 */
	public boolean isDownloadPlay;
	
	
	/**
	 * 下载速度
	 */
	public long speed;
	
	public String errorCode;
	
	public String f4vJsonUrl;
	
	/**
	 * f4v json
	 */
	public Serializable f4vSections;

	/**
	 * Raw status code returned by getStatus; setStatus also maps it onto the status enum.
	 */
	private int taskStatus;
	
	/**下载任务标识：albumId_tvId*/
	public String DOWNLOAD_KEY;
	
	/**
	 * isVip reports true when this is greater than zero.
	 */
	public int _pc;

	public int t_3d = 1;
	
	public long playRc = -1;
	public String vid;
	public int video_type;
	public boolean is3DSource;
	/**
	 * Returned by getNeeddel; it is neither parceled nor copied by update, so a parceled copy
	 * starts again at 0.
	 */
	public int mNeedDel = 0;
	
	//加速速度
	public long accelerate_speed;
	
	public int ctype;
	public String sourceId;

    /**
     * Parceled but not copied by update.
     */
    public int auto = 0;
    
    public int vipVideo;

	/**VIP类型*/
	public String vipType;
    public int t_pano;
    
    /**是否是dubi视频*/
    public boolean isDubi;
    
    public boolean showDubi;
    
    
    public String preImgUrl;
    
    /**预览雪碧图规则*/
    public String preImgRule;
    
    /**雪碧图切图时间间隔*/
    public int preImgInterval;
    
    public String plistId;
    
    
    public boolean supportStar;//是否有明星信息
	/**
	 * 明星信息
	 * 多个明星标识以##分隔
	 */
    public String starInfo;
    
    /**
     * 付费标记
     */
    public String payMark;
    /**
     * Copied by update and parceled, like dl_complete_time below.
     */
    public String dl_cache_day;
    public long dl_complete_time;//下载完成时间
    
    /**
     * Chooses how getFullName and getName build the display title.
     */
    public enum DisplayType {
    	/**單個視頻*/
		SINGLE_EPISODE,
		/**綜藝視頻*/
		VARIETY_TYPE,
		/**電視劇和紀錄片*/
		TV_TYPE,
		/**專題類型*/
		SPECIAL_TYPE
	}

	public enum DownloadSource {
		DOWNLOAD_DEFAULT, DOWNLOAD_CLOUD_PUSH
	}

	/**
	 * Leaves DOWNLOAD_KEY null until setDownloadKey is called, so getId and getJsonFileName depend
	 * on that call.
	 */
	public DownloadObject() {
		
		

	}

	/**
	 * @param albumId 专辑id
	 * @param tvId 一般为视频id
	 * @param vid vid
	 */
	public DownloadObject(final String albumId, final String tvId, final String vid) {
		this.albumId = albumId;
		this.tvId = tvId;
		this.vid = vid;
		// Ids joined with an underscore, e.g. "a1" and "t2" give "a1_t2"; a null id becomes the
		// text "null".
		DOWNLOAD_KEY = albumId + "_" + tvId;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any new field must be added at
	 * the same position in both or every later field is misread.
	 */
	public DownloadObject(Parcel source) {
		albumId = source.readString();
		tvId = source.readString();
		downloadRequestUrl = source.readString();
		downloadFileDir = source.readString();
		_id = source.readInt();
		text = source.readString();
		subTitle=source.readString();
		fDownloadRequestUrl = source.readString();
		fileName = source.readString();
		fileSize = source.readLong();
		// Enums travel with readSerializable, so a null status written by writeToParcel comes back
		// as null.
		status = (DownloadState) source.readSerializable();
		progress = source.readFloat();
		imgUrl = source.readString();
		episode = source.readInt();
		videoDuration = source.readLong();
		cid = source.readInt();
		clm = source.readString();
		res_type = source.readInt();
		downloadSource = (DownloadSource) source.readSerializable();
		displayType = (DisplayType) source.readSerializable();
		_a_t = source.readString();
		year = source.readString();
		clicked = source.readInt();
		// Booleans are stored as ints, 1 for true and 0 for false.
		isDownloadPlay = source.readInt() == 1 ? true : false;
		speed = source.readLong();
		errorCode = source.readString();
		f4vJsonUrl = source.readString();
		f4vSections = source.readSerializable();
		taskStatus = source.readInt();
		_pc = source.readInt();
		downloadWay = source.readInt();
		auto = source.readInt();
		vid = source.readString();
		playRc = source.readLong();
		video_type = source.readInt();
		is3DSource = source.readInt() != 0;
		// The key is rebuilt from the ids just read instead of being parceled; this line reads
		// nothing, so the read order is unchanged.
		DOWNLOAD_KEY = albumId + "_" + tvId;
		accelerate_speed = source.readLong();
		ctype = source.readInt();
		sourceId = source.readString();
		vipVideo = source.readInt();
		vipType = source.readString();
		t_pano = source.readInt();
		t_3d = source.readInt();
		isDubi = source.readInt() != 0;
		showDubi = source.readInt() != 0;
		preImgUrl = source.readString();
		preImgRule = source.readString();
		preImgInterval = source.readInt();
		plistId = source.readString();
		supportStar = source.readInt() != 0;
		starInfo = source.readString();
		payMark = source.readString();
		dl_cache_day = source.readString();
		dl_complete_time = source.readLong();
	}
	
	/**
	 * Maps a playback timestamp to the local file of the sprite page that covers it, returning ""
	 * when the interval, rule, duration, rule format, timestamp range or image extension is
	 * unusable. Example: duration 600, interval 10 and a rule ending "-30" give 60 pictures and 2
	 * pages; timestamp 150 gives 2*150/600 = 0 plus 1, so page 1; timestamp 600 divides evenly and
	 * gives page 2; timestamp 0 gives page 0.
	 */
	public String getPreImgPath(long timestamp) {
		String preImgPath = "";
		/**切图时间间隔*/
		if(preImgInterval<=0)
			return preImgPath;
		/**雪碧图规则*/
		if(TextUtils.isEmpty(preImgRule))
			return preImgPath;
		/**视频总时长*/
		if(videoDuration<=0)
			return preImgPath;
		// The rule must split on "-" into exactly two parts; the second part is the number of
		// pictures per sprite page.
		String contents[] = preImgRule.split("-");
		if(contents==null||contents.length!=2)
			return preImgPath;
		
		if(timestamp<0||timestamp>videoDuration) {
			DebugLog.log("downloadObject", "preimgpath = ", preImgPath);
			return preImgPath;
		}
		
		// Falls back to 30 pictures per page when the second part is not an integer.
		int picNUm = 30;
		try {
			picNUm = Integer.parseInt(contents[1]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// 总的图片数量，按视频时长和切图间隔估算
		int picTotalNum = 0;
		// 雪碧图分页数量
		int spritePages = 0;
		// Ceiling division: 600/10 gives 60 pictures, while 605/10 gives 60 plus 1 to cover the
		// partial interval.
		if(videoDuration%preImgInterval==0) {
			picTotalNum = (int) videoDuration/preImgInterval;
		}else {
			picTotalNum = (int) videoDuration/preImgInterval+1;
		}
		// Ceiling division again: 61 pictures at 30 per page need 3 pages.
		if(picTotalNum%picNUm==0) {
			spritePages = picTotalNum/picNUm;
		}else {
			spritePages = picTotalNum/picNUm+1;
		}
		int page = 0;
		// The integer product spritePages*timestamp/videoDuration is floored, and 1 is added
		// unless timestamp divides evenly by videoDuration.
		if(timestamp%videoDuration==0) {
			page = (int) (spritePages*timestamp/videoDuration);
		}else {
			page = (int) (spritePages*timestamp/videoDuration)+1;
		}
		// The extension, including its dot, comes from the last dot in preImgUrl, e.g. ".jpg";
		// with no dot the method returns "".
		int index = preImgUrl.lastIndexOf(".");
		String imgType = "";
		if(index==-1) {
			return preImgPath;
		}else {
			imgType = preImgUrl.substring(index);
		}
		// The page number and extension are appended straight after the save directory with no
		// separator, e.g. "/d" gives "/d1.jpg".
		preImgPath = getSaveDir()+page+imgType;
		return preImgPath;
	}
	
	/**
	 * Star slice data sits beside the downloaded file, named after it with ".star" appended.
	 */
	public String getStarSliceFilePath() {
		return getDownloadPath()+".star";
	}
	
	/**
	 * Splits starInfo on "##" into star ids, lists getStarImgDir, and maps the full path of each
	 * file whose name starts with an id and splits on "##" into exactly two parts to the second
	 * part minus ".png". Example: ids "s1##s2" and file "s1##Name.png" give dir/s1##Name.png to
	 * "Name". Every early exit returns an empty map, never null.
	 */
	public HashMap<String, String> getStarNameAndImg() {
		HashMap<String,String> starNameAndImgPath = new HashMap<String,String>();
		String[] ids;
		if(TextUtils.isEmpty(starInfo)) {
			DebugLog.log("DownloadObject", "starInfo is null");
			return starNameAndImgPath;
		}else{
			ids = starInfo.split("##");
		}
		if(ids==null||ids.length==0) {
			DebugLog.log("DownloadObject", "starIds is null");
			return starNameAndImgPath;
		}
		String imgPath = getStarImgDir();
		if(TextUtils.isEmpty(imgPath)) {
			DebugLog.log("DownloadObject", "star img dir is null");
			return starNameAndImgPath;
		}
		File dir = new File(imgPath);
		// File.list returns null when the path is not a directory or cannot be read, which the
		// next check handles.
		String[] paths = dir.list();
		if(paths==null||paths.length==0) {
			DebugLog.log("DownloadObject", "img paths is null");
			return starNameAndImgPath;
		}
		for (String starId : ids) {
			for (String imgFileName : paths) {
				if(imgFileName.startsWith(starId)) {
					String[] names = imgFileName.split("##");
					if(names==null||names.length!=2) {
						continue;
					}
					try {
						String path = imgPath+File.separator+imgFileName;
						String name = names[1].replace(".png","");
						starNameAndImgPath.put(path, name);
						// The name is URL-decoded only for the log; the map keeps the encoded
						// form.
						DebugLog.log("DownloadObject", URLDecoder.decode(name),"--",path);
					} catch (Exception e) {
						ExceptionUtils.handle(e);
					}
				}
			}
		}
		return starNameAndImgPath;
	}
	
	/**
	 * Builds parent of downloadFileDir, then "starImg", then albumId; a null downloadFileDir or a
	 * missing parent throws inside the try, and the method then returns "".
	 */
	public String getStarImgDir() {
		String img = "";
		try {
			img = new File(downloadFileDir).getParentFile().getAbsolutePath()+File.separator
					+"starImg"+File.separator+albumId;
		} catch (Exception e) {
			ExceptionUtils.handle(e);
		}
		DebugLog.log("DownloadObject","getStarImgDir:",img);
		return img;
	}
	
	@Override
	public String toString() {
		return "DownloadObject{" +
				"albumId='" + albumId + '\'' +
				", tvId='" + tvId + '\'' +
				", res_type=" + res_type +
				", _id=" + _id +
				", vid='" + vid + '\'' +
				", fileName='" + fileName + '\'' +
				", downloadFileDir='" + downloadFileDir + '\'' +
				", imgUrl='" + imgUrl + '\'' +
				", text='" + text + '\'' +
				", subTitle='" + subTitle + '\'' +
				", DOWNLOAD_KEY='" + DOWNLOAD_KEY + '\'' +
				", downloadWay=" + downloadWay +
				", downloadRequestUrl='" + downloadRequestUrl + '\'' +
				", displayType=" + displayType +
				", fileSize=" + fileSize +
				", progress=" + progress +
				", status=" + status +
				", clicked=" + clicked +
				", videoDuration=" + videoDuration +
				", clm='" + clm + '\'' +
				", _a_t='" + _a_t + '\'' +
				", episode=" + episode +
				", year='" + year + '\'' +
				", playRc=" + playRc +
				", taskStatus=" + taskStatus +
				", speed=" + speed +
				", errorCode='" + errorCode + '\'' +
				", _pc=" + _pc +
				", vipType=" + vipType +
				", payMark=" + payMark +
				", dl_cache_day=" + dl_cache_day +
				", dl_complete_time=" + dl_complete_time +
				"}";
	}
	
	

	/**
	 * No file descriptors are written, so the flag mask is 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order is the wire format read by the Parcel constructor; keep both lists aligned.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(albumId);
		dest.writeString(tvId);
		dest.writeString(downloadRequestUrl);
		dest.writeString(downloadFileDir);
		dest.writeInt(_id);
		dest.writeString(text);
		dest.writeString(subTitle);
		dest.writeString(fDownloadRequestUrl);
		dest.writeString(fileName);
		dest.writeLong(fileSize);
		// Enums and f4vSections go through writeSerializable, which also accepts null.
		dest.writeSerializable(status);
		dest.writeFloat(progress);
		dest.writeString(imgUrl);
		dest.writeInt(episode);
		dest.writeLong(videoDuration);
		dest.writeInt(cid);
		dest.writeString(clm);
		dest.writeInt(res_type);
		dest.writeSerializable(downloadSource);
		dest.writeSerializable(displayType);
		dest.writeString(_a_t);
		dest.writeString(year);
		dest.writeInt(clicked);
		
		dest.writeInt(isDownloadPlay ? 1 : 0);
		dest.writeLong(speed);
		dest.writeString(errorCode);
		dest.writeString(f4vJsonUrl);
		dest.writeSerializable(f4vSections);
		dest.writeInt(taskStatus);
		dest.writeInt(_pc);
		dest.writeInt(downloadWay);
		dest.writeInt(auto);
		dest.writeString(vid);
		dest.writeLong(playRc);
		dest.writeInt(video_type);
		dest.writeInt(is3DSource ? 1 : 0);
		dest.writeLong(accelerate_speed);
		dest.writeInt(ctype);
		dest.writeString(sourceId);
		dest.writeInt(vipVideo);
		dest.writeString(vipType);
		dest.writeInt(t_pano);
		dest.writeInt(t_3d);
		dest.writeInt(isDubi?1:0);
		dest.writeInt(showDubi?1:0);
		dest.writeString(preImgUrl);
		dest.writeString(preImgRule);
		dest.writeInt(preImgInterval);
		dest.writeString(plistId);
		dest.writeInt(supportStar?1:0);
		dest.writeString(starInfo);
		dest.writeString(payMark);
		dest.writeString(dl_cache_day);
		dest.writeLong(dl_complete_time);
	}

	/**
	 * When the other object has non-empty albumId and tvId, equality compares those two ids;
	 * otherwise it falls back to identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof DownloadObject) {
			DownloadObject object = (DownloadObject) o;
			if (!TextUtils.isEmpty(object.albumId)
					&& !TextUtils.isEmpty(object.tvId)) {
				return object.albumId.equals(albumId)
						&& object.tvId.equals(tvId);
			}
		}
		return super.equals(o);
	}

	public String getAlbumId() {
		return albumId;
	}

	public String getTVId() {
		return tvId;
	}

	/**
	 * 用同一任务的另一个downloadObject更新本地字段
	 * @param remoteDownloadObject 同一任务的downloadObject
	 */
	public void update(DownloadObject remoteDownloadObject) {
		// Merges only when the remote object equals this one, which needs this object's ids to be
		// non-empty or both to be the same instance; albumId, tvId, vid, video_type, is3DSource,
		// auto, mNeedDel and DOWNLOAD_KEY keep their local values.
		if (remoteDownloadObject.equals(this)) {
			this.downloadRequestUrl = remoteDownloadObject.downloadRequestUrl;
			this.downloadFileDir = remoteDownloadObject.downloadFileDir;
			this._id = remoteDownloadObject._id;
			this.text = remoteDownloadObject.text;
			this.subTitle=remoteDownloadObject.subTitle;
			this.fDownloadRequestUrl = remoteDownloadObject.fDownloadRequestUrl;
			this.fileName = remoteDownloadObject.fileName;
			this.fileSize = remoteDownloadObject.fileSize;
			this.status = remoteDownloadObject.status;
			this.progress = remoteDownloadObject.progress;
			this.imgUrl = remoteDownloadObject.imgUrl;
			this.episode = remoteDownloadObject.episode;
			this.videoDuration = remoteDownloadObject.videoDuration;
			this.cid = remoteDownloadObject.cid;
			this.clm = remoteDownloadObject.clm;
			this.res_type = remoteDownloadObject.res_type;
			this.downloadSource = remoteDownloadObject.downloadSource;
			this.displayType = remoteDownloadObject.displayType;
			this._a_t = remoteDownloadObject._a_t;
			this.year = remoteDownloadObject.year;
			this.clicked = remoteDownloadObject.clicked;
			this.downloadWay = remoteDownloadObject.downloadWay;
			
			
			this.playRc = remoteDownloadObject.playRc;
			this.accelerate_speed = remoteDownloadObject.accelerate_speed;
			this.isDownloadPlay = remoteDownloadObject.isDownloadPlay;
			this.speed = remoteDownloadObject.speed;
			this.errorCode = remoteDownloadObject.errorCode;
			this.f4vJsonUrl = remoteDownloadObject.f4vJsonUrl;
			// The reference is assigned, so both objects then share the same sections object.
			this.f4vSections = remoteDownloadObject.f4vSections;
			this.taskStatus = remoteDownloadObject.taskStatus;
			this._pc = remoteDownloadObject._pc;
			this.ctype = remoteDownloadObject.ctype;
			this.sourceId = remoteDownloadObject.sourceId;
			this.vipVideo = remoteDownloadObject.vipVideo;
			this.vipType = remoteDownloadObject.vipType;
			this.t_pano = remoteDownloadObject.t_pano;
			this.t_3d = remoteDownloadObject.t_3d;
			this.isDubi = remoteDownloadObject.isDubi;
			this.showDubi = remoteDownloadObject.showDubi;
			this.preImgUrl = remoteDownloadObject.preImgUrl;
			this.preImgRule = remoteDownloadObject.preImgRule;
			this.preImgInterval = remoteDownloadObject.preImgInterval;
			this.plistId = remoteDownloadObject.plistId;
			this.supportStar = remoteDownloadObject.supportStar;
			this.starInfo = remoteDownloadObject.starInfo;
			this.payMark = remoteDownloadObject.payMark;
			this.dl_cache_day = remoteDownloadObject.dl_cache_day;
			this.dl_complete_time = remoteDownloadObject.dl_complete_time;
		}
	}


	@Override
	public String getId() {
		// Null until a constructor with ids or setDownloadKey has set the key.
		return DOWNLOAD_KEY;
	}


	public int getDownWay() {
		return downloadWay;
	}

	public int getType() {
		return 1;
	}


	@Override
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}


	public boolean isAllowInMobile() {
		return false;
	}

	@Override
	public ScheduleBean getScheduleBean() {
		return null;
	}

	@Override
	public String getDownloadUrl() {
		return downloadRequestUrl;
	}

	@Override
	public void setDownloadUrl(String downloadUrl) {
		this.downloadRequestUrl = downloadUrl;
	}


	@Override
	public String getDownloadPath() {
		// Joins directory and name with the platform separator; a null part appears as "null" in
		// the path.
		return downloadFileDir + File.separator + fileName;
	}

	/**
	 * 文件的总大小
	 */
	@Override
	public long getFileSzie() {
		return fileSize;
	}
	/**
	 * 设置总大小
	 */
	@Override
	public void setFileSize(long fileSize) {
		this.fileSize=fileSize;
	}

	/**
	 * 根据已经下载好的文件大小和总大小，设置已经下载好了的信息
	 * 
	 */
	@Override
	public void setCompleteSize(long completeSize) {
		// Guards the division below; with fileSize 200 and completeSize 50, progress becomes 25.0.
		if(fileSize<=0) {
			progress = 0;
			return;
		}
		// Divides as doubles before narrowing to float, so large sizes do not lose precision in
		// the ratio.
		progress = (float) ((double)completeSize /(double)fileSize)*100;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	public long getSpeed() {
		return speed;
	}

	@Override
	public void setSpeed(long speed) {
		this.speed = speed;
	}


	@Override
	public String getDownloadingPath() {
		// Gives the same path as getDownloadPath.
		return downloadFileDir + File.separator + fileName;
	}

	@Override
	public int getNeeddel() {
		return mNeedDel;
	}

	@Override
	public String getSaveDir() {
		return downloadFileDir;
	}

	@Override
	public boolean recoverToDoStatus() {
		return true;
	}

	@Override
	public int getStatus() {
		return taskStatus;
	}

	/**
	 * Codes -1 to 5 each map to one DownloadState; any other code updates taskStatus but leaves
	 * status unchanged.
	 */
	@Override
	public void setStatus(int status) {
		this.taskStatus = status;
		switch (taskStatus) {
		case 5:
			this.status = DownloadState.PAUSING;
			break;
		case 0:
			this.status = DownloadState.DEFAULT;
			break;
		case 1:
			this.status = DownloadState.DOWNLOADING;
			break;
		case 2:
			this.status = DownloadState.FINISHED;
			break;
		case 3:
			this.status= DownloadState.FAILED;
			break;
		case 4:
			this.status = DownloadState.STARTING;
			break;
		case -1:
			this.status = DownloadState.WAITING;
			break;

		}
	}



	@Override
	public long getCompleteSize() {
		// Inverse of setCompleteSize: fileSize 200 at progress 25 gives 50; the long cast
		// truncates any fraction.
		return (long) (fileSize*progress/100.0f);
	}



	public boolean isNeedForeground() {
		return true;
	}


	/**
	 * Sets both ids and rebuilds the key together so getId stays consistent with them.
	 */
	public void setDownloadKey(String albumId, String tvId) {
		this.albumId = albumId;
		this.tvId = tvId;
		DOWNLOAD_KEY =  albumId + "_" + tvId;
	}
	
	/**
	 * Builds a list title from displayType: a variety show gives clm and year separated by a
	 * space, and a TV show gives _a_t plus the episode label, e.g. "Drama" and 3 give "Drama 第3集",
	 * unless downloadWay is 6, in which case it gives text. The initial "??" is overwritten on
	 * every branch.
	 */
	public String getFullName() {
		String name = "??";
		switch (this.displayType) {
		case VARIETY_TYPE:
			name = clm + " " + year;
			break;
		case TV_TYPE:
			if(downloadWay == 6) {
				name = text;
			} else {
				name = _a_t + " 第"+episode+"集";
			}
			break;
		case SPECIAL_TYPE:
			name = text;
			break;
		case SINGLE_EPISODE:
			name = text;
			break;
		default:
			name = text;
			break;
		}
		return name;
	}
	
	/**
	 * Shorter title: clm for variety, _a_t for TV and special types, text otherwise.
	 */
	public String getName() {
		String name = this.text;
		switch (this.displayType) {
		case VARIETY_TYPE:
			name = clm;
			break;
		case TV_TYPE:
		case SPECIAL_TYPE:
			name = _a_t;
			break;
		case SINGLE_EPISODE:
			name = text;
			break;
		default:
			name = text;
			break;
		}
		return name;
	}
	
	public String getJsonFileName() {
		// e.g. key "a1_t2" gives "a1_t2.json".
		return getId() + ".json";
	}
	

	 public boolean canPlay() {
	        return isDownloadPlay;
	 }

	 /**
	  * Picks the file the player should open: for downloadWay 4 the directory itself, for 8 the
	  * first existing file among the original name and its .tqs, .temp and .tqc forms, and
	  * otherwise directory plus fileName. The result is never null but may not exist.
	  */
	 public File getPlayFile() {
	        File file = null;
	        DebugLog.log("downloadplay", "播放视频，获取播放路径");
	        if (downloadWay == 4) {
	            file = new File(downloadFileDir);
	        } else {
	            File origin = new File(downloadFileDir, fileName);
	            file = origin;
	            // downloadWay为8时，原文件不存在则依次检查.tqs、.temp、.tqc文件
	            if (downloadWay == 8) {
	                if (!origin.exists()) {
	                    String path = origin.getAbsolutePath() + ".tqs";
	                    file = new File(path);
	                    if (file.exists()) {
	                        DebugLog.log("downloadplay", ".tqs文件存在");
	                    } else {
	                        DebugLog.log("downloadplay", ".tqs文件不存在，检测.temp");
	                        path = origin.getAbsolutePath() + ".temp";
	                        file = new File(path);
	                        if (file.exists()) {
	                            DebugLog.log("downloadplay", ".temp文件存在");
	                        } else {
	                            DebugLog.log("downloadplay", ".temp文件不存在,检测tqc");
	                            path = origin.getAbsolutePath() + ".tqc";
	                            file = new File(path);
	                            if (file.exists()) {
	                                DebugLog.log("downloadplay", ".tqc文件存在");
	                            } else {
	                                DebugLog.log("downloadplay", ".tqc文件不存在");
	                                file = origin;
	                            }
	                        }
	                    }
	                }
	                // An existing file under the original name always wins over any suffixed form.
	                File downloaded = new File(downloadFileDir, fileName);
	                if (downloaded.exists()) {
	                    file = downloaded;
	                }
	            }
	        }
	        return file;
	    }

	    /**
	     * Uses the same fallback chain as getPlayFile, but for downloadWay 4 it checks directory
	     * plus fileName rather than the directory.
	     */
	    public boolean isPlayFileExist() {
	    	File origin = new File(downloadFileDir, fileName);
	    	File file = origin;
			// downloadWay为8时，原文件不存在则依次检查.tqs、.temp、.tqc文件
			if (downloadWay == 8) {
				if (!origin.exists()) {
					String path = origin.getAbsolutePath() + ".tqs";
					file = new File(path);
					if (file.exists()) {
						DebugLog.log("downloadplay", ".tqs文件存在");
					} else {
						DebugLog.log("downloadplay", ".tqs文件不存在，检测.temp");
						path = origin.getAbsolutePath() + ".temp";
						file = new File(path);
						if (file.exists()) {
							DebugLog.log("downloadplay", ".temp文件存在");
						} else {
							DebugLog.log("downloadplay", ".temp文件不存在,检测tqc");
							path = origin.getAbsolutePath() + ".tqc";
							file = new File(path);
							if (file.exists()) {
								DebugLog.log("downloadplay", ".tqc文件存在");
							} else {
								DebugLog.log("downloadplay", ".tqc文件不存在");
								file = origin;
							}
						}
					}
				}
				File downloaded = new File(downloadFileDir, fileName);
				if (downloaded.exists()) {
					file = downloaded;
				}
			}
			if (DebugLog.isDebug() && file != null) {
				DebugLog.log("downloadplay", "downloadplay路径 = "
						+ file.getAbsolutePath());
			}
			return file.exists();
	    }

	    /**
	    * 判断视频是否为VIP视频
	     * @return true-VIP视频；false-非VIP视频
	     */
	    public boolean isVip() {
	        // A positive _pc marks the video as VIP.
	        return _pc > 0;
	    }

		/**
		 * Uses Java serialization to turn f4vSections into bytes; returns null when the field is
		 * null or writing fails, e.g. NotSerializableException from a nested object.
		 */
		public byte[] f4vSectionsObj2Bytes() {
			byte[] bytes = null;
			if (f4vSections != null) {
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(bos);
					oos.writeObject(f4vSections);
					oos.close();
					bytes = bos.toByteArray();
					return bytes;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			return bytes;
		}

		/**
		 * Inverse of f4vSectionsObj2Bytes; returns null for null input or when reading fails, such
		 * as on corrupt bytes or an unknown class.
		 */
		public Serializable bytes2F4vSectionsObj(byte[] bytes) {
			if (bytes != null) {
				try {
					ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
					ObjectInputStream ois = new ObjectInputStream(bis);
					 Serializable obj = (Serializable) ois.readObject();
					ois.close();
					return obj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			return null;
		}

	@Override
	public int compareTo(DownloadObject another) {
		// Ascending by _id.
		return this._id - another._id;
	}

	@Override
	public int hashCode() {
		// Sums the hash codes of both ids, treating null as 0, so objects equal by id get the same
		// hash.
		return (albumId == null ? 0 : albumId.hashCode()) + (tvId == null ? 0 : tvId.hashCode());
	}

	// 本类未实现Cloneable，克隆失败时返回自身
	@Override
	public Object clone() {
		DownloadObject copy;
		try {
			copy = (DownloadObject) super.clone();
		} catch (CloneNotSupportedException e) {
			copy = this;
		}
		return copy;
	}

	/**
	 * Only tasks with downloadWay 8 report false here.
	 */
	public boolean autoNextTaskWhenError() {
		return downloadWay != 8;
	}
}
