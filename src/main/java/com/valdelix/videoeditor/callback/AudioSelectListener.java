/*
 * Callback that hands a chosen LocalMusic track back to the code that asked for it.
 */
package com.valdelix.videoeditor.callback;

import com.valdelix.videoeditor.model.LocalMusic;

public interface AudioSelectListener {

    /**
     * 音乐被选择
     */
    void onAudioSelected(LocalMusic music);
}
