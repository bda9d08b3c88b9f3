package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the interface of the Alipay client's secure-pay service (a bound service of the
 * Alipay app): the calls AlipayClient makes. No Alipay app is installed on this machine, so
 * nothing implements it here.
 */
public interface IAlixPay extends IInterface {
	void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

	void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

	String Pay(String orderInfo) throws RemoteException;

	abstract class Stub extends Binder implements IAlixPay {
		static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAlixPay asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IAlixPay ? (IAlixPay) local : null;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
