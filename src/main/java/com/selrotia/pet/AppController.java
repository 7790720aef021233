/*
 * Sets up process-wide services when the Android application starts and hands them out to the rest
 * of the app. onCreate records the singleton instance, then starts push messaging, social sharing,
 * the global image loader, the greenDAO database session and the Qupai video recorder, in that
 * order. Several objects are built on first request and reused afterwards: the Volley request
 * queue, the DAO master and session, and four image display presets. Other code reaches them
 * through getInstance() or the static DAO getters, and getInstance() returns null until onCreate
 * has run.
 */
package com.selrotia.pet;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.duanqu.qupai.auth.AuthService;
import com.duanqu.qupai.auth.QupaiAuthListener;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiManager;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.selrotia.pet.greendao.DaoMaster;
import com.selrotia.pet.greendao.DaoSession;
import com.selrotia.pet.util.AppSettings;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.PrefsUtil;
import com.selrotia.pet.util.VideoConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.HashMap;

public class AppController extends MultiDexApplication {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Set only in onCreate, so it stays null before the framework creates the Application.
     */
    private static AppController instance;

    private RequestQueue requestQueue;

    private SQLiteDatabase database;

    /**
     * Static so DAO access works from any Context without the instance; built lazily once per
     * process and shared by every caller.
     */
    private static DaoMaster daoMaster;

    private static DaoSession daoSession;

    private String sessionId;

    private AppSettings appSettings;

    /**
     * Per-category counters read by getCount; a category with no entry counts as zero.
     */
    private HashMap<String, Integer> counts = new HashMap<>();

    /**
     * Starts true; clearActive turns it off, and nothing shown turns it back on.
     */
    private boolean active = true;

    UMSocialService umSocialService;

    /**
     * Qupai access token, first loaded from preferences and replaced whenever authentication
     * completes.
     */
    String accessToken;

    private void reserved() {
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any initialiser runs, so code they trigger can already reach
        // getInstance().
        instance = this;
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        initSocial();
        initImageLoader(getApplicationContext());
        // Called only for its side effect: it opens the database and creates the shared session at
        // startup rather than on first use.
        getDaoSession(this.getApplicationContext());
        initQupai();
    }

    /**
     * Method for initiation DAO objects
     */
    public static DaoMaster getDaoMaster(Context context) {
        // The writable database named "petshow" is opened only on the first call; later calls
        // ignore the context passed and return the same master.
        if (daoMaster == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
                    "petshow", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public void clearActive() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            // Every later call returns this same session, whatever context is passed.
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    /**
     * Kept only in memory, so the value is lost when the process ends.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public AppSettings getAppSettings() {
        if (appSettings == null) {

        }
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    /**
     * Does nothing if getRequestQueue has never been called, since no request can have been queued
     * yet.
     */
    public void cancelRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * Created lazily from the application context, so the queue never holds an Activity; every
     * request shares this one queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addRequest(Request<T> request, String tag) {
        // A null or empty tag falls back to TAG. For example, addRequest(r, "") followed by
        // cancelRequests(TAG) cancels r together with every other untagged request.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    /**
     * The presets below are built on the first call to their getters and then cached for the life
     * of the application.
     */
    DisplayImageOptions defaultOptions;

    DisplayImageOptions bgOptions;

    DisplayImageOptions transparentOptions;

    DisplayImageOptions plainOptions;

    /**
     * Configures the global ImageLoader singleton; it must run before any image is displayed,
     * which onCreate ensures.
     */
    public static void initImageLoader(Context context) {
        // Used when a display call passes no options: no memory caching, disk caching on, and
        // images scaled exactly to the target view size.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .build();
        context.getResources().getDisplayMetrics();
        // The disk cache is capped at 50 × 1024 × 1024 = 52,428,800 bytes, and files are named by
        // the MD5 of their URI. LIFO ordering with three threads serves the most recently
        // requested images first, which suits fast-scrolling lists.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(defaultOptions)
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPoolSize(3)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public DisplayImageOptions getDefaultOptions() {
        if (defaultOptions != null) {
            return defaultOptions;
        } else {
            // White placeholders for loading, empty URI and failure, with a 300 ms fade-in.
            // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory at the
            // cost of alpha.
            this.defaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(android.R.color.white)
                    .showImageForEmptyUri(android.R.color.white)
                    .showImageOnFail(android.R.color.white)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(false)
                    .displayer(new FadeInBitmapDisplayer(300)).build();
            return defaultOptions;
        }
    }

    public DisplayImageOptions getBgOptions() {
        if (bgOptions != null) {
            return bgOptions;
        } else {
            // Like the default preset, but the placeholders use the app's bg_color resource.
            this.bgOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.bg_color)
                    .showImageForEmptyUri(R.color.bg_color)
                    .showImageOnFail(R.color.bg_color)
                    .cacheOnDisk(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            return bgOptions;
        }
    }

    public DisplayImageOptions getTransparentOptions() {
        if (transparentOptions != null) {
            return transparentOptions;
        } else {
            // Transparent placeholders with resetViewBeforeLoading(true), so a recycled view is
            // cleared before the new image arrives instead of briefly showing the old one.
            this.transparentOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(android.R.color.transparent)
                    .showImageForEmptyUri(android.R.color.transparent)
                    .showImageOnFail(android.R.color.transparent)
                    .cacheOnDisk(true)
                    .displayer(new FadeInBitmapDisplayer(300)).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return transparentOptions;
    }

    public DisplayImageOptions getPlainOptions() {
        if (plainOptions != null) {
            return plainOptions;
        } else {
            // No loading placeholder and no fade-in, so the image appears directly once decoded;
            // white is shown only for an empty URI or a failure.
            plainOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(android.R.color.white)
                    .showImageOnFail(android.R.color.white)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(false)
                    .build();
            return plainOptions;
        }
    }


    /**
     * Registers Sina single sign-on for sharing and switches off the SDK's toast messages.
     */
    public void initSocial() {
        umSocialService = UMServiceFactory.getUMSocialService("com.umeng.share");
        umSocialService.getConfig().setSsoHandler(new SinaSsoHandler());
        umSocialService.getConfig().closeToast();
    }

    public UMSocialService getSocialService() {
        // Toasts are switched off again on every access; this relies on initSocial having run in
        // onCreate, since the field is null until then.
        umSocialService.getConfig().closeToast();
        return umSocialService;
    }

    /**
     * Configures the Qupai recorder and starts its authentication. Recorder and music setup are
     * skipped when no service is returned, but authentication still runs.
     */
    private void initQupai() {
        QupaiService mQupaiService = QupaiManager.getQupaiService(this);
        //offer some config for beauty and editor
        UISettings uiSettings = new UISettings() {
            @Override
            public boolean hasEditor() {
                return true;
            }

            @Override
            public boolean hasImporter() {
                return true;
            }

            @Override
            public boolean hasGuide() {
                return false;
            }

            @Override
            public boolean hasSkinBeautifer() {
                return false;
            }
        };

        // Square 480×480 video at 30 frames per second, with the allowed clip length taken from
        // VideoConfig.
        ProjectOptions projectOptions = new ProjectOptions.Builder()
                .setVideoSize(480, 480)
                .setVideoFrameRate(30)
                .setDurationRange(VideoConfig.DURATION_MIN, VideoConfig.DURATION_MAX)
                .get();

        // The +faststart muxer flag places the MP4 index at the start of the file, so playback can
        // begin before the whole file is downloaded.
        MovieExportOptions exportOptions = new MovieExportOptions.Builder()
                .setVideoBitrate(VideoConfig.BITRATE)
                .configureMuxer("movflags", "+faststart")
                .build();

        // Ten thumbnails are exported per recording.
        ThumbnailExportOptions options = new ThumbnailExportOptions.Builder()
                .setCount(10)
                .get();

        VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder().setCameraFacing(0).setBeautySkinOn(false).setMovieExportOptions(exportOptions).setThumbnailExportOptions(options).build();
        if (mQupaiService != null) {
            mQupaiService.initRecord(info, projectOptions, uiSettings);
        }
        AuthService authService = AuthService.getInstance();
        // The stored token is loaded before authentication starts, so an earlier token is
        // available even if this attempt fails or is slow.
        accessToken = PrefsUtil.getString(this, "qp_access_token");
        authService.setQupaiAuthListener(new QupaiAuthListener() {
            @Override
            public void onAuthError(int errorCode, String message) {
                // Errors are only logged; the previously stored token stays in place.
                DebugLog.log("ErrorCode" + errorCode + "message" + message);
            }

            @Override
            public void onAuthComplte(int statusCode, final String accessToken) {
                // The parameter shadows the field, hence the qualified AppController.this when
                // storing the token in memory and in preferences.
                AppController.this.accessToken = accessToken;
                PrefsUtil.putString(AppController.this, "qp_access_token", AppController.this.accessToken);
            }
        });
        authService.startAuth(this, "YOUR_QUPAI_APP_KEY", "YOUR_QUPAI_APP_SECRET", "lbt");
        if (mQupaiService != null) {
            // Forty background tracks are registered under indexes 0 to 39, each with a display
            // title and an asset path under Qupai/music.
            mQupaiService.addMusic(0, "东京热", "assets://Qupai/music/djr");
            mQupaiService.addMusic(1, "鬼鬼祟祟", "assets://Qupai/music/ggss");
            mQupaiService.addMusic(2, "海豚音", "assets://Qupai/music/hty");
            mQupaiService.addMusic(3, "跑跑", "assets://Qupai/music/pp");
            mQupaiService.addMusic(4, "拳皇开场", "assets://Qupai/music/qhkc");
            mQupaiService.addMusic(5, "闪亮登场", "assets://Qupai/music/sldc");
            mQupaiService.addMusic(6, "松鼠大战", "assets://Qupai/music/ssdz");
            mQupaiService.addMusic(7, "小丑之歌", "assets://Qupai/music/xczg");
            mQupaiService.addMusic(8, "小鸟前进", "assets://Qupai/music/xnqj");
            mQupaiService.addMusic(9, "007", "assets://Qupai/music/llq");
            mQupaiService.addMusic(10, "变态奶牛", "assets://Qupai/music/btrn");
            mQupaiService.addMusic(11, "鸡叫进行曲", "assets://Qupai/music/jjjxq");
            mQupaiService.addMusic(12, "忍者逗趣", "assets://Qupai/music/rzdq");
            mQupaiService.addMusic(13, "淡雅时光", "assets://Qupai/music/dysg");
            mQupaiService.addMusic(14, "疯狂大笑", "assets://Qupai/music/fkdx");
            mQupaiService.addMusic(15, "欢乐谣", "assets://Qupai/music/hly");
            mQupaiService.addMusic(16, "倒霉鬼", "assets://Qupai/music/dmg");
            mQupaiService.addMusic(17, "起来嗨", "assets://Qupai/music/qlh");
            mQupaiService.addMusic(18, "偷窥狂", "assets://Qupai/music/tkk");
            mQupaiService.addMusic(19, "社会摇", "assets://Qupai/music/shy");
            mQupaiService.addMusic(20, "小妖巡山", "assets://Qupai/music/xyxs");
            mQupaiService.addMusic(21, "贼眉鼠眼", "assets://Qupai/music/zmsy");
            mQupaiService.addMusic(22, "FC马戏团", "assets://Qupai/music/fcmxt");
            mQupaiService.addMusic(23, "东张西望", "assets://Qupai/music/dzxw");
            mQupaiService.addMusic(24, "起床号", "assets://Qupai/music/qch");
            mQupaiService.addMusic(25, "呀买碟", "assets://Qupai/music/ymd");
            mQupaiService.addMusic(26, "温馨小调", "assets://Qupai/music/wxxd");
            mQupaiService.addMusic(27, "屯里人", "assets://Qupai/music/tlr");
            mQupaiService.addMusic(28, "忙碌时光", "assets://Qupai/music/mlsg");
            mQupaiService.addMusic(29, "调皮鬼", "assets://Qupai/music/tpg");
            mQupaiService.addMusic(30, "柯南", "assets://Qupai/music/kn");
            mQupaiService.addMusic(31, "咚咚咚", "assets://Qupai/music/ddd");
            mQupaiService.addMusic(32, "尴尬瞬间", "assets://Qupai/music/ggsj");
            mQupaiService.addMusic(33, "功夫", "assets://Qupai/music/gf");
            mQupaiService.addMusic(34, "滑稽音效", "assets://Qupai/music/hjyx");
            mQupaiService.addMusic(35, "热带风情", "assets://Qupai/music/rdfq");
            mQupaiService.addMusic(36, "偷偷摸摸", "assets://Qupai/music/ttmm");
            mQupaiService.addMusic(37, "调皮午后", "assets://Qupai/music/tpwh");
            mQupaiService.addMusic(38, "爵士", "assets://Qupai/music/js");
            mQupaiService.addMusic(39, "江南style", "assets://Qupai/music/jnstyle");
        }
    }

    public int getCount(String category) {
        // HashMap.get returns null for an unknown category; checking before unboxing avoids a
        // NullPointerException and yields 0.
        int count = counts.get(category) == null ? 0 : counts.get(category);
        return count;
    }
}
