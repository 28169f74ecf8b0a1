/*
 * Defines a call-control interface that can be invoked across Android Binder processes. A client
 * gets an instance through Stub.asInterface, which returns the local implementation when the
 * binder lives in the same process and otherwise wraps the binder in Proxy. Each Proxy method
 * writes the interface descriptor and its arguments into a Parcel, sends them as a numbered
 * transaction, and reads back any exception and boolean result. On the service side,
 * Stub.onTransact maps each number back to the matching abstract method, so the numbers and
 * argument order in Proxy and onTransact must stay paired. setListener passes a SipCallListener
 * binder across so the service can report call events back.
 */
package sipcall;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SipCall extends IInterface {

    /**
     * Base class for the service implementation: subclasses supply the call methods, and Binder
     * delivers incoming transactions to onTransact, which unpacks the arguments and calls those
     * methods.
     */
    abstract class Stub extends Binder implements sipcall.SipCall {

        private static class Proxy implements sipcall.SipCall {

            /**
             * Shared fallback consulted by the Proxy methods only when transact returns false;
             * getDefaultImpl reads it, and while it is null a false return goes straight on to
             * reply.readException.
             */
            public static sipcall.SipCall sDefaultImpl;
            /**
             * Binder of the service object; asBinder returns it as-is, so passing a Proxy on hands
             * over the service's own binder.
             */
            private IBinder remote;

            /**
             * Sends transaction 5 with no arguments. When transact returns true, or no default
             * implementation is set, readException rethrows any exception the service wrote into
             * the reply. Otherwise the call is replayed on the default implementation instead.
             */
            public void reject() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token lets enforceInterface in the receiving onTransact confirm that the
                    // Parcel was written for this descriptor before any argument is read.
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    if (this.remote.transact(5, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().reject();
                    }
                } finally {
                    // Both Parcels come from a pool through obtain, so they are recycled in
                    // finally even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 2, with no arguments and no result; it follows the same fallback and
             * exception path as reject.
             */
            public void answer() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    if (this.remote.transact(2, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().answer();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 14, sent without arguments; the reply carries only the exception header.
             */
            public void transfer() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    if (this.remote.transact(14, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().transfer();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 8. The service writes the no-exception header before the boolean, so
             * readException must run first. The boolean arrives as an int and any nonzero value
             * counts as true: 1 gives true, while 0 leaves _result false.
             */
            public boolean isRinging() throws RemoteException {
                boolean _result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    // If transact returns false and a default implementation is set, its answer is
                    // returned directly; the finally block still recycles both Parcels.
                    if (!this.remote.transact(8, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().isRinging();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 1, with no arguments and no result.
             */
            public void connect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    if (this.remote.transact(1, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().connect();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 13 writes tone as a string, which onTransact reads back with readString.
             * A null tone is written as a null string and arrives as null. The result comes back
             * as an int, 1 or 0.
             */
            public boolean sendDtmf(String tone) throws RemoteException {
                boolean _result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    data.writeString(tone);
                    if (!this.remote.transact(13, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().sendDtmf(tone);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 10; decodes the boolean the same way isRinging does.
             */
            public boolean isOnHold() throws RemoteException {
                boolean _result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    if (!this.remote.transact(10, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().isOnHold();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Created by asInterface when queryLocalInterface finds no matching local object for
             * the binder.
             */
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Transaction 4 carries number as a string. Unlike canCall it returns nothing, so only
             * the exception header is read back.
             */
            public void dial(String number) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    data.writeString(number);
                    if (this.remote.transact(4, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().dial(number);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * hold is sent as an int: true becomes 1 and false stays 0. Case 11 of onTransact
             * turns any nonzero int back into true, so setHold(true) arrives as setHold(true).
             */
            public void setHold(boolean hold) throws RemoteException {
                int i = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    if (hold) {
                        i = 1;
                    }
                    data.writeInt(i);
                    if (this.remote.transact(11, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().setHold(hold);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 9; encodes on as 1 or 0 the same way setHold does.
             */
            public void setSpeaker(boolean on) throws RemoteException {
                int i = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    if (on) {
                        i = 1;
                    }
                    data.writeInt(i);
                    if (this.remote.transact(9, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().setSpeaker(on);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 15 sends number and returns the service's boolean answer, decoded from
             * an int where any nonzero value means true.
             */
            public boolean canCall(String number) throws RemoteException {
                boolean _result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    data.writeString(number);
                    if (!this.remote.transact(15, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().canCall(number);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 3, with no arguments and no result.
             */
            public void disconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    if (this.remote.transact(3, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().disconnect();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 6 sends the listener's binder rather than the object itself, so the
             * service can call back into this process. A null callback is written as a null
             * binder, and Stub.asInterface on the receiving side turns that back into null.
             */
            public void setListener(SipCallListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    IBinder iBinder;
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    } else {
                        iBinder = null;
                    }
                    data.writeStrongBinder(iBinder);
                    if (this.remote.transact(6, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().setListener(callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 7. Because this interface method lists no RemoteException, callers see a
             * failed transaction as a RuntimeException whose cause is the RemoteException.
             */
            public boolean isActive() {
                boolean _result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    if (!this.remote.transact(7, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().isActive();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } catch (RemoteException e) {
                    // The interface method declares no checked exception
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 12 sends muted as 1 or 0; as with isActive, a RemoteException reaches
             * the caller wrapped in a RuntimeException.
             */
            public void setMuted(boolean muted) {
                int i = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xcall.sipsdk.ISipCallImpl");
                    if (muted) {
                        i = 1;
                    }
                    data.writeInt(i);
                    if (this.remote.transact(12, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().setMuted(muted);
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
         * Registers this object as the local implementation for the descriptor, so asInterface in
         * the same process returns it directly and calls skip Parcel marshalling.
         */
        public Stub() {
            attachInterface(this, "com.xcall.sipsdk.ISipCallImpl");
        }

        /**
         * Returns null for a null binder, and the local object when queryLocalInterface yields a
         * SipCall. Any other binder, such as one received from another process, gets a new Proxy.
         */
        public static sipcall.SipCall asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.xcall.sipsdk.ISipCallImpl");
            if (iin == null || !(iin instanceof sipcall.SipCall)) {
                return new Proxy(obj);
            }
            return (sipcall.SipCall) iin;
        }

        /**
         * A Stub is itself the Binder, so it returns this.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each numbered case first checks the descriptor token with enforceInterface, which throws
         * on a mismatch. It then reads arguments in the order the Proxy wrote them, calls the
         * implementation, and writes the no-exception header followed by any result. Returning
         * true marks the code as handled, and unknown codes go to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // _arg0 starts false and each boolean-argument case can only set it to true; this is
            // sufficient because exactly one case runs per call.
            boolean _arg0 = false;
            switch (code) {
                case 1:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    connect();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    answer();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    disconnect();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    dial(data.readString());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    reject();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    setListener(SipCallListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    // _result is declared here and, because the whole switch is one scope, the
                    // later boolean cases reuse it; each assigns it before use.
                    boolean _result = isActive();
                    reply.writeNoException();
                    // Booleans go back as 1 or 0, which matches the Proxy's nonzero test.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 8:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    _result = isRinging();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 9:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    if (data.readInt() != 0) {
                        _arg0 = true;
                    }
                    setSpeaker(_arg0);
                    reply.writeNoException();
                    return true;
                case 10:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    _result = isOnHold();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 11:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    if (data.readInt() != 0) {
                        _arg0 = true;
                    }
                    setHold(_arg0);
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    if (data.readInt() != 0) {
                        _arg0 = true;
                    }
                    setMuted(_arg0);
                    reply.writeNoException();
                    return true;
                case 13:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    _result = sendDtmf(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 14:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    transfer();
                    reply.writeNoException();
                    return true;
                case 15:
                    data.enforceInterface("com.xcall.sipsdk.ISipCallImpl");
                    _result = canCall(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 1598968902:
                    // Interface descriptor query
                    reply.writeString("com.xcall.sipsdk.ISipCallImpl");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Returns the shared fallback held in Proxy.sDefaultImpl; the Proxy methods consult it
         * only after transact returns false.
         */
        public static sipcall.SipCall getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    void answer() throws RemoteException;

    boolean canCall(String number) throws RemoteException;

    void connect() throws RemoteException;

    void disconnect() throws RemoteException;

    void dial(String number) throws RemoteException;

    /**
     * Declared without RemoteException, which is why Proxy.isActive wraps transport failures in
     * RuntimeException.
     */
    boolean isActive();

    boolean isOnHold() throws RemoteException;

    boolean isRinging() throws RemoteException;

    void reject() throws RemoteException;

    boolean sendDtmf(String tone) throws RemoteException;

    void setHold(boolean hold) throws RemoteException;

    /**
     * The listener may be null; the Proxy then sends a null binder.
     */
    void setListener(SipCallListener sipCallListener) throws RemoteException;

    /**
     * Declared without RemoteException, so Proxy.setMuted wraps transport failures in
     * RuntimeException.
     */
    void setMuted(boolean muted);

    void setSpeaker(boolean on) throws RemoteException;

    void transfer() throws RemoteException;
}
