package com.selrotia.pet.callback;

/**
 * 编辑完成后分享回调
 */
public interface PublishListener {
    /**
     * Three flags choose where to share; a voice note, when there is one, comes with its file and length.
     */
    void onPublish(String word, String petId, boolean banGraffito,
                   boolean shareQzone, boolean shareWeixin, boolean shareSina, boolean hasVoice,
                   String voicePath, String voiceDuration);
}
