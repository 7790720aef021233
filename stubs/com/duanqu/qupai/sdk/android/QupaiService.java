// Stand-in for the Qupai video SDK's recorder service. The recorder is a device and is not
// rebuilt: its record page is RecordPageActivity (declared in the app's manifest).
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

public class QupaiService {
    VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder().build();
    ProjectOptions projectOptions = new ProjectOptions.Builder().get();

    QupaiService() {
    }

    /**
     * This stub ignores uiSettings, and fromMain in showRecordPage, so the editor, importer, guide
     * and beautifier flags change nothing.
     */
    public void initRecord(VideoSessionCreateInfo info, ProjectOptions projectOptions, UISettings uiSettings) {
        this.info = info;
        this.projectOptions = projectOptions;
    }

    // The stand-in recorder has no music editor.
    public void addMusic(int id, String name, String path) {
    }

    public void showRecordPage(Activity activity, int requestCode, boolean fromMain) {
        activity.startActivityForResult(new Intent(activity, RecordPageActivity.class), requestCode);
    }
}
