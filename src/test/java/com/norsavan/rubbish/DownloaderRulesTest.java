/*
 * Checks, one piece at a time, what the self-update depends on: UpdateParser reading an answer
 * encrypted with DesCipher, DownloadWorker resuming and falling back to later URLs against a stub
 * HTTP server, DownloadConfig choosing where the file goes, and DownloadStore and EntryCache
 * keeping entries across a service restart. Each test starts from UpdateTest's newProcess and a
 * freshly started default stub server, which is stopped after it.
 */
package com.norsavan.rubbish;

import android.os.Environment;

import com.dalsaria.update.bean.ApkInfo;
import com.dalsaria.update.parser.UpdateParser;
import com.dalsaria.update.util.DesCipher;
import com.dalvino.downloader.DownloadConfig;
import com.dalvino.downloader.cache.EntryCache;
import com.dalvino.downloader.core.DownloadService;
import com.dalvino.downloader.core.DownloadWorker;
import com.dalvino.downloader.db.DownloadStore;
import com.dalvino.downloader.model.DownloadEntry;
import com.dalvino.downloader.model.DownloadStatus;
import com.norsavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The rules the self-update rests on: the answer's decryption, the worker's resume and fallbacks, the file, the store. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderRulesTest {
    /**
     * Base URL of the served files, whose sources sit in stubs/server/data/files, so the tests can
     * compare results with them.
     */
    static final String FILES = StubServer.HOST + "/files/";
    private StubServer server;

    @Before
    public void serve() throws Exception {
        // newProcess runs before the server starts; the restart test calls it again between two
        // service lifetimes.
        new UpdateTest().newProcess();
        server = StubServer.startDefault();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void parserReadsAnEncryptedAnswerAndRejectsABrokenOne() throws Exception {
        // The JSON is encrypted first because the parser is given the answer as it arrives
        // encrypted.
        ApkInfo info = new UpdateParser().parseInfo(DesCipher.encrypt(
                "{\"id\":\"7\",\"forcedFlag\":\"1\",\"apk_url\":\"http://x/a.apk\",\"content_length\":12,\"dalvino\":{\"appid\":\"m\"}}"));
        assertEquals("7", info.getId());
        assertEquals("1", info.getForcedFlag());
        assertEquals("http://x/a.apk", info.getDownloadUrl());
        assertEquals(12, info.content_length);
        assertEquals("m", info.dalvino.appid);
        // An unencrypted JSON object and a short encoded string must both be rejected with some
        // exception.
        for (String broken : new String[]{"{\"id\":\"7\"}", "QUJDREVGR0g="}) {
            try {
                new UpdateParser().parseInfo(broken);
                fail("accepted " + broken);
            } catch (Exception expected) {
            }
        }
    }

    /** Runs a worker on the entry and returns the listener calls it made. */
    private List<String> work(DownloadEntry entry, File file) {
        // run() is called directly, so the worker runs on this thread and the list is complete
        // when it returns; progress is recorded once however often it is reported.
        List<String> calls = new ArrayList<>();
        new DownloadWorker(UpdateTest.app(), entry, file, new DownloadWorker.DownloadListener() {
            public void onProgress(int progress) {
                if (!calls.contains("progress")) calls.add("progress");
            }

            public void onFinished() {
                calls.add("finished");
            }

            public void onPaused() {
                calls.add("paused");
            }

            public void onCancelled() {
                calls.add("cancelled");
            }
        }).run();
        return calls;
    }

    @Test
    public void workerResumesWithARangeAndFallsBackToTheMirrors() throws Exception {
        byte[] whole = Files.readAllBytes(new File("stubs/server/data/files/chess.apk").toPath());
        File file = File.createTempFile("chess", ".apk");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(new byte[1000]); // a first part that the server's file doesn't have: kept only by a Range request
        }
        DownloadEntry entry = new DownloadEntry("chess", FILES + "chess.apk", null, null, null, 0);
        // With 1000 bytes on disk and range support set, the worker requests from byte 1000 on; a
        // final length equal to the server file and a zero at byte 10 show the first part was
        // kept.
        entry.currentLength = 1000;
        entry.isSupportRange = true;
        assertEquals(Arrays.asList("progress", "finished"), work(entry, file));
        byte[] got = Files.readAllBytes(file.toPath());
        assertEquals(whole.length, got.length);
        assertEquals(0, got[10]);
        assertEquals(whole[whole.length - 1], got[got.length - 1]);
        assertEquals(DownloadStatus.completed, entry.status);

        // The first URL is missing on the server, and the worker goes on to weather.apk, given as
        // the fourth constructor argument.
        DownloadEntry mirror = new DownloadEntry("w", FILES + "missing.apk", null, FILES + "weather.apk", null, 0);
        File weather = File.createTempFile("weather", ".apk");
        work(mirror, weather);
        assertEquals(DownloadStatus.completed, mirror.status);
        assertEquals(new File("stubs/server/data/files/weather.apk").length(), weather.length());

        DownloadEntry none = new DownloadEntry("n", FILES + "missing.apk", FILES + "gone.apk", FILES + "no.apk", null, 0);
        // With every URL missing, onFinished is the only call, with no progress, and the status is
        // error.
        assertEquals(Arrays.asList("finished"), work(none, File.createTempFile("none", ".apk")));
        assertEquals(DownloadStatus.error, none.status);
    }

    @Test
    public void theFileGoesToExternalStorageOnlyWhenItIsWritableAndHasRoom() throws Exception {
        String url = FILES + "tales.apk";
        // With no external storage mounted, the file is named after the URL's last segment in the
        // app's cache dir.
        File inCache = DownloadConfig.getInstance().getDownloadFile(url, UpdateTest.app());
        assertEquals(new File(UpdateTest.app().getCacheDir(), "tales.apk"), inCache);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once storage is mounted and reports free blocks, the file goes to DB_update on external
        // storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File external = DownloadConfig.getInstance().getDownloadFile(url, UpdateTest.app());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DB_update/tales.apk").getPath(), external.getPath());

        DownloadEntry stored = new DownloadEntry("t", url, null, null, null, 0);
        stored.filePath = "/somewhere/t.apk";
        DownloadStore.getInstance(UpdateTest.app()).save(stored);
        // A stored entry's filePath for the same URL wins over both locations.
        assertEquals("/somewhere/t.apk", DownloadConfig.getInstance().getDownloadFile(url, UpdateTest.app()).getPath());
    }

    @Test
    public void entriesOutliveARestartOfTheService() throws Exception {
        DownloadEntry entry = new DownloadEntry("fit", FILES + "fitness.apk", null, null, null, 0);
        // Saved as downloading so the restart's effect on the status can be checked.
        entry.status = DownloadStatus.downloading;
        entry.isSupportRange = true;
        DownloadStore.getInstance(UpdateTest.app()).save(entry);
        Robolectric.buildService(DownloadService.class).create().destroy();

        new UpdateTest().newProcess();
        Robolectric.buildService(DownloadService.class).create();
        DownloadEntry restored = EntryCache.getInstance(UpdateTest.app()).getEntry("fit");
        assertNotNull(restored);
        assertEquals(FILES + "fitness.apk", restored.url);
        // The restored entry keeps its URL but is no longer marked as downloading.
        assertNotEquals(DownloadStatus.downloading, restored.status);
    }
}
