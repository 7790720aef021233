/*
 * A callback that reports which DownloadFontView in a RecyclerView was selected.
 */
package com.selrotia.pet.listener;

import com.selrotia.pet.customview.DownloadFontView;

/**
 * rv中的某个view被选中时回调
 */
public interface ViewListener {

    void onViewSelected(DownloadFontView downloadLineView);
}
