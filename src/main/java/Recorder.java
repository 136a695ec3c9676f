/*
 * Standalone capture thread that starts itself on construction and loops forever. It checks the
 * input line and sends each chunk of at least the threshold size as a datagram to the socket's
 * connected peer. The line is opened in Phone.FORMAT with the line's own default buffer size.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

/*
 * An audio recording tool
 */
class Recorder extends Thread {

    private TargetDataLine line = null;
    private DatagramSocket socket = null;
    private InetAddress address = null;

    public Recorder(DatagramSocket socket) {
        this.socket = socket;
        // getInetAddress returns the connected peer, or null if the socket is not yet connected.
        address = socket.getInetAddress();
        start();
    }

    public void run() {
        DataLine.Info info = new DataLine.Info(
                TargetDataLine.class, Phone.FORMAT);
        try {
            line = (TargetDataLine) AudioSystem.getLine(info);
            line.open(Phone.FORMAT, line.getBufferSize());
        } catch (Exception e) {
            System.out.println(e);
            // A line that cannot be opened ends only this thread.
            return;
        }
        int frameSizeInBytes = Phone.FORMAT.getFrameSize();
        int bufferLengthInBytes = line.getBufferSize() / 8 * frameSizeInBytes;
        // bufferLengthInBytes ends near a sixth of the line buffer: 16000 / 8 * 2 / 1.5 gives 2666
        // bytes.
        bufferLengthInBytes = (int)(bufferLengthInBytes/1.5);
        line.start();
        int numberOfBytesRead;
        System.out.println("Record started...");
        while(true) {
            if ((numberOfBytesRead = line.available()) >= bufferLengthInBytes) {
                byte[] data = new byte[numberOfBytesRead];
                line.read(data, 0, numberOfBytesRead);
                try {
                    socket.send(new DatagramPacket(data, numberOfBytesRead));
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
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
