package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the callback interface the Alipay service calls to bring its pay screen up.
 */
public interface IRemoteServiceCallback extends IInterface {
	void startActivity(String packageName, String className, int iCallingPid, Bundle bundle)
			throws RemoteException;

	abstract class Stub extends Binder implements IRemoteServiceCallback {
		public Stub() {
			attachInterface(this, "com.alipay.android.app.IRemoteServiceCallback");
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
