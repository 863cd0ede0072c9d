/*
 * Android Service that hands out an `IMFacade` as its binder. When destroyed, it disconnects the
 * Pusher connection and cancels every notification it posted. `sendNotification` applies sound,
 * vibration and a blinking blue light to a notification before posting it.
 */
package com.oblanix.bbtim.im.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.oblanix.bbtim.IFacade;
import com.pusher.client.Pusher;

public class IMService extends Service
{    
    private IFacade.Stub mBind;
    private NotificationManager mNotificationManager;
    private Pusher mPusher;
    
    
    public IBinder onBind(Intent intent)
    {
        return mBind;
    }
    
    public boolean onUnbind(Intent intent){
    	return super.onUnbind(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        
        // The facade is built here, so `onBind` always returns this one instance.
        mBind = new IMFacade(this);
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
		{
        	// The facade's `disconnect` clears the reconnect flag before closing the socket, so
        	// shutdown does not trigger a reconnect.
        	if(mBind != null)
        		mBind.disconnect();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
        mNotificationManager.cancelAll();
    }

	/**
	 * Posting with an id that is already shown replaces that notification. The light blinks 1000
	 * ms on and 1000 ms off, and a toast is also shown.
	 */
	public void sendNotification( int id, Notification notification) {
		toast("send  notification !");
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 1000; //闪烁时间
		notification.ledOffMS = 1000; //关闭时间
		notification.flags|=Notification.FLAG_SHOW_LIGHTS;
		mNotificationManager.notify(id, notification);
	}

	public void toast(String content){
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}
	
	
}
