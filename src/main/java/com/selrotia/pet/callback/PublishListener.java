package com.selrotia.pet.callback;

/**
 * 编辑完成后分享回调
 */
public interface PublishListener {
    /**
     * Four site flags choose where to share; extra carries any further data as a string.
     */
    void onPublish(String url, String cover, boolean isShare,
                   boolean isFirstSite, boolean isSecondSite, boolean isThirdSite, boolean isFourthSite,
                   String description, String extra);
}
