// Stand-in for a microphone: a javax.sound mixer provider offering one capture device that plays a WAV file.
package stubs.mic;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class WavMixerProvider extends MixerProvider {
    private static final WavMixer MIXER = new WavMixer();

    @Override public Mixer.Info[] getMixerInfo() { return new Mixer.Info[]{WavMixer.INFO}; }

    @Override public Mixer getMixer(Mixer.Info info) {
        if (!WavMixer.INFO.equals(info)) throw new IllegalArgumentException("Mixer not supported: " + info);
        return MIXER;
    }
}
