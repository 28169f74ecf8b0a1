/*
 * Defines the callback interface through which a call service reports events to a listener across
 * Binder. These events include ringing, answering, holding, ending, failures, signal and quality
 * readings, and detailed call statistics. It uses the same Stub and Proxy split as SipCall. The
 * sender holds a Proxy, which SipCall's onTransact builds through Stub.asInterface from the binder
 * passed to setListener, and each callback becomes a numbered two-way transaction. Whoever
 * implements the listener extends Stub, whose onTransact decodes each numbered call and invokes
 * the overridden handler, so transaction numbers and argument order must match between Proxy and
 * onTransact.
 */
package sipcall;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SipCallListener extends IInterface {

    /**
     * Base for listener implementations; Binder delivers each incoming event transaction to
     * onTransact, which reads the arguments and calls the subclass's handler.
     */
    abstract class Stub extends Binder implements sipcall.SipCallListener {

        /**
         * Forwards each callback to the listener's process. Because flags 0 make every callback
         * wait for the listener's reply, a slow handler delays whoever fires the event.
         */
        private static class Proxy implements sipcall.SipCallListener {

            /**
             * Fallback listener used only when transact returns false; it is read through
             * getDefaultImpl.
             */
            public static sipcall.SipCallListener sDefaultImpl;
            /**
             * Binder of the listener object; asBinder returns it as-is.
             */
            private IBinder remote;

            /**
             * Transaction 2, with no arguments. If transact returns false and a default
             * implementation is set, the event goes to that implementation instead. Otherwise
             * readException rethrows anything the listener reported.
             */
            public void onAnswered() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The receiving onTransact checks this token with enforceInterface before
                    // reading any argument.
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallListener");
                    if (this.remote.transact(2, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onAnswered();
                    }
                } finally {
                    // Both pooled Parcels are recycled in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 8 carries quality as a single int, passed on without any range check.
             */
            public void onQualityChanged(int quality) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallListener");
                    data.writeInt(quality);
                    if (this.remote.transact(8, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onQualityChanged(quality);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Transaction 3 carries reason as a string; a null reason arrives as null on the other
             * side.
             */
            public void onCallFailed(String reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallListener");
                    data.writeString(reason);
                    if (this.remote.transact(3, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onCallFailed(reason);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 5, carrying status as one string.
             */
            public void onStatusChanged(String status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallListener");
                    data.writeString(status);
                    if (this.remote.transact(5, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onStatusChanged(status);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Created by asInterface when the binder has no matching local listener.
             */
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Transaction 10 sends code as an int, which case 10 of onTransact reads back with
             * readInt.
             */
            public void onProgress(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallListener");
                    data.writeInt(code);
                    if (this.remote.transact(10, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onProgress(code);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 12 packs two strings and eight ints. Parcel fields carry no names, so
             * the write order here must match the read order in case 12 of onTransact: callID,
             * callerNumber, then state through channels. Swapping two ints would silently deliver,
             * for example, bandwidth as sampleRate.
             */
            public void onCallDetails(String callID, String callerNumber, int state, int radioSignal, int radioQuality, int uplinkQuality, int downlinkQuality, int bandwidth, int sampleRate, int channels) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallListener");
                    data.writeString(callID);
                    data.writeString(callerNumber);
                    data.writeInt(state);
                    data.writeInt(radioSignal);
                    data.writeInt(radioQuality);
                    data.writeInt(uplinkQuality);
                    data.writeInt(downlinkQuality);
                    data.writeInt(bandwidth);
                    data.writeInt(sampleRate);
                    data.writeInt(channels);
                    if (this.remote.transact(12, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onCallDetails(callID, callerNumber, state, radioSignal, radioQuality, uplinkQuality, downlinkQuality, bandwidth, sampleRate, channels);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 7, carrying strength as one int.
             */
            public void onSignal(int strength) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallListener");
                    data.writeInt(strength);
                    if (this.remote.transact(7, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onSignal(strength);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 6, with no arguments.
             */
            public void onHeld() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallListener");
                    if (this.remote.transact(6, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onHeld();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 9, with no arguments.
             */
            public void onEnded() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallListener");
                    if (this.remote.transact(9, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onEnded();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 1. Because this interface method lists no RemoteException, a failed
             * transaction reaches the sender as a RuntimeException whose cause is the
             * RemoteException.
             */
            public void onRinging() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallListener");
                    if (this.remote.transact(1, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onRinging();
                    }
                } catch (RemoteException e) {
                    // The interface method declares no checked exception
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 4, carrying reason as a string; failures are wrapped in RuntimeException
             * the same way as in onRinging.
             */
            public void onError(String reason) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallListener");
                    data.writeString(reason);
                    if (this.remote.transact(4, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onError(reason);
                    }
                } catch (RemoteException e) {
                    // The interface method declares no checked exception
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 11, carrying code as an int; a RemoteException is wrapped the same way
             * as in onRinging.
             */
            public void onTimeout(int code) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallListener");
                    data.writeInt(code);
                    if (this.remote.transact(11, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onTimeout(code);
                    }
                } catch (RemoteException e) {
                    // The interface method declares no checked exception
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Registers this object for the listener descriptor, so asInterface in the same process
         * returns it directly instead of a Proxy.
         */
        public Stub() {
            attachInterface(this, "com.xcall.sipsdk.ISipCallListener");
        }

        /**
         * Returns null for a null binder, the local listener when queryLocalInterface yields one,
         * and a new Proxy for any other binder.
         */
        public static sipcall.SipCallListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.xcall.sipsdk.ISipCallListener");
            if (iin == null || !(iin instanceof sipcall.SipCallListener)) {
                return new Proxy(obj);
            }
            return (sipcall.SipCallListener) iin;
        }

        /**
         * A Stub is itself the Binder, so it returns this.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches codes 1 through 12 to the handlers after enforceInterface checks the token.
         * No handler returns a value, so the reply holds only the no-exception header. Codes it
         * does not know are passed to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallListener");
                    onRinging();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallListener");
                    onAnswered();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallListener");
                    onCallFailed(data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallListener");
                    onError(data.readString());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallListener");
                    onStatusChanged(data.readString());
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallListener");
                    onHeld();
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallListener");
                    onSignal(data.readInt());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallListener");
                    onQualityChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallListener");
                    onEnded();
                    reply.writeNoException();
                    return true;
                case 10:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallListener");
                    onProgress(data.readInt());
                    reply.writeNoException();
                    return true;
                case 11:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallListener");
                    onTimeout(data.readInt());
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallListener");
                    // Java evaluates these arguments left to right, so the two readString and
                    // eight readInt calls consume the Parcel in the same order onCallDetails wrote
                    // it.
                    onCallDetails(data.readString(), data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    // Interface descriptor query
                    reply.writeString("com.xcall.sipsdk.ISipCallListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Returns the shared fallback held in Proxy.sDefaultImpl, which the Proxy methods use only
         * after transact returns false.
         */
        public static sipcall.SipCallListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    void onAnswered() throws RemoteException;

    /**
     * The ten values travel positionally, so any change to this list must be matched in both
     * Proxy.onCallDetails and case 12 of onTransact.
     */
    void onCallDetails(String callID, String callerNumber, int state, int radioSignal, int radioQuality, int uplinkQuality, int downlinkQuality, int bandwidth, int sampleRate, int channels) throws RemoteException;

    void onCallFailed(String reason) throws RemoteException;

    void onEnded() throws RemoteException;

    /**
     * Declared without RemoteException, which is why Proxy.onError wraps transport failures in
     * RuntimeException.
     */
    void onError(String reason);

    void onHeld() throws RemoteException;

    void onProgress(int code) throws RemoteException;

    void onQualityChanged(int quality) throws RemoteException;

    /**
     * Declared without RemoteException, so Proxy.onRinging wraps transport failures in
     * RuntimeException.
     */
    void onRinging();

    void onSignal(int strength) throws RemoteException;

    void onStatusChanged(String status) throws RemoteException;

    /**
     * Declared without RemoteException, so Proxy.onTimeout wraps transport failures in
     * RuntimeException.
     */
    void onTimeout(int code);
}
