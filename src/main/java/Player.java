/*
 * Standalone playback thread that starts itself on construction. It then loops forever, receiving
 * datagrams on the given socket and writing each payload to a speaker line opened in Phone.FORMAT
 * with an 8000-byte buffer.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

class Player extends Thread {

    public final int BUFFER = 8000;

    private int packetSize = 65536;
    private SourceDataLine line = null;
    private DatagramSocket socket = null;

    public Player(DatagramSocket socket) {
        this.socket = socket;
        start();
    }

    public void run() {

        DataLine.Info info = new DataLine.Info(
                SourceDataLine.class, Phone.FORMAT);

        try {
            line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(Phone.FORMAT, BUFFER);
        } catch (Exception e) {
            // If no output line can be opened, only this thread ends and other threads keep
            // running.
            System.out.println(e);
            return;
        }

        line.start();
        DatagramPacket packet = new DatagramPacket(new byte[packetSize], packetSize);
        System.out.println("Play started...");

        while (true) {
            try {
                // A receive failure is printed and the loop tries again with the same packet
                // buffer.
                socket.receive(packet);
            } catch (Exception e) {
                System.out.println(e);
                continue;
            }
            line.write(packet.getData(), 0, packet.getLength());
            packet = new DatagramPacket(new byte[packetSize], packetSize);
        }
    }

    static Class classForName(String className ) {
        try {
            return Class.forName( className );
        } catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
