/*
 * Receives audio datagrams on an already connected socket and plays them through a speaker line in
 * Phone.FORMAT, on its own thread named Play. start creates and launches that thread. stop clears
 * the thread field, which the receive loop checks each round; once the loop ends, the line is
 * stopped, flushed and closed.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

class Play implements Runnable {

    public final int BUFFER = 8000;

    private SourceDataLine line = null;
    private DatagramSocket connection = null;
    /**
     * Volatile so that the null written by stop is seen by the running loop; the loop notices it
     * only after its blocking receive returns.
     */
    private volatile Thread thread = null;

    public Play(DatagramSocket connection) {
        this.connection = connection;
    }

    public void start() {
        thread = new Thread(this);
        thread.setName("Play");
        thread.start();
    }

    public void stop() {
        thread = null;
    }

    public void run() {
        AudioFormat playbackFormat = Phone.FORMAT;
        DataLine.Info info = new DataLine.Info(
                SourceDataLine.class, playbackFormat);

        try {
            line = (SourceDataLine) AudioSystem.getLine(info);
            // An 8000-byte line buffer holds half a second of audio at 16000 bytes per second.
            line.open(playbackFormat, BUFFER);
        } catch (LineUnavailableException e) {
            System.out.println("Play: Audio Output not ready.\n" + e.getMessage());
            // Failure to get an output line ends the whole program, with exit code 5 here and 6
            // for any other error.
            System.exit(5);
        } catch (Exception e) {
            System.out.println("Play: Fatal Exception:\n" + e.getMessage());
            System.exit(6);
        }

        line.start();
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        System.out.println("Play started...");

        while (thread != null) {
            try {
                connection.receive(packet);
            } catch (Exception e) {
                System.out.println("Play: Exception receiving packet:\n" + e.getMessage());
                continue;
            }
            line.write(packet.getData(), 0, packet.getLength());
            packet = new DatagramPacket(new byte[65536], 65536);
            Thread.yield();
        }
        line.stop();
        line.flush();
        line.close();
        line = null;
    }

    static Class classForName(String className ) {
        try {
            return Class.forName( className );
        } catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
