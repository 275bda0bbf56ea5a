// Stand-in for the Bluetooth device that takes a firmware update over Ambiq's AMOTA protocol.
// There is no device here: this plays its side. It takes the frames the app writes to the RX
// characteristic, reassembles packets by their length, checks their CRC and answers each packet as
// the device's TX notification would, from what it was sent.
package device;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

public class AmotaDevice {

    static final int FW_HEADER = 1, FW_DATA = 2, FW_VERIFY = 3, FW_RESET = 4;
    static final int SUCCESS = 0, CRC_ERROR = 1, INVALID_HEADER_INFO = 2;

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private long fwCrc;

    /** Takes one written frame; answers the reply once it completes a packet, else null. */
    public byte[] receive(byte[] frame) {
        pending.write(frame, 0, frame.length);
        byte[] bytes = pending.toByteArray();
        if (bytes.length < 2 || bytes.length < readShort(bytes, 0) + 3) {
            return null;
        }
        pending.reset();
        int command = bytes[2] & 0xFF;
        int payloadLength = readShort(bytes, 0) - 4;
        CRC32 crc = new CRC32();
        crc.update(bytes, 3, payloadLength);
        if ((int) crc.getValue() != readInt(bytes, 3 + payloadLength)) {
            return reply(command, CRC_ERROR);
        }
        switch (command) {
            case FW_HEADER:
                if (payloadLength < 44) {
                    return reply(command, INVALID_HEADER_INFO);
                }
                fwCrc = readInt(bytes, 3 + 12) & 0xFFFFFFFFL;
                data.reset();
                return reply(command, SUCCESS, 0);
            case FW_DATA:
                data.write(bytes, 3, payloadLength);
                return reply(command, SUCCESS, data.size());
            case FW_VERIFY:
                CRC32 all = new CRC32();
                all.update(data.toByteArray());
                return reply(command, all.getValue() == fwCrc ? SUCCESS : CRC_ERROR);
            default:
                return reply(command, SUCCESS);
        }
    }

    /** All firmware data received since the last header. */
    public byte[] getReceivedData() {
        return data.toByteArray();
    }

    /** Reply: length = 1 + data length (2 bytes LE), command, status, then the offset when given. */
    private static byte[] reply(int command, int status, int... offset) {
        byte[] reply = new byte[4 + 4 * offset.length];
        reply[0] = (byte) (reply.length - 3);
        reply[2] = (byte) command;
        reply[3] = (byte) status;
        for (int value : offset) {
            for (int i = 0; i < 4; i++) {
                reply[4 + i] = (byte) (value >> (8 * i));
            }
        }
        return reply;
    }

    private static int readShort(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8;
    }

    private static int readInt(byte[] bytes, int at) {
        return readShort(bytes, at) | readShort(bytes, at + 2) << 16;
    }
}
