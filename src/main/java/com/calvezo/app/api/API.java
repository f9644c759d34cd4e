/*
 * A single shared client for the streaming service's HTTP API: it builds request URLs through
 * Session, fetches them with HttpClient, turns JSON replies into model objects and keeps
 * session-wide settings, ad setups, menus and the user's subscription and cart state. init must
 * run before the other calls. It calls initSession, which requests "init", stores the session key
 * and base URL, parses each config section and logs a stored user back in. Every call through get
 * checks the reply for an API error code, and code 410 causes a session reset and a re-issue of
 * the request. Changes of session and login are announced as EventBus events.
 */
package com.calvezo.app.api;

import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.calvezo.app.CalveZoTV;
import com.calvezo.app.R;
import com.calvezo.app.ScreenHelper;
import com.calvezo.app.api.model.Banner;
import com.calvezo.app.api.model.BannersCollection;
import com.calvezo.app.api.model.Cart;
import com.calvezo.app.api.model.ChannelInfo;
import com.calvezo.app.api.model.MenuConfigItem;
import com.calvezo.app.api.model.RecordingRequest;
import com.calvezo.app.api.model.Session;
import com.calvezo.app.api.model.Setting;
import com.calvezo.app.api.model.Share;
import com.calvezo.app.api.model.Stream;
import com.calvezo.app.api.model.Subscription;
import com.calvezo.app.api.model.SubscriptionChannels;
import com.calvezo.app.api.model.User;
import com.calvezo.app.api.model.UserSubscriptions;
import com.calvezo.app.api.model.channel.Channel;
import com.calvezo.app.api.model.channel.ChannelGroup;
import com.calvezo.app.api.model.channel.ChannelType;
import com.calvezo.app.api.model.tvguide.Image;
import com.calvezo.app.api.model.tvguide.Programme;
import com.calvezo.app.api.util.HttpClient;
import com.calvezo.app.api.util.HttpResponse;
import com.calvezo.app.api.util.JSONParser;
import com.calvezo.app.api.util.KeepAlive;
import com.calvezo.app.event.ApiEvent;
import com.calvezo.app.eventlog.EventLogConfig;
import com.calvezo.app.model.PlayerTimeout;
import com.calvezo.app.model.TabsMenu;
import com.calvezo.app.model.TabsMenuSubItem;
import com.calvezo.app.model.TabsMenuTitleItem;
import com.calvezo.player.ads.config.AdsConfig;
import com.calvezo.player.ads.googleima.ImaConfig;
import com.calvezo.player.ads.interstitial.DfpInterstitialAdsConfig;
import com.calvezo.player.ads.mopub.MopubAdsConfig;
import com.calvezo.player.util.SystemUiHider;
import com.calvezo.showcaseview.ShowcaseManager;
import com.calvezo.util.AndroidUtils;
import com.calvezo.util.Log;
import com.google.common.collect.Lists;
import com.google.common.hash.Hashing;

import de.greenrobot.event.EventBus;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Objects come only from getInstance, so one instance holds the session state per process. The
 * public static strings below are shared setup that startup code must fill before init, because
 * getUserAgent and initSession read them when they run.
 */
public class API {
    private static final String TAG = API.class.getName();

    /**
     * Build switches. As static final booleans they cannot change at run time.
     */
    public static final boolean isHttpStreamOnly = false;
    public static final boolean isTestData = false;
    public static final boolean isTestBuild = false;
    public static final boolean isAndroidPlatform = true;
    public static final boolean isDvrEnabled = true;
    public static final boolean isGoogleTrackerEnabled = true;
    public static final boolean isGoogleImaTest = false;
    public static final boolean isMopubTest = false;
    public static final boolean isMopubEnabled = true;

    /**
     * These mutable device and app descriptors go into the user agent and the init request
     * parameters. A value set after init has run does not reach the current session until the next
     * init.
     */
    public static String androidAppId = "YOUR_APP_ID";
    public static String androidAppSecret = "YOUR_APP_SECRET";
    public static String androidAppVersion = "1.0";
    public static String androidAppApiVersion = "1";
    public static String androidAppApiRelease = "1.0";
    public static String androidDeviceModel = "default";
    public static String androidDeviceManufacturer = "default";
    public static String androidDeviceBuildId = "default";
    public static String androidDeviceId = "";
    public static String androidNetworkType = "mobile";
    public static String androidDeviceLocale = "en-us";
    public static String androidDeviceLanguage = "en";
    public static String androidDeviceTablet = "false";
	public static String androidScreenSize = "640x480";
    public static String androidPackageName = "";
    /**
     * initSession puts this base URL into the session before it sends "init". A non-empty
     * "middleware" field in the reply then replaces it for later requests.
     */
    public static String androidApiUrl = "";
    public static String androidApiBundleName = "";        
	public static String androidFacebookId = null;
    /**
     * Only the constructor reads this, so it must be set before the first getInstance call to
     * reach the session.
     */
    public static String androidAffiliateId = null;
    /**
     * getUserAgent appends this to the agent string when it is non-empty.
     */
    public static String androidBambooBuildKey = null;
	/**
	 * When true, initSession replaces the server's tracker key with a fixed one after it has
	 * parsed it.
	 */
	public static boolean isAndroidDebug = false;
	public static boolean isAndroidDevice = true;
	/**
	 * When true, the channel provider is "rtsp" whatever the API level.
	 */
	public static boolean isAndroidGoogleTV = false;

    /**
     * When true, getUserAgent adds an "adops-demo" marker.
     */
    private static boolean isAdopsDemo = false;
    private static boolean isLocationPermissionRequired = false;

    /**
     * Static flag. init sets it only after initSession returns without throwing, and closeSession
     * clears it. While it is true, init does nothing.
     */
    private static boolean _initialized = false;
    private static API instance;
	/**
	 * Stops nested resets. resetSession clears this flag while it re-initialises, so a 410 code
	 * during that init throws instead of starting another reset.
	 */
	private boolean _canResetSession = true;

    /**
     * Keyed by Android resource id, resolved from the server's string ids. It stays null until an
     * init parses it, and the getter returns an empty array in that case.
     */
    private SparseArrayCompat<MenuConfigItem> mMenuConfigItemByIds; 
    private TabsMenu mTabsMenu;
    private User _user;
    private Session _session;
    private Setting _setting;
    private ChannelGroup _featuredGroup;
    /**
     * -100 means "not set yet". initSession copies skip_ad_timeout only while the value is still
     * -100, so the first init that supplies the key decides it. setMopubConfiguration lifts any
     * negative value to 0 when a fullscreen banner exists.
     */
    private int _adsSkipTime = -100;
    private PlayerTimeout _playerTimeout = new PlayerTimeout();
    private ImaConfig _googleIma;
    private ImaConfig _googleImaVod;
    private DfpInterstitialAdsConfig _dfpInterstitialAds;
    private MopubAdsConfig _mopubInterstitialAdsConfig;
    private BannersCollection _mopub;
    private BannersCollection _dfpBanners;
    
    private boolean _isVodDisabled;
    private boolean _isPremiumDisabled;
    private EventLogConfig _eventLogConfig;
    private boolean _isPreviewPlayerDisabled;
    
    /**
     * A raw table from channel id to Channel. The same object is returned by every getChannels
     * call and is refilled in place.
     */
    private Hashtable channelsHolder = new Hashtable();
    private SubscriptionChannels _subsChannels;
    private UserSubscriptions _subsUser;
    private Cart _cart;
    private Share _share;

	/**
	 * Creates empty holders so their getters return objects even before init. It also copies the
	 * affiliate id into the session and turns off showcase hints and system UI hiding on branded
	 * set-top boxes.
	 */
	private API() {
        _session = new Session();
        _setting = new Setting();
        _mopub = new BannersCollection();
        _dfpBanners = new BannersCollection();
        _subsChannels = new SubscriptionChannels();
        _subsUser = new UserSubscriptions();
        _cart = new Cart();
        _share = new Share();
		if (!TextUtils.isEmpty(androidAffiliateId)) {
			_session.setAffiliateId(androidAffiliateId);
		}
		ShowcaseManager.getInstance().setShowcaseDisabled(AndroidUtils.isCalvezoBrandedStb());
		SystemUiHider.setDisabled(AndroidUtils.isCalvezoBrandedStb());
	}

	/**
	 * Synchronized lazy creation. The first caller triggers the constructor, which reads
	 * androidAffiliateId once.
	 */
	public static synchronized API getInstance() {
		if (instance == null) {
			instance = new API();
		}
		return instance;
	}

    public TabsMenu getTabsMenu() {
        return mTabsMenu;
    }
	
	/**
	 * With the default fields, an empty package name and an empty bundle name, the result is
	 * "AndroidNative/1.0 (<os>; U; Android 1.0; en-us; default default; Build/default) mobile;
	 * <size name>; 640x480; ", followed by any optional markers.
	 */
	public static String getUserAgent() {
		String osName = AndroidUtils.getOsName();
		String agent = "AndroidNative" + "/" + androidAppVersion + " (" + osName + "; U; Android " +
				androidAppApiRelease + "; " + androidDeviceLocale + "; " + androidDeviceManufacturer + 
				" " + androidDeviceModel + "; Build/" + androidDeviceBuildId;
		if ((androidPackageName != null) && (androidPackageName.length() > 0)) {
			agent += "; " + androidPackageName + ") ";
		} else {
			agent += ") ";
		}		
			
		// This is a string compare, so only the exact text "true" gives "tablet".
		if (androidDeviceTablet.equals("true")) {
			agent += "tablet";
		} else {
			agent += "mobile";
		}
		agent += "; " + ScreenHelper.getSizeName();
		agent += ("; " + androidScreenSize + "; " + 
			androidApiBundleName);
		if (AndroidUtils.isCalvezoBrandedStb()) {
			agent += ("; " + "vendor-branded-dongle");
		}
		if (isAdopsDemo) {
			agent += ("; " + "adops-demo");
		}
		if (!TextUtils.isEmpty(androidBambooBuildKey)) {
			agent += ("; " + androidBambooBuildKey);
		}
		return agent;
	}

	public Object get(String path) throws Exception {
		return this.get(path, null);
	}

	/**
	 * Builds the session URL, fetches it, applies extra checks to "init", parses the first JSON
	 * value of the body and then passes it through checkApiError. A JSONException from parsing
	 * goes to the caller.
	 */
	public Object get(String path, Hashtable params) throws Exception {
		String url = "";
		// With null params the plain path URL form is used, not an empty parameter set.
		if (params == null) {
			url = Session.url(path);
		} else {
			url = Session.url(path, params);
		}
        // the full url carries credentials, so only the path is logged
        Log.d(TAG, path);
		HttpResponse response = HttpClient.get(url);
		
		// Init replies are checked before parsing. HTTP status 400 or higher, or a body containing
		// anything shaped like a tag (for example "<html>"), is refused so that an error page is
		// never read as session data. A body such as "{}" passes.
		if ((path != null) && (path.equals("init"))) {
			Log.d("INIT API SESSION");
			
			Log.d("API HOST: " + Session.getHomeUrl());
			Log.d("User-Agent: " + getUserAgent());			
			if (!TextUtils.isEmpty(androidAffiliateId)) {
				Log.d("Affiliate id: " + _session.getAffiliateId());
			}
			if (response.getResponseCode() >= 400) {
				throw new Exception("Cant init session");
			}		
			
			Pattern htmlPattern = Pattern.compile(".*\\<[^>]+>.*", Pattern.DOTALL);
			boolean isHtmlContent = (response.getContent() != null) && htmlPattern.matcher(response.getContent()).matches();
			
			if (isHtmlContent) {
				throw new Exception("Cant init session");
			}
		}
		
		Object json = response.getJson();
		String content = response.getContent();
		Object result;
		
		// JSONTokener reads only the first value (object, array, string or number) and ignores any
		// trailing text. When the body is empty or the tokener reports no more input, the client's
		// own parsed JSON is used instead.
		if ((content != null) && (content.length() > 0)) {
			JSONTokener parser = new JSONTokener(content);
			result = (parser.more()?parser.nextValue():json);
		} else {
			result = json;
		}

		// The returned value may be a different reply when checkApiError has reset the session and
		// fetched the path again.
		return this.checkApiError(result, path, params);
	}

	/**
	 * The body is sent as given. Callers such as accountLocation encode it with Session.getParams
	 * first.
	 */
	public HttpResponse post(String path, String params) {
		String url = Session.url(path);
		return HttpClient.post(url, params);
	}

	public HttpResponse getResponse(String path) {
		return this.getResponse(path, null);
	}

	/**
	 * Returns the raw response. There is no JSON parsing, no API error check and no 410 reset, so
	 * callers must read the status code themselves.
	 */
	public HttpResponse getResponse(String path, Hashtable params) {
		String url = "";
		if (params == null) {
			url = Session.url(path);
		} else {
			url = Session.url(path, params);
		}
		return HttpClient.get(url);
	}

	/**
	 * Takes a complete URL, for example one from Session.ajaxUrl, not a path.
	 */
	public HttpResponse httpGet(String url) {
		return HttpClient.get(url);
	}

	/**
	 * Only JSON objects with a "code" field are checked, and arrays and other values pass through.
	 * For example, {"code":404,"reason":"x"} throws "Internal error: x". Code 410 resets the
	 * session and repeats the same path and params. Codes below 300 pass unchanged. A code of 300
	 * or more without "reason" throws a JSONException instead.
	 */
	private Object checkApiError(Object result, String path, Hashtable params)
			throws Exception {
		if (result instanceof JSONObject) {
			JSONObject json = (JSONObject) result;
			if (json.has("code")) {
				int code = json.getInt("code");
				if (code == HttpURLConnection.HTTP_GONE) {				
					if (!_canResetSession) {
						throw new Exception("Cant init session");
					}
					resetSession();

					result = this.get(path, params);
				} else {
					if (code >= 300) {
						throw new Exception("Internal error: "
								+ json.getString("reason"));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Order matters here. The base URL and subscription reset come before the request, and the
	 * settings are parsed before the featured group, which reads expand_groups. The SessionInit
	 * event is posted last, once everything is in place.
	 */
	@SuppressWarnings("unchecked")
	private void initSession() throws Exception {
		_session.setBaseUrl(androidApiUrl);
		// Drops the previous user's subscriptions, channels and cart before a new session starts.
		subscriptionReset();
		Hashtable params = new Hashtable();
		// A non-numeric androidAppApiVersion throws NumberFormatException out of this method, and
		// init catches it.
		int api = Integer.parseInt(androidAppApiVersion);
		// API level 11 (Honeycomb) or higher, when not on Google TV, asks for "ipad" (HTTP live)
		// streams. Any other case asks for "rtsp". With the default version "1" the provider is
		// "rtsp".
		if ((!isAndroidGoogleTV) && (api >= Build.VERSION_CODES.HONEYCOMB)) {
			Log.d("ChannelProvider: LiveHTTP");
			params.put("channelProvider", "ipad");
		} else {
			Log.d("ChannelProvider: RTSP");
			params.put("channelProvider", "rtsp");
		}
		params.put("app_id", androidAppId);
		params.put("app_secret", androidAppSecret);
		params.put("app_version", androidAppVersion);
		params.put("app_android_api_version", androidAppApiVersion);
		params.put("app_android_device_model", androidDeviceModel);
		params.put("app_android_device_manufacturer", androidDeviceManufacturer);
		params.put("app_android_device_tablet", androidDeviceTablet);
		params.put("app_android_test", Boolean.toString(false));

		// This goes through get's init checks, so an HTTP error or an HTML body throws here.
		Object result = this.get("init", params);
		if (result instanceof JSONObject) {
			JSONObject res = (JSONObject) result;
			JSONParser parser = new JSONParser(res);
			// A reply without a session_key changes nothing and posts no event. init still marks
			// the API as initialised after such a reply.
			if (parser.getString("session_key", "").length() > 0) {
				_session.setSessionKey(parser.getString("session_key", ""));
				_session.setServerTime(parser.getLong("server_time", 0));

                // The firebase block is optional. When it is missing, the getJSONObject call
                // throws, this handler catches it, and the session's firebase fields keep their
                // earlier values.
                try {
                    JSONObject firebase = res.getJSONObject("firebase");
                    JSONParser firebaseParser = new JSONParser(firebase);
                    _session.setFirebaseServiceUrl(firebaseParser.getString("notificationsServiceUrl", ""));
                    _session.setFirebaseApiKey(firebaseParser.getString("apiKey", ""));
                    _session.setFirebaseAppId(firebaseParser.getString("appId", ""));
                } catch (JSONException e) {
                    /* do nothing */
                }

                // From here on, requests go to the middleware host when the reply names one.
                String middlewareUrl = parser.getString("middleware", "");
				if (middlewareUrl.length() > 0) {
					_session.setBaseUrl(middlewareUrl);
				}

				// Keys are the Integer positions 0..n-1 in the order the server listed the
				// methods.
				Hashtable billings = new Hashtable();
				if (res.has("billing-methods")) {
					JSONArray bills = res.getJSONArray("billing-methods");
					for (int i = 0; i < bills.length(); i++) {
						billings.put(i, bills.getString(i));
					}
				}

				_setting.setChannelPlay(parser.getInt("play_on_start", 0));
				_setting.setExpandGroups(parser.getBoolean("expand_groups",
						true));
				_setting.setEnable3G(parser.getBoolean("enable3G", false));
				// Only "high", in any letter case, selects high quality. A missing key gives
				// "low". The choice also becomes the default quality for Stream.
				_setting.setCurrentQuality(parser
						.getString("default_quality", "low")
						.equalsIgnoreCase("high"));
				Stream.setDefaultStreamQuality(_setting.isCurrentQualityHigh());
				_setting.setBillingMethods(billings);

				_setting.setFacebookLoginEnabled(parser.getBoolean(
						"facebook_login", false));

				if (_adsSkipTime == -100) {
					_adsSkipTime = parser.getInt("skip_ad_timeout", -100);
				}

				String gaKey = parser.getString("ga_key", "");
				// An empty key becomes null, so isGoogleTrackerEnabled reports false.
				gaKey = ((gaKey != null) && (gaKey.length() <= 0) ? null : gaKey);
				_setting.setGoogleTrackerKey(gaKey);

				if (isAndroidDebug) {
					_setting.setGoogleTrackerKey("YOUR_GA_TRACKING_ID");
				}

				// The key logged here is the server's value, even in debug mode where the setting
				// holds the override.
				if (gaKey != null) {
					Log.d("API GA KEY: " + gaKey);
				}

                // Live and on-demand ad setups come from separate keys. Each becomes null when its
                // key is missing or has no vastUrl.
                _googleIma = parseGoogleIma(res, "google-ima");
                _googleImaVod = parseGoogleIma(res, "vast_vod_config");

                // When dfp_interstitial is missing, null is passed on and the previous
                // interstitial setup is kept.
                JSONObject interstitialAds = null;
                try {
                    interstitialAds = res.getJSONObject("dfp_interstitial");
                } catch (Exception exc) { /*ignore*/ }
                setInterstitialAdsConfiguration(interstitialAds);

                // Tabs, event log, player timeouts and menu config are replaced on every init.
                // Their parsers return null or defaults instead of throwing.
                mTabsMenu = parseTabsMenu(res);

                _eventLogConfig = parseEventLogConfig(res);

                _playerTimeout = parsePlayerTimeout(res);

                mMenuConfigItemByIds = parseMenuConfig(res);

                // A missing mopub object still reaches setMopubConfiguration, which clears the
                // banners.
                JSONObject mopub = null;
                try {
                    mopub = res.getJSONObject("mopub");
                } catch (Exception exc) { /*ignore*/ }

				setMopubConfiguration(mopub);

                // A missing mopub_interstitial throws inside this try, and the earlier setup stays
                // in place.
                try {
                    final JSONObject mopubInterstitialAds = res.getJSONObject("mopub_interstitial");
                    if (mopubInterstitialAds != null) {
                        setMopubInterstitialAdsConfiguration(mopubInterstitialAds);
                    }
                } catch (Exception exc) {
                    /*ignore*/
                }

				// A missing dfp-banners key leaves the previous collection unchanged.
				try {
					final JSONObject dfpBanners = res.getJSONObject("dfp-banners");
					_dfpBanners = parseBanners(dfpBanners);
				} catch (JSONException e) {
					/*ignore*/
				}

                // Any failure leaves no featured group, not the previous one.
                try {
                    _featuredGroup = parseFeaturedGroup(res);
                } catch (Exception exc) {
                    _featuredGroup = null;
                }

				// A parse failure keeps the earlier share settings.
				try {
					_share = parseShareConfiguration(res);
				} catch (Exception e) {
					Log.d("Cant parse share settings: " + e.getMessage());
				}

                // The stored user's credentials log the new session in again. The result is not
                // assigned here; login announces it through a SessionModified event.
                final User user = getUser();
                if (user != null) {
                    login(user.getNickname(), user.getPlainPassword());
                }

                // A missing or non-boolean flag keeps its earlier value, which starts as false.
                try {
                    _isVodDisabled = res.getBoolean("disable_vod");
                } catch (JSONException e) { /*ignore*/ }

                try {
                    _isPremiumDisabled = res.getBoolean("disable_premium");
                } catch (JSONException e) { /*ignore*/ }

                try {
                    _isPreviewPlayerDisabled = res.getBoolean("disable_preview_player");
                } catch (JSONException e) { /*ignore*/ }

                Log.d(TAG, "Ads config " + getMopubInterstitialAdsConfig());
                Log.d(TAG, "Ads config " + getDfpInterstitialAdsConfig());
                Log.d(TAG, "Ads config " + getGoogleImaConfig());

                EventBus.getDefault().post(new ApiEvent.SessionInit(_session, _setting));
			}
		}
	}

	/**
	 * All or nothing. A missing required key in any item or sub-item throws JSONException, and the
	 * whole menu becomes null. A string value whose text is "null" becomes Java null, and is_free
	 * must be a boolean.
	 */
	@Nullable
	private TabsMenu parseTabsMenu(@NonNull JSONObject res) {
		TabsMenu menu = null;
		try {
			JSONObject tabs = res.getJSONObject("tabs");
			String searchUrl = tabs.getString("search_url");
			JSONArray menuItemsJson = tabs.getJSONArray("items");
			TabsMenuTitleItem[] menuItemsArray = new TabsMenuTitleItem[menuItemsJson.length()];
			for (int i = 0; i < menuItemsJson.length(); i++) {
				JSONObject menuItemJson = menuItemsJson.getJSONObject(i);
				JSONArray menuSubItemJsonArray = menuItemJson.getJSONArray("items");
				TabsMenuSubItem[] menuSubItems = new TabsMenuSubItem[menuSubItemJsonArray.length()];
				for (int j = 0; j < menuSubItemJsonArray.length(); j++) {
					JSONObject subItem = menuSubItemJsonArray.getJSONObject(j);
					menuSubItems[j] = new TabsMenuSubItem(
							subItem.getString("title").equals("null") ? null : subItem.getString("title"),
							subItem.getString("icon").equals("null") ? null : subItem.getString("icon"),
							subItem.getString("icon_url").equals("null") ? null : subItem.getString("icon_url"),
							subItem.getBoolean("is_free"),
							subItem.getString("url").equals("null") ? null : subItem.getString("url"),
                            subItem.getString("fallback_url").equals("null") ? null : subItem.getString("fallback_url")
					);
				}
				menuItemsArray[i] = new TabsMenuTitleItem(
						menuItemJson.getString("title").equals("null") ? null : menuItemJson.getString("title"),
						menuItemJson.getString("icon").equals("null") ? null : menuItemJson.getString("icon"),
						menuItemJson.getString("icon_url").equals("null") ? null : menuItemJson.getString("icon_url"),
						menuItemJson.getString("color").equals("null") ? null : menuItemJson.getString("color"),
						menuSubItems
				);
			}
			menu = new TabsMenu(searchUrl, menuItemsArray);
		} catch (JSONException e) {
			/*ignore*/
		}
        return menu;
    }

    /**
     * Reads applicationConfig.services.eventLog. Its "events" object is copied key by key into a
     * map, and each value is cast to String, so every value must be a JSON string. Any missing
     * level gives null.
     */
    @Nullable
    private EventLogConfig parseEventLogConfig(@NonNull JSONObject res) {
        EventLogConfig config = null;
        try {
            JSONObject eventLog = res.getJSONObject("applicationConfig")
                    .getJSONObject("services")
                    .getJSONObject("eventLog");
            Map<String, String> events = new HashMap<>();
            JSONObject jsonEvents = (JSONObject) eventLog.get("events");
            Iterator<String> keys = jsonEvents.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = (String) jsonEvents.get(key);
                events.put(key, value);
            }
            config = new EventLogConfig(eventLog.getString("uri"), events);
        } catch (JSONException exc) {
            /*ignore*/
        }
        return config;
    }

    /**
     * Server ids are names of resources that Resources.getIdentifier looks up in the package that
     * owns drawer_item_live. Names it cannot find resolve to 0, so such items share key 0 and the
     * later one replaces the earlier. Items without "id" are skipped. A JSON error discards the
     * partly built array and returns an empty one.
     */
    @NonNull
    private SparseArrayCompat<MenuConfigItem> parseMenuConfig(@NonNull JSONObject res) {
        if (!res.has("menu_config")) {
            return new SparseArrayCompat<>(0);
        }
        try {
            JSONArray menuConfigJsonArray = res.getJSONArray("menu_config");
            int length = menuConfigJsonArray.length();
            SparseArrayCompat<MenuConfigItem> menuConfigItemByIds = new SparseArrayCompat<>(length);
            Resources resources = CalveZoTV.getInstance().getResources();
            String resourcePackageName = resources.getResourcePackageName(R.id.drawer_item_live);
            for (int jsonObjectIndex = 0; jsonObjectIndex < length; jsonObjectIndex++) {
                JSONObject jsonMenuConfigItem = menuConfigJsonArray.getJSONObject(jsonObjectIndex);
                MenuConfigItem menuConfigItem = new MenuConfigItem();
                if (jsonMenuConfigItem.has("id")) {
                    String id = jsonMenuConfigItem.getString("id");
                    menuConfigItem.setEnabled(jsonMenuConfigItem.optBoolean("enabled", true));
                    menuConfigItem.setTitle(jsonMenuConfigItem.optString("title", null));
                    menuConfigItem.setSubtitle(jsonMenuConfigItem.optString("subtitle", null));
                    menuConfigItem.setLink(jsonMenuConfigItem.optString("link", null));
                    int identifier = resources.getIdentifier(id, "id", resourcePackageName);
                    menuConfigItemByIds.put(identifier, menuConfigItem);
                }
            }
            return menuConfigItemByIds;
        } catch (JSONException e) {
            e.printStackTrace();
            return new SparseArrayCompat<>(0);
        }
    }

    /**
     * A missing applicationConfig gives a default PlayerTimeout. When only one timeout key is
     * missing, that timeout gets -1.
     */
    private PlayerTimeout parsePlayerTimeout(JSONObject res) {
        try {
            JSONObject applicationConfig = res.getJSONObject("applicationConfig");
            return new PlayerTimeout(applicationConfig.optInt("streamLoadTimeoutWifi", -1), applicationConfig.optInt("streamLoadTimeout3g", -1));
        } catch (JSONException e) {
            return new PlayerTimeout();
        }
    }

	/**
	 * Clearing the key makes init start a fresh session. The finally block restores the reset flag
	 * even when initSession throws, and the exception still reaches the caller.
	 */
	public void resetSession() throws Exception {
		_canResetSession = false;
		try {
			this.getSession().setSessionKey("");
			this.initSession();
		} finally {
			_canResetSession = true;
		}
	}

    /**
     * Returns null when the key is missing or is not an object, or when vastUrl is empty. A
     * missing skip_ad_timeout becomes Integer.MIN_VALUE.
     */
    private ImaConfig parseGoogleIma(JSONObject response, String key) {
        ImaConfig imaConfig = null;
        JSONObject json;
        try {
            json = response.getJSONObject(key);
        } catch (Exception exc) {
            return imaConfig;
        }

        JSONParser parser = new JSONParser(json);
        String vastUrl = parser.getString("vastUrl", "");
        if (!TextUtils.isEmpty(vastUrl)) {
            imaConfig = new ImaConfig(vastUrl);
            imaConfig.setSkipTime(parser.getInt("skip_ad_timeout", Integer.MIN_VALUE));

            parseCustomVars(json, imaConfig);
        }
        return imaConfig;
    }

    /**
     * A config object is built only when ad_unit_id is non-empty. Otherwise the previous value
     * remains.
     */
    private void setInterstitialAdsConfiguration(JSONObject interstitialAds) {
        if (interstitialAds != null) {
            String adUnitId = new JSONParser(interstitialAds).getString("ad_unit_id", "");
            if (!TextUtils.isEmpty(adUnitId)) {
                _dfpInterstitialAds = new DfpInterstitialAdsConfig(adUnitId);

                parseCustomVars(interstitialAds, _dfpInterstitialAds);

                Log.d("Interstitial ads settings: " + _dfpInterstitialAds);
            }
        }
    }

	/**
	 * Collects one unit id per orientation, and the last unit of each mode wins. Other modes are
	 * ignored, and an orientation with no unit gets null. For example,
	 * [{mode:"portrait",unit_id:"A"},{mode:"landscape",unit_id:"B"}] gives
	 * MopubAdsConfig("B","A"), landscape first. A unit missing mode or unit_id throws, and the old
	 * setup stays.
	 */
	private void setMopubInterstitialAdsConfiguration(@NonNull final JSONObject mopubInterstitialAds) {
		try {
			final JSONArray unitJsonArray = mopubInterstitialAds.getJSONArray("units");
			if (unitJsonArray != null) {
				final int jsonArrayLength = unitJsonArray.length();
				String landscapeAdUnitId = null;
				String portraitAdUnitId = null;
				for (int unitIndex = 0; unitIndex < jsonArrayLength; unitIndex++) {
					final JSONObject unitJsonObject = unitJsonArray.getJSONObject(unitIndex);
					final String mode = unitJsonObject.getString("mode");
					final String unitId = unitJsonObject.getString("unit_id");
					if (mode.equals("portrait")) {
						portraitAdUnitId = unitId;
					} else if (mode.equals("landscape")) {
						landscapeAdUnitId = unitId;
					}
				}
				_mopubInterstitialAdsConfig = new MopubAdsConfig(landscapeAdUnitId, portraitAdUnitId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Copies the string pairs of "custom_vars" into the config's template. A non-string value
     * fails its own cast and only that key is skipped. When custom_vars is not an object, the
     * template is left unset.
     */
    private void parseCustomVars(JSONObject json, AdsConfig config) {
        if (json != null && config != null && json.has("custom_vars")) {
            Map<String, String> customVars = new HashMap<>();
            try {
                JSONObject jsonCustomVars = (JSONObject) json.get("custom_vars");
                Iterator<String> keys = jsonCustomVars.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                         String value = (String) jsonCustomVars.get(key);
                        customVars.put(key, value);
                    } catch (Exception exc) {
                        Log.d("Cant parse custom vars: " + exc.getMessage());
                    }
                }
                config.setCustomVarsTemplate(customVars);
            } catch (Exception exc) {
                Log.d("Cant get custom vars: " + exc.getMessage());
            }
        }
    }

	/**
	 * The reset comes first, so a missing mopub section leaves an empty collection. A fullscreen
	 * banner raises a negative skip time, including the -100 marker, to 0.
	 */
	private void setMopubConfiguration(JSONObject mopub) {
		_mopub.reset();
		if (mopub != null) {
			_mopub = parseBanners(mopub);
			if (_mopub.isFullscreenExists() && (_adsSkipTime < 0)) {
				_adsSkipTime = 0;
			}
			Log.d("BannersCollection settings: " + _mopub.toString());
		}
	}

	/**
	 * A banner counts as enabled unless "enabled" is false. A missing id becomes "", and missing
	 * sizes become -1. When Banner.makeBanner returns null, nothing is added.
	 */
	private void parseBanner(String bannerType, JSONObject json, BannersCollection bannersCollection) {
		if (json != null && bannerType != null && json.has(bannerType)) {
			JSONObject bannerJson;
			try {
				bannerJson = json.getJSONObject(bannerType);
			} catch (Exception exc) {
				Log.d("Cant get " + bannerType + " configuration: " + exc.getMessage());
				return;
			}
			final JSONParser parser = new JSONParser(bannerJson);
			final boolean enabled = parser.getBoolean("enabled", true);
			if (!enabled) {
				Log.d("Banner " + bannerType + " is: disabled.");
			} else {
				final Banner banner = Banner.makeBanner(bannerType,
						parser.getString("id", ""),
						parser.getInt("width", -1),
						parser.getInt("height", -1));
				if (banner != null) {
					Log.d("Add banner: " + banner);
					bannersCollection.addBanner(banner);
				}
			}
		}
	}

	/**
	 * Reads the four known banner slots in a fixed order into a new collection, so a slot missing
	 * from the JSON is simply absent.
	 */
	private BannersCollection parseBanners(final JSONObject json) {
		final BannersCollection result = new BannersCollection();
		parseBanner("header", json, result);
		parseBanner("footer", json, result);
		parseBanner("channels-top", json, result);
		parseBanner("fullscreen", json, result);
		return result;
	}

    /**
     * Builds a group with id -100 and weight 0 from featured_channels. Channel entries that are
     * not numeric are skipped one at a time. A "channels" value that is not an array makes the
     * whole group null. is_expanded falls back to the expand_groups setting, which initSession has
     * already stored by this point.
     */
    private ChannelGroup parseFeaturedGroup(JSONObject initResponse) {
        if (initResponse == null) {
            return null;
        }
        JSONObject res;
        try {
            res = initResponse.getJSONObject("featured_channels");
            if (res == null) {
                return null;
            }
        } catch (Exception exc) {
            Log.d("parseFeaturedGroup, cant find 'featured_channels' key: " + exc.getMessage());
            return null;
        }

        final List<Integer> channels = Lists.newArrayList();
        if (res.has("channels")) {
            try {
                final JSONArray chans = res.getJSONArray("channels");
                for (int j = 0; j < chans.length(); j++) {
                    try {
                        channels.add(Integer.valueOf(chans.getString(j)));
                    } catch (Exception exc) {
                        /*ignore*/
                    }
                }
            } catch (Exception exc) {
                return null;
            }
        }

        final JSONParser parser = new JSONParser(res);
        return new ChannelGroup(-100,
                parser.getString("group", ""),
                parser.getString("original_name", ""),
                parser.getString("description", ""),
                0,
                parser.getString("logo_uri", ""),
                parser.getString("logo_148x148_uri", ""),
                parser.getBoolean("is_expanded", _setting.isExpandGroups()),
                channels);
    }

	/**
	 * A missing or unreadable sharing_settings gives a disabled Share with empty text. Missing
	 * fields default to false and "".
	 */
	private Share parseShareConfiguration(JSONObject initResponse) {
		if (initResponse == null) {
			return new Share();
		}
		JSONObject res;
		try {
			res = initResponse.getJSONObject("sharing_settings");
		} catch (Exception exc) {
			return new Share();
		}
		if (res == null) {
			return new Share();
		}
		final JSONParser parser = new JSONParser(res);
		final boolean enabled = parser.getBoolean("enabled", false);
		final String title = parser.getString("caption", "");
		final String description = parser.getString("description", "");
		final String link = parser.getString("link", "");
		return new Share(enabled, title, description, link);
	}

	/**
	 * A failure is only logged and the flag stays false, so a later init call tries the whole
	 * sequence again.
	 */
	public void init() {
		if (!isAvailable()) {
			try {
				initSession();
				_initialized = true;
				KeepAlive.getInstance(); // do not remove it!
			} catch (Exception e) {
				Log.d("API INIT: " + e.getMessage());
			}
		}
	}

	public static boolean isAvailable() {
		return _initialized;
	}

	/**
	 * The next init therefore runs the full session setup again. Cached settings and ad setups
	 * stay until it replaces them.
	 */
	public void closeSession() {
		_initialized = false;
		_session.setSessionKey(null);
		Session.playDefaultChannelOnLoad(true);
	}

	public Session getSession() {
		return _session;
	}

	public Setting getSetting() {
		return _setting;
	}

    public ImaConfig getGoogleImaConfig() {
        return _googleIma;
    }

    public ImaConfig getGoogleImaVodConfig() {
        return _googleImaVod;
    }

    public DfpInterstitialAdsConfig getDfpInterstitialAdsConfig() {
        return _dfpInterstitialAds;
    }

    public MopubAdsConfig getMopubInterstitialAdsConfig() {
        return _mopubInterstitialAdsConfig;
    }
	
	public BannersCollection getMopub() {
        return _mopub;
    }
	
    public BannersCollection getDfpBanners() {
        return _dfpBanners;
    }

	public User getUser() {
		return _user;
	}

	/**
	 * Posts AuthorizationChanged when the user differs by equals, or when either side is null.
	 * Setting null over null therefore still posts an event.
	 */
	public void setUser(User u) {
		if (_user == null || u == null || !u.equals(_user)) {
			setUser(u, false);
		}
	}

	/**
	 * Always stores u. withoutEvent only suppresses the AuthorizationChanged event.
	 */
	public void setUser(User u, boolean withoutEvent) {
		_user = u;
		if (!withoutEvent) {
			EventBus.getDefault().post(new ApiEvent.AuthorizationChanged(u));
		}
	}

	/**
	 * A User object with id 0 or less counts as logged out.
	 */
	public boolean isLoggedIn() {
		return (_user != null) && (_user.getId() > 0);
	}

    public ChannelGroup getFeaturedGroup() {
        return _featuredGroup;
    }

	public int getAdsSkipTime() {
		return _adsSkipTime;
	}

	public Share getShare() {
		return _share;
	}

	/**
	 * Enabled only for a non-empty key. Both null and "" count as off.
	 */
	public boolean isGoogleTrackerEnabled() {
		String apiKey = getSetting().getGoogleTrackerKey();
		return (apiKey != null) ? (apiKey.length() > 0) : false;
	}

	public boolean isLocationPermissionRequired() {
		return isLocationPermissionRequired;
	}

	public SubscriptionChannels getSubscriptionChannels() {
		return _subsChannels;
	}

	public UserSubscriptions getUserSubscriptions() {
		return _subsUser;
	}

	public Cart getCart() {
		return _cart;
	}

    /**
     * Requires both a logged-in user and that user's own DVR permission.
     */
    public boolean isDvrEnabled() {
        final boolean isEnabled = isLoggedIn();
        final User user = getUser();
        if (user != null) {
            return user.isDvrEnabled() && isEnabled;
        }
        return false;
    }

    /**
     * A reply that is not an array gives an empty vector. A non-numeric channel id throws
     * NumberFormatException out of this method. A group without "id" gets -1.
     */
    @SuppressWarnings("unchecked")
	public Vector getGroups() throws Exception {
		Vector groups = new Vector();
		Object result = this.get("groups");
		if (result instanceof JSONArray) {
			JSONArray json = (JSONArray) result;
			for (int i = 0; i < json.length(); i++) {
				JSONObject res = json.getJSONObject(i);
				Vector<Integer> channels = new Vector<>();
				if (res.has("channels")) {
					JSONArray chans = res.getJSONArray("channels");
					for (int j = 0; j < chans.length(); j++) {
						channels.add(Integer.valueOf(chans.getString(j)));
					}
				}
				final JSONParser parser = new JSONParser(res);
				groups.add(new ChannelGroup(parser.getInt("id", -1),
						parser.getString("group", ""),
						parser.getString("original_name", ""),
						parser.getString("description", ""),
						parser.getInt("weight", 0),
						parser.getString("logo_uri", ""),
						parser.getString("logo_148x148_uri", ""),
						parser.getBoolean("is_expanded", _setting.isExpandGroups()),
						channels));
			}
		}
		return groups;
	}

    /**
     * On an array reply the shared table is cleared and refilled, and a duplicate id keeps its
     * last channel. Any other reply returns the table as it was. Callers all hold the same object,
     * so they see later refreshes too.
     */
    @SuppressWarnings("unchecked")
	public Hashtable getChannels() throws Exception {
		Object result = this.get("channels");
		if (!(result instanceof JSONArray)) {
			return channelsHolder;
		}

		JSONArray json = (JSONArray) result;
		channelsHolder.clear();
		Channel channel;
		for (int i = 0; i < json.length(); i++) {
			JSONObject res = json.getJSONObject(i);
			channel = getChannelItem(res);
			channelsHolder.put(channel.getId(), channel);
		}
		return channelsHolder;
	}

    /**
     * Missing flags default to false except "recordable", which defaults to true. A missing id
     * becomes -1.
     */
    private Channel getChannelItem(JSONObject json){
		final JSONParser parser = new JSONParser(json);
        return new Channel(parser.getInt("id", -1), parser.getString("title", ""),
                parser.getString("alias", ""), parser.getInt("content_rating", 0),
                parser.getBoolean("adult_content", false), parser.getInt("group_id", -1),
                parser.getString("group", ""),
                parser.getBoolean("is_free", false),
                parser.getBoolean("is_free_sd_mode", false),
                parser.getBoolean("has_tvguide", false),
                parser.getBoolean("seekable", false),
                parser.getBoolean("serverside_record", false),
                parser.getBoolean("upnp_enabled", false),
				parser.getBoolean("recordable", true),
				ChannelType.create(parser.getString("type", null)),
                parser.getString("web_url", ""),
                parser.getString("vod_library_url", ""),
                parser.getString("badge_url", ""),
                parser.getString("logo", ""),
                parser.getString("big_logo", ""), parser.getString("extra_big_logo", ""));
    }

	/**
	 * The quality parameter is sent only when it is non-empty. A reply that is not an object gives
	 * null. The channel's is360 flag is passed to every stream it lists.
	 */
	@SuppressWarnings("unchecked")
	public ChannelInfo getChannel(int id, String quality) throws Exception {
		Log.d("Request quality: " + quality);
		String url = "channel/" + Integer.toString(id);
		Object res = null;
		if ((quality != null) && (quality.length() > 0)) {
			Hashtable params = new Hashtable();
			params.put("quality", quality);
			res = this.get(url, params);
		} else {
			res = this.get(url);
		}
		if (!(res instanceof JSONObject)) {
			return null;
		}

		final JSONObject json = (JSONObject) res;
		final JSONParser parser = new JSONParser(json);
        final boolean is360 = parser.getBoolean("is360", false);
        List<Programme> tvGuide = parseTvGuide(json.optJSONArray("tvguide"));

		Collection<Stream> streamCollection = new ArrayList<>();
		if (json.has("streams")) {
			JSONArray streams = json.getJSONArray("streams");
			for (int i = 0; i < streams.length(); i++) {
				JSONObject streamInfo = streams.getJSONObject(i);
				streamCollection.add(getStreamInfo(streamInfo, is360));
			}
		}
		return new ChannelInfo(id, parser.getString("description", ""), streamCollection,
				parser.getLong("watch-timeout", -1),
				parser.getBoolean("has_tvguide", false),
				parser.getBoolean("is_interactive", false),
				parser.getInt("preload_timeout", 0),
				parser.getString("preload_message", ""),
				parser.getBoolean("serverside_record", false),
				parser.getString("record_slot", ""),
				parser.getLong("record_time", 1),
                tvGuide);
	}

	/**
	 * A missing quality counts as "low", and a missing watch-timeout becomes -1.
	 */
	private Stream getStreamInfo(JSONObject json, boolean is360) throws Exception {
        final JSONParser parser = new JSONParser(json);
        return new Stream(parser.getString("url", ""),
                parser.getString("quality", "low"),
                parser.getLong("watch-timeout", -1),
                R.string.videoplayer_watchtimeout_expired, is360);
    }

    /**
     * A null array gives an empty list. Entries that are not objects are skipped, not fatal.
     */
    private List<Programme> parseTvGuide(JSONArray jsonArray) {
        if (jsonArray == null) {
            return Lists.newArrayList();
        }

        List<Programme> result = Lists.newArrayList();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonProgramme;
            try {
                jsonProgramme = jsonArray.getJSONObject(i);
            } catch (JSONException exc) {
                continue;
            }
            Programme programme = parseTvGuideProgramme(jsonProgramme);
            if (programme != null) {
                result.add(programme);
            }
        }

        return result;
    }

    /**
     * The server sends times in seconds, so they are multiplied by 1000. For example,
     * startdatetime 1000 becomes Date(1000000 ms). A missing time gives the epoch.
     */
    private Programme parseTvGuideProgramme(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        final JSONParser parser = new JSONParser(jsonObject);
        List<Image> images;
        if (jsonObject.has("images")) {
            JSONArray imagesJson = null;
            try {
                imagesJson = jsonObject.getJSONArray("images");
            } catch (JSONException exc) {/*ignore*/}
            // When "images" exists but is not an array, imagesJson stays null and the image list
            // is empty.
            images = parseTvGuideImages(imagesJson);
        } else {
            images = Lists.newArrayList();
        }

        return new Programme(parser.getString("programme", "0"),
                parser.getInt("channel_id", -1),
                new Date(parser.getLong("startdatetime", 0) * 1000),
                new Date(parser.getLong("enddatetime", 0) * 1000),
                parser.getLong("length", 0),
                parser.getString("programme_name", ""),
                parser.getString("programme_description", ""),
                parser.getBoolean("allow_dvr", false),
                parser.getBoolean("allow_reminder", false),
                images);
    }

    /**
     * Entries that are not objects are skipped. A missing type is passed as 0 to
     * Image.Type.valueOf.
     */
    private List<Image> parseTvGuideImages(JSONArray jsonArray) {
        if (jsonArray == null) {
            return Lists.newArrayList();
        }

        List<Image> result = Lists.newArrayList();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonImage;
            try {
                jsonImage = jsonArray.getJSONObject(i);
            } catch (JSONException exc) {
                continue;
            }
            final JSONParser parser = new JSONParser(jsonImage);
            Image image = new Image(parser.getInt("id", -1),
                    parser.getInt("width", -1),
                    parser.getInt("height", -1),
                    Image.Type.valueOf(parser.getInt("type", 0)),
                    parser.getString("url", ""));
            result.add(image);
        }

        return result;
    }
	
	/**
	 * Sent through the ajax URL form. The result of the request is not checked, so true is
	 * returned even when it fails.
	 */
	public boolean reportBrokenChannel(int id, String stream, String quality) {
		Hashtable params = new Hashtable();
        params.put("channel_id", Integer.toString(id));
        params.put("quality", quality);
        params.put("stream_url", stream);
        String url = Session.ajaxUrl("reportBrokenChannel", params);
        try {
            this.httpGet(url);
        } catch (Exception e) {
            Log.d(e.getMessage());
        }
        return true;		
	}
	
	/**
	 * Going through get means a 410 reply here triggers a session reset.
	 */
	public void keepAlive() {
        try {
			this.get("keepalive");
        } catch (Exception e) {
			Log.d("keepAlive: " + e.getMessage());
        }
	}

	/**
	 * Empty or null credentials return null without any request. The password is sent as an md5
	 * hex hash. A reply that is not an object returns null without an event. Otherwise
	 * SessionModified is posted with the parsed user, which may be null.
	 */
	@SuppressWarnings("unchecked")
	public User login(String login, String password) {
		User user = null;
		if ((login == null) || (password == null) || (login.length() <= 0)
				|| (password.length() <= 0)) {
			return user;
		}
		Hashtable params = new Hashtable();
		params.put("login", login);
		params.put("password", API.md5(password));

		try {
			Object result = this.get("login", params);
			if (!(result instanceof JSONObject)) {
				return user;
			}

			user = parseLogin((JSONObject) result, password);
            EventBus.getDefault().post(new ApiEvent.SessionModified(user));
		} catch (Exception e) {
			Log.d("API Login: " + e.getMessage());
		}
		return user;
	}
	
	/**
	 * Same flow as login. parseLogin receives a null password, so the user carries the "empty"
	 * placeholder password.
	 */
	@SuppressWarnings("unchecked")
	public User loginFacebook(String token) {
		User user = null;
		if ((token == null) || (token.length() <= 0)){
			return user;
		}
		Hashtable params = new Hashtable();
		params.put("token", token);		

		try {
			Object result = this.get("facebookLogin", params);
			if (!(result instanceof JSONObject)) {
				return user;
			}

			user = parseLogin((JSONObject) result, null);
            EventBus.getDefault().post(new ApiEvent.SessionModified(user));
		} catch (Exception e) {
			Log.d("API Login: " + e.getMessage());
		}
		return user;
	}	
	
	/**
	 * Subscriptions are reset first, even for a null reply. A null password becomes "empty", and
	 * hash_md5 defaults to the md5 of that password. The subscription list is parsed before the id
	 * check, so it stays filled even when a non-positive id turns the result into null.
	 */
	private User parseLogin(JSONObject res, String password) {
		subscriptionReset();
		
		if (res == null) {
			return null;
		}

		if (password == null) {
			password = "empty";
		}

		User user = null;
		
		try {
			try {
				JSONArray subsList = res.getJSONArray("subscriptions");
				parseSubscriptionChannels(subsList);
				Log.d("Subscriptions: " + _subsUser.toString());
			} catch (Exception exp) {
				Log.d("Error when parse subscription channels: " + exp.getMessage());
			}
			
			final JSONParser parser = new JSONParser(res);
			user = new User(parser.getInt("id", 0),
				parser.getString("email", ""),
				parser.getString("nickname", ""),
				password,
				parser.getString("hash_md5", API.md5(password)),
				parser.getString("hash_bcam", ""),
				parser.getString("hash_filmonnjs", ""),
				parser.getBoolean("allow_dvr", false));
			if ((user != null) && (user.getId() <= 0)) {
				user = null;
			}				
		} catch (Exception exp) {
			Log.d("API Login: " + exp.getMessage());
			return user;
		}

		if (user == null) {
			return user;
		}
		
		try {
			parseHomeLocation(user, res);
		} catch(Exception exp) {
			Log.d("Error when parse home location: " + exp.getMessage());			
		}
		
		return user;
	}

    /**
     * The null checks let it run from initSession and parseLogin. The constructor has already
     * created all three holders.
     */
    public void subscriptionReset() {
        if (_subsChannels != null) {
            _subsChannels.reset();
        }
        if (_subsUser != null) {
            _subsUser.reset();
        }
        if (_cart != null) {
        	_cart.reset();
        }
    }
	
	private void parseSubscriptionChannels(JSONArray subsList) {
		parseSubscriptionChannels(subsList, null);
	}
	
	/**
	 * Has two modes. With a null cart list, each active entry (state "1") with a positive
	 * subscription_id is recorded for the user, and its channels are added too. With a cart list,
	 * matching ids are added to the cart instead and channels are ignored. An entry with state "0"
	 * is skipped in both modes.
	 */
	private void parseSubscriptionChannels(JSONArray subsList, Vector<Subscription> cartSubscriptions) {
		if (subsList != null) {
			try {
				for(int i = 0; i < subsList.length(); i++) {
					JSONObject subs = null;
					try {
						subs = subsList.getJSONObject(i);	
					} catch (Exception se) {
                        subs = null;
						Log.d("parseSubscriptionChannels getSub: " + se.getMessage());
					}
					
					if (subs != null) {
						JSONParser parser = new JSONParser(subs);
						if (parser.getString("state", "0").equals("1")) {
							int subId = parser.getInt("subscription_id", 0);
							if (subId > 0) {
								if (cartSubscriptions != null) {
									Subscription cartSub = Subscription.getSubscriptionById(subId, cartSubscriptions);
									if (cartSub != null) {
										_cart.addSubscription(cartSub);
									}
								} else {
									_subsUser.addSubscription(subId);
									if (parser.getString("type", "").equals("common")) {
										_subsUser.addCommonSubscription(subId);
									}
									if (parser.getBoolean("has_vod", false) || 
											parser.getBoolean("has_vox", false)) {
										_subsUser.addVodVoxSubscription(subId);
									}
								}
							}
							
							if (cartSubscriptions == null) {
								JSONArray channels = null;
								try {
									channels = subs.getJSONArray("channels");
								} catch (Exception ce) {
									channels = null;
									Log.d("parseSubscriptionChannels getSubChannels: " + ce.getMessage());
								}
								if (channels != null) {
									addSubscriptionChannels(channels);
								}
							}
						}
					}
				}
			} catch(Exception e) {
				Log.d("parseSubscriptionChannels: " + e.getMessage());
			}
		}
	}
	
	/**
	 * The location is stored only when both country and city are non-empty. A missing
	 * home_location is just logged.
	 */
	private void parseHomeLocation(User user, JSONObject json) {
		if (json != null) {
			JSONObject home = null;
			try {
				home = json.getJSONObject("home_location");	
			} catch (Exception e) {
				Log.d("parseHomeLocation: " + e.getMessage());
			}
			if (home != null) {			
				JSONParser parser = new JSONParser(home);
				String countryCode = parser.getString("country", "");
				String city = parser.getString("city", "");
				if ((user != null) && 
				   (countryCode != null) && (countryCode.length() > 0) && 
				   (city != null) && (city.length() > 0)) {
					Log.d("User home: " + countryCode + " " + city);
					user.setLocated(countryCode, city);
				}
			}
		}		
	}

	/**
	 * An entry whose index cannot be read leaves channel at 0. Only positive channel ids are
	 * recorded.
	 */
	private void addSubscriptionChannels(JSONArray data) {
		if (data != null) {
			if (_subsChannels != null) {
				for (int i = 0; i < data.length(); i++) {
					int channel = 0;
					try {
						channel = Integer.parseInt(data.getString(i));
					} catch (JSONException j) {
						Log.d("addSubscriptionChannels not fount key");
					}

					if (channel > 0) {
                       _subsChannels.addChannel(channel);
					}
				}
			}
		}		
	}

	/**
	 * The password goes to the server as given, while the returned User keeps both the plain and
	 * md5 forms. The error text starts as "Internal error!" and is cleared only after a parsed
	 * success. For example, status 200 with an empty body keeps that text because no case matches.
	 */
	@SuppressWarnings("unchecked")
	public User register(String email, String password) {
		User user = new User();
		user.setEmail(email);
		user.setPlainPassword(password);
		user.setPassword(API.md5(password));
		user.setError("Internal error!");
		Hashtable params = new Hashtable();
		params.put("email", email);
		params.put("password", password);
		try {
			HttpResponse result = this.getResponse("register", params);
			int code = result.getResponseCode();
			// Only 403, 400 and 404 get specific messages. Any other failing status keeps the
			// default error.
			if ((code >= 400) || (result.getContent().length() == 0)) {
				switch (code) {
				case HttpURLConnection.HTTP_FORBIDDEN:
					user.setError("No request field!");
					break;
				case HttpURLConnection.HTTP_BAD_REQUEST:
					user.setError(result.getResponseMessage());
					break;
				case HttpURLConnection.HTTP_NOT_FOUND:
					user.setError("No user found!");
					break;
				}
			} else {
				JSONObject res = null;
				JSONTokener parser = new JSONTokener(result.getContent());
				if (parser.more()) {
					res = (JSONObject) parser.nextValue();
					if (res == null) {
						return user;
					}
				}
				JSONParser json = new JSONParser(res);
				user.setId(json.getInt("id", 0));
				user.setNickname(json.getString("nickname", ""));
				user.setBcamHash(json.getString("hash_bcam", ""));
				user.setFilmonjsHash(json.getString("hash_filmonnjs", ""));
				user.setDvrEnabled(json.getBoolean("allow_dvr", false));
				user.setError("");
				
				if (user != null) {
					try {
						parseHomeLocation(user, res);
					} catch(Exception exp) {
						Log.d("Error when parse home location: " + exp.getMessage());			
					}					
				}
				EventBus.getDefault().post(new ApiEvent.SessionModified(user));
			}
		} catch (Exception e) {
			Log.d("API Register: " + e.getMessage());
		}
		return user;
	}

	/**
	 * Returns true only for an exact 200 status, so other 2xx codes count as failure.
	 */
	public boolean remind(String email) {
		Hashtable params = new Hashtable();
		params.put("email", email);
		HttpResponse result = this.getResponse("passwordreset", params);
		return (result.getResponseCode() == HttpURLConnection.HTTP_OK);
	}

	/**
	 * The order is: SignOutAttempt is announced, the server session is ended, the user is cleared,
	 * which posts AuthorizationChanged, local subscriptions are dropped, and stored cookies are
	 * removed. SessionModified(null) is posted last. The default CookieHandler must be a
	 * CookieManager for the cast to succeed.
	 */
	public void logout() {
        EventBus.getDefault().post(new ApiEvent.SignOutAttempt());

		this.getResponse("logout");
		setUser(null);
		subscriptionReset();
		CookieManager cookieManager = (CookieManager) CookieHandler
				.getDefault();
		cookieManager.getCookieStore().removeAll();

        EventBus.getDefault().post(new ApiEvent.SessionModified(null));
	}

    /**
     * This hashing function is used to generate passwords for API request.
     */
    @Deprecated
	public static String md5(String data) {
		// Returns the lowercase hex digest. Text is encoded with the platform default charset, so
		// non-ASCII input hashes according to that charset.
		return Hashing.md5().hashString(data, Charset.defaultCharset()).toString();
	}

	public boolean isChannelSubscribed(int channel) {
		return (_subsChannels == null)?false:_subsChannels.isSubscribed(channel);
	}		
	
	public boolean isUserSubscribed(int subscription) {
		return (_subsUser == null)?false:_subsUser.isSubscribed(subscription);
	}

	public boolean isSubscriptionInCart(Subscription subscription) {
		return (_cart == null)?false:_cart.isSubscribed(subscription);
	}	
	
	public boolean isSubscriber() {
        return _subsUser.isCommonSubscriber();
    }

	public boolean isVodVoxSubscriber() {
		return _subsUser.isVodVoxSubscriber();
	}

	/**
	 * Ads are off for a common subscriber or for a channel in a user subscription. In every other
	 * case ads stay on, including when channel is null.
	 */
	public boolean isChannelAdsEnabled(Channel channel) {
		boolean result = true;
		
		if (_subsUser == null && _subsChannels == null) {
			// no data available
			result = true;
		} else if (_subsUser != null && isSubscriber()) {
			result = false;
		} else if (channel != null && _subsChannels != null) {
			if (isChannelSubscribed(channel.getId())) {
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Entries that are not objects are skipped. Channel ids are kept only when positive and are
	 * de-duplicated. A bad channel list keeps the ids read before the error. Any other failure
	 * drops only that one subscription.
	 */
	@SuppressWarnings("unchecked")
	public Vector getSubscriptions() throws Exception {
		Vector subscriptions = new Vector();
		Object result = this.get("subscriptions");
		if (result instanceof JSONArray) {
			JSONArray json = (JSONArray) result;
			for (int i = 0; i < json.length(); i++) {
				JSONObject res;
				try {
				    res = json.getJSONObject(i);
                } catch (Exception se) {
				    res = null;
				    Log.d("getSubscriptions: " + se.getMessage());
                }
                if (res == null) {
                    continue;
                }
				try {
					final JSONParser parser = new JSONParser(res);

					int id = parser.getInt("subscription_id", -1);

					Vector channels = new Vector();
					try {
						JSONArray channelsJson = res.getJSONArray("channels");
						if (channelsJson != null) {
							for (int j = 0; j < channelsJson.length(); j++) {
								int channel = Integer.parseInt(channelsJson.getString(j));
								if ((channel > 0) && (!channels.contains(channel))) {
									channels.add(channel);
								}
							}
						}
					} catch(Exception ce) {
						Log.d("getSubscriptions: " + ce.getMessage());
					}	
					
					// A missing price or currency defaults to "0.00" and "USD" before conversion.
					final String priceStr = parser.getString("price", "0.00");
					final String currencyStr = parser.getString("currency", "USD");
					final Money price = getMoney(priceStr, currencyStr);
					
					subscriptions.add(new Subscription(id, parser.getInt("vendor_id", -1),
							parser.getString("title", ""),
							parser.getString("description", ""),
							parser.getString("type", ""),
							parser.getBoolean("state", false),
							parser.getBoolean("visibility", false),
							parser.getInt("weight", 0),
							price,
							parser.getLong("expiration_period", 0),
							parser.getString("divx_buylink", ""),
							channels));
				} catch(Exception pe) {
					Log.d("getSubscriptions: " + pe.getMessage());
				}			
			}

			boolean isSorted = false;
			
			if (isSorted) {
				for (int i=0; i < subscriptions.size();i++) {
					for (int j=0; j < subscriptions.size()-(i+1);j++) {
						Subscription obj1 = (Subscription) subscriptions.elementAt(j);
						Subscription obj2 = (Subscription) subscriptions.elementAt(j+1);
						
						if (obj1.getWeight() > obj2.getWeight()) {
							subscriptions.setElementAt(obj2, j);
							subscriptions.setElementAt(obj1, j+1);
						}
					}
				}
			}
		}
		return subscriptions;
	}
	
	/**
	 * Falls back to USD 0 when either string is empty or conversion fails. For example,
	 * ("4.99","EUR") gives EUR 4.99, and ("abc","EUR") gives USD 0.
	 */
	private Money getMoney(String price, String currency){
		Money defaultMoney = Money.of(CurrencyUnit.USD, 0.0);
		if (price != null && currency != null && 
			price.length() > 0 && currency.length() > 0) {
			try {
				CurrencyUnit currencyUnit = CurrencyUnit.of(currency);
	        	return Money.of(currencyUnit, Double.parseDouble(price));
			} catch (Exception e) {
				Log.d("Cant parse money from API!");
			}
		}
		return defaultMoney;
	}

	/**
	 * The argument should be the list from getSubscriptions, because cart entries are matched to
	 * it by id. The cart is cleared only when the reply is an array.
	 */
	public void initCart(Vector<Subscription> subscriptions) throws Exception {
		Object result = this.get("checkout/cart");
		if (result instanceof JSONArray) {
			_cart.reset();
			parseSubscriptionChannels((JSONArray)result, subscriptions);
		}
	}

	/**
	 * The local cart changes only when the server replies {"success":true}. A null subscription
	 * returns false without a request.
	 */
	public boolean addToCart(Subscription subscription) {
        boolean result = false;
        try {
        	if (subscription == null) {
        		return result;
        	}

        	Object apiResult = this.get("checkout/add-to-cart/" + Integer.toString(subscription.getId()));
            if (apiResult instanceof JSONObject) {            	
            	final JSONObject json = (JSONObject) apiResult;
            	final JSONParser parser = new JSONParser(json);
            	result = parser.getBoolean("success", false);
            	if (result) {
            		_cart.addSubscription(subscription);
            	}
            }        	
        } catch (Exception e) {
        	Log.d("addToCart: " + e.getMessage());
        }
        
        return result;
	}	
	
	/**
	 * As in addToCart, the local cart changes only on success:true. Any exception, including one
	 * from a null argument, gives false.
	 */
	public boolean removeFromCart(Subscription subscription) {
        boolean result = false;
        try {
            Object apiResult = this.get("checkout/remove-from-cart/" + Integer.toString(subscription.getId()));
            if (apiResult instanceof JSONObject) {            	
            	final JSONObject json = (JSONObject) apiResult;
            	final JSONParser parser = new JSONParser(json);
            	result = parser.getBoolean("success", false);
             	if (result) {
            		_cart.removeSubscription(subscription);
            	}
            }        	
        } catch (Exception e) {
        	Log.d("removeFromCart: " + e.getMessage());
        }
        
        return result;
 	}	

	/**
	 * Both tokens must be non-empty to be appended. For example, "a1" and "b2" give
	 * "<checkout>?autha=a1&authb=b2". Otherwise the bare checkout URL is returned.
	 */
	public String getCheckout() {
		String url = _session.getCheckoutUrl();
		try {
			Object result = this.get("authtoken");
			if (result instanceof JSONObject) {
				final JSONObject json = (JSONObject) result;
				final JSONParser parser = new JSONParser(json);
	
				String a = parser.getString("autha", "");
				String b = parser.getString("authb", "");
				if ((a.length() > 0) && (b.length() > 0)) {
					url += ("?autha=" + a + "&authb=" + b);
				}
			}
		} catch (Exception e) {
	        Log.d(e.getMessage());
		}
        
        return url;
	}

	/**
	 * Returns the raw response, or null when the request throws.
	 */
	public HttpResponse addToDvr(int channel, String program, long startTime) {
		HttpResponse res = null;
		Hashtable params = new Hashtable();
		params.put("channel_id", Integer.toString(channel));
		params.put("programme_id", program);
		params.put("start_time", Long.toString(startTime));
		
		try {
			res = this.getResponse("dvradd", params);
		} catch (Exception e) {
			Log.d(e.getMessage());
		}
		
		return res;
	}

	/**
	 * Returns true unless get throws, which also happens when the API reports a code of 300 or
	 * more.
	 */
	public boolean removeFromDvr(int dvrId) {
		Hashtable params = new Hashtable();
		params.put("recording_id", Integer.toString(dvrId));
		try {
			this.get("dvrremove", params);
		} catch (Exception e) {
			Log.d(e.getMessage());
			return false;
		}			
		return true;
	}

	/**
	 * Returns null without a request when either value is empty. The logged-in user's location is
	 * updated only for a 2xx status.
	 */
	public HttpResponse accountLocation(String countryCode, String city) {
		HttpResponse res = null;
		int code = 0;
		if (countryCode == null || city == null ||
			countryCode.length() <= 0 || city.length() <= 0) {
			return res;
		}
		
		Hashtable params = new Hashtable();
		params.put("country", countryCode);
		params.put("city", city);
		
		res = this.post("accountLocation", Session.getParams(params));
        if (res != null) {
            code = res.getResponseCode();
        }
        if ((code >= 200) && (code < 300)) { 
			getUser().setLocated(countryCode, city);
        }
			
		return res;
	}

	/**
	 * Invalid or null requests return null without a request. Times are sent as decimal strings,
	 * and title and description only when they are non-empty.
	 */
	public HttpResponse addRecordRequest(RecordingRequest request) {
		if ((request == null) || !request.isValid()) {
			return null;
		}

		final Hashtable params = new Hashtable();
		params.put("start", Long.toString(request.getStartTime()));
		params.put("end", Long.toString(request.getStopTime()));
		params.put("record_slot", request.getSlot());
		
		String title = request.getTitle();
		String description = request.getDescription();
		
		if (title != null && title.length() > 0) {
			params.put("title", title);
		}
		
		if (description != null && description.length() > 0) {
			params.put("description", description);
		}
		
		return this.getResponse("dvr/saverec", params);
	}

    public boolean isVodDisabled() {
        return _isVodDisabled;
    }

    public boolean isPremiumDisabled() {
        return _isPremiumDisabled;
    }

    public EventLogConfig getEventLogConfig() {
        return _eventLogConfig;
    }

    /**
     * Before the first init this returns a new empty array, so callers never receive null.
     */
    @NonNull
    public SparseArrayCompat<MenuConfigItem> getMenuConfigItemByIds() {
        return mMenuConfigItemByIds == null ? new SparseArrayCompat<MenuConfigItem>(0) : mMenuConfigItemByIds;
    }

    public boolean isPreviewPlayerDisabled() {
        return _isPreviewPlayerDisabled;
    }

    public PlayerTimeout getPlayerTimeout() {
        return _playerTimeout;
    }
}
