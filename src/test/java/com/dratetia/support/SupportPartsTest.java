package com.dratetia.support;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dratetia.support.ad.R;
import com.dratetia.support.ad.ui.dialog.VideoDialog;
import com.dratetia.support.clad.advert.AdvertManager;
import com.dratetia.support.clad.model.AdInfo;
import com.dratetia.support.cloperationview.OperationView;
import com.dratetia.support.photomaster.pickPhoto.CLPMAlbumsViewModel;
import com.dratetia.support.photomaster.pickPhoto.album.AlbumItem;
import com.dratetia.support.photomaster.util.CLPMCopyExternalUtil;
import com.dratetia.support.privacy.AgreementStore;
import com.dratetia.support.privacy.CLPrivacyThirdPartAgreementDialog;
import com.dratetia.support.webviewcache.CacheRequest;
import com.dratetia.support.webviewcache.CacheResponse;
import com.dratetia.support.webviewcache.loader.CacheLoader;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.components.DeferredReleaser;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.tormeren.duobao.CameraAndGallery;
import com.tormeren.duobao.extra.animation.AutoStartDraweeController;
import com.tormeren.duobao.extra.web.WebAppInterface;
import com.tormeren.duobao.model.JsonBaseInfoGsonTypeAdapter;
import com.tormeren.duobao.model.user.UserPrefs;
import com.tormeren.duobao.utils.AppBackgroundMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tormeren.duobao.LooperWait.waitFor;

/**
 * The support parts that the app does not reach, each used once through its public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportPartsTest {

    /** The device's photos as MediaStore lists them: two in "相机", one in "截图". */
    public static class Photos extends CameraAndGallery.Gallery {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{3, "cam", "相机", "c.jpg"});
            cursor.addRow(new Object[]{2, "shot", "截图", "b.jpg"});
            cursor.addRow(new Object[]{1, "cam", "相机", "a.jpg"});
            return cursor;
        }
    }

    /** An animated image of 4 x 4 px; its drawable counts how often it is started. */
    static class Clip extends CloseableImage {
        int starts;
        private boolean closed;

        @Override
        public int getSizeInBytes() {
            return 64;
        }

        @Override
        public void close() {
            closed = true;
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public int getWidth() {
            return 4;
        }

        @Override
        public int getHeight() {
            return 4;
        }
    }

    @SuppressWarnings("unchecked")
    private static int serverCount(String key) throws Exception {
        Field counts = LocalServer.class.getDeclaredField("COUNTS");
        counts.setAccessible(true);
        Map<String, Integer> map = (Map<String, Integer>) counts.get(null);
        synchronized (LocalServer.class) {
            Integer n = map.get(key);
            return n == null ? 0 : n;
        }
    }

    @Test
    public void advertManagerFetchesAnAdAndReportsItsShow() throws Exception {
        // a device has an ANDROID_ID, which the ad request sends
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AdInfo ad = AdvertManager.getInstance().fetchAds("9001", false, false).execute().body().getData().get("9001");
        assertEquals("img", ad.getType());
        int before = serverCount("ad.show.9001");
        AdvertManager.getInstance().reportShow(ad);
        assertTrue(ad.isHadShow());
        waitFor(() -> {
            try {
                return serverCount("ad.show.9001") > before;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void operationViewLoadsItsIconAndHandsClicksToTheProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        OperationView icon = new OperationView(activity, null);
        icon.setVisibility(View.GONE);
        root.addView(icon, new FrameLayout.LayoutParams(10, 10));
        final String[] clicked = new String[2];
        icon.setProvider((context, link, id) -> {
            clicked[0] = link;
            clicked[1] = id;
        });
        icon.setDefaultWidth(345);
        icon.setIconId("7");
        // the icon url names its size 690_505: 345 px wide gives 252 px high
        waitFor(() -> icon.getLayoutParams().height == 252);
        assertEquals(345, icon.getLayoutParams().width);
        // shown half a second after the picture arrives
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        assertTrue(clicked[0].endsWith("/advert/landing?zone=icon7"));
        assertEquals("7", clicked[1]);
    }

    @Test
    public void webViewCacheServesTheSecondLoadFromDisk() throws Exception {
        CacheLoader loader = new CacheLoader(RuntimeEnvironment.getApplication());
        CacheRequest request = new CacheRequest(LocalServer.start() + "/advert/landing?zone=5", "test", Collections.emptyMap());
        CacheResponse first = loader.load(request);
        assertTrue(first.isFresh());
        assertEquals("text/html", first.getMime());
        first.getBody().close();
        CacheResponse second = loader.load(request);
        assertFalse(second.isFresh());
        String page = new Scanner(second.getBody(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("广告5"));
    }

    @Test
    public void albumsGroupThePhotosAndPickedOnesAreCopied() throws Exception {
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        CLPMAlbumsViewModel albums = new CLPMAlbumsViewModel(app);
        final List<List<AlbumItem>> seen = new ArrayList<>();
        albums.getAlbums().observeForever(seen::add);
        final List<AlbumItem> current = new ArrayList<>();
        albums.getCurrentAlbum().observeForever(current::add);
        albums.reload();
        waitFor(() -> !seen.isEmpty());
        List<AlbumItem> loaded = seen.get(0);
        assertEquals(2, loaded.size());
        assertEquals("相机", loaded.get(0).getName());
        assertEquals(2, loaded.get(0).getPhotos().size());
        albums.selectAlbum("CLPMAllPhoto");
        waitFor(() -> !current.isEmpty());
        assertEquals(3, current.get(0).getPhotos().size());

        Uri photo = current.get(0).getPhotos().get(0);
        byte[] bytes = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(bytes));
        final List<List<String>> copied = new ArrayList<>();
        CLPMCopyExternalUtil.INSTANCE.copy(app, Collections.singletonList(photo), files -> {
            copied.add(files);
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> !copied.isEmpty());
        File copy = new File(copied.get(0).get(0));
        assertTrue(copy.getName().endsWith("c.jpg"));
        assertEquals("jpeg bytes", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void thirdPartyDialogAgreementIsRemembered() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CLPrivacyThirdPartAgreementDialog dialog = CLPrivacyThirdPartAgreementDialog.Companion.newInstance("车主服务");
        String url = "https://partner.example/agree/page?from=app";
        dialog.setPositiveButtonOnClickListener((d, which) -> AgreementStore.saveAgreement(activity, url));
        dialog.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        TextView content = dialog.requireView().findViewById(com.dratetia.support.privacy.R.id.textview_content);
        assertTrue(content.getText().toString().contains("车主服务"));
        assertFalse(AgreementStore.isAgreed(activity, url));
        dialog.requireView().findViewById(com.dratetia.support.privacy.R.id.button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        // the agreement is kept by host and path, whatever the query
        assertTrue(AgreementStore.isAgreed(activity, "https://partner.example/agree/page"));
        assertFalse(AgreementStore.isAgreed(activity, "https://partner.example/other"));
    }

    @Test
    public void returningFromTheBackgroundAsksForTheSplash() throws Exception {
        final int[] splashes = {0};
        AppBackgroundMonitor.INSTANCE.init(RuntimeEnvironment.getApplication(), Activity.class, FragmentActivity.class,
                () -> splashes[0]++, 0L);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(0, splashes[0]);
        screen.pause().stop();
        Thread.sleep(5);
        screen.start().resume();
        assertEquals(1, splashes[0]);
    }

    @Test
    public void walletAdapterStoresANewerWallet() throws Exception {
        JsonBaseInfoGsonTypeAdapter adapter = new JsonBaseInfoGsonTypeAdapter();
        adapter.fromJson("{\"fortune_coin\":1200,\"wallet\":\"3.50\",\"row_version\":\"99\",\"cash\":\"1.20\"}");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1200", UserPrefs.getStringValue(app, UserPrefs.PREFS_FORTUNE_COIN));
        assertEquals("1.20", UserPrefs.getStringValue(app, UserPrefs.PREFS_CASH));
        // an older row_version is refused: the stored wallet stays
        adapter.fromJson("{\"fortune_coin\":5,\"wallet\":\"0.10\",\"row_version\":\"98\",\"cash\":\"0.05\"}");
        assertEquals("1200", UserPrefs.getStringValue(app, UserPrefs.PREFS_FORTUNE_COIN));
        assertEquals("1.20", UserPrefs.getStringValue(app, UserPrefs.PREFS_CASH));
    }

    @Test
    public void webPagesAskWhetherAnAppIsInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        WebAppInterface bridge = new WebAppInterface(app);
        assertTrue(bridge.isAppInstalled(app.getPackageName()));
        assertFalse(bridge.isAppInstalled("com.example.absent"));
    }

    @Test
    public void videoDialogStaysUntilAButtonClosesIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> taps = new ArrayList<>();
        VideoDialog first = new VideoDialog();
        first.setOnClickGoOnListener(v -> taps.add("go on"));
        first.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        // a second one takes the first one's place
        VideoDialog dialog = new VideoDialog();
        dialog.setOnClickCloseListener(v -> taps.add("close"));
        dialog.setOnClickGoOnListener(v -> taps.add("go on"));
        dialog.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isAdded());
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8),
                dialog.requireDialog().getWindow().getAttributes().width);
        dialog.requireDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded());
        dialog.requireView().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertEquals(Collections.singletonList("close"), taps);

        VideoDialog third = new VideoDialog();
        third.setOnClickGoOnListener(v -> taps.add("go on"));
        third.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        third.requireView().findViewById(R.id.go_on).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(third.isAdded());
        assertEquals(java.util.Arrays.asList("close", "go on"), taps);
    }

    @Test
    public void autoStartControllerPlaysAnAnimatedImageFromTheBitmapCache() {
        Application app = RuntimeEnvironment.getApplication();
        MemoryCache<CacheKey, CloseableImage> cache = Fresco.getImagePipeline().getBitmapMemoryCache();
        DrawableFactory animated = new DrawableFactory() {
            @Override
            public boolean supportsImageType(CloseableImage image) {
                return image instanceof Clip;
            }

            @Override
            public android.graphics.drawable.Drawable createDrawable(CloseableImage image) {
                return new Playing((Clip) image);
            }
        };
        AutoStartDraweeController controller = new AutoStartDraweeController(app.getResources(),
                DeferredReleaser.getInstance(), animated, UiThreadImmediateExecutorService.getInstance(), cache, null);
        CacheKey key = new SimpleCacheKey("clip");
        Clip clip = new Clip();
        cache.cache(key, CloseableReference.of(clip)).close();
        // the fetch fails: only the cached image can show
        controller.initialize(() -> DataSources.immediateFailedDataSource(new IOException("offline")),
                "clip", key, null, null, null);
        DraweeHolder<GenericDraweeHierarchy> holder = DraweeHolder.create(
                new GenericDraweeHierarchyBuilder(app.getResources()).build(), app);
        holder.setController(controller);
        holder.onAttach();
        assertEquals(1, clip.starts);
    }

    /** A solid square standing for an animation frame; start() is counted on its image. */
    static class Playing extends android.graphics.drawable.ColorDrawable implements android.graphics.drawable.Animatable {
        private final Clip clip;

        Playing(Clip clip) {
            super(0xFF3F51B5);
            this.clip = clip;
        }

        @Override
        public void start() {
            clip.starts++;
        }

        @Override
        public void stop() {
        }

        @Override
        public boolean isRunning() {
            return clip.starts > 0;
        }
    }
}
