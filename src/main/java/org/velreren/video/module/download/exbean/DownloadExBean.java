/*
 * A message bean passed between modules that carries an action code (mAction from ModuleBean), a
 * subAction, and whichever download payload the action needs. The payload can be lists of download
 * objects, APKs, file objects, videos, keys, tasks or paths; single objects; or scalar parameters.
 * Any field may be left null. It is Parcelable, so writeToParcel and the Parcel constructor must
 * handle every field in the same order, with the binder carried as a strong binder reference.
 */
package org.velreren.video.module.download.exbean;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

import org.velreren.video.module.icommunication.ModuleBean;

public class DownloadExBean extends ModuleBean implements Parcelable {
    /**
     * Any of these lists may be null; writeList records null and readArrayList returns null for
     * it.
     */
    public List<DownloadObject> downloadObjects;
    public List<DownloadAPK> apks;
    public List<FileDownloadObject> fileObjects;
    public List<VideoInfo> objectItems;
    public List<DownloadKeyBean> fileItems;
    public List<DownloadTask> taskItems;

    public List<String> paths;

    public DownloadObject downloadObject;
    public DownloadAPK apk;
    public FileDownloadObject fileObject;
    public String fileName;
    public String savePath;
    public int status;
    public int mode;
    /**
     * Values must be types Parcel can write, or writeMap fails at runtime.
     */
    public Map<String, Object> params;
    public ParamBean paramBean;
    public long fileSize;
    public AutoEntity autoEntity;
    /**
     * Passed with writeStrongBinder, so the receiver gets a binder reference rather than a copied
     * object.
     */
    public IBinder binder;

    public int subAction;

    public DownloadExBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mAction is inherited from ModuleBean and is written first, together with subAction, so
        // the receiver reads the action before the payload.
        dest.writeInt(mAction);
        dest.writeInt(subAction);
        dest.writeList(downloadObjects);
        dest.writeList(apks);
        dest.writeList(fileObjects);
        dest.writeList(objectItems);
        dest.writeList(fileItems);
        dest.writeList(taskItems);
        dest.writeList(paths);
        // writeParcelable accepts null and readParcelable then returns null, so unused
        // single-object slots cost little.
        dest.writeParcelable(downloadObject, flags);
        dest.writeParcelable(apk, flags);
        dest.writeParcelable(fileObject, flags);
        dest.writeString(fileName);
        dest.writeString(savePath);
        dest.writeInt(status);
        dest.writeInt(mode);
        dest.writeMap(params);
        dest.writeParcelable(paramBean, flags);
        dest.writeLong(fileSize);
        dest.writeParcelable(autoEntity, flags);
        dest.writeStrongBinder(binder);
    }

    /**
     * Reads in the exact order writeToParcel writes; any mismatch shifts every later field.
     */
    protected DownloadExBean(Parcel in) {
        mAction = in.readInt();
        subAction = in.readInt();
        downloadObjects = in.readArrayList(DownloadObject.class.getClassLoader());
        apks = in.readArrayList(DownloadAPK.class.getClassLoader());
        fileObjects = in.readArrayList(FileDownloadObject.class.getClassLoader());
        objectItems = in.readArrayList(VideoInfo.class.getClassLoader());
        fileItems = in.readArrayList(DownloadKeyBean.class.getClassLoader());
        taskItems = in.readArrayList(DownloadTask.class.getClassLoader());
        paths = in.readArrayList(String.class.getClassLoader());
        downloadObject = in.readParcelable(DownloadObject.class.getClassLoader());
        apk = in.readParcelable(DownloadAPK.class.getClassLoader());
        fileObject = in.readParcelable(FileDownloadObject.class.getClassLoader());
        fileName = in.readString();
        savePath = in.readString();
        status = in.readInt();
        mode = in.readInt();
        // Every map value is resolved with DownloadObject's class loader, whatever its actual
        // type.
        params = in.readHashMap(DownloadObject.class.getClassLoader());
        paramBean = in.readParcelable(ParamBean.class.getClassLoader());
        fileSize = in.readLong();
        autoEntity = in.readParcelable(AutoEntity.class.getClassLoader());
        binder = in.readStrongBinder();
    }

    /**
     * Raw Creator: createFromParcel goes through fromParcel and newArray through newTypedArray to
     * produce typed instances.
     */
    public static final Creator<DownloadExBean> CREATOR = new Creator() {
        public DownloadExBean fromParcel(Parcel in) {
            return new DownloadExBean(in);
        }

        public DownloadExBean[] newTypedArray(int size) {
            return new DownloadExBean[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newTypedArray(size);
        }
    };
}
