package com.oblanix.bbtim.im;

import android.os.RemoteException;

import com.oblanix.bbtim.IConnectListener;

/**
 * Empty implementation of IConnectListener; subclasses override the
 * connection state callbacks they need.
 */
public class ConnectListener extends IConnectListener.Stub {
    @Override
    public void onConnected() throws RemoteException {

    }

    @Override
    public void onDisconnected() throws RemoteException {

    }

    @Override
    public void onConnecting() throws RemoteException {

    }

    @Override
    public void onDisconnecting() throws RemoteException {

    }
}
