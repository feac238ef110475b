/*
 * Carries a file-download request as a Parcelable so it can be passed through an Intent or Binder:
 * a type code, one download object or a list of them, names, title, save path, priority, position
 * and a Bundle of extras. The Parcel constructor and writeToParcel must handle the fields in
 * exactly the same order. userData is never written, so it arrives as null on the receiving side.
 */
package com.iqiyi.video.download.filedownload;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.velreren.video.module.download.exbean.FileDownloadObject;

public class FileDownloadExBean implements Parcelable {
	/**
	 * Android rebuilds instances through this static CREATOR, which delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<FileDownloadExBean> CREATOR = new Creator<FileDownloadExBean>() {
		@Override
		public FileDownloadExBean createFromParcel(Parcel source) {
			return new FileDownloadExBean(source);
		}

		@Override
		public FileDownloadExBean[] newArray(int size) {
			return new FileDownloadExBean[size];
		}
	};
	public int downloadType;
	public FileDownloadObject downloadObject;
	public List<FileDownloadObject> downloadObjects;
	public List<String> names;
	public String title;
	public String savePath;
	public int priority;
	public int position;
	public Bundle extras;
	// not written to the parcel
	public Object userData;

	public FileDownloadExBean() {
	}

	public FileDownloadExBean(int downloadType) {
		this.downloadType = downloadType;
	}

	public int getDownloadType() {
		return downloadType;
	}

	/**
	 * Reads back in the same order writeToParcel writes, so any added field needs matching changes
	 * in both places.
	 */
	protected FileDownloadExBean(Parcel source) {
		downloadType = source.readInt();
		downloadObject = (FileDownloadObject) source.readParcelable(FileDownloadObject.class.getClassLoader());
		// The FileDownloadObject class loader is passed so the list elements can be unmarshalled
		// as that type.
		downloadObjects = source.readArrayList(FileDownloadObject.class.getClassLoader());
		names = source.readArrayList(String.class.getClassLoader());
		title = source.readString();
		savePath = source.readString();
		priority = source.readInt();
		position = source.readInt();
		extras = source.readBundle();
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(downloadType);
		dest.writeParcelable(downloadObject, flags);
		dest.writeList(downloadObjects);
		dest.writeList(names);
		dest.writeString(title);
		dest.writeString(savePath);
		dest.writeInt(priority);
		dest.writeInt(position);
		dest.writeBundle(extras);
	}
}
