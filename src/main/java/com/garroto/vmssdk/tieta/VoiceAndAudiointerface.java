/*
 * Declares three callbacks, each receiving a boolean state for its toggle.
 */
package com.garroto.vmssdk.tieta;

public interface VoiceAndAudiointerface {

    void reod(boolean state);

    void audio(boolean state);

    void voice(boolean state);
}
