/*
 * Sets up a two-way voice link over UDP on port 6000. With no argument it binds the port and waits
 * for any datagram, then connects back to the sender's host; with a host argument it connects
 * straight to that host. The one connected socket is then shared by a Record thread, which
 * captures and sends raw PCM, and a Play thread, which receives and plays it.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class Phone {

    /**
     * Signed 16-bit big-endian mono PCM with 2-byte frames at 8000 frames per second, so the
     * stream runs at 8000 * 2 = 16000 bytes per second.
     */
    static final AudioFormat FORMAT = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000, 16,
            1, 2, 8000, true);

    private static final int PORT = 6000;

    private DatagramSocket socket = null;

    public static void main(String[] args) {
        new Phone(args);
    }

    public Phone(String[] args) {
        try {
            if (args.length == 0) {
                System.out.println("Waiting!");
                socket = new DatagramSocket(PORT);
                // The one-byte buffer truncates the datagram because only its source address is
                // used. From the calling end this is its first audio packet, since that end sends
                // nothing before Record starts.
                DatagramPacket packet = new DatagramPacket(new byte[]{1},1);
                socket.receive(packet);
                // Connects to PORT on the sender's host rather than to the sender's source port,
                // so the peer must have bound PORT too.
                socket.connect(packet.getAddress(), PORT);
            } else {
                socket = new DatagramSocket(PORT);
                socket.connect(InetAddress.getByName(args[0]), PORT);
            }
        } catch (Exception e) {
            // A failure to bind, receive, connect or resolve the host ends setup before either
            // thread starts.
            System.out.println(e);
            return;
        }
        System.out.println("Connected!");
        new Record(socket).start();
        new Play(socket).start();
    }

    /**
     * Capture thread that sends microphone data over the owning Phone's socket; its constructor
     * calls start, so construction alone begins capture.
     */
    static class Recorder extends Thread {

        private final Phone phone;

        public Recorder(Phone phone) {
            this.phone = phone;
            start();
        }

        public void run() {
            DataLine.Info info = new DataLine.Info(TargetDataLine.class, FORMAT);
            TargetDataLine line = null;
            try {
                line = (TargetDataLine) AudioSystem.getLine(info);
                line.open(FORMAT, line.getBufferSize());
            } catch (Exception e) {
                System.out.println(e);
                return;
            }
            line.start();
            System.out.println("Record started!");
            int frameSizeInBytes = FORMAT.getFrameSize();
            // Send threshold of about a sixth of the line buffer: a 16000-byte buffer gives 16000
            // / 8 * 2 = 4000, then 4000 / 1.5 = 2666 bytes.
            int bufferLengthInBytes = line.getBufferSize() / 8 * frameSizeInBytes;
            bufferLengthInBytes = (int)(bufferLengthInBytes/1.5);
            int numberOfBytesRead;
            while(true) {
                if ((numberOfBytesRead = line.available()) >= bufferLengthInBytes) {
                    byte[] data = new byte[numberOfBytesRead];
                    line.read(data, 0, numberOfBytesRead);
                    try {
                        phone.socket.send(new DatagramPacket(data, numberOfBytesRead));
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
            }
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static class Player extends Thread {

        private final int BUFFER = 8000;
        private final int PACKET_SIZE = 65536;

        private final Phone phone;

        public Player(Phone phone) {
            this.phone = phone;
            start();
        }

        public void run() {
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, FORMAT);
            SourceDataLine line = null;
            try {
                line = (SourceDataLine) AudioSystem.getLine(info);
                line.open(FORMAT, BUFFER);
            } catch (Exception e) {
                System.out.println(e);
                return;
            }
            line.start();
            System.out.println("Play started!");
            while (true) {
                try {
                    // 65536 bytes exceeds the largest UDP payload, so no datagram is cut short,
                    // and getLength gives the bytes actually received.
                    DatagramPacket packet = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);
                    phone.socket.receive(packet);
                    line.write(packet.getData(), 0, packet.getLength());
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
    }
}
