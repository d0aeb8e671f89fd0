/*
 * Defines a binder IPC contract of three calls, each taking two strings and returning a boolean.
 * Stub is the receiving side: a service subclasses it, and onTransact unpacks each incoming parcel
 * and calls the matching method. Proxy is the calling side: it packs the arguments and sends them
 * through the remote binder. Both sides must agree on the descriptor, the transaction codes and
 * the order in which arguments are written and read.
 */
package com.skt.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteInterface extends IInterface {
	public boolean addRemoteDevice(String acctId, String id) throws RemoteException;

	public boolean removeRemoteDevice(String acctId, String id)
			throws RemoteException;

	public boolean sendNotification(String acctId, String data)
			throws RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements
			IRemoteInterface {
		/**
		 * Proxy writes this as the interface token, onTransact checks it with enforceInterface,
		 * and asInterface uses it to find a same-process implementation.
		 */
		private static final String DESCRIPTOR = "com.skt.sync.IRemoteInterface";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface return it, so
			// callers in the same process get direct calls without parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.skt.sync.IRemoteInterface
		 * interface, generating a proxy if needed.
		 */
		public static IRemoteInterface asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A match means the binder lives in this process; otherwise every call goes through a
			// new Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemoteInterface))) {
				return ((IRemoteInterface) iin);
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_addRemoteDevice: {
				// Rejects parcels whose leading token is not DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				boolean _result = this.addRemoteDevice(_arg0, _arg1);
				// The no-exception marker goes first because Proxy calls readException before
				// readInt.
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_removeRemoteDevice: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				boolean _result = this.removeRemoteDevice(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_sendNotification: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				boolean _result = this.sendNotification(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			}
			// Codes not handled above fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public boolean addRemoteDevice(String sid, String account_id)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sid);
					_data.writeString(account_id);
					mRemote.transact(Stub.TRANSACTION_addRemoteDevice, _data,
							_reply, 0);
					// Rethrows an exception the other side reported in the reply, before the
					// result is read.
					_reply.readException();
					// The boolean travels as 1 or 0; any nonzero int counts as true.
					_result = 0 != _reply.readInt();
				} finally {
					// Runs even when transact or readException throws, so both parcels are always
					// recycled.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public boolean removeRemoteDevice(String sid, String account_id)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sid);
					_data.writeString(account_id);
					mRemote.transact(Stub.TRANSACTION_removeRemoteDevice,
							_data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public boolean sendNotification(String sid, String msg)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(sid);
					_data.writeString(msg);
					mRemote.transact(Stub.TRANSACTION_sendNotification, _data,
							_reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Codes start at FIRST_CALL_TRANSACTION to stay apart from system codes such as
		 * INTERFACE_TRANSACTION; changing them breaks callers compiled with other numbers.
		 */
		static final int TRANSACTION_addRemoteDevice = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_removeRemoteDevice = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_sendNotification = (IBinder.FIRST_CALL_TRANSACTION + 2);
	}
}
