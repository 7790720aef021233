/*
 * Fetches the launch-ad list from the server each time the service is started and stores it in
 * preferences as one string. It also asks the image loader to fetch every ad picture ahead of use.
 * The stored format joins entries with commas, and each entry is picture, duration and url
 * separated by single spaces.
 */
package com.selrotia.pet.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.selrotia.pet.AppController;
import com.selrotia.pet.model.AdWelcome;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载广告图片
 */
public class DownloadAdService extends Service {
    Gson gson;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built here because the response callback uses it; onCreate always runs before
        // onStartCommand.
        this.gson = new Gson();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Each start triggers a new fetch, and the service does not stop itself anywhere here.
        fetchAdList();
        return super.onStartCommand(intent, flags, startId);
    }

    private void fetchAdList(){
        Map<String, String> params = new HashMap<String, String>();
        AppUtil.sendJsonRequest(getApplicationContext(), "http://api.service.example/v2/launchlist", new AppUtil.DataCallback() {
            @Override
            public void onData(JSONObject jsonObject) {
                try {
                    JSONArray array = jsonObject.getJSONArray("list");
                    StringBuilder builder = new StringBuilder();
                    StringBuilder tmpBuilder = new StringBuilder();

                    for (int i = 0; i < array.length(); i++){
                        // Each array element is read as a JSON string and mapped onto AdWelcome by
                        // field name.
                        AdWelcome ad = gson.fromJson(array.getString(i), AdWelcome.class);
                        // tmpBuilder is reused for each ad and cleared first; two ads give a
                        // result like "a.jpg 3 u1,b.jpg 5 u2".
                        tmpBuilder.delete(0, tmpBuilder.length());
                        tmpBuilder.append(ad.getPicture());
                        tmpBuilder.append(" " + ad.getDuration());
                        tmpBuilder.append(" " + ad.getUrl());

                        if (builder.length() > 0){
                            builder.append(",");
                            builder.append(tmpBuilder);
                        } else {
                            builder.append(tmpBuilder);
                        }

                        // Preload results are only logged, so a picture that fails still keeps its
                        // entry in ad_list.
                        ImageLoader.getInstance().loadImage(ad.getPicture(), AppController.getInstance().getDefaultOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                DebugLog.log("Ad onLoadingComplete");
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }

                    // An empty list stores an empty string and clears ads from an earlier fetch;
                    // the write below stores the same empty value.
                    if (array.length() == 0) {
                        PrefsUtil.putString(getApplicationContext(), "ad_list", "");
                    }

                    if (getApplicationContext() != null) {
                        PrefsUtil.putString(getApplicationContext(), "ad_list", builder.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On a network error or server failure nothing is written, so the previous ad_list
            // remains.
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFailure(int response, String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
