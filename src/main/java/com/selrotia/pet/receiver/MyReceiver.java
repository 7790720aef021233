/*
 * Receives push-service broadcasts and routes them: registration IDs are saved and forwarded to
 * the server, custom messages become notifications or in-app broadcasts, and opened notifications
 * start the matching screen. Custom messages of push_type 2 are batched. The first one in a burst
 * schedules MSG_NOTIFY on messageHandler a second later, and messages arriving meanwhile only
 * raise the static counters. The handler then posts one notification, or an in-app broadcast when
 * MainActivity is in front, and resets every counter. Messages of push_type 1 are shown at once
 * through NotificationHelper, with a target picked by push_jump_type.
 */
package com.selrotia.pet.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.selrotia.pet.activity.MainActivity;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.activity.WebActivity;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.NotificationHelper;
import com.selrotia.pet.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    /**
     * Looked up once per receiver instance on the first onReceive and reused by both immediate and
     * batched notifications.
     */
    private NotificationManager notificationManager;
    /**
     * Set on every onReceive; the handler reads it later, so a batched notification uses the
     * context from the most recent broadcast this instance received.
     */
    private Context context;
    private static final int MSG_NOTIFY = 1;
    private static final int MSG_REFRESH = 2;
    /**
     * The batch state is static, so every instance of this receiver shares it for the life of the
     * process. msgCount counts push_type 2 messages since the last reset, and the per-kind counts
     * below split it by notice_type.
     */
    private static int msgCount = 0;
    /**
     * Title and text of the next notification; handlePushMessage fills them and the handler clears
     * them to empty strings after posting.
     */
    private static String title = "";
    private static String content = "";
    private static int pendingCount = 0;
    private static int commentCount = 0;
    private static int replyCount = 0;
    private static int likeCount = 0;
    private static int graffitiLikeCount = 0;
    private static int followCount = 0;
    private static int callCount = 0;

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that built this
     * receiver and only ever handles MSG_NOTIFY.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_NOTIFY:
                    // With more than one message in the burst, the first message's text is
                    // replaced by a comma-joined summary of the non-zero counts. For example, two
                    // comments (notice_type 5) and one like (4) give "2个评论,1个喜欢". Messages with
                    // notice_type 1 raise msgCount but add no part, so the summary can be empty.
                    if (msgCount > 1){
                        StringBuilder builder = new StringBuilder();
                        if (commentCount != 0){
                            builder.append(commentCount + "个评论");
                        }

                        if (replyCount != 0){
                            // A comma goes only between parts, never before the first one; the
                            // same rule repeats for every kind below.
                            if (builder.length() > 0){
                                builder.append(",");
                            }
                            builder.append(replyCount + "个评论回复");
                        }

                        if (likeCount != 0){
                            if (builder.length() > 0){
                                builder.append(",");
                            }
                            builder.append(likeCount + "个喜欢");
                        }

                        if (graffitiLikeCount != 0){
                            if (builder.length() > 0){
                                builder.append(",");
                            }
                            builder.append(graffitiLikeCount + "个涂鸦赞");
                        }

                        if (followCount != 0){
                            if (builder.length() > 0){
                                builder.append(",");
                            }
                            builder.append(followCount + "个关注");
                        }

                        if (callCount != 0){
                            if (builder.length() > 0){
                                builder.append(",");
                            }
                            builder.append(callCount + "个招呼");
                        }

                        content = builder.toString();
                    }

                    // The counters are reset only inside this check, after a notification or
                    // in-app broadcast has gone out.
                    if (context != null && title != null && content != null) {
                        Log.d(TAG, "MainActivity isForward is " + MainActivity.isInForeground);
                        // isInForeground is a static flag owned by MainActivity. While it is set,
                        // the app gets a broadcast with the receivemsg action instead of a system
                        // notification, and whoever registered for that action handles the
                        // display.
                        if (!MainActivity.isInForeground) {
                            NotificationHelper.notifyMain(context, notificationManager, title, content);
                        } else {
                            Intent msgIntent = new Intent();
                            msgIntent.setAction("com.pet.receivemsg.broadcast");
                            context.sendBroadcast(msgIntent);
                        }

                        Log.d(TAG, "[MyReceiver] reset - ");
                        // Clearing msgCount lets the next push_type 2 message start a new burst,
                        // because handlePushMessage schedules only when the count is back at 1.
                        msgCount = 0;
                        title = "";
                        content = "";
                        commentCount = 0;
                        replyCount = 0;
                        likeCount = 0;
                        graffitiLikeCount = 0;
                        followCount = 0;
                        callCount = 0;
                    }
                    break;
            }
        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored for messageHandler, which runs after this method has returned.
        this.context = context;

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + dumpExtras(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // The ID is kept under j_user_id even when no one is logged in; the server update,
            // sent as the jpush_token field, goes out only for a logged-in user.
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            //send the Registration Id to your server...
            DebugLog.log("regId is " + regId);
            PrefsUtil.putString(context, "j_user_id", regId);
            if (AppUtil.isLoggedIn(context)) {
                AppUtil.sendSimpleRequest(this.context, "http://api.service.example/v1/fnuseredit", "jpush_token", regId, null);
            }

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

            handlePushMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // pushType starts at 1, so a notification without extras falls to the last branch. A
            // JSON without push_jump_type gives optInt's 0 and lands there too.
            String jsonString = bundle.getString("cn.jpush.android.EXTRA");
            JSONObject jsonObject = null;
            int pushType = 1;

            try {
                if (jsonString != null) {
                    jsonObject = new JSONObject(jsonString);
                    pushType = jsonObject.optInt("push_jump_type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Jump type 4 opens the pet detail screen for pet_album_id, 3 opens WebActivity with
            // url, 2 opens MainActivity with JUMP_MSG_EXTRA set, and anything else opens
            // MainActivity carrying all push extras. NEW_TASK is needed because an activity is
            // started from a non-activity context.
            if (pushType == 4) {
                jsonObject.optInt("pet_album_id");
                Intent detailIntent = new Intent(context, PetDetailActivity.class);

                int petId = 0;

                if (jsonObject != null) {
                    try {
                        petId = jsonObject.getInt("pet_album_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // petId stays 0 when the key is missing or is not an int, and then no screen is
                // opened.
                if (petId != 0) {
                    detailIntent.putExtra("id", petId);
                    detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(detailIntent);
                }
            } else if (pushType == 3){
                // optString yields an empty string when url is absent, so WebActivity then
                // receives "".
                String url = jsonObject.optString("url");
                Intent intent1 = new Intent();
                intent1.setClass(context, WebActivity.class);
                intent1.putExtra("url", url);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent1);
            } else if (pushType == 2){
                Intent intent1 = new Intent();
                intent1.setClass(context, MainActivity.class);
                intent1.putExtra(MainActivity.JUMP_MSG_EXTRA, true);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent1);
            } else {
                //打开自定义的Activity
                Intent i = new Intent(context, MainActivity.class);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            if (bundle != null) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            }

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // A missing extra is read as disconnected.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String dumpExtras(Bundle bundle) {
        if (bundle == null) return "";

        StringBuilder sb = new StringBuilder();
        // The notification ID and the connection flag are stored as int and boolean, so they are
        // read with their own getters. Every other key is read with getString, which gives null
        // for a value of another type. The result is used only for logging.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }


    private void handlePushMessage(Context context, Bundle bundle) {
        // Nothing is done for custom messages unless the user preference is_open_push_msg is true.
        boolean isJPushOpen = PrefsUtil.getBoolean(context, "is_open_push_msg");

        if (isJPushOpen) {
            String messageText = bundle.getString(JPushInterface.EXTRA_EXTRA);
            int petId = 0;
            // These defaults stay when extras are not valid JSON: pushType stays 2 and actionType
            // 1, and since msgCount was not raised, no category is counted.
            int pushType = 2;
            int actionType = 1;

            try {
                JSONObject jsonObject = new JSONObject(messageText);
                pushType = jsonObject.optInt("push_type");
                // The title comes from the push, with a fixed fallback when it is empty or absent.
                title = bundle.getString(JPushInterface.EXTRA_TITLE);

                if (TextUtils.isEmpty(title)) {
                    title = "小爪有新的消息";
                }

                if (pushType == 2) {
                    actionType = jsonObject.optInt("notice_type");
                    // message_count in preferences is a running total that survives bursts and
                    // restarts, unlike msgCount, which the handler resets.
                    int storedCount = PrefsUtil.getInt(this.context, "message_count");
                    storedCount++;
                    PrefsUtil.putInt(this.context, "message_count", storedCount);
                    msgCount++;

                    Log.d(TAG, "[MyReceiver] msgNum is " + msgCount + "");
                } else if (pushType == 1) {
                    // push_type 1 is shown right away without batching. push_jump_type 1 targets
                    // the main screen, 4 the pet album, 3 a web page, and any other value posts
                    // nothing.
                    content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                    int pushJumpType = jsonObject.optInt("push_jump_type");

                    if (pushJumpType == 1) {
                        NotificationHelper.notifyMainPlain(this.context, notificationManager, title, content);
                    } else if (pushJumpType == 4) {
                        petId = jsonObject.optInt("pet_album_id");
                        NotificationHelper.notifyPetDetail(this.context, notificationManager, title, content, petId);
                    } else if (pushJumpType == 3) {
                        String url = jsonObject.optString("url");
                        NotificationHelper.notifyWebPage(this.context, notificationManager, title, content, url);
                    }
                }
            } catch (Exception e) {
                DebugLog.log("Unexpected: extras is not a valid json");
            }

            // push_type 1 was finished inside the try block, so only push_type 2 needs work here.
            if (pushType == 1) {

            } else if (pushType == 2) {
                // the first message of a burst shows its own text; the handler sums up a longer burst
                if (msgCount == 1) {
                    content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                    // Later messages within the second see msgCount above 1 and do not reschedule,
                    // so one MSG_NOTIFY covers the whole burst. Messages at 0, 300 and 800 ms give
                    // one notification at about 1000 ms summarising three.
                    messageHandler.sendEmptyMessageDelayed(MSG_NOTIFY, 1000);
                }
                // The first message is counted too, so its kind appears in the summary;
                // notice_type 1 and unknown types raise only msgCount.
                switch (actionType) {

                    case 1:
                        break;
                    case 2:
                        //打招呼
                        callCount++;
                        break;
                    case 3:
                        //关注
                        followCount++;
                        break;
                    case 4:
                        //喜欢
                        likeCount++;
                        break;
                    case 5:
                        //评论
                        commentCount++;
                        break;
                    case 6:
                        //回复评论
                        replyCount++;
                        break;
                    case 7:
                        //涂鸦赞
                        graffitiLikeCount++;
                        break;
                }
            }
        }
    }

    /**
     * 返回具体的动作了类型描述
     * @param actionType
     * @return
     */
    private String getActionDescription(int actionType){
        // Maps notice_type 2 to 7 to a phrase describing the action; 1 and unknown types give an
        // empty string.
        StringBuilder builder = new StringBuilder();

        switch (actionType) {
            case 2:
                //打招呼
                builder.append("跟你打了个招呼");
                break;
            case 3:
                //关注
                builder.append("关注了你");
                break;
            case 4:
                //喜欢
                builder.append("喜欢了你的照片");
                break;
            case 5:
                //评论
                builder.append("评论了你的照片");
                break;
            case 6:
                //回复评论
                builder.append("回复了你的评论");
                break;
            case 7:
                //涂鸦赞
                builder.append("赞了你的涂鸦");
                break;
        }

        return builder.toString();
    }
}
