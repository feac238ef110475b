/*
 * Binder IPC contract the download core uses to reach a client: onDownloadEvent pushes a
 * FileDownloadExBean to the listener, and onDownloadQuery sends one and gets a bean back. Stub
 * decodes calls on the listener's side and Proxy encodes them on the caller's side, using
 * transaction code 1 for events and 2 for queries, each with an interface token and a 0/1 null
 * flag before the bean.
 */
package com.iqiyi.video.download.filedownload.ipc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;

public interface IDownloadCoreCallback
  extends IInterface
{

  public abstract void onDownloadEvent(FileDownloadExBean filedownloadexbean)
    throws RemoteException;

  public abstract FileDownloadExBean onDownloadQuery(FileDownloadExBean filedownloadexbean)
    throws RemoteException;

  /**
   * Base class a listener extends; onTransact reads the parcel and calls the matching abstract
   * method.
   */
  public static abstract class Stub extends Binder
    implements IDownloadCoreCallback
  {
    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Hands back the local object when the binder is in this process, and a Proxy wrapping it
     * otherwise; null input gives null.
     */
    public static IDownloadCoreCallback asInterface(IBinder obj)
    {
      IDownloadCoreCallback result;
      if(obj == null)
        result = null;
      else
      {
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if(iin != null && (iin instanceof IDownloadCoreCallback))
          result = (IDownloadCoreCallback)iin;
        else
          result = new Proxy(obj);
      }
      return result;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Codes outside 1 and 2 go to Binder's default handling, which covers standard framework
     * requests.
     */
    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
                    throws RemoteException
    {
      FileDownloadExBean filedownloadexbean = null;
      boolean handled;
      switch(i)
      {
      default:
        handled = super.onTransact(i, parcel, parcel1, j);
        break;

      case INTERFACE_TRANSACTION :
        parcel1.writeString(DESCRIPTOR);
        handled = true;
        break;

      // The event bean is optional: a presence flag of 0 delivers null to onDownloadEvent.
      case 1:
        parcel.enforceInterface(DESCRIPTOR);
        if(parcel.readInt() != 0)
          filedownloadexbean = FileDownloadExBean.CREATOR.createFromParcel(parcel);
        onDownloadEvent(filedownloadexbean);
        parcel1.writeNoException();
        handled = true;
        break;

      // Writes the no-exception marker before the result, because Proxy reads the exception status
      // first and only then the bean.
      case 2:
        parcel.enforceInterface(DESCRIPTOR);
        if(parcel.readInt() != 0)
          filedownloadexbean = FileDownloadExBean.CREATOR.createFromParcel(parcel);
        filedownloadexbean = onDownloadQuery(filedownloadexbean);
        parcel1.writeNoException();
        if(filedownloadexbean != null)
        {
          parcel1.writeInt(1);
          filedownloadexbean.writeToParcel(parcel1, 1);
        } else
        {
          parcel1.writeInt(0);
        }
        handled = true;
        break;
      }
      return handled;
    }

    private static final String DESCRIPTOR = "com.iqiyi.video.download.filedownload.ipc.aidl.IDownloadCoreCallback";


    /**
     * Caller-side implementation that parcels each call and sends it to the listener's binder.
     */
    private static class Proxy
            implements IDownloadCoreCallback
    {

      @Override
      public IBinder asBinder()
      {
        return remote;
      }

      @Override
      public void onDownloadEvent(FileDownloadExBean filedownloadexbean)
              throws RemoteException
      {
        Parcel parcel;
        Parcel parcel1;
        parcel = Parcel.obtain();
        parcel1 = Parcel.obtain();
        try
        {
          parcel.writeInterfaceToken(DESCRIPTOR);
          if(filedownloadexbean != null)
          {
            parcel.writeInt(1);
            filedownloadexbean.writeToParcel(parcel, 0);
          } else
          {
            parcel.writeInt(0);
          }
          // A synchronous call, so the caller waits until the listener's onDownloadEvent has
          // returned or thrown.
          remote.transact(1, parcel, parcel1, 0);
          parcel1.readException();
        }
        finally
        {
          parcel1.recycle();
          parcel.recycle();
        }
      }

      @Override
      public FileDownloadExBean onDownloadQuery(FileDownloadExBean filedownloadexbean)
              throws RemoteException
      {
        Parcel parcel;
        Parcel parcel1;
        parcel = Parcel.obtain();
        parcel1 = Parcel.obtain();
        try
        {
          parcel.writeInterfaceToken(DESCRIPTOR);
          if(filedownloadexbean != null)
          {
            parcel.writeInt(1);
            filedownloadexbean.writeToParcel(parcel, 0);
          } else
          {
            parcel.writeInt(0);
          }
          remote.transact(2, parcel, parcel1, 0);
          parcel1.readException();
          // A 0 flag means the listener returned null, so null is returned here too.
          if(parcel1.readInt() != 0)
            filedownloadexbean = FileDownloadExBean.CREATOR.createFromParcel(parcel1);
          else
            filedownloadexbean = null;
          return filedownloadexbean;
        }
        finally
        {
          parcel1.recycle();
          parcel.recycle();
        }
      }

      private IBinder remote;

      Proxy(IBinder ibinder)
      {
        remote = ibinder;
      }
    }

  }
}
