/*
 * Sends share posts through the social service that AppController holds, with one entry point per
 * platform and variant. Each public method builds the target link with link() from the id and
 * type, then hands platform, link, picture, title and text to share(), which wraps them in a
 * ShareContent and posts them. Link formats and the base share URL come from preferences, so they
 * must be stored before a share. The sticker variants first draw the stickers onto the picture and
 * save the result as a file, and an optional ShareCallback turns the service's completion into a
 * plain onFinish call.
 */
package com.selrotia.pet.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.selrotia.pet.AppController;
import com.selrotia.pet.event.SizeEvent;
import com.selrotia.pet.greendao.ChartletData;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.ShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares through the social service: the picture, the title and text, and a link to the page of
 * what is shared. The id and type say what that is: 3 a topic, 4 an article, others a post (1),
 * a pick (2) or a sticker set (5) on the share page.
 */
public class ShareUtil {

    /**
     * Called once the service reports the post done, whatever its status code.
     */
    public interface ShareCallback {
        void onFinish();
    }

    /**
     * Sets up the sign-in handlers of the platforms (Sina's is set up by AppController).
     */
    public static void registerSocialHandlers(Activity activity) {
        // The handlers go onto the one config of the service AppController holds, one per platform
        // in the array, each built with the application context rather than the activity.
        SocializeConfig config = AppController.getInstance().getSocialService().getConfig();
        for (SHARE_MEDIA platform : new SHARE_MEDIA[]{SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE}) {
            config.setSsoHandler(new UMSsoHandler(activity.getApplicationContext(), platform));
        }
    }

    public static void shareToQQ(Context context, int id, String picture, int type, String title, String content) {
        share(context, SHARE_MEDIA.QQ, link(context, id, type), picture, title, content, null);
    }

    public static void shareToQZone(Context context, int id, String picture, int type, String title, String content) {
        share(context, SHARE_MEDIA.QZONE, link(context, id, type), picture, title, content, null);
    }

    public static void shareToSina(Context context, int id, String picture, int type, String title, String content) {
        share(context, SHARE_MEDIA.SINA, link(context, id, type), picture, title, content, null);
    }

    public static void shareToWeixinPlain(Context context, int id, String picture, int type, String title, String content) {
        share(context, SHARE_MEDIA.WEIXIN, link(context, id, type), picture, title, content, null);
    }

    public static void shareToWeixinCircle(Context context, int id, String picture, int type, String title, String content) {
        share(context, SHARE_MEDIA.WEIXIN_CIRCLE, link(context, id, type), picture, title, content, null);
    }

    // Video posts: the link opens the post's player page. The stand-in service takes them as
    // any other share.
    public static void shareToWeixin(Context context, int id, String picture, int type, String title, String content) {
        share(context, SHARE_MEDIA.WEIXIN, link(context, id, type), picture, title, content, null);
    }

    public static void shareToQQWithPlay(Context context, int id, String picture, int type, String title, String content) {
        share(context, SHARE_MEDIA.QQ, link(context, id, type), picture, title, content, null);
    }

    public static void shareToQZoneWithPlay(Context context, int id, String picture, int type, String title, String content) {
        share(context, SHARE_MEDIA.QZONE, link(context, id, type), picture, title, content, null);
    }

    public static void shareToWeixinCircleWithPlay(Context context, int id, String picture, int type, String title, String content) {
        share(context, SHARE_MEDIA.WEIXIN_CIRCLE, link(context, id, type), picture, title, content, null);
    }

    public static void shareVideoToSina(Context context, String picture, String url) {
        // Unlike the others, the link is the given url as is, with no title or text, and link() is
        // not used.
        share(context, SHARE_MEDIA.SINA, url, picture, null, null, null);
    }

    /**
     * The callback variants differ from the plain ones only in passing the callback on to share().
     */
    public static void shareToSinaWithCallback(Context context, int id, String picture, int type, ShareCallback callback, String title, String content) {
        share(context, SHARE_MEDIA.SINA, link(context, id, type), picture, title, content, callback);
    }

    public static void shareToQZoneWithCallback(Context context, int id, String picture, int type, ShareCallback callback, String title, String content) {
        share(context, SHARE_MEDIA.QZONE, link(context, id, type), picture, title, content, callback);
    }

    public static void shareToWeixinCircleWithCallback(Context context, int id, String picture, int type, ShareCallback callback, String title, String content) {
        share(context, SHARE_MEDIA.WEIXIN_CIRCLE, link(context, id, type), picture, title, content, callback);
    }

    /**
     * Shares the picture alone; with stickers, the picture drawn with them and the share footer.
     */
    public static void shareChartletToWeixin(Context context, String picture, ArrayList<ChartletData> chartlets) {
        // With null chartlets or a failed composition the original picture is shared unchanged,
        // and no link, title or text goes with it.
        String image = chartletPicture(context, picture, chartlets);
        share(context, SHARE_MEDIA.WEIXIN, null, image, null, null, null);
    }

    /**
     * WeChat's answer to a Moments share is SizeEvent(1): it unlocks a sticker combination
     * (QuickChartletDialog) and ends a publish that shared there (EditPhotoActivity).
     */
    public static void shareChartletToWeixinCircle(Context context, String picture, ArrayList<ChartletData> chartlets) {
        String image = chartletPicture(context, picture, chartlets);
        // Only this share passes a callback, so only a finished WEIXIN_CIRCLE sticker share posts
        // the event.
        share(context, SHARE_MEDIA.WEIXIN_CIRCLE, null, image, null, null, new ShareCallback() {
            @Override
            public void onFinish() {
                EventBus.getDefault().post(new SizeEvent(1));
            }
        });
    }

    private static String chartletPicture(Context context, String picture, ArrayList<ChartletData> chartlets) {
        // Composition is skipped only when chartlets is null; an empty list still goes to
        // ChartletUtils.
        Bitmap bitmap = chartlets == null ? null : ChartletUtils.composeShareBitmap(context, picture, chartlets);
        if (bitmap == null) {
            return picture;
        }
        // The directory is joined without a separator, and the millisecond timestamp keeps
        // successive shares from overwriting one another unless two fall in the same millisecond.
        String path = BitmapUtil.getImageDirectory() + "share_" + System.currentTimeMillis() + ".jpg";
        BitmapUtil.saveBitmap(bitmap, new File(path));
        // The saved file's path replaces the picture for the share; nothing here deletes the file
        // afterwards.
        return path;
    }

    private static String link(Context context, int id, int type) {
        // Topics (3) and articles (4) use a stored format with one placeholder for the id, e.g. a
        // format "t%d" with id 12 gives "t12".
        if (type == 3) {
            return String.format(PrefsUtil.getString(context, "topic_link_format"), id);
        } else if (type == 4) {
            return String.format(PrefsUtil.getString(context, "article_link_format"), id);
        }
        // Every other type, e.g. id 7 and type 1, gives the stored share_url followed by
        // "?id=7&type=1".
        return PrefsUtil.getString(context, "share_url") + "?id=" + id + "&type=" + type;
    }

    private static void share(Context context, SHARE_MEDIA platform, String link, String picture, String title, String content, final ShareCallback callback) {
        // Null fields, as in the sticker shares, go into ShareContent as null; without a callback
        // no listener is attached, and with one, onComplete calls onFinish for every status code,
        // failures included.
        AppController.getInstance().getSocialService().postShare(context, platform, new ShareContent(title, content, link, picture),
                callback == null ? null : new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int statusCode) {
                        callback.onFinish();
                    }
                });
    }
}
