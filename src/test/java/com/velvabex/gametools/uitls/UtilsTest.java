/*
 * Unit-level checks of the helpers, run inside the app sandbox: crash-report fields, hashing,
 * phone validation, AES and RSA, root detection, and the HTTP get, post and download calls.
 * Results from callbacks on other threads go into one shared list in arrival order. next() waits
 * for the oldest entry and removes it, so each step reads its own answer. Most requests reach the
 * StandInServer through the queue that AppTestBase installs; the last download swaps in a plain
 * queue to reach a local file host.
 */
package com.velvabex.gametools.uitls;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.GameActivity;
import com.velvabex.gametools.bugly.BuglyHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crash reporting, root detection, the helpers, the ciphers and the HTTP calls. */
public class UtilsTest extends AppTestBase {
    /**
     * FIFO mailbox shared by all the listeners below; next() takes entries from the front.
     */
    private final List<String> results = new ArrayList<>();

    private final HTTPUtils.HttpListener json = new HTTPUtils.HttpListener() {
        // optJSONArray gives null when "data" is missing or not an array, which is why the config
        // answer reads "ok 0 null".
        public void onSuccess(JSONObject answer) { results.add("ok " + answer.optInt("code") + " " + answer.optJSONArray("data")); }
        public void onFail(JSONObject error) { results.add("fail"); }
    };

    private String next() {
        // Blocks on the main looper until an answer arrives; if none comes within await's limit,
        // the test fails.
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void helpersCiphersAndRootChecks() throws Exception {
        // The activity's context is needed by RootDetector further down.
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        BuglyHelper.init(RuntimeEnvironment.getApplication(), "bugly-test", false);
        BuglyHelper.setUserId("10001");
        BuglyHelper.setGameVersion("1.2.3");
        BuglyHelper.setChannel("TapTap");
        BuglyHelper.postException(4, "E", "msg", "at x");
        // The setters must reach the crash-report SDK directly: the values read back from
        // CrashReport match what BuglyHelper was given.
        assertEquals("10001", CrashReport.getUserId());
        assertEquals("1.2.3", CrashReport.getAppVer());
        assertEquals("TapTap", CrashReport.getAppChannel());

        // The digest is upper-case hex, 32 characters.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Utils.md5("abc"));
        assertEquals("", Utils.md5(""));
        // Eleven digits starting 13 pass and starting 12 fail; null gives false instead of an
        // exception.
        assertTrue(Utils.isValidPhoneNumber("13912345678"));
        assertFalse(Utils.isValidPhoneNumber("12912345678"));
        assertFalse(Utils.isValidPhoneNumber(null));
        assertEquals("{\"a\":1}", Utils.toJson(new JSONObject("{\"a\":1}")));

        // AES-128/ECB/PKCS5, Base64 (a known answer, and back).
        assertEquals("371M9HBO8gt7KxgvMoO5PQ==", AESUtil.encrypt("hello, 世界", "0123456789abcdef").trim());
        assertEquals("hello, 世界", AESUtil.decrypt("371M9HBO8gt7KxgvMoO5PQ==", "0123456789abcdef"));

        // RSA with a PEM public key: long text goes in 245-byte blocks, each the private key opens.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit key gives 256-byte ciphertext blocks, and PKCS#1 v1.5 padding leaves at most
        // 245 bytes of plaintext per block.
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(keys.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----";
        // 200 characters of 3-byte UTF-8 make 600 bytes, so the ciphertext takes 245 + 245 + 110
        // bytes of input, that is three blocks and 768 bytes.
        String text = "数据".repeat(100);
        RSAEncryptor.EncryptionCallback rsa = new RSAEncryptor.EncryptionCallback() {
            public void onSuccess(String result) { results.add(result); }
            public void onError(Exception e) { results.add("error"); }
        };
        RSAEncryptor.encryptWithExecutor(text, pem, rsa);
        // The MIME decoder skips any line breaks in the Base64 result.
        byte[] sealed = Base64.getMimeDecoder().decode(next());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream opened = new ByteArrayOutputStream();
        assertTrue(sealed.length > 256);
        // Each 256-byte block is opened separately and the plaintexts are appended in order; a
        // length that is not a multiple of 256 would fail here.
        for (int at = 0; at < sealed.length; at += 256) {
            opened.write(cipher.doFinal(sealed, at, 256));
        }
        assertEquals(text, opened.toString(StandardCharsets.UTF_8));
        // A key that cannot be parsed is reported through onError, on the same callback, rather
        // than thrown.
        RSAEncryptor.encryptWithExecutor("x", "not a key", rsa);
        assertEquals("error", next());

        // Root: a known root manager app, or a test-keys build.
        assertFalse(RootDetector.checkRootManagementApps(game));
        PackageInfo su = new PackageInfo();
        su.packageName = "eu.chainfire.supersu";
        // Installing any package with this name in the shadow package manager is enough to flip
        // the check.
        shadowOf(game.getPackageManager()).installPackage(su);
        assertTrue(RootDetector.checkRootManagementApps(game));
        ShadowBuild.setTags("release-keys");
        assertFalse(RootDetector.checkBuildTags());
        ShadowBuild.setTags("test-keys");
        assertTrue(RootDetector.checkBuildTags());
        // isDeviceRooted is true here with both signals present, so this does not show which one
        // alone would be enough.
        assertTrue(RootDetector.isDeviceRooted(game));
    }

    @Test
    public void httpGetPostAndDownload() throws Exception {
        // getUrl joins with exactly one slash whether or not the path starts with one.
        assertEquals("https://game.service.example/a/b", HTTPUtils.getUrl("a/b"));
        HTTPUtils.EnableDebugURL = true;
        assertEquals("https://testgame.service.example/a", HTTPUtils.getUrl("/a"));
        // The flag is static and shared by all tests, so it is set back at once.
        HTTPUtils.EnableDebugURL = false;

        // The URL built from this relative path is rewritten to the server by the queue from
        // AppTestBase.
        HTTPUtils.httpGetWithAppid("/default/extra/getNewConfigs", json);
        assertEquals("ok 0 null", next());
        // The host in an absolute URL is thrown away by the rewriter, so only the path decides the
        // answer.
        HTTPUtils.httpPost("https://api.example/default/product/getProductList", null, json);
        assertTrue(next().startsWith("ok 0 [{"));
        HTTPUtils.httpPost("https://api.example/default/nothing", new JSONObject(), json);
        // An unknown route reaches onFail, not onSuccess with an error code.
        assertEquals("fail", next());
        assertTrue(server.requests().containsAll(List.of("GET /default/extra/getNewConfigs",
                "POST /default/product/getProductList", "POST /default/nothing")));

        HTTPUtils.httpGet("https://game.example/default/extra/getNewConfigs", new HTTPUtils.StringRequestListener() {
            public void onSuccess(String data) { results.add(data); }
            public void onFail(JSONObject error) { results.add("fail"); }
        });
        String config = next();
        assertEquals(0, new JSONObject(config).getInt("code"));

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        HTTPUtils.DownloadListener download = new HTTPUtils.DownloadListener() {
            public void onSuccess(String path, String filename) { results.add(path + "/" + filename); }
            public void onFail(JSONObject error) { results.add("fail " + error.optString("errMsg").isEmpty()); }
        };
        // On success the listener receives the directory and file name separately; joined, they
        // must give dir/config.json.
        HTTPUtils.downlaodFile("https://game.example/default/extra/getNewConfigs", dir.getPath(), "config.json", download);
        File file = new File(next());
        assertEquals(new File(dir, "config.json"), file);
        assertEquals(0, new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getInt("code"));
        HTTPUtils.downlaodFile("https://game.example/default/nothing", dir.getPath(), "none.json", download);
        // A server-side failure reports an error whose errMsg is empty, hence "fail true".
        assertEquals("fail true", next());
        HTTPUtils.downlaodFile("https://game.example/default/extra/getNewConfigs", new File(dir, "no/such").getPath(), "x.json", download);
        // A target directory that does not exist reports an error with a non-empty errMsg, hence
        // "fail false".
        assertEquals("fail false", next());

        // a GBK text from a file host on this machine is saved byte for byte
        byte[] gbk = "游戏公告：今晚维护".getBytes("GBK");
        // Port 0 lets the system choose a free loopback port, read back from getAddress below.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/notice.txt", ex -> {
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
            ex.sendResponseHeaders(200, gbk.length);
            ex.getResponseBody().write(gbk);
            ex.close();
        });
        files.start();
        HTTPUtils.requestQueue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        HTTPUtils.downlaodFile("http://127.0.0.1:" + files.getAddress().getPort() + "/notice.txt", dir.getPath(), "notice.txt", download);
        // The saved file must equal the GBK bytes exactly, so the download must write the body
        // without decoding it as text.
        assertArrayEquals(gbk, Files.readAllBytes(new File(next()).toPath()));
        files.stop(0);
    }
}
