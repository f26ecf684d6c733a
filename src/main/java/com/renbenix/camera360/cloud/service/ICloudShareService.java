/*
 * Defines a cross-process Binder interface of 23 methods, plus the two halves that carry its
 * calls: Stub, which a service subclasses to receive calls, and Proxy, which a client uses to send
 * them. A caller obtains an instance through Stub.asInterface. In the same process this returns
 * the service object itself; otherwise it returns a Proxy. Each Proxy method writes an interface
 * token and its arguments into a Parcel, calls transact with a numeric code, then reads back any
 * exception and the result. Stub.onTransact switches on that code, checks the token, reads the
 * arguments in the same order, calls the abstract method and writes a no-exception marker followed
 * by the result.
 */
package com.renbenix.camera360.cloud.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call may cross a process boundary, and the
 * binder link can fail before the service replies.
 */
public abstract interface ICloudShareService
  extends IInterface
{
  /**
   * Parameters cross the wire as two strings, two longs, then three strings. Proxy and Stub must
   * write and read them in exactly this order, or the values land in the wrong parameters.
   */
  public abstract void CSS_addUploadData(String first, String second, long third, long fourth, String fifth, String sixth, String seventh)
    throws RemoteException;

  public abstract void CSS_cancelLogin()
    throws RemoteException;

  public abstract boolean CSS_checkLogined()
    throws RemoteException;

  public abstract void CSS_closeAutoUpload()
    throws RemoteException;

  public abstract void CSS_closeUploadFor3G()
    throws RemoteException;

  public abstract void CSS_closeUploadForBatty()
    throws RemoteException;

  public abstract void CSS_closeUploadForWifi()
    throws RemoteException;

  public abstract boolean CSS_getAutoUpload()
    throws RemoteException;

  /**
   * The int result is passed through unchanged by both halves, so any range rules come only from
   * the implementing service.
   */
  public abstract int CSS_getCurrentUploaded()
    throws RemoteException;

  public abstract boolean CSS_getServiceStatus()
    throws RemoteException;

  public abstract boolean CSS_getUploadFor3G()
    throws RemoteException;

  public abstract boolean CSS_getUploadForBatty()
    throws RemoteException;

  public abstract boolean CSS_getUploadForWifi()
    throws RemoteException;

  /**
   * The array travels as a length followed by its elements, so a null returned by the service
   * arrives at the client as null rather than as an empty array.
   */
  public abstract int[] CSS_getUploadedCount()
    throws RemoteException;

  public abstract void CSS_offLogin()
    throws RemoteException;

  public abstract void CSS_openAutoUpload()
    throws RemoteException;

  public abstract void CSS_openUploadFor3G()
    throws RemoteException;

  public abstract void CSS_openUploadForBatty()
    throws RemoteException;

  public abstract void CSS_openUploadForWifi()
    throws RemoteException;

  /**
   * The two strings are sent in declaration order. The boolean result crosses the wire as 1 or 0.
   */
  public abstract boolean CSS_registerUser(String userName, String password)
    throws RemoteException;

  public abstract void CSS_startUpload()
    throws RemoteException;

  public abstract void CSS_stopUpload()
    throws RemoteException;

  public abstract boolean CSS_userLogin(String userName, String password)
    throws RemoteException;

  /**
   * The receiving half: a service object extends this class, implements the abstract methods, and
   * hands itself out as an IBinder. Its onTransact turns incoming parcels back into method calls.
   */
  public static abstract class Stub extends Binder
    implements ICloudShareService
  {
    /**
     * The descriptor text identifies the interface. The same text is written as the token, checked
     * by enforceInterface, and passed to attachInterface and queryLocalInterface. Changing it in
     * one place but not the others breaks every call.
     */
    private static final String DESCRIPTOR = "com.renbenix.camera360.cloud.service.ICloudShareService";
    /**
     * Transaction codes run 1 to 23, with one code per method and no duplicates. Proxy sends and
     * Stub dispatches on these same constants, so renumbering is harmless only if both sides still
     * share this class.
     */
    static final int TRANSACTION_CSS_addUploadData = 6;
    static final int TRANSACTION_CSS_cancelLogin = 3;
    static final int TRANSACTION_CSS_checkLogined = 5;
    static final int TRANSACTION_CSS_closeAutoUpload = 13;
    static final int TRANSACTION_CSS_closeUploadFor3G = 19;
    static final int TRANSACTION_CSS_closeUploadForBatty = 22;
    static final int TRANSACTION_CSS_closeUploadForWifi = 16;
    static final int TRANSACTION_CSS_getAutoUpload = 14;
    static final int TRANSACTION_CSS_getCurrentUploaded = 10;
    static final int TRANSACTION_CSS_getServiceStatus = 1;
    static final int TRANSACTION_CSS_getUploadFor3G = 20;
    static final int TRANSACTION_CSS_getUploadForBatty = 23;
    static final int TRANSACTION_CSS_getUploadForWifi = 17;
    static final int TRANSACTION_CSS_getUploadedCount = 9;
    static final int TRANSACTION_CSS_offLogin = 11;
    static final int TRANSACTION_CSS_openAutoUpload = 12;
    static final int TRANSACTION_CSS_openUploadFor3G = 18;
    static final int TRANSACTION_CSS_openUploadForBatty = 21;
    static final int TRANSACTION_CSS_openUploadForWifi = 15;
    static final int TRANSACTION_CSS_registerUser = 4;
    static final int TRANSACTION_CSS_startUpload = 8;
    static final int TRANSACTION_CSS_stopUpload = 7;
    static final int TRANSACTION_CSS_userLogin = 2;

    /**
     * Registering this object under the descriptor lets queryLocalInterface on the same binder
     * return it directly. A caller in the same process then skips parceling entirely.
     */
    public Stub()
    {
      attachInterface(this, "com.renbenix.camera360.cloud.service.ICloudShareService");
    }

    /**
     * Returns null for a null binder. If the binder belongs to a local object implementing this
     * interface, that object is returned. Any other binder, typically one from another process, is
     * wrapped in a new Proxy.
     */
    public static ICloudShareService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
      // The instanceof check guards against an object registered under the same descriptor that
      // does not implement this interface; such a binder falls through to a Proxy.
      if ((localInterface != null) && ((localInterface instanceof ICloudShareService)))
        return (ICloudShareService)localInterface;
      return new Proxy(binder);
    }

    /**
     * The stub is itself the binder, so clients that receive it through asBinder get the object
     * that onTransact runs on.
     */
    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Each handled case returns true after writing its reply. Codes not listed here go to Binder's
     * default handling, which decides what unknown codes return.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        // Unknown codes, including any a newer client might send, are left to the Binder base
        // class instead of being rejected here.
        return super.onTransact(code, data, reply, flags);
      // interface descriptor query
      case INTERFACE_TRANSACTION:
        // Answers the interface-descriptor query without any token check, so a caller can learn
        // which interface this binder speaks.
        reply.writeString("com.renbenix.camera360.cloud.service.ICloudShareService");
        return true;
      case TRANSACTION_CSS_getServiceStatus:
        // enforceInterface reads the token that Proxy wrote first and throws if it names a
        // different interface. It must run before any argument is read, because the token sits at
        // the front of the parcel.
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        boolean serviceStatus = CSS_getServiceStatus();
        // The no-exception marker must come before the result. Proxy calls readException first and
        // only then reads the int, so swapping these writes would misalign the reply.
        reply.writeNoException();
        // A boolean is sent as an int: true becomes 1 and false becomes 0. The Proxy side treats
        // any nonzero value as true.
        int serviceStatusValue = 0;
        if (serviceStatus)
          serviceStatusValue = 1;
        reply.writeInt(serviceStatusValue);
        return true;
      case TRANSACTION_CSS_userLogin:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        // Java evaluates arguments left to right, so the first readString fills the user name and
        // the second fills the password, matching the order Proxy wrote them.
        boolean loginResult = CSS_userLogin(data.readString(), data.readString());
        reply.writeNoException();
        int loginValue = 0;
        if (loginResult)
          loginValue = 1;
        reply.writeInt(loginValue);
        return true;
      case TRANSACTION_CSS_cancelLogin:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        // Void methods reply with only the no-exception marker. The Proxy still waits for it,
        // because transact is called without the one-way flag.
        CSS_cancelLogin();
        reply.writeNoException();
        return true;
      case TRANSACTION_CSS_registerUser:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        // Uses the same two-string layout as login: the name is read first, then the password. The
        // result goes back as 1 for true and 0 for false.
        boolean registerResult = CSS_registerUser(data.readString(), data.readString());
        reply.writeNoException();
        int registerValue = 0;
        if (registerResult)
          registerValue = 1;
        reply.writeInt(registerValue);
        return true;
      case TRANSACTION_CSS_checkLogined:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        boolean logined = CSS_checkLogined();
        reply.writeNoException();
        int loginedValue = 0;
        if (logined)
          loginedValue = 1;
        reply.writeInt(loginedValue);
        return true;
      case TRANSACTION_CSS_addUploadData:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        // Reads follow the parcel layout string, string, long, long, string, string, string.
        // Left-to-right argument evaluation keeps each read matched to its parameter position.
        CSS_addUploadData(data.readString(), data.readString(), data.readLong(), data.readLong(), data.readString(), data.readString(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_CSS_stopUpload:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        CSS_stopUpload();
        reply.writeNoException();
        return true;
      case TRANSACTION_CSS_startUpload:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        CSS_startUpload();
        reply.writeNoException();
        return true;
      case TRANSACTION_CSS_getUploadedCount:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        // The array returned here is written straight into the reply. Proxy rebuilds it with
        // createIntArray, so the element count travels with it.
        int[] uploadedCount = CSS_getUploadedCount();
        reply.writeNoException();
        reply.writeIntArray(uploadedCount);
        return true;
      case TRANSACTION_CSS_getCurrentUploaded:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        // A plain int result needs no conversion; it is written after the no-exception marker like
        // every other result.
        int currentUploaded = CSS_getCurrentUploaded();
        reply.writeNoException();
        reply.writeInt(currentUploaded);
        return true;
      case TRANSACTION_CSS_offLogin:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        // Like the other parameterless void methods, this case only checks the token, invokes the
        // method and acknowledges.
        CSS_offLogin();
        reply.writeNoException();
        return true;
      case TRANSACTION_CSS_openAutoUpload:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        CSS_openAutoUpload();
        reply.writeNoException();
        return true;
      case TRANSACTION_CSS_closeAutoUpload:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        CSS_closeAutoUpload();
        reply.writeNoException();
        return true;
      case TRANSACTION_CSS_getAutoUpload:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        // Follows the same 1/0 boolean encoding as the other boolean getters.
        boolean autoUpload = CSS_getAutoUpload();
        reply.writeNoException();
        int autoUploadValue = 0;
        if (autoUpload)
          autoUploadValue = 1;
        reply.writeInt(autoUploadValue);
        return true;
      case TRANSACTION_CSS_openUploadForWifi:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        CSS_openUploadForWifi();
        reply.writeNoException();
        return true;
      case TRANSACTION_CSS_closeUploadForWifi:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        CSS_closeUploadForWifi();
        reply.writeNoException();
        return true;
      case TRANSACTION_CSS_getUploadForWifi:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        // Wifi, 3G and battery each have an open, a close and a get method. Their Stub cases
        // differ only in which abstract method is invoked.
        boolean uploadForWifi = CSS_getUploadForWifi();
        reply.writeNoException();
        int uploadForWifiValue = 0;
        if (uploadForWifi)
          uploadForWifiValue = 1;
        reply.writeInt(uploadForWifiValue);
        return true;
      case TRANSACTION_CSS_openUploadFor3G:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        CSS_openUploadFor3G();
        reply.writeNoException();
        return true;
      case TRANSACTION_CSS_closeUploadFor3G:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        CSS_closeUploadFor3G();
        reply.writeNoException();
        return true;
      case TRANSACTION_CSS_getUploadFor3G:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        boolean uploadFor3G = CSS_getUploadFor3G();
        reply.writeNoException();
        int uploadFor3GValue = 0;
        if (uploadFor3G)
          uploadFor3GValue = 1;
        reply.writeInt(uploadFor3GValue);
        return true;
      case TRANSACTION_CSS_openUploadForBatty:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        CSS_openUploadForBatty();
        reply.writeNoException();
        return true;
      case TRANSACTION_CSS_closeUploadForBatty:
        data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
        CSS_closeUploadForBatty();
        reply.writeNoException();
        return true;
      case TRANSACTION_CSS_getUploadForBatty:
      }
      // Code 23 has an empty case, so it falls out of the switch and runs these lines. Every other
      // case returns earlier, so only code 23 reaches here.
      data.enforceInterface("com.renbenix.camera360.cloud.service.ICloudShareService");
      boolean uploadForBatty = CSS_getUploadForBatty();
      reply.writeNoException();
      int uploadForBattyValue = 0;
      if (uploadForBatty)
        uploadForBattyValue = 1;
      // Writes 1 or 0 for the battery setting, the same encoding Proxy.CSS_getUploadForBatty
      // decodes.
      reply.writeInt(uploadForBattyValue);
      return true;
    }

    /**
     * The client half: each method marshals its arguments, makes a blocking transact call on the
     * remote binder, and unmarshals the reply. It holds no state beyond the binder.
     */
    private static class Proxy
      implements ICloudShareService
    {
      /**
       * The binder of the service being called; every transact goes through it, and asBinder hands
       * it back unchanged.
       */
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public void CSS_addUploadData(String first, String second, long third, long fourth, String fifth, String sixth, String seventh)
        throws RemoteException
      {
        // Both parcels come from the shared pool and must be recycled exactly once. The finally
        // block does this even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The token must be the first thing written, because Stub.enforceInterface reads it
          // before any argument.
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          data.writeString(first);
          data.writeString(second);
          data.writeLong(third);
          data.writeLong(fourth);
          data.writeString(fifth);
          data.writeString(sixth);
          data.writeString(seventh);
          // Flag 0 makes the call synchronous, so reply is filled in before transact returns and
          // can be read immediately after.
          this.mRemote.transact(Stub.TRANSACTION_CSS_addUploadData, data, reply, 0);
          // Rethrows any exception the service recorded in the reply. Otherwise it consumes the
          // no-exception marker so later reads start at the result.
          reply.readException();
          return;
        }
        finally
        {
          // Recycling in the finally block returns the parcels to the pool on every path; a parcel
          // must not be used after this.
          reply.recycle();
          data.recycle();
        }
      }

      public void CSS_cancelLogin()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_cancelLogin, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean CSS_checkLogined()
        throws RemoteException
      {
        // Starts at false and becomes true only when the reply int is nonzero. For example, 1
        // gives true, 0 gives false, and any other value such as 5 also gives true.
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_checkLogined, data, reply, 0);
          reply.readException();
          // The int is read only after readException has consumed the marker. Reading it first
          // would return the marker instead of the result.
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void CSS_closeAutoUpload()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_closeAutoUpload, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void CSS_closeUploadFor3G()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_closeUploadFor3G, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void CSS_closeUploadForBatty()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_closeUploadForBatty, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void CSS_closeUploadForWifi()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_closeUploadForWifi, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean CSS_getAutoUpload()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_getAutoUpload, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * The reply int is returned as is; there is no boolean conversion for this method.
       */
      public int CSS_getCurrentUploaded()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_getCurrentUploaded, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          return value;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean CSS_getServiceStatus()
        throws RemoteException
      {
        // Starts at true and flips only on 0, which gives the same mapping as the other getters: 0
        // is false and any nonzero value is true.
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_getServiceStatus, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value == 0)
            result = false;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean CSS_getUploadFor3G()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_getUploadFor3G, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean CSS_getUploadForBatty()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_getUploadForBatty, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean CSS_getUploadForWifi()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_getUploadForWifi, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int[] CSS_getUploadedCount()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_getUploadedCount, data, reply, 0);
          reply.readException();
          // createIntArray reads the length first and then that many ints, returning null when the
          // service sent a null array.
          int[] counts = reply.createIntArray();
          return counts;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Sends only the token and a code. Any failure on the service side comes back through
       * readException as a thrown exception.
       */
      public void CSS_offLogin()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_offLogin, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void CSS_openAutoUpload()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_openAutoUpload, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void CSS_openUploadFor3G()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_openUploadFor3G, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void CSS_openUploadForBatty()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_openUploadForBatty, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void CSS_openUploadForWifi()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_openUploadForWifi, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean CSS_registerUser(String userName, String password)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          // The name goes first and the password second, matching the two readString calls in the
          // Stub's register case.
          data.writeString(userName);
          data.writeString(password);
          this.mRemote.transact(Stub.TRANSACTION_CSS_registerUser, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Starting and stopping carry no arguments or result. The caller only learns whether the
       * service threw.
       */
      public void CSS_startUpload()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_startUpload, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void CSS_stopUpload()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          this.mRemote.transact(Stub.TRANSACTION_CSS_stopUpload, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean CSS_userLogin(String userName, String password)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.renbenix.camera360.cloud.service.ICloudShareService");
          // Argument order here must match the Stub's login case: name first, then password.
          data.writeString(userName);
          data.writeString(password);
          this.mRemote.transact(Stub.TRANSACTION_CSS_userLogin, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Returns the wrapped remote binder, not this proxy, so passing it through asInterface again
       * yields a fresh Proxy on the same binder.
       */
      public IBinder asBinder()
      {
        return this.mRemote;
      }

      /**
       * Reports the same descriptor the Stub registers, so both halves identify themselves
       * identically.
       */
      public String getInterfaceDescriptor()
      {
        return "com.renbenix.camera360.cloud.service.ICloudShareService";
      }
    }
  }
}
