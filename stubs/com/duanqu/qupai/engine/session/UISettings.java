// Stand-in for the Qupai video SDK's recorder UI settings (the stand-in recorder shows none).
package com.duanqu.qupai.engine.session;

public interface UISettings {
    boolean hasEditor();

    boolean hasImporter();

    boolean hasGuide();

    boolean hasSkinBeautifer();
}
