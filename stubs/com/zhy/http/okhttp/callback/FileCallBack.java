// Stand-in for okhttputils' FileCallBack (com.zhy:okhttputils): saves the response body to a file.
package com.zhy.http.okhttp.callback;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /**
     * A non-2xx response is an error. Otherwise the body is written to destFileDir/destFileName,
     * creating the folder and replacing any existing file; a partly written file is deleted.
     */
    @Override
    public File parseNetworkResponse(Response response, int id) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected HTTP code " + response.code());
        }
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create folder " + dir);
        }
        File file = new File(dir, destFileName);
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(response.body().source());
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        return file;
    }
}
