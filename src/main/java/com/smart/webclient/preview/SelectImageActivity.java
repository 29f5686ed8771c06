/*
 * Lets the user pick device images album by album and then either returns the chosen file paths to
 * the caller or uploads them one at a time and reports the server replies to the web layer. The
 * album list built by ImageContentResolver is shown first. Tapping an album swaps in a grid whose
 * adapter receives the same mSelectedImageList instance that the send and clear paths read. When
 * there is no "message" extra, sending returns the list through setResult. Otherwise sendImage(0)
 * starts a chain in which each successful upload posts sendImage(index + 1) back to the main
 * looper. When the index reaches the list size, jsCallBack packs the collected replies into
 * {"imgs":[...],"status":1} and passes them to BaseYgjJsScope.callBack.
 */
package com.smart.webclient.preview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.android.Constants;
import com.smart.android.entity.MediaImage;
import com.smart.android.js.BaseYgjJsScope;
import com.smart.webclient.BaseActivity;
import com.smart.webclient.R;
import com.smart.webclient.util.ImageContentResolver;
import com.smart.webclient.weight.LoadDialogFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectImageActivity extends BaseActivity {

    /**
     * Holds the selected file paths; this exact instance is passed to every ListImageAdapter, so
     * selections made in one album survive opening another album until clearMap runs.
     */
    private ArrayList<String> mSelectedImageList = new ArrayList<>();
    /**
     * Holds the raw JSON bodies of successful uploads, in upload order; it is emptied on each send
     * tap so a retry does not repeat earlier replies.
     */
    private ArrayList<String> mSendResult = new ArrayList<>();
    /**
     * Created on the first upload and reused by later send attempts in the same activity.
     */
    private LoadDialogFragment mLoadDialog;
    private static final String TAG = "SelectImageActivity";
    /**
     * JSON from the "message" extra; when null or empty the selection is returned directly,
     * otherwise it must contain a "key" string for the upload request.
     */
    private String message;
    /**
     * Index of the next image to upload; written in the network callback and read by the runnable
     * posted to the main looper.
     */
    private int next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, message stays null and sending falls back to returning the selection via
        // setResult.
        if (getIntent().getExtras() != null){
            message = getIntent().getExtras().getString("message");
        }
        setContentView(R.layout.select_image_activity_layout);
        initActionBar("选择相册");
        initSelectPathListView();
    }

    /**
     * Both listeners close the activity with a fade-in / slide-out-right transition.
     */
    private void initSelectPathTitle(){
        refreshTitleBar("选择相册", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
            }
        });
    }

    private void refreshTitleBar(String title, View.OnClickListener listener, View.OnClickListener listener2){

    }

    /**
     * The back arrow finishes without calling setResult, so the caller gets the default cancelled
     * result.
     */
    private void initActionBar(String title) {
        ImageView mBack = findViewById(R.id.select_image_actionbar_back_iv);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView mTitle = findViewById(R.id.select_image_actionbar_title_tv);
        mTitle.setText(title);
    }

    private void initSelectPathListView() {
        // One entry per album, newest first; list positions match adapter rows, so list.get(i)
        // below resolves the tapped album.
        final ArrayList<MediaImage> list = ImageContentResolver.getAllImageItem(getContentResolver());
        ListView lv = findViewById(R.id.select_path_lv);
        SelectImageAdapter adapter = new SelectImageAdapter(this, list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String bucketDisplayName = list.get(i).getBucketDisplayName();
                initSelectGridView(bucketDisplayName);
            }
        });
    }

    /**
     * Re-queries the album's images on every tap and builds a fresh adapter over the shared
     * selection list, so earlier selections are kept.
     */
    private void initSelectGridView(final String bucketDisplayName) {
        final ArrayList<MediaImage> list = ImageContentResolver.getImageByBucketDisplayName(
                getContentResolver(), bucketDisplayName);
        final ListView lv = findViewById(R.id.select_path_lv);
        lv.setVisibility(View.GONE);
        final GridView gv = findViewById(R.id.select_path_gv);
        ListImageAdapter adapter = new ListImageAdapter(this, list, mSelectedImageList);

        gv.setAdapter(adapter);
        gv.setVisibility(View.VISIBLE);
        // The first listener returns to the album list and keeps the selection; the second also
        // clears it and hides the send bar.
        refreshTitleBar(bucketDisplayName, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gv.setVisibility(View.INVISIBLE);
                lv.setVisibility(View.VISIBLE);
                initSelectPathTitle();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gv.setVisibility(View.INVISIBLE);
                lv.setVisibility(View.VISIBLE);
                initSelectPathTitle();
                clearMap();
                refreshBottomSendView(false);
            }
        });
    }

    /**
     * Each call with show=true re-reads the selection count and re-binds both click listeners,
     * replacing the old ones; for example, 3 selected paths give the label "发送(3)".
     */
    public void refreshBottomSendView(boolean show){
        RelativeLayout mRelativeLayout = findViewById(R.id.select_image_send_rl);
        if (show){
            mRelativeLayout.setVisibility(View.VISIBLE);
            TextView previewTv = findViewById(R.id.select_image_preview_tv);
            TextView sendTv = findViewById(R.id.select_image_send_tv);
            if (mSelectedImageList != null) {
                if (mSelectedImageList.size() == 0){
                    sendTv.setText("发送");
                }else {
                    sendTv.setText("发送(" + mSelectedImageList.size() + ")");
                }
                sendTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Restarting at index 0 with cleared results means a send after a failed
                        // upload uploads every image again.
                        mSendResult.clear();
                        sendImage(0);
                    }
                });
                previewTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<String> list = new ArrayList<>();
                        for (String s : mSelectedImageList) {
                            list.add("file://" + s);
                        }
                        Intent intent = new Intent(SelectImageActivity.this, PreviewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("IMAGE_URIS", list);
                        bundle.putInt("CURRENT_IMAGE_URI", 0);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        }else {
            mRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 清除已选图片
     */
    public void clearMap(){
        if (mSelectedImageList != null){
            mSelectedImageList.clear();
        }
    }

    private void sendImage(final int index){

        if (TextUtils.isEmpty(message)){ //直接返回所选图片
            Intent intent = new Intent();
            // Passes the live selection list under the "data" extra with a fixed result code, then
            // closes.
            intent.putStringArrayListExtra("data", mSelectedImageList);
            setResult(10086, intent);
            finish();
        }else { //逐张上传图片
            // In upload mode, an empty selection does nothing: no dialog and no callback.
            if (mSelectedImageList.size() == 0){
                //do nothing;
            }else if (index == mSelectedImageList.size()){
                jsCallBack();
            }else {
                // Shows progress as index+1 over total; for example, index 1 of 3 gives "2/3
                // 正在上传图片". On a later send the existing dialog is shown again at index 0, and only
                // its text changes for later indexes.
                if (mLoadDialog == null){
                    mLoadDialog = LoadDialogFragment.newInstance((index + 1) + "/" + mSelectedImageList.size()
                            + " 正在上传图片");
                    mLoadDialog.show(getFragmentManager(), "dialog");
                }else {
                    mLoadDialog.refreshText((index + 1) + "/" + mSelectedImageList.size() + " 正在上传图片");
                    if (index == 0){
                        mLoadDialog.show(getFragmentManager(), "dialog");
                    }
                }
                try {
                    final String path = mSelectedImageList.get(index);
                    // message is parsed again on each step; invalid JSON or a missing "key" throws
                    // JSONException, which is reported through uploadFailed.
                    JSONObject obj = new JSONObject(message);
                    String key = obj.getString("key");
                    // Multipart POST with the file under field "file" plus the "key" param;
                    // connect, read and write timeouts are each 100000 ms.
                    OkHttpUtils.post()
                            .url(Constants.getURL("file_uploadImg.do"))
                            .addFile("file", path, new File(path)).addParams("key",key)
                            .build().connTimeOut(100000).readTimeOut(100000)
                            .writeTimeOut(100000).execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            // The body is read once here and kept as a string, since an OkHttp
                            // response body cannot be read twice.
                            String json = response.body().string();
                            Log.i(TAG, "file_uploadImg:" + json);
                            // On success the next step is posted to the main looper rather than
                            // called directly, so dialog updates and the next request start from
                            // the main thread.
                            if (response.isSuccessful()){
                                mSendResult.add(json);
                                next = index + 1;
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendImage(next);
                                    }
                                });
                            }else {
                                // A non-2xx reply stops the chain: later images are not uploaded
                                // and earlier results stay only until the next send tap clears
                                // them.
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadFailed("图片上传失败,请稍后重试");
                                    }
                                });
                            }
                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            uploadFailed("图片上传失败 请重新选择");
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            if (response != null) {
                                Log.i(TAG, "file_uploadImg onResponse:" + response.toString());
                            }
                        }
                    });
                } catch (JSONException e) {
                    uploadFailed("图片上传失败 请重新选择");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the message and hides the progress dialog; the selection is kept so the user can
     * resend.
     */
    private void uploadFailed(String text) {
        Toast.makeText(SelectImageActivity.this, text, Toast.LENGTH_SHORT).show();
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
    }

    /**
     * Each stored body must parse as a JSON object; a body that does not parse lands in the catch
     * below, which shows a failure toast and hides the dialog.
     */
    private void jsCallBack(){
        try {
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            for (String s : mSendResult) {
                JSONObject jsonObject = new JSONObject(s);
                array.put(jsonObject);
            }
            obj.put("imgs", array);
            obj.put("status", 1);
            // The order matters: "\/" is first turned into "/", then every backslash is doubled,
            // then quotes become \". For example, {"a":1} becomes {\"a\":1}. Escaping quotes
            // before doubling backslashes would double the new escape backslashes too.
            String s = obj.toString().replace("\\/", "/").replace("\\", "\\\\").replace("\"", "\\\"");
            BaseYgjJsScope.callBack("uploadImage",s);
            finish();
        } catch (Exception e) {
            Toast.makeText(SelectImageActivity.this, "图片上传失败 请重新选择",
                    Toast.LENGTH_SHORT).show();
            if (mLoadDialog != null) {
                mLoadDialog.dismiss();
            }
            e.printStackTrace();
        }
    }
}
