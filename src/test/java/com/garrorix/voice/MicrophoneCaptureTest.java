/*
 * Writes one second of 44.1 kHz stereo big-endian PCM to a WAV file, names it in the
 * stubs.microphone.wav property, records about 300 ms from the named device, and checks that the
 * result is whole frames of MicrophoneCapture.FORMAT equal to the start of AudioSystem's own
 * conversion of that file.
 */
package com.garrorix.voice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

class MicrophoneCaptureTest {

    @Test
    void recordsTheChosenDeviceAs16kHzMonoLittleEndianUntilStopped() throws Exception {
        // A 44.1 kHz stereo big-endian WAV: the device converts it to the format the mod asks for.
        AudioFormat fileFormat = new AudioFormat(44100f, 16, 2, true, true);
        // One second is 44100 frames of 4 bytes each (2 channels times 2 bytes), which is why the
        // stream below is given file.length / 4 frames.
        byte[] file = new byte[44100 * 4];
        // Only the first, high byte of each big-endian sample is set, so sample k is (k % 7) *
        // 256; the low bytes stay zero.
        for (int i = 0; i < file.length; i += 2) file[i] = (byte) (i / 2 % 7);
        Path wav = Path.of("capture-test.wav").toAbsolutePath();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(file), fileFormat, file.length / 4),
                AudioFileFormat.Type.WAVE, wav.toFile());
        System.setProperty("stubs.microphone.wav", wav.toString());
        try {
            byte[] expected = AudioSystem.getAudioInputStream(MicrophoneCapture.FORMAT,
                    AudioSystem.getAudioInputStream(wav.toFile())).readAllBytes();

            MicrophoneCapture capture = MicrophoneCapture.start("WAV 文件麦克风");
            Thread.sleep(300);
            byte[] recorded = capture.stop();

            // Whole 16-bit mono frames, exactly the start of the file.
            assertTrue(recorded.length > 0 && recorded.length % MicrophoneCapture.FORMAT.getFrameSize() == 0,
                    "recorded " + recorded.length);
            // copyOf cuts the expected conversion to the recorded length, so the check holds
            // however much audio the 300 ms sleep yielded.
            assertArrayEquals(Arrays.copyOf(expected, recorded.length), recorded);
        } finally {
            System.clearProperty("stubs.microphone.wav");
            Files.deleteIfExists(wav);
        }
    }
}
