/*
 * Android service that starts the download core manager when it is created, stops it when
 * destroyed, and exposes it to other processes through an AIDL binder. Each binder method only
 * forwards its argument to the object returned by DownloadCoreManager.getInstance, using the
 * context saved in onCreate, so onCreate must run before any binder call. Remote clients submit
 * and query tasks with FileDownloadExBean and register IDownloadCoreCallback objects to hear back
 * from the manager.
 */
package com.iqiyi.video.download.filedownload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.ipc.aidl.IDownloadCoreAidl;
import com.iqiyi.video.download.filedownload.ipc.aidl.IDownloadCoreCallback;

import org.velreren.basecore.storage.StorageUtils;

/**
 * IPC查询DownloadCoreManager
 *
 */
public class QiyiDownloadCoreService extends Service {


    private Context context;


    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so the anonymous binder methods, which run on binder threads, can reach the manager
        // without holding the service itself.
        context = this;
        // Storage utilities are initialised before the manager is started.
        StorageUtils.init(context);
        DownloadCoreManager.getInstance(this).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadCoreManager.getInstance(this).stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new stub is made for each bind, but every stub forwards to whatever getInstance
        // returns, so all clients share one manager state.
        return createBinder();
    }

    private  IDownloadCoreAidl.Stub createBinder() {
        return  new IDownloadCoreAidl.Stub() {
            @Override
            public void submitTask(FileDownloadExBean downloadExBean) {
                DownloadCoreManager.getInstance(context).submitTask(downloadExBean);
            }

            @Override
            public FileDownloadExBean queryTask(FileDownloadExBean downloadExBean) {
                return DownloadCoreManager.getInstance(context).queryTask(downloadExBean);
            }

            @Override
            public void registerCallback(IDownloadCoreCallback callback) {
                DownloadCoreManager.getInstance(context).registerCallback(callback);
            }

            @Override
            public void unregisterCallback(IDownloadCoreCallback callback) {
                DownloadCoreManager.getInstance(context).unregisterCallback(callback);
            }
        };
    }
}
