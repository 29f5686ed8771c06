/*
 * Reads one batch of sound files into byte arrays, keyed the same as the input map. Files that
 * don't exist are skipped, and each array that is kept has its first 144 bytes dropped. A read
 * error propagates out of call, and SoundLoadTask catches it when it calls get on that batch's
 * Future.
 */
package com.smart.android.task;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

public class SoundMinLoadTask implements Callable<Map<String, byte[]>> {

    private final String TAG = SoundMinLoadTask.class.getName();

    private Map<String, File> sounds;

    public SoundMinLoadTask(Map<String, File> sounds) {
        this.sounds = sounds;

    }

    @Override
    public Map<String, byte[]> call() throws Exception {
        Map<String, byte[]> loaded = new HashMap<String, byte[]>();
        Iterator<Map.Entry<String, File>> iterator = sounds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, File> entry = iterator.next();
            String key = entry.getKey();
            File val = entry.getValue();
            if (val.exists()) {
                DataInputStream dataInputStream = new DataInputStream(new FileInputStream(val));
                try {
                    // The buffer is sized from the file length cast to int, and readFully fills
                    // exactly that many bytes or throws.
                    byte[] audioData = new byte[(int) val.length()];
                    dataInputStream.readFully(audioData);
                    // A file of exactly 144 bytes yields an empty array; a shorter one makes
                    // copyOfRange throw, because the start index is past the end.
                    audioData = Arrays.copyOfRange(audioData, 144, audioData.length);
                    loaded.put(key, audioData);
                } finally {
                    // The stream is closed even when reading or trimming throws.
                    dataInputStream.close();
                }
            }
        }

        return loaded;
    }
}
