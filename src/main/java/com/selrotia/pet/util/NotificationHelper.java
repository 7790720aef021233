/*
 * Posts status-bar notifications that open one of three activities when tapped. Each public notify
 * method builds an explicit Intent, wraps it in a PendingIntent with FLAG_UPDATE_CURRENT, and
 * hands the Notification to postNotification, which adds light, sound and vibration and posts it
 * under an ID from checksum(title). Notifications with the same title therefore replace one
 * another, while the PendingIntent request code decides which earlier intents get their extras
 * overwritten.
 */
package com.selrotia.pet.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selrotia.pet.R;
import com.selrotia.pet.activity.MainActivity;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.activity.WebActivity;

import java.util.zip.Adler32;

/**
 * 通知推送帮助类
 */
public class NotificationHelper {

    public static void notifyMain(Context mContext, NotificationManager  nm, String title, String message) {
        Intent intent = new Intent();
        intent.setClass(mContext, MainActivity.class);
        intent.putExtra(MainActivity.JUMP_MSG_EXTRA,true);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task before it
        // is shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Notification n = new Notification(R.mipmap.ic_launcher, message,System.currentTimeMillis());
        int key = checksum(title);
        CharSequence contentTitle = title;
        CharSequence contentText = message;
        // Request code 0 is shared with notifyMainPlain; both target MainActivity, so with
        // FLAG_UPDATE_CURRENT the later call replaces the extras of the earlier pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        n.setLatestEventInfo(mContext, contentTitle, contentText,
                contentIntent);
        postNotification(mContext,nm, n,key);
    }
    public static void notifyPetDetail(Context mContext, NotificationManager  nm, String title, String message, int id) {
        Intent intent = new Intent();
        intent.setClass(mContext, PetDetailActivity.class);
        intent.putExtra("id",id);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Notification n = new Notification(R.mipmap.ic_launcher, message,System.currentTimeMillis());
        int key = checksum(title);
        CharSequence contentTitle = title;
        CharSequence contentText = message;
        // Using the pet id as the request code keeps a separate pending intent, and its id extra,
        // for each pet.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        n.setLatestEventInfo(mContext, contentTitle, contentText,
                contentIntent);
        postNotification(mContext,nm, n,key);
    }
    public static void notifyWebPage(Context mContext,NotificationManager nm,String title,String message,String url){
        Intent intent = new Intent();
        intent.setClass(mContext, WebActivity.class);
        intent.putExtra("url",url);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Notification n = new Notification(R.mipmap.ic_launcher, message,System.currentTimeMillis());
        int key = checksum(title);
        CharSequence contentTitle = title;
        CharSequence contentText = message;
        // The title checksum is the request code here, so pages announced under different titles
        // keep their own url extras.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, key,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        n.setLatestEventInfo(mContext, contentTitle, contentText,
                contentIntent);
        postNotification(mContext,nm, n,key);
    }
    public static void notifyMainPlain(Context mContext, NotificationManager  nm, String title, String message) {
        Intent intent = new Intent();
        intent.setClass(mContext, com.selrotia.pet.activity.MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Notification n = new Notification(R.mipmap.ic_launcher, message,System.currentTimeMillis());
        int key = checksum(title);
        CharSequence contentTitle = title;
        CharSequence contentText = message;
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        n.setLatestEventInfo(mContext, contentTitle, contentText,
                contentIntent);
        postNotification(mContext,nm, n,key);
    }
    private static void postNotification(Context mContext,NotificationManager nm,Notification n,int key){
        n.ledARGB = 0xff00ff00;
        n.ledOnMS = 300;
        n.ledOffMS = 1000;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        n.flags |= Notification.FLAG_AUTO_CANCEL; // 点击消失
        n.defaults = Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_SOUND; // 添加声音和震动
        // Posting with an ID already shown replaces that notification instead of adding another.
        nm.notify(key, n);
    }

    public static int checksum(String s){
        int key;
        // Null or empty titles all map to ID 0.
        if(TextUtils.isEmpty(s)){
            key = 0;
        }else{
            Adler32 adler = new Adler32( );
            // getBytes uses the platform default charset, so the ID depends on it for non-ASCII
            // titles.
            adler.update(s.getBytes());
            // Adler32 yields an unsigned 32-bit value; the int cast wraps values above 2147483647
            // to negative, e.g. 0x80000001 becomes -2147483647, which abs turns into 2147483647.
            key = (int) adler.getValue( );
            if(key<0){
                key = Math.abs(key);
            }
            if(key<0){
                key = Math.abs(key);
            }
        }
        return key;
    }

}
