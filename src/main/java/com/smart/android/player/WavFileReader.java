package com.smart.android.player;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the PCM data of a WAV file: openInputStream skips the header up to the data chunk,
 * readData then returns the samples.
 */
public class WavFileReader {

    private DataInputStream mInput;

    public void openInputStream(DataInputStream input) throws IOException {
        mInput = input;
        if (!"RIFF".equals(readTag())) {
            throw new IOException("not a RIFF file");
        }
        readInt();
        if (!"WAVE".equals(readTag())) {
            throw new IOException("not a WAVE file");
        }
        while (true) {
            String tag = readTag();
            int size = readInt();
            if ("data".equals(tag)) {
                return;
            }
            mInput.skipBytes(size);
        }
    }

    public int readData(byte[] buffer, int offset, int count) throws IOException {
        return mInput.read(buffer, offset, count);
    }

    public void closeFile() throws IOException {
        mInput.close();
    }

    private String readTag() throws IOException {
        byte[] tag = new byte[4];
        mInput.readFully(tag);
        return new String(tag, "US-ASCII");
    }

    private int readInt() throws IOException {
        byte[] b = new byte[4];
        mInput.readFully(b);
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }
}
