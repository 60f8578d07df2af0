/*
 * Talks to an HF reader over a 9600-baud serial link with no flow control or parity, using framed
 * messages. sendMessage writes STX, address, length, command, data, an XOR checksum and ETX, and
 * readReply checks a reply's STX and ETX and returns its data bytes. main sends the same command
 * once a second and prints each reply in hex.
 */
package gr.cyralix.ktel.common.io.rfid.evoHf;

import gr.cyralix.ktel.common.io.MySerialIoStreams;

import java.io.IOException;
import java.io.InputStream;

@Deprecated
public class EvoHfCommunicator extends MySerialIoStreams {
    private static final byte STX = (byte) 0xAA;
    private static final byte DADD = 0x00;
    private static final byte ETX = (byte) 0xBB;

    public EvoHfCommunicator(String port) throws IOException {
        super(port, 9600, FlowControlMode.NONE, Parity.NONE);
    }

    public static void main(String[] args) throws IOException {
        EvoHfCommunicator c = new EvoHfCommunicator(args.length > 0 ? args[0] : "/dev/ttyUSB0");
        try {
            while (true) {
                sendMessage(c, (byte) 0x25, new byte[]{0x26, 0x00});
                byte[] r = readReply(c);
                for (byte b : r)
                    System.out.print("0x" + Integer.toHexString(((int) b) & 0xFF) + " ");
                System.out.println();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        } finally {
            c.closeQuietly();
        }

    }

    private static void sendMessage(EvoHfCommunicator c, byte cmd, byte[] data) throws IOException {
        // The length counts the command byte plus the data, and the byte cast wraps above 255.
        byte length = (byte) (data.length + 1);
        // Example: command 0x25 with data 26 00 gives length 3, then 3^00^25 = 26, 26^26 = 00 and
        // 00^00 = 00. The frame is AA 00 03 25 26 00 00 BB.
        byte BCC = length;
        BCC ^= DADD;
        BCC ^= cmd;
        for (byte b : data)
            BCC ^= b;
        byte[] header = new byte[4];
        header[0] = STX;
        // header[1] is not set and stays 0, the same as the DADD value in the checksum.
        header[2] = length;
        header[3] = cmd;
        c.getOutputStream().write(header);
        if (data.length > 0)
            c.getOutputStream().write(data);
        c.getOutputStream().write(new byte[]{BCC, ETX});
        c.getOutputStream().flush();
    }

    private static byte[] readReply(EvoHfCommunicator c) throws IOException {
        InputStream in = c.getInputStream();
        // At end of stream read returns -1, which casts to 0xFF and fails this check.
        byte givenStx = (byte) in.read();
        if (givenStx != STX)
            throw new IOException("Wrong reply: STX:" + givenStx);
        // address byte, not checked
        in.read();
        // In a reply the length byte is taken as the count of data bytes that follow.
        int dataLength = in.read();
        byte[] data = new byte[dataLength];
        for (int i = 0; i < dataLength; i++)
            data[i] = (byte) in.read();
        // checksum byte, not checked
        in.read();
        // ETX is checked but the checksum is not, so a corrupted data byte still returns normally.
        byte givenEtx = (byte) in.read();
        if (givenEtx != ETX)
            throw new IOException("Wrong reply: ETX:" + givenEtx);
        return data;
    }
}
