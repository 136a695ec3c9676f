/*
 * Starts Phone.main with no arguments on another thread and waits until UDP port 6000 is bound. It
 * then rings that port with a one-byte loopback datagram and expects the speaker file to receive
 * the microphone bytes.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class PhoneWaitTest {

    static boolean listening() throws Exception {
        // These tables list local ports in hex, so ":1770 " matches port 6000 (0x1770) over IPv4
        // or IPv6.
        return (Files.readString(Path.of("/proc/net/udp")) + Files.readString(Path.of("/proc/net/udp6")))
                .contains(":1770 ");
    }

    @Test
    public void ringingPhoneAnswersAndHearsItsMicrophone() throws Exception {
        byte[] voice = PhoneCallTest.speak();
        new Thread(() -> Phone.main(new String[0])).start();
        // Waits at most 100 × 50 ms and then sends anyway, even if the port never appeared.
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(50);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket ring = new DatagramSocket(0, loopback)) {
            ring.send(new DatagramPacket(new byte[1], 1, loopback, 6000));
        }
        PhoneCallTest.assertHeard(voice);
    }
}
