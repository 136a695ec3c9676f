/*
 * Joins two loopback UDP sockets to each other and runs Record on one and Play on the other. It
 * finds their threads by name and checks that each thread ends within 5 s of its stop call.
 */
import static org.junit.Assert.assertFalse;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class RecordPlayStopTest {

    static Thread named(String name) {
        // get() throws NoSuchElementException when no live thread has this name, and takes any one
        // match if there are several.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals(name)).findFirst().get();
    }

    @Test
    public void stopEndsRecordAndPlay() throws Exception {
        // Fills the microphone file; the bytes are not checked in this test.
        PhoneCallTest.speak();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket a = new DatagramSocket(0, loopback); DatagramSocket b = new DatagramSocket(0, loopback)) {
            a.connect(loopback, b.getLocalPort());
            b.connect(loopback, a.getLocalPort());
            Record record = new Record(a);
            Play play = new Play(b);
            record.start();
            play.start();
            Thread recording = named("Record"), playing = named("Play");
            Thread.sleep(500);
            record.stop();
            recording.join(5000);
            // join with a timeout returns quietly even if the thread lives on, hence the explicit
            // check.
            assertFalse(recording.isAlive());
            play.stop();
            // Puts a datagram on b after play.stop, so a receive waiting on b gets a packet to
            // return.
            a.send(new DatagramPacket(new byte[2], 2));
            playing.join(5000);
            assertFalse(playing.isAlive());
        }
    }
}
