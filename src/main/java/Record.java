/*
 * Captures microphone audio in Phone.FORMAT on a thread named Record and sends it as datagrams
 * over a connected socket. start launches the thread. stop clears the volatile thread field, which
 * the capture loop checks after every 50 ms pause; once the loop ends, the line is stopped,
 * flushed and closed.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/*
 * An audio recording tool
 */
class Record implements Runnable {

    private TargetDataLine line = null;
    private DatagramSocket connection = null;
    private InetAddress address = null;
    private volatile Thread thread = null;

    /**
     * The socket must already be connected, because run builds packets with no address, and a
     * connected DatagramSocket sends those to its peer.
     */
    public Record(DatagramSocket connection) {
        this.connection = connection;
        address = this.connection.getInetAddress();
    }

    public void start() {
        thread = new Thread(this);
        thread.setName("Record");
        thread.start();
    }

    public void stop() {
        thread = null;
    }

    public void run() {
        AudioFormat captureFormat = Phone.FORMAT;
        DataLine.Info info = new DataLine.Info(
                TargetDataLine.class, captureFormat);

        try {
            line = (TargetDataLine) AudioSystem.getLine(info);
            line.open(captureFormat, line.getBufferSize());
        } catch (LineUnavailableException e) {
            System.out.println("Record: Audio Input not ready.\n" + e.getMessage());
            // Without an input line the whole program exits, with code 3 here and 4 for any other
            // error.
            System.exit(3);
        } catch (Exception e) {
            System.out.println("Record: Fatal Exception:\n" + e.getMessage());
            System.exit(4);
        }

        int frameSizeInBytes = captureFormat.getFrameSize();
        // Same one-sixth threshold as Phone.Recorder; for example, a 16000-byte buffer gives 2666
        // bytes.
        int bufferLengthInBytes = line.getBufferSize() / 8 * frameSizeInBytes;
        bufferLengthInBytes = (int)(bufferLengthInBytes/1.5);
        line.start();

        int numberOfBytesRead;
        System.out.println("Record started...");

        while (thread != null) {
            // The line is polled every 50 ms, during which about 800 bytes of audio arrive. Once
            // the threshold is met, all available bytes go into one packet, and if sending fails
            // that chunk is dropped.
            if ((numberOfBytesRead = line.available()) >= bufferLengthInBytes) {
                byte[] data = new byte[numberOfBytesRead];
                line.read(data, 0, numberOfBytesRead);
                try {
                    connection.send(new DatagramPacket(data, numberOfBytesRead));
                } catch (Exception e) {
                    System.out.println("Record: Exception sending packet:\n" + e.getMessage());
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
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
