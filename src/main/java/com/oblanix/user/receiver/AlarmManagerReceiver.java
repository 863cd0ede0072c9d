/*
 * Uploads are kept going by a self-rescheduling one-shot alarm: each time this receiver gets the
 * alarm broadcast, it arms the next one, carrying the same bundle forward. The chain starts when
 * getInstance first builds the instance, whose constructor arms an alarm 300 seconds ahead. Every
 * alarm targets this class with request code 0 and FLAG_UPDATE_CURRENT, so re-arming replaces the
 * pending alarm instead of adding a second one.
 */
package com.oblanix.user.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oblanix.user.KMApplication;

import java.util.Calendar;

public class AlarmManagerReceiver extends BroadcastReceiver{

    /**
     * Process-wide cache: later getInstance calls return it unchanged, so their context and bundle
     * are ignored and no new alarm is armed.
     */
    private static AlarmManagerReceiver instance;
    private final String uploadKey = "upload_coordinate";//本地添加要上传的经纬度数据
    /**
     * Used only by onReceive for re-arming; the constructor passes its own literal 300.
     */
    private final int intervalSeconds = 300;//定义上传频率，5分钟1次
    
    public AlarmManagerReceiver() {
        super();
    }
    
    public AlarmManagerReceiver(Context context,Bundle bundle){
        super();
        scheduleUpload(context, bundle, 300);
    }
    public static AlarmManagerReceiver getInstance(Context context,Bundle bundle){
        if(instance==null){
            instance = new AlarmManagerReceiver(context,bundle);
        }
        return instance;
    }
    
    /**
     * 安排上传坐标信息事件，只要调用一次，安排上一次成功，就会多次上传坐标，上传的时间频率，由intervalSeconds决定，秒
     * @param context
     * @param bundle 
     */
    public void scheduleUpload(Context context,Bundle bundle,int intervalSeconds){
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);     
        Intent itSave = new Intent(context, AlarmManagerReceiver.class);
        itSave.putExtra(uploadKey, bundle);
        // The same component and request code give the same PendingIntent each time, and
        // FLAG_UPDATE_CURRENT swaps in the new bundle.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, itSave, PendingIntent.FLAG_UPDATE_CURRENT);        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // With 300 the alarm fires five minutes from now; RTC_WAKEUP wakes the device for it.
        calendar.add(Calendar.SECOND, intervalSeconds);
        //重复按时间间隔来上传坐标        
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi); 
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // This is the bundle stored by the previous scheduleUpload call, passed on so every link
        // in the chain carries the same data.
        Bundle oldBundle = intent.getBundleExtra(uploadKey);
        //安排下一次上传坐标点        
        scheduleUpload(context, oldBundle, intervalSeconds);
        KMApplication application = (KMApplication) context.getApplicationContext();
    }
}
