/*
 * Robolectric tests that drive the diary screens end to end against the stub server started before
 * each test, checking both what the screens show and what lands in StubServer.STORE. gallery()
 * registers the Gallery provider under MediaStore's authority, so album screens that query media
 * images read the MatrixCursor rows it built. back() forwards a finished screen's result to the
 * screen that launched it, and pick() uses it to fill an OrganizationActivity field through
 * SearchActivity. A test that opens an album screen must call gallery() first, because
 * Gallery.images is static and stays null until then.
 */
package cn.com.syrerel.yimei.module.diary;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.syrerel.widget.refreshwebview.PullToPageWebView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.module.album.AlbumPreViewActivity;
import cn.com.syrerel.yimei.module.album.SysAlbumDetailActivity;
import cn.com.syrerel.yimei.module.album.SysAlbumListActivity;
import cn.com.syrerel.yimei.module.diary.editor.CustomImageView;
import cn.com.syrerel.yimei.module.illustration.FindProjectActivity;
import cn.com.syrerel.yimei.module.infocenter.UserCollectionActivity;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

    @Before
    public void setUp() {
        // Every test here reads from or writes to the stub server, so it is started before each
        // one rather than once per class.
        Screens.startServer();
    }

    /** The device's media store, holding the pictures a test puts into its gallery. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared between gallery(), which fills it, and query(), which serves it; a media query
         * made before gallery() has run would dereference null.
         */
        static MatrixCursor images;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The same cursor object is handed out on every query, so it is rewound to before the
            // first row; otherwise a second reader would start wherever the previous one stopped
            // and could see no rows. Uri, projection and selection are ignored, so every query
            // gets every picture.
            images.moveToPosition(-1);
            return images;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are accepted and dropped; only query() serves data.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts pictures into the device's gallery, one album named 相机. */
    private static void gallery(String... names) throws IOException {
        // One row per picture: bucket id, bucket name and file path; every row gets bucket "1", so
        // all pictures fall into a single album.
        MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA});
        for (String name : names) {
            // Files go into the app cache directory, and a repeated name overwrites the earlier
            // file.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A real 60 by 40 PNG is written so that screens decoding the path find an actual
                // image.
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.addRow(new Object[]{"1", "相机", file.getPath()});
        }
        // The static cursor is replaced before registration, so each call drops the pictures of
        // any earlier call.
        Gallery.images = images;
        // Registers a Gallery instance under MediaStore.AUTHORITY, so content queries to that
        // authority reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Hands a screen's result back to the screen that asked for it, as Android does. */
    private static void back(Activity from, Activity to) {
        ShadowActivity shadow = shadowOf(from);
        // Delivers the request intent, result code and result intent recorded by from's setResult
        // to to's onActivityResult; call it only after from has set its result.
        shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Taps the field, searches for the query and picks the first answer, as a user does. */
    private static void pick(OrganizationActivity info, int field, String query) {
        Screens.click(info, field);
        SearchActivity search = Screens.follow(info, SearchActivity.class);
        Screens.type(search, R.id.edt_search, query);
        // Lets the search produce its rows before row 0 is tapped; tapping earlier would find an
        // empty list.
        Screens.settle(300);
        ((ListView) search.findViewById(R.id.lv_search)).performItemClick(null, 0, 0);
        back(search, info);
    }

    @Test
    public void writeADiaryWithPhotosFromTheGallery() throws IOException {
        // Two pictures, both in bucket "1", so the album list further down holds exactly one
        // album.
        gallery("a.png", "b.png");
        Screens.logIn();
        SelectDiaryOrPostActivity choose = Robolectric.buildActivity(SelectDiaryOrPostActivity.class).setup().get();
        Screens.click(choose, R.id.rel_diary);
        FindProjectActivity projects = Screens.follow(choose, FindProjectActivity.class);
        Screens.settle(1000);
        // The project is found by its visible text, then the right action bar icon moves on to the
        // editor.
        Screens.find(projects, "眼部切开").performClick();
        projects.actionBar.getActionRightIV().performClick();
        PublishDiaryActivity editor = Screens.follow(projects, PublishDiaryActivity.class);
        Screens.type(editor, R.id.et_diary_title, "双眼皮第一天");
        // The body text goes into the first child of ll_content, the editor's first text block.
        Screens.type(editor, ((ViewGroup) editor.findViewById(R.id.ll_content)).getChildAt(0).getId(), "今天拆线了");

        Screens.click(editor, R.id.iv_picker);
        // The picker sheet is a popup, so it is reached through the application's latest popup
        // window rather than the editor's views.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.txt_album).performClick();
        SysAlbumListActivity albums = Screens.follow(editor, SysAlbumListActivity.class);
        Screens.settle(100);
        assertEquals(1, ((ListView) albums.findViewById(R.id.list)).getAdapter().getCount());
        SysAlbumDetailActivity photos = Screens.follow(albums, SysAlbumDetailActivity.class);
        GridView grid = (GridView) photos.findViewById(R.id.gv);
        // Each getView(i, null, grid) builds a fresh row view from the adapter; tapping its ll_ct
        // ticks picture i.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_ct).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ll_ct).performClick();
        Screens.click(photos, R.id.ll_done);
        // Results are passed back in launch order, detail to album list and then album list to
        // editor, so the selection reaches the editor.
        back(photos, albums);
        back(albums, editor);
        Screens.settle(1500);
        ViewGroup content = (ViewGroup) editor.findViewById(R.id.ll_content);
        // Pictures become CustomImageView children of ll_content, mixed with text blocks, so only
        // those children are counted; two ticked pictures give 2.
        int pictures = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            pictures += content.getChildAt(i) instanceof CustomImageView ? 1 : 0;
        }
        assertEquals(2, pictures);

        // Publishing opens PostsActivity, whose contentID extra is used to find the saved record.
        editor.actionBar.getActionRightIV().performClick();
        Screens.settle(2500);
        PostsActivity diary = Screens.follow(editor, PostsActivity.class);
        String id = diary.getIntent().getStringExtra("contentID");
        JsonObject saved = StubServer.STORE.first("contents", "contentID", id);
        assertEquals("双眼皮第一天", saved.get("title").getAsString());
        // The saved content must reference uploaded images, i.e. hold the stub server's upload URL
        // prefix rather than local file paths.
        assertTrue(saved.toString().contains("http://img.example/upload/"));
    }

    @Test
    public void untickingAPickedPhotoInThePreviewDropsIt() throws IOException {
        gallery("a.png", "b.png");
        // The album detail is built directly: bucketId "1" matches the rows gallery() wrote, limit
        // 9 allows both picks, and the initial selection is empty.
        SysAlbumDetailActivity photos = Robolectric.buildActivity(SysAlbumDetailActivity.class, new Intent().putExtra("limit", 9)
                .putExtra("bucketId", "1").putStringArrayListExtra("selectedImages", new ArrayList<String>())).setup().get();
        Screens.settle(100);
        GridView grid = (GridView) photos.findViewById(R.id.gv);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_ct).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ll_ct).performClick();
        // Tapping grid item 0 opens the preview on the first picture, which was ticked above and
        // so shows checked.
        grid.performItemClick(null, 0, 0);
        AlbumPreViewActivity preview = Screens.follow(photos, AlbumPreViewActivity.class);
        assertTrue(((CheckedTextView) preview.findViewById(R.id.ct)).isChecked());
        // Unticking the shown picture and finishing leaves only the second one, b.png, in the
        // returned list.
        Screens.click(preview, R.id.ll_ct);
        Screens.click(preview, R.id.ll_done);
        ArrayList<String> chosen = shadowOf(preview).getResultIntent().getStringArrayListExtra("selectedImages");
        assertEquals(1, chosen.size());
        assertTrue(chosen.get(0).endsWith("b.png"));
    }

    @Test
    public void completeTheHospitalOfAnOwnDiaryFromItsPage() {
        Screens.logIn();
        // A copy of content 1001 is stored under the next free id, owned by user 10001, with an
        // empty org, so the page offers to fill in the hospital.
        JsonObject mine = StubServer.STORE.first("contents", "contentID", "1001").deepCopy();
        String id = String.valueOf(StubServer.STORE.nextId("contents", "contentID"));
        mine.addProperty("contentID", id);
        mine.addProperty("userID", "10001");
        mine.add("org", new JsonObject());
        StubServer.STORE.table("contents").add(mine);
        try {
            PostsActivity diary = Robolectric.buildActivity(PostsActivity.class,
                    new Intent().putExtra("contentID", id).putExtra("type", 1)).setup().get();
            Screens.settle(1500);
            // The diary page is a WebView inside the first child of vf_content.
            WebView page = ((PullToPageWebView) ((ViewGroup) diary.findViewById(R.id.vf_content)).getChildAt(0)).getLoadableView();
            // The link is searched in the HTML passed to loadDataWithBaseURL; the pattern stops at
            // the first double quote, i.e. the end of the attribute value.
            Matcher link = Pattern.compile("pcladybrowser://update-org/[^\"]*").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
            assertTrue(link.find());
            // Feeding the link to the WebViewClient acts as a tap on it and opens
            // OrganizationActivity.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group());
            OrganizationActivity info = Screens.follow(diary, OrganizationActivity.class);
            pick(info, R.id.ed_org, "上海");
            info.actionBar.getActionRightIV().performClick();
            Screens.settle(1500);
            // The check reads mine itself, the same object that was added to the table, so it
            // passes only if the server updates the stored record in place.
            assertEquals("上海美丽医疗美容医院", mine.getAsJsonObject("org").get("hospital").getAsString());
        } finally {
            // Removing the copy in finally keeps the contents table unchanged for later tests even
            // when an assertion fails.
            StubServer.STORE.table("contents").remove(mine);
        }
    }

    @Test
    public void hospitalAndDoctorComeFromTheLocalList() {
        // No login is needed here; each pick fills its field with the first search answer.
        OrganizationActivity info = Robolectric.buildActivity(OrganizationActivity.class).setup().get();
        pick(info, R.id.ed_org, "上海");
        assertEquals("上海美丽医疗美容医院", Screens.text(info, R.id.ed_org));
        pick(info, R.id.et_doctor, "李");
        assertEquals("李医生", Screens.text(info, R.id.et_doctor));

        OrganizationListActivity list = Robolectric.buildActivity(OrganizationListActivity.class).setup().get();
        Screens.settle(1500);
        // The organization list shows one row per record in the hospitals table.
        assertEquals(StubServer.STORE.table("hospitals").size(), Screens.rows(list, R.id.listview_org));
    }

    @Test
    public void continueARecentDiary() {
        // This account has two recent diaries to continue; the first row's write icon opens the
        // editor in type 1 with a non-empty diaryID.
        Screens.logIn("xiaoli", "abcdef");
        SelectDiaryOrPostActivity choose = Robolectric.buildActivity(SelectDiaryOrPostActivity.class).setup().get();
        Screens.settle(1500);
        ListView recent = (ListView) choose.findViewById(R.id.lv_continue);
        assertEquals(2, recent.getAdapter().getCount());
        recent.getAdapter().getView(0, null, recent).findViewById(R.id.iv_diary_write).performClick();
        PublishDiaryActivity editor = Screens.follow(choose, PublishDiaryActivity.class);
        assertEquals(1, editor.getIntent().getIntExtra("type", 0));
        assertTrue(editor.getIntent().getStringExtra("diaryID").length() > 0);
    }

    @Test
    public void replyToAPost() {
        Screens.logIn();
        DynamicReplyActivity reply = Robolectric.buildActivity(DynamicReplyActivity.class,
                new Intent().putExtra("contentID", "1008").putExtra("contentType", "2")).setup().get();
        // Typed text ends with a space and an emoji written as a surrogate pair; the field keeps
        // only "请问", dropping both.
        Screens.type(reply, R.id.dyna_reply_content_et, "请问 \uD83D\uDE00");
        assertEquals("请问", ((TextView) reply.findViewById(R.id.dyna_reply_content_et)).getText().toString());
        Screens.type(reply, R.id.dyna_reply_content_et, "请问恢复期多久？");
        Screens.click(reply, R.id.tv_confirm);
        Screens.settle(1500);
        // A successful submit closes the reply screen and stores the comment against content 1008.
        assertTrue(reply.isFinishing());
        assertEquals("请问恢复期多久？", StubServer.STORE.first("comments", "contentID", "1008").get("commentContent").getAsString());
    }

    @Test
    public void diaryDetailLikesAndOpensFromMyCollections() {
        Screens.logIn();
        DiaryDetailActivity detail = Robolectric.buildActivity(DiaryDetailActivity.class,
                new Intent().putExtra("contentID", "1003")).setup().get();
        Screens.settle(1500);
        assertEquals("我的光子嫩肤祛痘日记", Screens.text(detail, R.id.tv_diarydetail_title));
        // Like count is read from the store before the tap, so the check expects exactly one more.
        int before = StubServer.STORE.first("contents", "contentID", "1003").get("laudCount").getAsInt();
        Screens.click(detail, R.id.iv_diarydetail_support);
        Screens.settle(1000);
        assertEquals(before + 1, StubServer.STORE.first("contents", "contentID", "1003").get("laudCount").getAsInt());
        detail.actionBar.getCollectBtn().performClick();
        Screens.settle(1000);

        UserCollectionActivity collections = Robolectric.buildActivity(UserCollectionActivity.class).setup().get();
        Screens.click(collections, R.id.tv_collection_circle);
        Screens.settle(1500);
        ListView saved = (ListView) collections.findViewById(R.id.pl_collectionCircle);
        // Position getHeaderViewsCount() is the first data row, the diary just collected.
        saved.performItemClick(null, saved.getHeaderViewsCount(), 0);
        assertEquals("1003", Screens.follow(collections, DiaryDetailActivity.class).getIntent().getStringExtra("contentID"));
    }

    @Test
    public void picturesShowFullScreen() {
        ArrayList<String> pictures = new ArrayList<String>();
        pictures.add("http://img.example/upload/a.jpg");
        pictures.add("http://img.example/upload/b.jpg");
        pictures.add("http://img.example/upload/c.jpg");
        ImageShowLargerActivity large = Robolectric.buildActivity(ImageShowLargerActivity.class,
                new Intent().putExtra("pos", 1).putStringArrayListExtra("images", pictures)).setup().get();
        Screens.settle(100);
        assertEquals(3, ((ViewGroup) large.findViewById(R.id.llayout_points)).getChildCount());
        UploadPhotoPreViewActivity preview = Robolectric.buildActivity(UploadPhotoPreViewActivity.class,
                new Intent().putExtra("currentIndex", 2).putStringArrayListExtra("selectedImages", pictures)).setup().get();
        // currentIndex 2 is the third of three pictures, shown as "3/3".
        assertEquals("3/3", Screens.text(preview, R.id.tv_photo_index));
    }
}
