// Stand-in for a microphone's capture line: a TargetDataLine delivering a WAV file's PCM in real time, then silence.
package stubs.mic;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

public class WavTargetDataLine implements TargetDataLine {
    /** System property naming the WAV file the microphone "hears"; unset means silence. */
    public static final String PROPERTY = "stubs.microphone.wav";

    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
    private AudioFormat format = WavMixer.DEFAULT_FORMAT;
    private int bufferSize;
    private byte[] pcm = new byte[0];
    private boolean open;
    private boolean running;
    private long consumed;       // bytes handed out by read() or dropped by flush()
    private long capturedBefore; // bytes captured during earlier start..stop runs
    private long startNanos;

    @Override public void open() throws LineUnavailableException { open(WavMixer.DEFAULT_FORMAT); }

    @Override public void open(AudioFormat fmt) throws LineUnavailableException { open(fmt, AudioSystem.NOT_SPECIFIED); }

    /** Loads the WAV file named by the property, converted to the format; fails when it cannot be read or converted. */
    @Override public void open(AudioFormat fmt, int requestedBufferSize) throws LineUnavailableException {
        synchronized (this) {
            if (open) {
                if (format.matches(fmt)) return;
                throw new IllegalStateException("Line already open with " + format);
            }
            AudioFormat f = resolve(fmt);
            pcm = load(f);
            format = f;
            int frame = f.getFrameSize();
            bufferSize = requestedBufferSize > 0 ? requestedBufferSize / frame * frame : (int) f.getFrameRate() / 2 * frame;
            bufferSize = Math.max(bufferSize, frame);
            consumed = capturedBefore = 0;
            open = true;
        }
        fire(LineEvent.Type.OPEN);
    }

    private static AudioFormat resolve(AudioFormat f) {
        if (!AudioFormat.Encoding.PCM_SIGNED.equals(f.getEncoding())) throw new IllegalArgumentException("Unsupported format: " + f);
        int any = AudioSystem.NOT_SPECIFIED;
        return new AudioFormat(f.getSampleRate() == any ? 16000f : f.getSampleRate(),
                f.getSampleSizeInBits() == any ? 16 : f.getSampleSizeInBits(),
                f.getChannels() == any ? 1 : f.getChannels(), true, f.isBigEndian());
    }

    private static byte[] load(AudioFormat f) throws LineUnavailableException {
        String path = System.getProperty(PROPERTY);
        if (path == null || path.isBlank()) return new byte[0];
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(path));
             AudioInputStream pcmIn = in.getFormat().matches(f) ? in : AudioSystem.getAudioInputStream(f, in)) {
            byte[] data = pcmIn.readAllBytes();
            return java.util.Arrays.copyOf(data, data.length / f.getFrameSize() * f.getFrameSize());
        } catch (Exception e) {
            throw (LineUnavailableException) new LineUnavailableException("Cannot play " + path + " as " + f + ": " + e).initCause(e);
        }
    }

    /** Bytes the "microphone" has captured so far: one frame per 1/frameRate s while running. */
    private long captured() {
        if (!running) return capturedBefore;
        long frames = (long) ((System.nanoTime() - startNanos) * (double) format.getFrameRate() / 1e9);
        return capturedBefore + frames * format.getFrameSize();
    }

    /** Blocks while running until len bytes were read; when stopped returns what is buffered. */
    @Override public int read(byte[] b, int off, int len) {
        if (len % format.getFrameSize() != 0) throw new IllegalArgumentException("Not a whole number of frames: " + len);
        int done = 0;
        while (done < len) {
            synchronized (this) {
                if (!open) break;
                int n = (int) Math.min(captured() - consumed, len - done);
                if (n > 0) {
                    for (int i = 0; i < n; i++) {
                        long p = consumed + i;
                        b[off + done + i] = p < pcm.length ? pcm[(int) p] : 0; // silence after the file
                    }
                    consumed += n;
                    done += n;
                    continue;
                }
                if (!running) break;
            }
            if (!pause()) break;
        }
        return done;
    }

    @Override public void start() {
        synchronized (this) {
            if (!open || running) return;
            startNanos = System.nanoTime();
            running = true;
        }
        fire(LineEvent.Type.START);
    }

    @Override public void stop() {
        synchronized (this) {
            if (!running) return;
            capturedBefore = captured();
            running = false;
        }
        fire(LineEvent.Type.STOP);
    }

    @Override public void close() {
        stop();
        synchronized (this) {
            if (!open) return;
            open = false;
            pcm = new byte[0];
        }
        fire(LineEvent.Type.CLOSE);
    }

    /** Waits until a reader has taken everything captured so far. */
    @Override public void drain() {
        while (available() > 0 && isRunning() && pause()) { }
    }

    private static boolean pause() {
        try {
            Thread.sleep(2);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override public synchronized void flush() { consumed = captured(); }
    @Override public synchronized int available() { return open ? (int) Math.min(captured() - consumed, bufferSize) : 0; }
    @Override public synchronized boolean isOpen() { return open; }
    @Override public synchronized boolean isRunning() { return running; }
    @Override public synchronized boolean isActive() { return running; }
    @Override public synchronized AudioFormat getFormat() { return format; }
    @Override public synchronized int getBufferSize() { return bufferSize; }
    @Override public synchronized long getLongFramePosition() { return captured() / format.getFrameSize(); }
    @Override public int getFramePosition() { return (int) getLongFramePosition(); }
    @Override public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / getFormat().getFrameRate()); }
    @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    @Override public Line.Info getLineInfo() { return WavMixer.LINE_INFO; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type type) { return false; }
    @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("No controls"); }
    @Override public void addLineListener(LineListener listener) { listeners.add(listener); }
    @Override public void removeLineListener(LineListener listener) { listeners.remove(listener); }

    private void fire(LineEvent.Type type) {
        LineEvent event = new LineEvent(this, type, getLongFramePosition());
        for (LineListener l : listeners) l.update(event);
    }
}
