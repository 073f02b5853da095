/*
 * Declares callbacks that take boolean states, plus one that takes a float named sped.
 */
package com.garroto.vmssdk.tieta;

public interface VoiceAndSpedinterface {

    void spause(boolean state);

    void sped(float sped);

    void voice(boolean state);

    void recod(boolean state);
}
