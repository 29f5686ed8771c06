/*
 * Drives the image picker end to end under Robolectric: each test fills an in-memory media table
 * with four small JPEGs, opens SelectImageActivity either through the page's uploadImage call or
 * with a plain intent, taps album rows and grid cells, and checks what comes back. When the page's
 * call opened it, Send uploads the picked files to the local backend server one by one under a
 * progress dialog, and the page gets a single JavaScript callback listing the stored paths.
 * Without that call, Send returns the paths as the activity result. setUp must run before any
 * helper, because it sets the app's base URL and registers the media provider.
 */
package com.smart.webclient.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevel.print.printmanager.print.MainLooper;
import com.smart.android.Constants;
import com.smart.webclient.Page;
import com.smart.webclient.R;
import com.smart.webclient.weight.LoadDialogFragment;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {

    /**
     * The platform's media store for this run: an SQLite table of the run's images, queried the way
     * the platform's provider does (the app's projection, selection and sort order go into the SQL).
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * In-memory database made in onCreate; its rows live only as long as this provider
         * instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names are MediaStore's own, so the app's projection, selection and sort
            // order compile against this table.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, orientation INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("images");
            // Strict mode makes the builder check the caller's selection and grammar instead of
            // pasting them into the SQL unchecked.
            builder.setStrict(true);
            builder.setStrictGrammar(true);
            // No grouping or having clause is applied; only the caller's arguments shape the
            // query.
            return builder.query(db, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Row ids start at 1 and follow insert order, so setUp's images get ids 1 to 4; a
            // failed insert returns -1, and that is appended to the URI as well.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Rows are never removed or changed here; both methods report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Local HTTP backend for the app's uploads; tearDown stops it, and one test stops it early to
     * make the upload fail.
     */
    private final BackendServer server = new BackendServer();
    /**
     * The four JPEGs written in setUp; images[i] has _id i + 1 in the media table.
     */
    private final File[] images = new File[4];
    private Page page;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        // Points the app's requests at this server; the uploads and the page callbacks in every
        // test depend on it.
        Constants.URL = server.url();
        page = new Page();
        // Registering under the authority "media" routes MediaStore URIs, EXTERNAL_CONTENT_URI
        // included, to MediaProvider, so the inserts below and the app's queries use its table.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        // images[i] goes to album albums[i]: image 0 is alone in Other, and images 1 to 3 are in
        // Shop.
        String[] albums = {"Other", "Shop", "Shop", "Shop"};
        for (int i = 0; i < images.length; i++) {
            images[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img" + i + ".jpg");
            // Widths 8 to 11 make each file's bytes differ, so the byte comparisons can tell which
            // image reached the server.
            ImageIO.write(new BufferedImage(8 + i, 8, BufferedImage.TYPE_INT_RGB), "jpg", images[i]);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, images[i].getPath());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, albums[i]);
            values.put(MediaStore.Images.Media.ORIENTATION, 0);
            page.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    @After
    public void tearDown() {
        page.close();
        server.stop();
    }

    private SelectImageActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs the work it posted at startup before the caller reads its views.
        SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the album row, then each grid cell in turn; the grid shows the album newest first. */
    private static GridView pick(Activity activity, int album, int... cells) {
        ListView albums = activity.findViewById(R.id.select_path_lv);
        // Position and id are both the row index; idling afterwards lets the grid fill before its
        // cells are read.
        albums.performItemClick(albums.getChildAt(album), album, album);
        ShadowLooper.idleMainLooper();
        GridView grid = activity.findViewById(R.id.select_path_gv);
        for (int cell : cells) {
            // A second click on the same cell takes it out of the selection: cells 0, 1, 2, 2
            // leave two picked, as the first test's send label shows.
            grid.getChildAt(cell).performClick();
        }
        return grid;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The upload dialog's text, once it shows. */
    private static String dialogText(Activity activity) {
        // The dialog fragment is added by a transaction, and running the pending ones makes it
        // findable by the tag "dialog".
        activity.getFragmentManager().executePendingTransactions();
        LoadDialogFragment dialog = (LoadDialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog.getDialog().isShowing());
        return text(dialog.getDialog(), R.id.load_dialog_text);
    }

    @Test
    public void uploadImageSendsTheSelectedImagesAndAnswersThePage() throws Exception {
        // The page's uploadImage call with key k1 starts the picker, and k1 reappears in the
        // stored paths /files/upload/k1/n.jpg.
        page.call("uploadImage", "{\"key\":\"k1\"}", Page.FUNCTION);
        SelectImageActivity activity = open(shadowOf(page.activity).getNextStartedActivity());
        ListView albums = activity.findViewById(R.id.select_path_lv);
        // The four rows make two albums: Shop with 3 images is listed before Other with 1.
        assertEquals(2, albums.getCount());
        assertEquals("Shop (3)", ((TextView) albums.getChildAt(0).findViewById(R.id.image_select_name)).getText().toString());
        assertEquals("Other (1)", ((TextView) albums.getChildAt(1).findViewById(R.id.image_select_name)).getText().toString());

        // Shown newest first, Shop's cell 0 is images[3], cell 1 is images[2] and cell 2 is
        // images[1]; cell 2 is clicked twice, so images[3] and images[2] stay picked.
        GridView grid = pick(activity, 0, 0, 1, 2, 2);
        assertEquals(3, grid.getCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("发送(2)", text(activity, R.id.select_image_send_tv));
        // The check drawable's level marks the state: 2 with the mask shown for a picked cell, 1
        // with the mask hidden for an unpicked one.
        assertEquals(2, ((ImageView) grid.getChildAt(0).findViewById(R.id.image_select_list_cb)).getDrawable().getLevel());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.image_select_mask).getVisibility());
        assertEquals(1, ((ImageView) grid.getChildAt(2).findViewById(R.id.image_select_list_cb)).getDrawable().getLevel());
        assertEquals(View.INVISIBLE, grid.getChildAt(2).findViewById(R.id.image_select_mask).getVisibility());

        activity.findViewById(R.id.select_image_preview_tv).performClick();
        // The preview opens with the two picked images, and its page label counts from 1.
        Activity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("1/2", text(preview, R.id.page_index_tv));
        ((ViewPager) preview.findViewById(R.id.preview_vp)).setCurrentItem(1);
        assertEquals("2/2", text(preview, R.id.page_index_tv));

        activity.findViewById(R.id.select_image_send_tv).performClick();
        // Straight after Send, the dialog shows the first of two uploads.
        assertEquals("1/2 正在上传图片", dialogText(activity));
        // Waits for the page's callback; both stored paths come back with status 1 in pick order,
        // so images[3] went up first as 1.jpg.
        String reply = page.awaitJs("javascript:ygj.callback(0,");
        assertEquals("javascript:ygj.callback(0,true,\"{\\\"imgs\\\":[{\\\"status\\\":1,\\\"data\\\":\\\"/files/upload/k1/1.jpg\\\"},"
                + "{\\\"status\\\":1,\\\"data\\\":\\\"/files/upload/k1/2.jpg\\\"}],\\\"status\\\":1}\");", reply);
        assertEquals("2/2 正在上传图片", dialogText(activity));
        assertArrayEquals(Files.readAllBytes(images[3].toPath()), server.files().get("/files/upload/k1/1.jpg"));
        assertArrayEquals(Files.readAllBytes(images[2].toPath()), server.files().get("/files/upload/k1/2.jpg"));
        // After a successful send the picker closes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAMessageSendReturnsThePathsAndAnUploadErrorClosesTheDialog() throws Exception {
        // Opened without the page's call, so Send hands back paths instead of uploading.
        SelectImageActivity activity = open(new Intent(page.activity, SelectImageActivity.class));
        // Album 1 is Other; its only cell is clicked twice, so nothing is picked and the send bar
        // is hidden.
        GridView grid = pick(activity, 1, 0, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.select_image_send_rl).getVisibility());
        grid.getChildAt(0).performClick();
        activity.findViewById(R.id.select_image_send_tv).performClick();
        // Result code 10086 carries the picked paths under "data"; images[0] is the only image in
        // Other.
        assertEquals(10086, shadowOf(activity).getResultCode());
        assertEquals(new ArrayList<>(Arrays.asList(images[0].getPath())),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("data"));
        assertTrue(activity.isFinishing());

        page.call("uploadImage", "{\"key\":\"k1\"}", Page.FUNCTION);
        activity = open(shadowOf(page.activity).getNextStartedActivity());
        pick(activity, 0, 0);
        // With the server stopped, the upload fails at the transport.
        server.stop();
        activity.findViewById(R.id.select_image_send_tv).performClick();
        MainLooper.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片上传失败 请重新选择", ShadowToast.getTextOfLatestToast());
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
        // On failure the picker stays open so the user can pick again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sendAgainAfterAFailedUploadReportsOnlyThisSendsImages() throws Exception {
        page.call("uploadImage", "{\"key\":\"k1\"}", Page.FUNCTION);
        SelectImageActivity activity = open(shadowOf(page.activity).getNextStartedActivity());
        // Cells 0 and 1 are images[3] and images[2]; deleting images[2]'s file makes the second
        // upload of this send fail.
        pick(activity, 0, 0, 1);
        byte[] second = Files.readAllBytes(images[2].toPath());
        images[2].delete();
        activity.findViewById(R.id.select_image_send_tv).performClick();
        MainLooper.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片上传失败 请重新选择", ShadowToast.getTextOfLatestToast());
        // Restores the file with its original bytes before sending again.
        Files.write(images[2].toPath(), second);
        activity.findViewById(R.id.select_image_send_tv).performClick();
        // The reply names 2.jpg and 3.jpg: the failed send had already stored one file under k1,
        // and only this send's two uploads are listed.
        assertEquals("javascript:ygj.callback(0,true,\"{\\\"imgs\\\":[{\\\"status\\\":1,\\\"data\\\":\\\"/files/upload/k1/2.jpg\\\"},"
                + "{\\\"status\\\":1,\\\"data\\\":\\\"/files/upload/k1/3.jpg\\\"}],\\\"status\\\":1}\");", page.awaitJs("javascript:ygj.callback(0,"));
    }

    @Test
    public void uploadAnsweredBeforeTheDialogsFirstLayoutGoesOnInTheSameDialog() throws Exception {
        page.call("uploadImage", "{\"key\":\"k1\"}", Page.FUNCTION);
        SelectImageActivity activity = open(shadowOf(page.activity).getNextStartedActivity());
        pick(activity, 0, 0, 1);
        activity.findViewById(R.id.select_image_send_tv).performClick();
        // The main looper waits until the first upload is answered.
        for (int i = 0; i < 2000 && OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() > 0; i++) {
            // Each poll sleeps 10 ms, and the loop gives up after 2000 polls, about 20 s, if a
            // call never finishes.
            Thread.sleep(10);
        }
        page.awaitJs("javascript:ygj.callback(0,");
        // Both uploads ran in the one dialog, which now shows the second.
        assertEquals("2/2 正在上传图片", dialogText(activity));
    }

    @Test
    public void aNonSuccessAnswerShowsItsMessageAndClosesTheDialog() throws Exception {
        page.call("uploadImage", "{\"key\":\"k1\"}", Page.FUNCTION);
        SelectImageActivity activity = open(shadowOf(page.activity).getNextStartedActivity());
        pick(activity, 0, 0);
        Constants.URL = server.url() + "/files"; // answers 404
        activity.findViewById(R.id.select_image_send_tv).performClick();
        MainLooper.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A non-success answer gives a different toast from the transport failure in the earlier
        // test.
        assertEquals("图片上传失败,请稍后重试", ShadowToast.getTextOfLatestToast());
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
    }
}
