package com.garrorix.voice;

import com.garrorix.GarroRixMod;

import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/** Records 16 kHz 16-bit mono signed little-endian PCM on its own thread until stopped. */
public final class MicrophoneCapture {
    public static final AudioFormat FORMAT = new AudioFormat(16000f, 16, 1, true, false);

    private final TargetDataLine line;
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private final Thread reader;
    private volatile boolean running = true;

    private MicrophoneCapture(TargetDataLine line) {
        this.line = line;
        this.reader = new Thread(this::readLoop, "GarroRix-Microphone");
        this.reader.setDaemon(true);
    }

    /**
     * Opens the named capture device ("" or an unknown name is the system default) and starts
     * recording; null when no device could be opened.
     */
    public static MicrophoneCapture start(String device) {
        try {
            TargetDataLine line = openLine(device);
            line.open(FORMAT);
            line.start();
            MicrophoneCapture capture = new MicrophoneCapture(line);
            capture.reader.start();
            return capture;
        } catch (Throwable t) {
            GarroRixMod.LOGGER.warn("[GarroRix] could not open microphone '{}'", device, t);
            return null;
        }
    }

    private static TargetDataLine openLine(String device) throws Exception {
        if (device != null && !device.isEmpty()) {
            for (Mixer.Info info : AudioSystem.getMixerInfo()) {
                if (info.getName().equals(device)) {
                    return (TargetDataLine) AudioSystem.getMixer(info)
                            .getLine(new DataLine.Info(TargetDataLine.class, FORMAT));
                }
            }
            GarroRixMod.LOGGER.warn("[GarroRix] microphone '{}' not found, using the system default", device);
        }
        return AudioSystem.getTargetDataLine(FORMAT);
    }

    private void readLoop() {
        // 100 ms chunks keep the wait after stop() short.
        byte[] chunk = new byte[3200];
        try {
            while (running) {
                int n = line.read(chunk, 0, chunk.length);
                if (n > 0) {
                    synchronized (audio) {
                        audio.write(chunk, 0, n);
                    }
                } else if (running) {
                    Thread.sleep(5);
                }
            }
        } catch (Throwable t) {
            if (running) GarroRixMod.LOGGER.warn("[GarroRix] microphone read failed", t);
        }
    }

    /** Takes what the stopped line still buffers, in whole frames. */
    private void drain() {
        byte[] chunk = new byte[3200];
        int available;
        while ((available = line.available() & ~1) > 0) {
            int n = line.read(chunk, 0, Math.min(available, chunk.length));
            if (n <= 0) break;
            audio.write(chunk, 0, n);
        }
    }

    /** Stops recording, closes the device and returns everything recorded. */
    public byte[] stop() {
        running = false;
        try {
            // Stopping the line makes a blocked read return what it has.
            line.stop();
            reader.join(1000);
            if (!reader.isAlive()) drain();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            line.close();
        }
        synchronized (audio) {
            return audio.toByteArray();
        }
    }
}
