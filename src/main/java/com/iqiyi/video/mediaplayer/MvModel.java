/*
 * Holds one timeline item: its type, source path, size, rotation, timing, crop points, output
 * placement, fade lengths and pause mappings. It can travel as a Parcelable or through Java
 * serialization. writeToParcel and the private Parcel constructor use the same field order, so any
 * field added to one must be added to the other at the same position. MediaCodecStorage reads
 * video items' path, size, rotation, start time and duration from it.
 */
package com.iqiyi.video.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MvModel implements Parcelable, Serializable {
	
	private static final String TAG = "MaterialItemModel";
	
	/**
	 * Rebuilds models through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<MvModel> CREATOR = new Parcelable.Creator<MvModel>() {

		@Override
		public MvModel createFromParcel(Parcel source) {
			return new MvModel(source);
		}

		@Override
		public MvModel[] newArray(int size) {
			return new MvModel[size];
		}
	};

	/**
	 * Values for itemType; MediaCodecStorage takes only TYPE_VIDEO items.
	 */
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_PIC = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_COLOR = 3;

	private int itemType;
	private long id;
	private String path;
	private String thumbnailPath;
	private boolean isPick = false;
	private int group = 0;
	private long dateTaken;
	private long duration = 0;
	private int width;
	private int height;
	/**
	 * Copied into MediaFileInfo.rotation by MediaCodecStorage.
	 */
	private int angel;
	/**
	 * MediaCodecStorage adds this to duration to get an item's end time.
	 */
	private long startTime;
	private long outputStartTime;
	private double playSpeed;
	/**
	 * Carried by Java serialization only: neither the copy constructor nor the parcel methods
	 * include it, and thumbnailPath is likewise absent from both.
	 */
	private ArrayList<PauseMappingInfo> pauseMappingInfoList = new ArrayList<PauseMappingInfo>();
	/**
	 * Crop points keyed by an int index; put replaces any entry at a repeated index.
	 */
	private HashMap<Integer, CropInfo> cropInfoArray = new HashMap<Integer, MvModel.CropInfo>();
	/**
	 * Defaults: centre at (0.5, 0.5), width 1, angle 0.
	 */
	private OutputPosition outputPos = new OutputPosition(0.5, 0.5, 1, 0);
	private int mFadeInTime = 300;
	private int mFadeOutTime = 300;

	public void clearCropInfo() {
		if (cropInfoArray.size() > 0) {
			cropInfoArray.clear();
		}
	}

	public void addCropInfoPoint(int index, CropInfo cropInfo) {

		cropInfoArray.put(index, cropInfo);
	}

	/**
	 * Stores the caller's map itself, and getCropInfo returns the live map, so later edits on
	 * either side change this model.
	 */
	public void setCropInfo(HashMap<Integer, CropInfo> cropinfo) {
		cropInfoArray = cropinfo;

	}

	public HashMap<Integer, CropInfo> getCropInfo() {
		return cropInfoArray;

	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public static class CropInfo implements Serializable {
		public double cropX;
		public double cropY;
		public double cropWidth;
		public double cropHeight;

		public CropInfo(double left, double top, double width, double height) {
			cropX = left;
			cropY = top;
			cropWidth = width;
			cropHeight = height;
		}
	}

	public static class OutputPosition implements Serializable {
		public double outputCenterX;
		public double outputCenterY;
		public double outputWidth;
		public double outputAngle;

		public OutputPosition(double centerX, double centerY, double width, double angle) {
			outputCenterX = centerX;
			outputCenterY = centerY;
			outputWidth = width;
			outputAngle = angle;
		}
	}

	private static class PauseMappingInfo implements Serializable {
		public long originStartPts;
		public long originEndPts;
		public long matiralPts;
	}

	public void clearPauseMappingInfoList() {
		pauseMappingInfoList.clear();
	}

	public void addPauseMappingInfoToList(int start, int end, int material) {

		PauseMappingInfo pauseInfo = new PauseMappingInfo();
		pauseInfo.originStartPts = start;
		pauseInfo.originEndPts = end;
		pauseInfo.matiralPts = material;

		pauseMappingInfoList.add(pauseInfo);
	}

	/**
	 * Each entry adds three numbers, each followed by a space: entries (0, 1000, 500) and (2000,
	 * 3000, 1500) give "0 1000 500 2000 3000 1500 ", and no entries give an empty result.
	 */
	public String getPauseMappingInfoListContent() {
		String content = "";
		if (!pauseMappingInfoList.isEmpty()) {
			for (int i = 0; i < pauseMappingInfoList.size(); i++) {
				PauseMappingInfo tempPauseInfo = pauseMappingInfoList.get(i);

				content = content + tempPauseInfo.originStartPts + " ";
				content = content + tempPauseInfo.originEndPts + " ";
				content = content + tempPauseInfo.matiralPts + " ";
			}
			return content;
		} else {
			return "";
		}

	}

	public MvModel() {

	}

	/**
	 * Shallow copy: cropInfoArray and outputPos are shared with src, so edits through one model
	 * show in the other; thumbnailPath and pause mappings are not copied.
	 */
	public MvModel(MvModel src) {
		itemType = src.itemType;
		id = src.id;
		path = src.path;
		isPick = src.isPick;
		group = src.group;
		dateTaken = src.dateTaken;
		duration = src.duration;
		width = src.width;
		height = src.height;
		angel = src.angel;
		startTime = src.startTime;
		cropInfoArray = src.cropInfoArray;
		outputStartTime = src.outputStartTime;
		playSpeed = src.playSpeed;
		outputPos = src.outputPos;
		mFadeInTime = src.mFadeInTime;
		mFadeOutTime = src.mFadeOutTime;
	}

	private MvModel(Parcel in) {
		itemType = in.readInt();
		id = in.readLong();
		path = in.readString();
		// isPick is written with writeValue, so it comes back as a boxed Boolean.
		isPick = (Boolean) in.readValue(Boolean.class.getClassLoader());
		group = in.readInt();
		dateTaken = in.readLong();
		duration = in.readLong();
		width = in.readInt();
		height = in.readInt();
		angel = in.readInt();
		startTime = in.readLong();
		if (cropInfoArray.size() > 0) {
			cropInfoArray.clear();
		}
		// Crop count, then for each entry its key and four doubles in cropX, cropY, cropWidth,
		// cropHeight order, matching writeToParcel.
		int count = in.readInt();

		for (int i = 0; i < count; i++) {
			int key = in.readInt();
			double cropX = in.readDouble();
			double cropY = in.readDouble();
			double cropWidth = in.readDouble();
			double cropHeight = in.readDouble();
			CropInfo info = new CropInfo(cropX, cropY, cropWidth, cropHeight);
			cropInfoArray.put(key, info);
		}

		outputStartTime = in.readLong();
		playSpeed = in.readDouble();
		// Fills the default outputPos created by the field initializer rather than a new object.
		outputPos.outputCenterX = in.readDouble();
		outputPos.outputCenterY = in.readDouble();
		outputPos.outputWidth = in.readDouble();
		outputPos.outputAngle = in.readDouble();
		mFadeInTime=in.readInt();
		mFadeOutTime=in.readInt();

	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getDateTaken() {
		return dateTaken;
	}

	public void setDateTaken(long dateTaken) {
		this.dateTaken = dateTaken;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public boolean isPick() {
		return isPick;
	}

	public void setPick(boolean isPick) {
		this.isPick = isPick;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash, folding its upper 32 bits into the lower: id 5 gives 31 + 5 =
		// 36. equals also requires matching ids, so equal models hash alike.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MvModel other = (MvModel) obj;
		// Equal only when itemType, path and id all match.
		if (itemType != other.itemType) {
			return false;
		}

		// The path check is skipped when this model's path is null.
		if (path != null && !path.equals(other.getPath())) {
			return false;
		}

		if (id != other.id) {
			return false;
		}

		return true;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getAngel() {
		return angel;
	}

	public void setAngel(int angel) {
		this.angel = angel;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getOutputStartTime() {
		return outputStartTime;
	}

	public void setOutputStartTime(long outputStartTime) {
		this.outputStartTime = outputStartTime;
	}

	public double getPlaySpeed() {
		return playSpeed;
	}

	public void setPlaySpeed(double playSpeed) {
		this.playSpeed = playSpeed;
	}

	public OutputPosition getOutputPosition() {
		return outputPos;
	}

	public void setOutputPosition(OutputPosition p) {
		this.outputPos = p;
	}

	@Override
	public String toString() {
		return "MaterialItemModel [itemType=" + itemType + ", path=" + path + ", isPick=" + isPick + ", group=" + group + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(itemType);
		out.writeLong(id);
		out.writeString(path);
		out.writeValue(isPick);
		out.writeInt(group);
		out.writeLong(dateTaken);
		out.writeLong(duration);
		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(angel);
		out.writeLong(startTime);
		// HashMap iteration order is arbitrary, but the reader puts each entry under its key, so
		// the order does not matter.
		out.writeInt(cropInfoArray.size());
		for (Map.Entry<Integer, CropInfo> entry : cropInfoArray.entrySet()) {
			out.writeInt(entry.getKey());
			CropInfo info = entry.getValue();
			out.writeDouble(info.cropX);
			out.writeDouble(info.cropY);
			out.writeDouble(info.cropWidth);
			out.writeDouble(info.cropHeight);
		}
		out.writeLong(outputStartTime);
		out.writeDouble(playSpeed);
		out.writeDouble(outputPos.outputCenterX);
		out.writeDouble(outputPos.outputCenterY);
		out.writeDouble(outputPos.outputWidth);
		out.writeDouble(outputPos.outputAngle);
		out.writeInt(mFadeInTime);
		out.writeInt(mFadeOutTime);
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public void setFadeInTime(int overLapStartTime) {
		this.mFadeInTime = overLapStartTime;
	}
	
	public void setFadeOutTime(int totalTime){
		this.mFadeOutTime = totalTime;
	}
	
	public int getFadeInTime(){
		return mFadeInTime;
	}
	
	public int getFadeOutTime(){
		return mFadeOutTime;
	}
	
}
