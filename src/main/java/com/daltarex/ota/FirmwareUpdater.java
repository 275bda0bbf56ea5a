/*
 * Runs a firmware transfer as a state machine held in stage. start reads and checks the file, then
 * sends the header packet. Each successful device reply passed to handleData moves the transfer on
 * to the next data packet, then verify, then reset, then completion. Packets are split into frames
 * in a shared queue, and only one frame is in flight at a time: the caller must call
 * onWriteSuccess after each write result to release the next frame. A bad reply, a bad file or a
 * refused write all go through fail, which clears the queue and reports the stage name.
 */
package com.daltarex.ota;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Sends a firmware file to the device with Ambiq's AMOTA protocol: FW_HEADER with the file's
 * 48-byte header, the data in packets from the offset the device answers, FW_VERIFY, then
 * FW_RESET. Each packet goes out in frames of at most 20 bytes, one frame per write result; the
 * next packet waits for the device's reply to the last one.
 */
public class FirmwareUpdater {

    private static final String TAG = FirmwareUpdater.class.getSimpleName();

    public interface ProgressListener {
        void onProgress(int percent);
    }

    public interface ErrorListener {
        void onError(String stage);
    }

    public interface CompleteListener {
        void onComplete();
    }

    /**
     * The command code goes in byte 2 of every packet. A status of 0 is the only reply status
     * accepted.
     */
    static final int CMD_FW_HEADER = 1;
    static final int CMD_FW_DATA = 2;
    static final int CMD_FW_VERIFY = 3;
    static final int CMD_FW_RESET = 4;
    static final int STATUS_SUCCESS = 0;

    /**
     * The header holds the image length at byte 8, and the image data starts right after the
     * header.
     */
    static final int HEADER_SIZE = 48;
    /**
     * MAX_PAYLOAD bounds the image bytes in one data packet, and MAX_FRAME bounds the bytes in one
     * characteristic write.
     */
    static final int MAX_PAYLOAD = 512;
    static final int MAX_FRAME = 20;

    /** Where the transfer stands; the name is what onError reports. */
    private enum Stage { IDLE, FILE, FW_HEADER, FW_DATA, FW_VERIFY, FW_RESET }

    /**
     * While IDLE, handleData ignores replies and writeNextFrame sends nothing.
     */
    private Stage stage = Stage.IDLE;
    private byte[] firmware;
    private int fwLength;
    private BluetoothLeService service;
    private BluetoothGattCharacteristic rxCharacteristic;
    private ProgressListener progressListener;
    private ErrorListener errorListener;
    private CompleteListener completeListener;
    private final ArrayDeque<byte[]> frames = new ArrayDeque<>();
    /**
     * True while a frame has been written and its result is not yet in, so frames go out strictly
     * one at a time.
     */
    private boolean writing;

    public void start(String filePath, BluetoothLeService service, BluetoothGattCharacteristic rxCharacteristic,
                      ProgressListener progress, ErrorListener error, CompleteListener complete) {
        // Clearing first drops any frames and stage left over from an earlier transfer.
        reset();
        this.service = service;
        this.rxCharacteristic = rxCharacteristic;
        this.progressListener = progress;
        this.errorListener = error;
        this.completeListener = complete;
        stage = Stage.FILE;
        try {
            firmware = readFile(filePath);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + filePath + ": " + e.getMessage());
            fail();
            return;
        }
        // A file shorter than the header gets -1, so the check below rejects it.
        fwLength = firmware.length < HEADER_SIZE ? -1 : readInt(firmware, 8);
        // The declared length must fit in the bytes after the header; for example, a 1048-byte
        // file allows at most 1000.
        if (fwLength < 0 || fwLength > firmware.length - HEADER_SIZE) {
            Log.e(TAG, "Bad firmware file " + filePath);
            fail();
            return;
        }
        stage = Stage.FW_HEADER;
        // The device's reply to the header gives the offset at which data sending starts.
        send(CMD_FW_HEADER, Arrays.copyOf(firmware, HEADER_SIZE));
    }

    /** A reply from the TX characteristic: length (2 bytes), command, status, data. */
    public void handleData(byte[] data) {
        // Replies shorter than four bytes have no status byte and are dropped.
        if (stage == Stage.IDLE || data == null || data.length < 4) {
            return;
        }
        // The status is byte 3, read as unsigned.
        int status = data[3] & 0xFF;
        if (status != STATUS_SUCCESS) {
            Log.e(TAG, stage + " failed with status " + status);
            fail();
            return;
        }
        switch (stage) {
            case FW_HEADER:
            case FW_DATA:
                // Header and data replies need four more bytes for the offset.
                if (data.length < 8) {
                    fail();
                    return;
                }
                int offset = readInt(data, 4);
                if (stage == Stage.FW_DATA) {
                    // Progress is reported only for data replies and is the offset over the
                    // length, capped at 100; for example, offset 2560 of 10240 gives 25. The max
                    // with 1 avoids dividing by zero for an empty image.
                    progressListener.onProgress((int) (100L * Math.min(offset, fwLength) / Math.max(fwLength, 1)));
                }
                if (offset < fwLength) {
                    stage = Stage.FW_DATA;
                    // A packet holds at most 512 bytes, so offset 10000 of 10240 gives a last
                    // packet of 240 bytes.
                    int end = Math.min(offset + MAX_PAYLOAD, fwLength);
                    send(CMD_FW_DATA, Arrays.copyOfRange(firmware, HEADER_SIZE + offset, HEADER_SIZE + end));
                } else {
                    stage = Stage.FW_VERIFY;
                    send(CMD_FW_VERIFY, new byte[0]);
                }
                break;
            case FW_VERIFY:
                stage = Stage.FW_RESET;
                send(CMD_FW_RESET, new byte[0]);
                break;
            case FW_RESET:
                stage = Stage.IDLE;
                // Completion is reported only after the device acknowledges the reset command.
                completeListener.onComplete();
                break;
            default:
                break;
        }
    }

    /** The last frame was written: the next one goes out. */
    public void onWriteSuccess() {
        // The flag is cleared first, or writeNextFrame would return without sending.
        writing = false;
        writeNextFrame();
    }

    /** Stops the transfer; nothing more is written until the next start. */
    public void reset() {
        stage = Stage.IDLE;
        frames.clear();
        writing = false;
    }

    /**
     * Shows bytes as hex pairs separated by spaces; for example, bytes 1 and -1 give "01 FF".
     */
    public String formatData(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02X ", b));
        }
        return text.toString().trim();
    }

    private void fail() {
        // The name is read before reset, because reset sets the stage to IDLE.
        String failedStage = stage.name();
        reset();
        errorListener.onError(failedStage);
    }

    /** Packet: length = payload + 4 (2 bytes LE), command, payload, CRC-32 of the payload (LE). */
    private void send(int command, byte[] payload) {
        // The packet is 7 bytes longer than the payload: 2 for length, 1 for the command and 4 for
        // the CRC. An empty verify payload gives a 7-byte packet whose length field is 4.
        byte[] packet = new byte[payload.length + 7];
        writeShort(packet, 0, payload.length + 4);
        packet[2] = (byte) command;
        System.arraycopy(payload, 0, packet, 3, payload.length);
        CRC32 crc = new CRC32();
        crc.update(payload);
        // The CRC covers only the payload and is placed right after it.
        writeInt(packet, payload.length + 3, (int) crc.getValue());
        // A full 519-byte data packet becomes 26 frames: 25 of 20 bytes and one of 19.
        for (int i = 0; i < packet.length; i += MAX_FRAME) {
            frames.add(Arrays.copyOfRange(packet, i, Math.min(i + MAX_FRAME, packet.length)));
        }
        writeNextFrame();
    }

    private void writeNextFrame() {
        // Returns while a frame is outstanding; onWriteSuccess restarts the queue.
        if (writing || stage == Stage.IDLE || frames.isEmpty()) {
            return;
        }
        writing = true;
        // The frame leaves the queue before the write, so a refused write is not retried, and fail
        // ends the transfer.
        if (!service.writeCharacteristic(rxCharacteristic, frames.poll())) {
            Log.e(TAG, "Write failed in " + stage);
            fail();
        }
    }

    private static byte[] readFile(String filePath) throws IOException {
        File file = new File(filePath);
        // The whole file is read into memory, with its length cast to int.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return bytes;
    }

    /**
     * Reads 32 bits little-endian, so bytes 00 01 00 00 give 256.
     */
    private static int readInt(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8 | (bytes[at + 2] & 0xFF) << 16 | (bytes[at + 3] & 0xFF) << 24;
    }

    /**
     * Writes the low byte first, matching readInt's order.
     */
    private static void writeShort(byte[] bytes, int at, int value) {
        bytes[at] = (byte) value;
        bytes[at + 1] = (byte) (value >> 8);
    }

    private static void writeInt(byte[] bytes, int at, int value) {
        writeShort(bytes, at, value);
        writeShort(bytes, at + 2, value >> 16);
    }
}
