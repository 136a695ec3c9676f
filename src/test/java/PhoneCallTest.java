/*
 * Tests exchange audio with the program through two files named by environment variables. speak
 * writes 16000 random bytes to the microphone file and clears the speaker file. assertHeard then
 * waits for the speaker file to hold those bytes. The call test runs Phone.main against localhost
 * between these two steps.
 */
import static org.junit.Assert.assertArrayEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class PhoneCallTest {

    static final Path MIC = Path.of(System.getenv("PHONE_MIC"));
    static final Path SPEAKER = Path.of(System.getenv("PHONE_SPEAKER"));

    static byte[] speak() throws Exception {
        byte[] voice = new byte[16000];
        new Random().nextBytes(voice);
        Files.write(MIC, voice);
        // Deleting the speaker file keeps output left from an earlier run from satisfying
        // assertHeard.
        Files.deleteIfExists(SPEAKER);
        return voice;
    }

    static void assertHeard(byte[] voice) throws Exception {
        // Polls at most 100 times at 100 ms each, about 10 s, then compares whatever is there.
        for (int i = 0; i < 100 && !(Files.exists(SPEAKER) && Files.size(SPEAKER) >= voice.length); i++) {
            Thread.sleep(100);
        }
        // copyOf cuts longer output to 16000 bytes and pads shorter output with zeros, so short
        // output fails the comparison. A missing file makes readAllBytes throw.
        assertArrayEquals(voice, Arrays.copyOf(Files.readAllBytes(SPEAKER), voice.length));
    }

    @Test
    public void callingItselfHearsItsMicrophone() throws Exception {
        byte[] voice = speak();
        Phone.main(new String[] {"localhost"});
        assertHeard(voice);
    }
}
