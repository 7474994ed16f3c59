/*
 * Drives rewarded video through the JavaScript and Unity bridges, and checks that analytics calls
 * reach every tracker added to GTAnalytics. Shows go to JavaScript as callCallback scripts
 * captured in a list, to Unity through a NativeCallback, and to AdManager watchers as formatted
 * strings. The ad test must consent to privacy and wait for GameActivity to finish init before a
 * show can succeed. GTAnalytics keeps trackers across tests, so the fan-out test filters its
 * shared log down to its own tags.
 */
package com.velvabex.gametools.ad;

import com.unity3d.player.GameActivity;
import com.velvabex.gametools.JavaScriptProxy;
import com.velvabex.gametools.R;
import com.velvabex.gametools.analytics.DynamicPropertiesHandler;
import com.velvabex.gametools.analytics.EventTracker;
import com.velvabex.gametools.analytics.GTAnalytics;
import com.velvabex.gametools.extra.NativeCallback;
import com.velvabex.gametools.sigmobadapter.SigmobAdapter;
import com.velvabex.gametools.uitls.AppTestBase;
import com.velvabex.gametools.unity.UnityProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Rewarded video through SigmobAdapter; analytics fan-out to added trackers. */
public class AdTest extends AppTestBase {
    /** Writes every call it gets as "tag.method:argument" into the log. */
    public static class Tracker extends EventTracker {
        /**
         * Passed in and shared, so several trackers can write to one list and the test can count
         * entries across them.
         */
        final List<String> log;
        DynamicPropertiesHandler dynamic;

        public Tracker(List<String> log) {
            this.log = log;
        }

        /**
         * The tag comes from EventTracker; the expectations show it equals the name given to
         * GTAnalytics.addTracker. For example, "ads" plus track("VideoAdEnded", {"tag":"chest"})
         * logs "ads.track:VideoAdEnded{"tag":"chest"}".
         */
        private void add(String method, Object argument) {
            log.add(tag + "." + method + ":" + argument);
        }

        public void setDefaultProperties(JSONObject p) { add("default", p); }
        /**
         * Keeps the handler so a test can later ask it for the current dynamic properties; the log
         * records only that the call happened.
         */
        public void setDynamicProperties(DynamicPropertiesHandler h) { dynamic = h; add("dynamic", ""); }
        public void setUserProperties(JSONObject p) { add("user", p); }
        public void setUserFirstProperties(JSONObject p) { add("userFirst", p); }
        public void addUserProperties(JSONObject p) { add("addUser", p); }
        public void appendUserProperties(JSONObject p) { add("appendUser", p); }
        public void uniqAppendUserProperties(JSONObject p) { add("uniqAppendUser", p); }
        public void timeEvent(String e) { add("time", e); }
        public void track(String e, JSONObject p) { add("track", e + p); }
        public void trackFirst(String e, JSONObject p) { add("trackFirst", e + p); }
    }

    @Test
    public void rewardedVideo() {
        // The toast text asserted below is the Chinese one, so the default locale is set first.
        Locale.setDefault(Locale.CHINA);
        List<String> js = new ArrayList<>(), awards = new ArrayList<>(), events = new ArrayList<>(), unity = new ArrayList<>();
        JavaScriptProxy.setJSCodeRunner(js::add);
        // Each award is flattened to platform|type|id|revenue; type, position and raw are not
        // kept.
        AdManager.watchAdAward((platform, type, position, id, raw, revenue) -> awards.add(platform + "|" + type + "|" + id + "|" + revenue));
        GTAnalytics.addTracker("ads", new Tracker(events));

        // before privacy consent no ad SDK is started: nothing is ready and a show answers "not shown"
        Robolectric.buildActivity(GameActivity.class).setup();
        assertFalse(JavaScriptProxy.isRewardVideoAdReady());
        JavaScriptProxy.showRewardVideoAd("pos", "cb1");
        assertEquals("暂无合适的广告，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The privacy dialog opens asynchronously, so the test waits for it before clicking agree.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        await(GameActivity::getIsInit);
        JavaScriptProxy.gameIsReady();
        // The "not shown" answer for cb1 is looked for only after gameIsReady, and no award may
        // have been reported for it.
        assertTrue(js.contains("AppProxy.PROXY.callCallback(\"cb1\",{\"shown\":false,\"reward\":false,\"errorCode\":0,\"errorMsg\":\"\",\"ecpm\":0})"));
        assertTrue(awards.isEmpty());

        // after start the configured placement is loaded; a show plays, rewards and reports to watchers
        assertTrue(JavaScriptProxy.isRewardVideoAdReady());
        JavaScriptProxy.showRewardVideoAd("pos", "cb2");
        // The show completes asynchronously, so the test waits until the last script is the cb2
        // callback before checking its exact JSON.
        await(() -> js.get(js.size() - 1).startsWith("AppProxy.PROXY.callCallback(\"cb2\""));
        assertEquals("AppProxy.PROXY.callCallback(\"cb2\",{\"shown\":true,\"reward\":true,\"errorCode\":0,\"errorMsg\":\"\",\"ecpm\":0})", js.get(js.size() - 1));
        // Revenue is 0.0 here, and the id is the adapter's configured rewarded-video placement.
        assertEquals(List.of("Sigmob|RewardedVideo|" + SigmobAdapter.REWARDED_VIDEO_ID + "|0.0"), awards);

        // the next ad is loaded again; Unity gets the result and the tag goes with the analytics event
        assertTrue(JavaScriptProxy.isRewardVideoAdReady());
        // The Unity show gets the same JSON result through OnStringResult; OnBoolResult is not
        // used.
        UnityProxy.showRewardVideoAd("chest", new NativeCallback() {
            @Override
            public void OnBoolResult(boolean result) {
            }

            @Override
            public void OnStringResult(String result) {
                unity.add(result);
            }
        });
        await(() -> unity.size() == 1);
        assertEquals("{\"shown\":true,\"reward\":true,\"errorCode\":0,\"errorMsg\":\"\",\"ecpm\":0}", unity.get(0));
        // Watchers hear every show whatever bridge started it, so the Unity show raises the count
        // from 1 to 2.
        assertEquals(2, awards.size());
        assertTrue(events.contains("ads.track:VideoAdEnded{\"tag\":\"chest\"}"));
    }

    @Test
    public void analyticsFanOut() throws Exception {
        // All trackers write to one list, so one size check catches a tracker that was called
        // twice or not at all.
        List<String> log = new ArrayList<>();
        Tracker first = new Tracker(log);
        GTAnalytics.addTracker("a", first);
        GTAnalytics.addTracker("b", new Tracker(log));
        // If both "b" trackers were kept, each call would log three times and the size check at
        // 124 would fail.
        GTAnalytics.addTracker("b", new Tracker(log)); // same tag replaces the earlier tracker

        UnityProxy.track("level", "{\"n\":3}");
        UnityProxy.trackFirst("install", "{}");
        UnityProxy.timeEvent("stage");
        UnityProxy.setDefaultProperties("{\"v\":1}");
        UnityProxy.setUserProperties("{\"u\":1}");
        UnityProxy.setUserFirstProperties("{\"f\":1}");
        UnityProxy.addUserProperties("{\"c\":1}");
        GTAnalytics.appendUserProperties(new JSONObject("{\"l\":[1]}"));
        GTAnalytics.uniqAppendUserProperties(new JSONObject("{\"l\":[2]}"));
        // Not in the expected list: the size check proves the malformed event logged nothing.
        UnityProxy.track("broken", "not json"); // malformed properties drop the event
        // GTAnalytics still holds trackers from other tests, such as "ads", so their entries are
        // dropped before comparing.
        log.removeIf(entry -> !entry.startsWith("a.") && !entry.startsWith("b."));
        List<String> expected = new ArrayList<>();
        for (String call : new String[]{"track:level{\"n\":3}", "trackFirst:install{}", "time:stage", "default:{\"v\":1}",
                "user:{\"u\":1}", "userFirst:{\"f\":1}", "addUser:{\"c\":1}", "appendUser:{\"l\":[1]}", "uniqAppendUser:{\"l\":[2]}"}) {
            expected.add("a." + call);
            expected.add("b." + call);
        }
        // Nine calls times two tags gives 18 entries; containsAll ignores order, so the size check
        // is what rules out extras.
        assertEquals(expected.size(), log.size());
        assertTrue(log.containsAll(expected));

        // trackers ask for dynamic properties on each event; Unity's handler is read then, bad JSON gives {}
        String[] answer = {"{\"gold\":5}"};
        // The supplier is read through a one-element array so the answer can change after the
        // handler is registered.
        UnityProxy.setDynamicProperties(() -> answer[0]);
        assertEquals("{\"gold\":5}", first.dynamic.getDynamicSuperProperties().toString());
        answer[0] = "oops";
        // Text that is not JSON yields an empty object rather than an error.
        assertEquals("{}", first.dynamic.getDynamicSuperProperties().toString());
        UnityProxy.setDynamicProperties(() -> "{\"gold\":9}");
        assertEquals("{\"gold\":9}", first.dynamic.getDynamicSuperProperties().toString());
    }
}
