/*
 * Robolectric tests of API against the MiddlewareServer that AppRule sets up. Each test calls API
 * methods, then checks the returned models, the events posted on the default EventBus, and the
 * request lines the server logged. Error answers are made by overwriting data files with
 * app.write: its deletion of files with the same base name lets a status-named file such as
 * init.500 replace init.json. Static API fields are changed, and the rule's reset plus finally
 * blocks keep those changes from reaching other tests.
 */
package com.calvezo.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calvezo.app.AppRule;
import com.calvezo.app.R;
import com.calvezo.app.api.model.ChannelInfo;
import com.calvezo.app.api.model.RecordingRequest;
import com.calvezo.app.api.model.Session;
import com.calvezo.app.api.model.Stream;
import com.calvezo.app.api.model.Subscription;
import com.calvezo.app.api.model.User;
import com.calvezo.app.api.model.channel.Channel;
import com.calvezo.app.api.model.channel.ChannelGroup;
import com.calvezo.app.api.util.JSONParser;
import com.calvezo.app.event.ApiEvent;
import com.calvezo.player.ads.customvars.CustomVars;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class APITest {
    @Rule
    public final AppRule app = new AppRule();

    private API api;
    /**
     * Collects events in delivery order, so events.get(0) is the first event posted after
     * registration.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * Inner rather than static, so its handlers add to this test's events list. EventBus picks the
     * public onEvent method by the event's type.
     */
    public class Events {
        public void onEvent(ApiEvent.SessionInit event) {
            events.add(event);
        }

        public void onEvent(ApiEvent.AuthorizationChanged event) {
            events.add(event);
        }

        public void onEvent(ApiEvent.SessionModified event) {
            events.add(event);
        }

        public void onEvent(ApiEvent.SignOutAttempt event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        api = API.getInstance();
        // The rule's before() runs ahead of @Before, so this registers on the bus the rule just
        // made new, and events holds only this test's posts.
        EventBus.getDefault().register(new Events());
    }

    /**
     * The most recent matching request line, or null when the server saw none. Tests use the null
     * case to show a call was never sent.
     */
    private String last(String path) {
        List<String> requests = app.requests(path);
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    @Test
    public void initReadsEverySettingAndLaterCallsUseTheMiddleware() throws Exception {
        api.init();

        assertTrue(API.isAvailable());
        assertTrue(events.get(0) instanceof ApiEvent.SessionInit);
        assertEquals("Live TV", api.getMenuConfigItemByIds().get(R.id.drawer_item_live).getTitle());
        // These vars fill the VAST URL's placeholders URL-encoded, and the custom vars template's
        // placeholders unencoded, as AdsConfig.fill is called with encode true and false.
        CustomVars vars = new CustomVars();
        vars.put("content_id", "7");
        vars.put("title", "Up");
        assertEquals("http://localhost:" + app.server.getPort() + "/api/vast/vod?content=7&title=Up",
                api.getGoogleImaVodConfig().getVastUrl(vars));
        // Copying into a TreeMap sorts the keys, so the expected text does not depend on the
        // template's entry order.
        assertEquals("{movie=7, name=Up}",
                new java.util.TreeMap<>(api.getGoogleImaVodConfig().getCustomVarsFilledByTemplate(vars)).toString());
        assertTrue(api.getDfpInterstitialAdsConfig().toString().contains("/1234/vod_interstitial"));
        assertTrue(api.getMopubInterstitialAdsConfig().toString().contains("portrait=mopub-portrait"));
        assertTrue(api.getMopub().toString().contains("mopub-header"));
        assertFalse(api.getMopub().toString().contains("fullscreen"));
        assertTrue(api.getDfpBanners().toString().contains("/1234/footer"));
        assertEquals(5, api.getAdsSkipTime());
        assertEquals(30, api.getPlayerTimeout().get3g());
        assertEquals("video_play", api.getEventLogConfig().getEvents().get("play"));
        assertEquals("Movies", api.getTabsMenu().getItems()[0].getTitle());
        assertEquals(Arrays.asList(1, 2), api.getFeaturedGroup().getChannels());
        assertTrue(api.getShare().toString().contains("enabled=true"));
        assertFalse(api.getSetting().isExpandGroups());
        assertTrue(api.getSetting().isCurrentQualityHigh());
        assertTrue(api.isGoogleTrackerEnabled());
        assertTrue(api.isPreviewPlayerDisabled());
        assertFalse(api.isVodDisabled());
        // init is expected to have started a thread named KeepAlive.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("KeepAlive")));

        // The first call after init: its request must carry the session key from init, and the
        // session's home URL must now use the numeric loopback host with the server's port.
        api.getGroups();
        assertEquals("http://127.0.0.1:" + app.server.getPort() + "/api/", Session.getHomeUrl());
        assertTrue(last("groups").contains("session_key=stub-session-1"));
    }

    @Test
    public void initFailsOnAnUnreachableServerHtmlOrAnErrorStatus() throws Exception {
        // Nothing is expected to listen on port 1, so init cannot connect and the API stays
        // unavailable.
        API.androidApiUrl = "http://localhost:1/api/";
        api.init();
        assertFalse(API.isAvailable());

        API.androidApiUrl = "http://localhost:" + app.server.getPort() + "/api/";
        // An HTML body in place of JSON must also leave the API unavailable.
        app.write("init.json", "<html><body>Maintenance</body></html>");
        api.init();
        assertFalse(API.isAvailable());

        // Writing init.500 deletes init.json, so the only init answer left is this JSON body under
        // a name carrying 500.
        app.write("init.500", "{\"session_key\":\"k\"}");
        api.init();
        assertFalse(API.isAvailable());
    }

    @Test
    public void apiErrorsReinitOnceOn410AndFailOtherwise() throws Exception {
        api.init();
        // The session is pointed at old/, whose groups answer carries code 410. With androidApiUrl
        // unreachable, the re-init fails and getGroups throws "Cant init session".
        app.write("old/groups.json", "{\"code\":410}");
        String url = API.androidApiUrl;
        API.androidApiUrl = "http://localhost:1/api/";
        api.getSession().setBaseUrl(url + "old/");
        assertEquals("Cant init session", assertThrows(Exception.class, api::getGroups).getMessage());

        API.androidApiUrl = url;
        api.getSession().setBaseUrl(url + "old/");
        assertEquals(2, api.getGroups().size());
        // Two init requests are expected: the test's own init and the successful re-init after the
        // 410. The failed re-init went to port 1, so the server never logged it.
        assertEquals(2, app.requests("init").size());

        // A body with code 500 and a reason is expected to surface as "Internal error: " followed
        // by the reason.
        app.write("channels.json", "{\"code\":500,\"reason\":\"x\"}");
        try {
            api.getChannels();
            throw new AssertionError("No error");
        } catch (Exception e) {
            assertEquals("Internal error: x", e.getMessage());
        }
    }

    @Test
    public void channelListsAndDetails() throws Exception {
        api.init();
        ChannelGroup news = (ChannelGroup) api.getGroups().get(0);
        assertEquals(Arrays.asList(1, 2), news.getChannels());
        assertEquals("Sports One", ((Channel) api.getChannels().get(3)).getTitle());

        // The quality argument is sent as a query parameter, and the call with null below must
        // leave it out.
        ChannelInfo info = api.getChannel(1, "high");
        assertTrue(last("channel/1").contains("quality=high"));
        assertEquals(2, info.getStreams().size());
        assertEquals("Morning News", info.getTvGuide().get(0).getName());
        assertEquals("http://localhost:" + app.server.getPort() + "/images/morning.png",
                info.getTvGuide().get(0).getImages().get(0).getUrl());

        api.getChannel(1, null);
        assertFalse(last("channel/1").contains("quality"));
        // An empty object must give an empty TV guide, not null.
        app.write("channel/2.json", "{}");
        assertTrue(api.getChannel(2, null).getTvGuide().isEmpty());

        api.reportBrokenChannel(1, "http://s/1.m3u8", "low");
        String report = last("ajax/reportBrokenChannel");
        // The stream URL is form-encoded, so ":" becomes %3A and "/" becomes %2F.
        assertTrue(report.contains("channel_id=1") && report.contains("quality=low")
                && report.contains("stream_url=http%3A%2F%2Fs%2F1.m3u8"));
    }

    @Test
    public void loginSetsTheUserAndSubscriptionsAndLogoutResetsThem() throws Exception {
        api.init();
        // An empty user name returns null before any request is made, which the null last("login")
        // confirms.
        assertNull(api.login("", "secret"));
        assertNull(last("login"));

        User user = api.login("viewer", "secret");
        // The password is expected in the request as API.md5 of the plain text.
        assertTrue(last("login").contains("password=" + API.md5("secret")));
        assertEquals(42, user.getId());
        assertEquals("Boston", user.getCity());
        assertTrue(api.isLoggedIn());
        assertTrue(events.stream().anyMatch(e -> e instanceof ApiEvent.AuthorizationChanged));
        assertTrue(api.isSubscriber() && api.isVodVoxSubscriber());
        assertTrue(api.isChannelSubscribed(1));
        assertFalse(api.isChannelSubscribed(3));
        // With a null channel, ads count as disabled.
        assertFalse(api.isChannelAdsEnabled(null));

        api.accountLocation("FR", "Paris");
        // Must be sent as a POST carrying the country, and afterwards getUser reports the new
        // city.
        assertTrue(last("accountLocation").startsWith("POST") && last("accountLocation").contains("country=FR"));
        assertEquals("Paris", api.getUser().getCity());

        // Logout is expected to clear the user and subscriber state, post SignOutAttempt, and
        // still reach the logout endpoint.
        api.logout();
        assertNull(api.getUser());
        assertFalse(api.isSubscriber());
        assertTrue(events.stream().anyMatch(e -> e instanceof ApiEvent.SignOutAttempt));
        assertNotNull(last("logout"));

        // Facebook login returns a user and also makes it the current one.
        assertEquals(44, api.loginFacebook("token").getId());
        assertEquals(44, api.getUser().getId());
    }

    @Test
    public void registerAndRemindFollowTheStatus() throws Exception {
        api.init();
        User user = api.register("new@example.com", "pw");
        assertEquals(43, user.getId());
        // A successful registration carries an empty error string, not null.
        assertEquals("", user.getError());
        assertEquals("Berlin", user.getCity());

        // Each pair holds a status and the error message expected for it. Each write of
        // register.<status> deletes the previous register.* file, so every pass sees exactly one
        // answer, with the body "refused".
        String[][] errors = {{"403", "No request field!"}, {"400", "Bad Request"}, {"404", "No user found!"}};
        for (String[] error : errors) {
            app.write("register." + error[0], "refused");
            assertEquals(error[1], api.register("new@example.com", "pw").getError());
        }

        assertTrue(api.remind("viewer@example.com"));
        // An empty answer under passwordreset.404 must make remind return false.
        app.write("passwordreset.404", "");
        assertFalse(api.remind("viewer@example.com"));
    }

    @Test
    public void subscriptionsAndCart() throws Exception {
        api.init();
        Vector subscriptions = api.getSubscriptions();
        Subscription premium = (Subscription) subscriptions.get(0);
        Subscription movies = (Subscription) subscriptions.get(1);
        // Prices print as currency code, a space and two decimals, and a free subscription shows
        // 0.00.
        assertEquals("EUR 9.99", premium.getPrice().toString());
        assertEquals("USD 0.00", movies.getPrice().toString());

        // initCart is expected to put premium into the cart from the given list, while movies
        // starts outside it.
        api.initCart(subscriptions);
        assertTrue(api.isSubscriptionInCart(premium));
        assertTrue(api.addToCart(movies));
        assertTrue(api.isSubscriptionInCart(movies));
        assertTrue(api.removeFromCart(premium));
        assertFalse(api.isSubscriptionInCart(premium));
        // Adding the removed subscription again is expected to return false and leave it out of
        // the cart.
        assertFalse(api.addToCart(premium));
        assertFalse(api.isSubscriptionInCart(premium));

        // The checkout URL uses the session's numeric loopback host and carries both auth values
        // as query parameters.
        assertEquals("http://127.0.0.1:" + app.server.getPort() + "/api/checkout?autha=stub-a&authb=stub-b",
                api.getCheckout());
    }

    @Test
    public void dvrCallsSendTheirParameters() throws Exception {
        api.init();
        // The answer's response code must be 200, and the programme ID must appear in the request.
        assertEquals(200, api.addToDvr(1, "101", 1765000000L).getResponseCode());
        assertTrue(last("dvradd").contains("programme_id=101"));
        api.removeFromDvr(5);
        assertTrue(last("dvrremove").contains("recording_id=5"));

        // Each of these invalid requests must return null: a null request, start 20 after end 10,
        // and an empty slot.
        assertNull(api.addRecordRequest(null));
        assertNull(api.addRecordRequest(new RecordingRequest("slot-1", 20, 10, null, null)));
        assertNull(api.addRecordRequest(new RecordingRequest("", 10, 20, null, null)));
        // A null last request shows that none of the three reached the server.
        assertNull(last("dvr/saverec"));
        api.addRecordRequest(new RecordingRequest("slot-1", 10, 20, "News", null));
        String saved = last("dvr/saverec");
        assertTrue(saved.contains("record_slot=slot-1") && saved.contains("start=10") && saved.contains("title=News"));
    }

    @Test
    public void userAgentNamesTheDeviceAndItsBuild() {
        // androidApiBundleName is static, and it appears as the agent's last field.
        API.androidApiBundleName = "calvezo-bundle";
        String agent = API.getUserAgent();
        assertTrue(agent.startsWith("AndroidNative/1.0 ("));
        assertTrue(agent.endsWith(") mobile; normal; 640x480; calvezo-bundle"));

        // A changed build brand together with a build key is expected to change the tail of the
        // agent.
        ShadowBuild.setBrand("calvezo");
        API.androidBambooBuildKey = "build-7";
        try {
            assertTrue(API.getUserAgent().endsWith("; vendor-branded-dongle; build-7"));
        } finally {
            API.androidBambooBuildKey = null;
            API.androidApiBundleName = "";
        }
    }

    @Test
    public void jsonParserReadsEveryBooleanForm() throws Exception {
        // org.json accepts unquoted keys and single-quoted strings, which keeps the sample short.
        JSONParser parser = new JSONParser(new JSONObject(
                "{a:true, b:'false', c:2, d:'0', e:'TRUE', f:'yes', g:null, h:0.5}"));
        // The cases cover a true boolean, the strings "false", "TRUE" and "yes", the numbers 2 and
        // 0.5 counting as true, "0" counting as false, JSON null, and a missing key that returns
        // its default.
        assertTrue(parser.getBoolean("a", false));
        assertFalse(parser.getBoolean("b", true));
        assertTrue(parser.getBoolean("c", false));
        assertFalse(parser.getBoolean("d", true));
        assertTrue(parser.getBoolean("e", false));
        assertTrue(parser.getBoolean("f", true));
        assertFalse(parser.getBoolean("g", false));
        assertTrue(parser.getBoolean("h", false));
        assertTrue(parser.getBoolean("missing", true));
        // A value that is not a number falls back to the given default.
        assertEquals(7, parser.getInt("b", 7));
    }
}
