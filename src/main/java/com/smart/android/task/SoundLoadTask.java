/*
 * Loads sound files into memory in parallel and publishes them. Callers fill the map from
 * getVoiceFiles before executing the task. doInBackground drains that map into at most five
 * batches, reads each batch with a SoundMinLoadTask on a five-thread pool, and merges the results
 * into sounds. onPostExecute then runs on the UI thread, hands the merged map to
 * BaseYgjJsScope.sounds and posts InitSoudnsEvent(1).
 */
package com.smart.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.smart.android.event.BaseEvent;
import com.smart.android.js.BaseYgjJsScope;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;

public class SoundLoadTask extends AsyncTask {

    private Map<String, byte[]> sounds;
    private Map<String, File> voiceFiles;
    private Context mContext;
    private final int THREAD_POOL_SIZE = 5;


    public SoundLoadTask(Context mContext) {
        this.mContext = mContext;
        this.sounds = new HashMap<>();
        this.voiceFiles = new HashMap<>();
    }


    /**
     * Returns the field itself, so entries a caller puts here are the ones the task loads.
     */
    public Map<String, File> getVoiceFiles() {
        return voiceFiles;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // 根据文件数量创建五个线程
        // 并将读取内容存放到<String,byte[]>中
        try {
            int size = voiceFiles.size();
            // Ceiling of size divided by five. For 7 files, 7/5 = 1 plus 1 for the remainder 2
            // gives 2 per batch, producing batches of 2, 2, 2 and 1.
            int mapSize = size / THREAD_POOL_SIZE + (size % THREAD_POOL_SIZE > 0 ? 1 : 0);
            ExecutorService executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
            ArrayList<Future<Map<String, byte[]>>> futures = new ArrayList<>();
            // At most five batches are needed, because mapSize times five is at least the file
            // count.
            for (int i = 0; i < THREAD_POOL_SIZE; i++) {
                //访问所有元素
                Iterator<Map.Entry<String, File>> iterator = voiceFiles.entrySet().iterator();
                Map<String, File> batch = new HashMap<>();
                while (iterator.hasNext()) {
                    size--;
                    Map.Entry<String, File> entry = iterator.next();
                    // Removing the entry empties voiceFiles as it is batched, so after the run
                    // getVoiceFiles returns an empty map.
                    iterator.remove();
                    String key = entry.getKey();
                    File value = entry.getValue();
                    batch.put(key, value);
                    //分批
                    if (batch.size() == mapSize || size == 0) {
                        SoundMinLoadTask task = new SoundMinLoadTask(batch);
                        Future<Map<String, byte[]>> future = executorService.submit(task);
                        futures.add(future);
                        break;
                    }
                }
            }
            // shutdown refuses new tasks but lets the submitted batches finish.
            executorService.shutdown();

            for (Future<Map<String, byte[]>> future : futures) {
                // get blocks until that batch is read. A failed batch is skipped, and the others
                // are still collected.
                try {
                    sounds.putAll(future.get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // The static map is replaced only after every batch has been collected in doInBackground.
        BaseYgjJsScope.sounds = this.sounds;
        EventBus.getDefault().post(new BaseEvent.InitSoudnsEvent(1));
    }
}
