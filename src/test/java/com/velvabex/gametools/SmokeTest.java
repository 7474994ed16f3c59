package com.velvabex.gametools;

import com.velvabex.gametools.uitls.AppTestBase;
import com.velvabex.gametools.user.GTUser;
import com.xxx.sdk.LvSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

public class SmokeTest extends AppTestBase {
    @Test
    public void starts() {
        assertEquals("Default", GTUser.LaunchChannel);
        Robolectric.buildActivity(LvSplashActivity.class).setup();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
