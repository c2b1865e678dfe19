/*
 * Loads Spine resources from a URL, a directory or a Flutter asset, combines them with the sender
 * and receiver avatars, and queues the result on its own SpinePlayer. downloadAndPlay caches each
 * URL under files/spine/<md5 of url>: it reuses an extracted directory, otherwise unzips a cached
 * zip, otherwise downloads through DownloadAction, DownloadCallback and UnzipAction, ending in
 * PlayAction. playAsset first copies the asset directory into app files. Every path ends in
 * playFromDir, and each async chain's handle goes into subscriptions.
 */
package app.spine.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import app.spine.model.SpineHeadModel;
import app.spine.resource.ResourceSourceFactory;
import app.spine.resource.SpineResource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

import io.flutter.view.FlutterMain;
import io.flutter.view.TextureRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import org.cocos2dx.iklib.SpineHeadEntity;

/**
 * SpineManager that manage the spine resource loading and compositing, format them for SpineView
 */
public class SpineManager {

    private Context context;
    private SpinePlayer player;
    /**
     * Collects the handle of each chain started by unzipResource, playFromDir and downloadAndPlay;
     * release unsubscribes them all.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public SpineManager(
            Context context,
            TextureRegistry.SurfaceTextureEntry entry,
            Action1<String> callback
    ) {
        this.context = context;
        // Each manager owns exactly one player drawing into the given texture entry, and
        // completions reach the callback with the played path.
        player = new SpinePlayer(context, entry);
        player.setCallback(callback);
    }

    private void copyAssetFile(Context context, File directory, String path, String fn) {
        // The target directory is created before the stream opens so the output file can be
        // written.
        directory.mkdirs();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(path + File.separator + fn);
            out = new FileOutputStream(new File(directory, fn));
            int read;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, so the loop copies 1024-byte chunks until then.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void unzipResource(File zipFile, File unzipTargetDir, Action1<String> callback) {
        Log.i("Spine", "Java unzipResource downLoadFinish.");
        // The chain starts from a single empty string. UnzipAction turns it into the target
        // directory path for UnzipCallback, and failures are logged under "Spine unzip".
        Observable unZipObService = Observable.just("").observeOn(Schedulers.io());

        Subscription unZipService = unZipObService.map(new UnzipAction(zipFile, unzipTargetDir))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new UnzipCallback(callback))
                .timeout(5 * 1000, TimeUnit.MILLISECONDS)
                .subscribe(new ErrorLoggingSubscriber<>("Spine unzip"));
        subscriptions.add(unZipService);
    }

    public void notifyError(int code) {
        if (player != null) {
            // An error is reported as a completion whose path is "err" plus the code, so code 1
            // becomes "err1". Dart is told, and the queue advances.
            player.onPlayComplete("err" + code);
        }
    }

    public void playAsset(String path, String senderAvatar, String receiverAvatar) {
        // After release the context is null, so asset playback is skipped.
        if (context == null) {
            return;
        }
        // Maps the Flutter asset path to its lookup key inside the APK assets; the same relative
        // path under getFilesDir is the copy target.
        String assetPath = FlutterMain.getLookupKeyForAsset(path);
        String targetDir = context.getFilesDir().getAbsolutePath()
                + File.separator
                + assetPath;
        File unzipResourceDir = new File(targetDir);
        // Copying happens only when the target directory is absent, so an existing directory is
        // reused as is. Only the direct entries of the asset directory are copied.
        if (!unzipResourceDir.exists()) {
            try {
                String[] allFiles = context.getAssets().list(assetPath);
                if (allFiles != null) {
                    for (String fn : allFiles) {
                        File targetPath = new File(context.getFilesDir(), assetPath);
                        copyAssetFile(context, targetPath, assetPath, fn);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Playback always reads from the copied directory, not from the assets.
        playFromDir(targetDir, senderAvatar, receiverAvatar);
    }

    public void playFromDir(String dir, String senderAvatar, String receiverAvatar) {
        // SpineResource loads the model from the directory. This chain and the two avatar loads
        // are then combined by HeadListCombiner into the head list.
        Observable<SpineHeadModel> modelService = Observable.fromCallable(new SpineResource(dir)).subscribeOn(Schedulers.computation());

        Observable<Bitmap> senderHeadService = ResourceSourceFactory.loadAvatar(senderAvatar);
        Observable<Bitmap> receiveHeadService = ResourceSourceFactory.loadAvatar(receiverAvatar);

        Observable<List<SpineHeadEntity>> headMergeService =
                Observable.zip(modelService, senderHeadService, receiveHeadService, HeadListCombiner.INSTANCE)
                        .observeOn(AndroidSchedulers.mainThread());

        // The player is queued with dir and the combined heads; any failure is logged under "Spine
        // load res" and nothing is queued.
        Subscription ob = headMergeService.doOnNext(res -> player.runAnim(dir, res))
                .subscribe(new ErrorLoggingSubscriber<>("Spine load res"));
        subscriptions.add(ob);

    }

    public void downloadAndPlay(String url, String senderAvatar, String receiverAvatar) {
        PlayAction playAction = new PlayAction(this, senderAvatar, receiverAvatar);

        // Without a context the cache root is the empty string.
        String zipDirPath = context == null ? "" : new File(context.getFilesDir(), "spine").getAbsolutePath();
        String zipFileMd5 = "";
        if (!TextUtils.isEmpty(url) && !StringUtils.isEmpty(url)) {
            // the md5 of the url names the cache directory
            try {
                zipFileMd5 = DigestUtils.md5Hex(url.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                zipFileMd5 = null;
            }
        }
        File zipDirMd5 = new File(zipDirPath, zipFileMd5);
        String zipFileName = "";
        // The zip name is the last '/' segment, so ".../gifts/rose.zip" gives "rose.zip". A url
        // made only of slashes splits into an empty array, so finalLen is -1 and the whole url is
        // used.
        if (!TextUtils.isEmpty(url)) {
            String[] arr = url.split("/");
            int finalLen = arr.length - 1;
            zipFileName = finalLen >= 0 ? arr[finalLen] : url;
        }
        File zipFile = new File(zipDirMd5, zipFileName);
        Log.i("Spine", "JAVA downLoadFile. zip:" + zipFile.getAbsolutePath() + " dir:" + zipDirMd5.getAbsolutePath());
        // The cache counts as extracted when the directory has entries and the first name listed
        // does not end in ".zip"; only that first name is checked.
        if (zipDirMd5.exists() && zipDirMd5.list() != null && zipDirMd5.list().length > 0
                && !zipDirMd5.list()[0].endsWith(".zip")) {
            // 目录已存在，直接播放即可
            Log.i("Spine", "Java finalZipDir exist.");
            playAction.call(zipDirMd5.getAbsolutePath());
        }else if (zipFile.exists() && zipFile.length() > 0) {
            Log.i("Spine", "Java finalZipFile exist. unzip..");
            unzipResource(zipFile, zipDirMd5, playAction);
        } else {
            Log.i("Spine", "Java download zip..");
            // The download chain starts from the cache directory and logs failures under "Spine
            // download".
            Subscription ob = Observable.just(zipDirMd5)
                    .observeOn(Schedulers.io())
                    .doOnNext(new DownloadAction(this, zipDirMd5, url, zipFile, playAction))
                    .subscribe(new ErrorLoggingSubscriber<>("Spine download"));
            subscriptions.add(ob);
        }
    }

    public void release() {
        player.release();
        // Pending download, unzip and load chains are dropped with the player.
        subscriptions.unsubscribe();
        // Clearing context makes later playAsset calls return early and points later downloads at
        // an empty cache root.
        context = null;
    }

    public void stop() {
        // Drops pending requests and the current animation; the player stays usable for later play
        // calls.
        player.stopAll();
    }
}
