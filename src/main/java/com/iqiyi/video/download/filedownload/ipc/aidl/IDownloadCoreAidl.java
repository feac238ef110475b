/*
 * Binder IPC contract for a download core: clients submit and query FileDownloadExBean tasks and
 * register or unregister IDownloadCoreCallback listeners. Stub receives parcels on the serving
 * side and calls its own abstract methods, while Proxy writes the same parcels on the calling
 * side. Each method maps to a fixed transaction code, 1 submit, 2 query, 3 register, 4 unregister,
 * so both sides must keep the same codes and the same field order.
 */
package com.iqiyi.video.download.filedownload.ipc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;

public interface IDownloadCoreAidl
  extends IInterface
{
  public abstract void registerCallback(IDownloadCoreCallback callback)
    throws RemoteException;

  public abstract FileDownloadExBean queryTask(FileDownloadExBean bean)
    throws RemoteException;

  public abstract void unregisterCallback(IDownloadCoreCallback callback)
    throws RemoteException;

  public abstract void submitTask(FileDownloadExBean bean)
    throws RemoteException;

  /**
   * Base class for the serving side; a subclass implements the four methods, and onTransact
   * dispatches incoming calls to them.
   */
  public static abstract class Stub extends Binder
    implements IDownloadCoreAidl
  {
    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns the local object when the binder lives in this process, so the call needs no
     * parceling; otherwise it wraps the binder in a Proxy. A null binder gives null.
     */
    public static IDownloadCoreAidl asInterface(IBinder obj)
    {
      IDownloadCoreAidl result;
      if(obj == null)
        result = null;
      else
      {
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if(iin != null && (iin instanceof IDownloadCoreAidl))
          result = (IDownloadCoreAidl)iin;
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
     * Every call checks the interface token first, then reads a 0/1 presence flag before an
     * optional bean, mirroring what Proxy writes.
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

      // Lets the framework ask which interface this binder implements.
      case INTERFACE_TRANSACTION :
        parcel1.writeString(DESCRIPTOR);
        handled = true;
        break;

      case 1:
        parcel.enforceInterface(DESCRIPTOR);
        // A flag of 0 means the caller passed null, so submitTask then receives null.
        if(parcel.readInt() != 0)
          filedownloadexbean = FileDownloadExBean.CREATOR.createFromParcel(parcel);
        submitTask(filedownloadexbean);
        parcel1.writeNoException();
        handled = true;
        break;

      case 2:
        parcel.enforceInterface(DESCRIPTOR);
        if(parcel.readInt() != 0)
          filedownloadexbean = FileDownloadExBean.CREATOR.createFromParcel(parcel);
        filedownloadexbean = queryTask(filedownloadexbean);
        parcel1.writeNoException();
        // Writes the same presence flag for the reply; flag 1 on writeToParcel marks the bean as a
        // return value.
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

      case 3:
        parcel.enforceInterface(DESCRIPTOR);
        // The callback arrives as a raw binder and is wrapped back into an IDownloadCoreCallback,
        // which is a Proxy when the caller lives in another process.
        registerCallback(com.iqiyi.video.download.filedownload.ipc.aidl.IDownloadCoreCallback.Stub.asInterface(parcel.readStrongBinder()));
        parcel1.writeNoException();
        handled = true;
        break;

      case 4:
        parcel.enforceInterface(DESCRIPTOR);
        unregisterCallback(com.iqiyi.video.download.filedownload.ipc.aidl.IDownloadCoreCallback.Stub.asInterface(parcel.readStrongBinder()));
        parcel1.writeNoException();
        handled = true;
        break;
      }
      return handled;
    }

    private static final String DESCRIPTOR = "com.iqiyi.video.download.filedownload.ipc.aidl.IDownloadCoreAidl";


    private static class Proxy
            implements IDownloadCoreAidl
    {

      @Override
      public IBinder asBinder()
      {
        return remote;
      }

      @Override
      public void registerCallback(IDownloadCoreCallback idownloadcorecallback)
              throws RemoteException
      {
        Parcel parcel;
        Parcel parcel1;
        parcel = Parcel.obtain();
        parcel1 = Parcel.obtain();
        try
        {
          // The token must come first because the receiving onTransact checks it before reading
          // anything else.
          parcel.writeInterfaceToken(DESCRIPTOR);
          IBinder ibinder;
          if(idownloadcorecallback != null)
            ibinder = idownloadcorecallback.asBinder();
          else
            ibinder = null;
          parcel.writeStrongBinder(ibinder);
          // Flags 0 makes this a two-way call that waits until the remote side has run
          // registerCallback.
          remote.transact(3, parcel, parcel1, 0);
          // Rethrows on this side any exception the remote side recorded in the reply.
          parcel1.readException();
        }
        finally
        {
          // Both parcels come from a shared pool and are returned in finally, so they are released
          // even when transact throws.
          parcel1.recycle();
          parcel.recycle();
        }
      }

      @Override
      public FileDownloadExBean queryTask(FileDownloadExBean filedownloadexbean)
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
          // Reads the presence flag written by Stub, so a null result on the remote side comes
          // back as null here.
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

      @Override
      public void submitTask(FileDownloadExBean filedownloadexbean) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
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
      public void unregisterCallback(IDownloadCoreCallback idownloadcorecallback)
              throws RemoteException
      {
        Parcel parcel;
        Parcel parcel1;
        parcel = Parcel.obtain();
        parcel1 = Parcel.obtain();
        try
        {
          parcel.writeInterfaceToken(DESCRIPTOR);
          IBinder ibinder;
          if(idownloadcorecallback != null)
            ibinder = idownloadcorecallback.asBinder();
          else
            ibinder = null;
          parcel.writeStrongBinder(ibinder);
          remote.transact(4, parcel, parcel1, 0);
          parcel1.readException();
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
