/*
 * Tests GUtils, PreferencesUtils, ResourceHelper, AFResourceUtil, XXXLoadingUIHelper and
 * DeviceIdentifier under Robolectric through AppRunner, all sharing one Application. The device-id
 * test depends on GUtils caching its id in the static deviceUuid. Clearing that field between
 * calls forces a fresh read, so a repeated value must have come from the external file or from the
 * preferences. The dialog test goes through the loading helper's create, show and hide in that
 * order, and idles the main looper after each step before it checks the dialog. The OAID test
 * registers a local ContentProvider under the Nubia authority and changes only its static answer
 * between calls.
 */
package com.xxx.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.velvabex.gametools.uitls.AppRunner;
import com.xxx.sdk.AFResourceUtil;
import com.xxx.sdk.oaid.DeviceIdentifier;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device ids, preferences, resource lookups, the loading dialog and the Nubia OAID. */
@RunWith(AppRunner.class)
public class UtilsTest {
    /**
     * The application Robolectric built for the current test; every helper under test receives
     * this same context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdIsKeptAcrossProcessesAndPreferencesHoldValues() throws Exception {
        // The external storage must be mounted so that the first lookup writes its id to the file
        // checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // no IMEI without the phone-state permission: a random id, written to external storage
        String id = GUtils.getIEMI(app);
        // The random id is expected to be exactly 32 lowercase hex characters, with no dashes.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        File file = new File(Environment.getExternalStorageDirectory(), "xxx/devices/device_id.txt");
        assertEquals(id, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        GUtils.deviceUuid = null; // the next process reads it back
        // With the cache empty, getIEMI must return the file's content rather than a new random
        // value, which shows the id survives a restart.
        assertEquals(id, GUtils.getIEMI(app));
        // without external storage the id is kept in the preferences
        GUtils.deviceUuid = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        String prefId = GUtils.getPreferencesUUID(app);
        // Once storage is unmounted the file is not read, so the preferences path makes an id of
        // its own, different from the file's.
        assertNotEquals(id, prefId);
        GUtils.deviceUuid = null;
        // The second call, again with an empty cache, must read back the id stored in the
        // preferences.
        assertEquals(prefId, GUtils.getPreferencesUUID(app));
        // a readable IMEI comes first
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        // deviceUuid still holds the preferences id at this point, so this also shows that the
        // IMEI wins over a cached value.
        assertEquals("861234567890123", GUtils.getIEMI(app));

        PreferencesUtils.put(app, "name", "玩家");
        PreferencesUtils.put(app, "time", 1700000000123L);
        PreferencesUtils.put(app, "level", 7);
        // put returns the SharedPreferences it wrote to, so the boolean can be read back on the
        // returned object.
        assertTrue(PreferencesUtils.put(app, "vip", true).getBoolean("vip", false));
        assertEquals("玩家", PreferencesUtils.getString(app, "name", ""));
        assertEquals(1700000000123L, PreferencesUtils.getLong(app, "time", 0));
        assertEquals(7, PreferencesUtils.getInt(app, "level", 0));
        // Exactly four entries means the file holds only the values put above, so the
        // preferences-held device id is kept somewhere other than "xxx_config".
        assertEquals(4, app.getSharedPreferences("xxx_config", 0).getAll().size());
    }

    @Test
    public void resourcesByNameAndLoadingDialog() {
        // This resolves the layout through the framework, giving a reference id for the helpers to
        // match; the non-zero check proves the layout exists.
        int game = app.getResources().getIdentifier("game", "layout", app.getPackageName());
        assertNotEquals(0, game);
        assertEquals(game, ResourceHelper.getIdentifier(app, "R.layout.game"));
        assertEquals(game, ResourceHelper.getResource(app, "R.layout.game"));
        // Resource ids are positive, so a sum of zero means each case gives 0: a string with no
        // name part, a null name, and a name that does not exist.
        assertEquals(0, ResourceHelper.getIdentifier(app, "R.layout") + ResourceHelper.getIdentifier(app, null)
                + ResourceHelper.getResource(app, "R.layout.none"));
        // A styleable that cannot be found gives an empty array, not null.
        assertArrayEquals(new int[0], ResourceHelper.getResouceArray(app, "R.styleable.none"));
        // AFResourceUtil takes the bare layout name, without the "R.layout." prefix.
        assertEquals(game, AFResourceUtil.getLayoutId(app, "game"));

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        XXXLoadingUIHelper.createProgress(first.get());
        XXXLoadingUIHelper.showProgress();
        // Idling runs any work that showProgress posts to the main thread before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        XXXLoadingUIHelper.hideProgress();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        // the first activity is gone: the next one gets a dialog of its own
        first.destroy();
        XXXLoadingUIHelper.createProgress(Robolectric.buildActivity(Activity.class).setup().get());
        XXXLoadingUIHelper.showProgress();
        shadowOf(Looper.getMainLooper()).idle();
        // A different Dialog instance shows the helper built a new dialog for the new activity
        // instead of reusing the one tied to the destroyed activity.
        assertNotSame(loading, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Nubia's identity provider. */
    public static class NubiaIdentity extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so each test step
         * changes this field instead of holding a provider.
         */
        static Bundle answer;

        /**
         * Only the "getOAID" method gets the answer; any other method name gets null.
         */
        public Bundle call(String method, String arg, Bundle extras) { return "getOAID".equals(method) ? answer : null; }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void oaidIsReadFromNubiasProvider() {
        // The manufacturer selects the vendor path; "nubia" sends getOAID to the Nubia provider.
        ShadowBuild.setManufacturer("nubia");
        // With no provider under the authority yet, the result is an empty string, not null and
        // not an exception.
        assertEquals("", DeviceIdentifier.getOAID(app)); // no provider
        Robolectric.setupContentProvider(NubiaIdentity.class, "cn.nubia.identity");
        NubiaIdentity.answer = new Bundle();
        NubiaIdentity.answer.putInt("code", 0);
        NubiaIdentity.answer.putString("id", "9f3b2c71-oaid");
        assertEquals("9f3b2c71-oaid", DeviceIdentifier.getOAID(app));
        // The id is still in the bundle, yet a non-zero code gives "", so the code must be 0 for
        // the id to count.
        NubiaIdentity.answer.putInt("code", 1);
        assertEquals("", DeviceIdentifier.getOAID(app));
        // The code is reset to 0 so that only the manufacturer differs; a valid Nubia answer is
        // then still ignored for another maker.
        NubiaIdentity.answer.putInt("code", 0);
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals("", DeviceIdentifier.getOAID(app));
    }
}
