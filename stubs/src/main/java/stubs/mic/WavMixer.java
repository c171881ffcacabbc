// Stand-in for a microphone device: a javax.sound Mixer whose only line is a WavTargetDataLine.
package stubs.mic;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class WavMixer implements Mixer {
    static final Mixer.Info INFO = new Mixer.Info("WAV 文件麦克风", "stubs",
            "Plays the WAV file named by system property stubs.microphone.wav as microphone input", "1.0") {};
    /** 16 kHz mono 16-bit little-endian signed PCM, the format the mod records in. */
    static final AudioFormat DEFAULT_FORMAT = new AudioFormat(16000f, 16, 1, true, false);
    static final DataLine.Info LINE_INFO = new DataLine.Info(TargetDataLine.class, DEFAULT_FORMAT);
    private volatile boolean open;

    @Override public Mixer.Info getMixerInfo() { return INFO; }
    @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
    @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[]{LINE_INFO}; }
    @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
    @Override public Line.Info[] getTargetLineInfo(Line.Info info) {
        return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
    }

    /** A capture line (or a supertype of it) in signed PCM; other formats are converted from the file at open. */
    @Override public boolean isLineSupported(Line.Info info) {
        if (info == null || !info.getLineClass().isAssignableFrom(TargetDataLine.class)) return false;
        if (info instanceof DataLine.Info d) {
            for (AudioFormat f : d.getFormats()) {
                if (!AudioFormat.Encoding.PCM_SIGNED.equals(f.getEncoding())) return false;
            }
        }
        return true;
    }

    @Override public Line getLine(Line.Info info) {
        if (!isLineSupported(info)) throw new IllegalArgumentException("Line not supported: " + info);
        return new WavTargetDataLine();
    }

    @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
    @Override public Line[] getSourceLines() { return new Line[0]; }
    @Override public Line[] getTargetLines() { return new Line[0]; }
    @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No synchronization"); }
    @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("No synchronization"); }
    @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    @Override public void open() { open = true; }
    @Override public void close() { open = false; }
    @Override public boolean isOpen() { return open; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type type) { return false; }
    @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("No controls"); }
    @Override public void addLineListener(LineListener listener) {}
    @Override public void removeLineListener(LineListener listener) {}
}
