package com.solbetor.finder;

import BradeVik.StyledListView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.controllers.ToastFactory;
import com.solbetor.finder.entities.messages.Message;
import com.solbetor.finder.entities.filters.FeatureFilter;
import com.solbetor.finder.entities.filters.FilterGroup;
import com.solbetor.finder.entities.promotions.Deal;
import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.requests.StationListRequest;
import com.solbetor.finder.entities.queries.requests.WebViewRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.InitPayload;
import com.solbetor.finder.entities.queries.responses.payloads.MenuPayload;
import com.solbetor.finder.entities.queries.responses.payloads.MessagesListPayload;
import com.solbetor.finder.entities.queries.responses.payloads.StationDetailsPayload;
import com.solbetor.finder.entities.queries.responses.payloads.StationListPayload;
import com.solbetor.finder.entities.rewards.Field;
import com.solbetor.finder.entities.rewards.Row;
import com.solbetor.finder.entities.rewards.Transaction;
import com.solbetor.finder.entities.stations.FoodMenuItem;
import com.solbetor.finder.entities.stations.FoodMenuSection;
import com.solbetor.finder.entities.stations.Price;
import com.solbetor.finder.entities.stations.list.ImageFeatureGroup;
import com.solbetor.finder.entities.unsorted.Brand;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.interfaces.Callback;
import com.solbetor.finder.loaders.GamesLoader;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.solbetor.finder.queries.BaseQuery;
import com.solbetor.finder.queries.FoodMenuQuery;
import com.solbetor.finder.queries.MessagesListQuery;
import com.solbetor.finder.screens.CancellingWebviewActivity;
import com.solbetor.finder.screens.InitScreen;
import com.solbetor.finder.screens.MoreScreen;
import com.solbetor.finder.screens.SlideScreen;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.screens.TextScreen;
import com.solbetor.finder.screens.TireCareScreen;
import com.solbetor.finder.screens.WebActivity;
import com.solbetor.finder.screens.deals.DealsListScreen;
import com.solbetor.finder.screens.games.GamesHomeScreenOld;
import com.solbetor.finder.screens.games.bubblepop.BubblePopGameScreen;
import com.solbetor.finder.screens.games.spinandwin.SpinAndWinGameScreen;
import com.solbetor.finder.screens.home.MainScreen;
import com.solbetor.finder.screens.maps.StaticMapScreen;
import com.solbetor.finder.screens.rewards.RewardsScreen;
import com.solbetor.finder.screens.station.ListScreen;
import com.solbetor.finder.screens.station.StationScreen;
import com.solbetor.finder.ui.SaferAutoCompleteTextView;
import com.solbetor.finder.ui.dialogs.CustomDialog;
import com.solbetor.finder.ui.dialogs.SafeDialogListener;
import com.solbetor.finder.utils.LanguageUtils;
import com.solbetor.finder.entities.styledviewdata.SupportedLanguage;
import com.solbetor.finder.utils.VerifyFields;

import java.util.ArrayList;
import java.util.List;

import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;

/**
 * Opens the app's screens with the extras each one reads. Some views open the plainest thing
 * that shows them: a system intent, a web view for a URL, or TextScreen with text made from what
 * the caller hands over.
 */
public class Intents {

	/** Extras read by InitScreen and InitController. */
	public static final String FIRST_INIT = "first_init";
	public static final String FORCED_REINIT = "forced_reinit";
	public static final String INIT_MESSAGE = "init_message";

	/** Request codes the callers check in onActivityResult. */
	public static final int REINIT_REQUEST_CODE = 10;
	public static final int REWARDS_REQUEST_CODE = 11;
	public static final int AGREEMENT_REQUEST_CODE = 6;
	public static final int SOCIAL_NETWORK_LOGIN_REQUEST_CODE = 1566;

	/** The server page where the player picks a social network for the games. */
	public static final String SOCIAL_NETWORK_LOGIN_PAGE = "/Games/SocialNetworkLogin.ashx";

	/** The server's check-in page, shown in the web view. */
	public static final String CHECK_IN_PAGE = "/CheckIn.ashx";

	private final Context context;

	public Intents(Context context) {
		this.context = context;
	}

	private void start(Class<?> screen, Bundle extras) {
		Intent intent = new Intent(context, screen);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startActivity(intent);
	}

	private void startByName(String screenClassName, Bundle extras) {
		Intent intent = new Intent();
		intent.setClassName(context, screenClassName);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startActivity(intent);
	}

	private void startForResult(Intent intent, int requestCode) {
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	private void startSystem(String uri) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	private void startText(String title, String text, int brand) {
		startText(title, "text", text, brand);
	}

	/**
	 * TextScreen shows the value as text, or for the key "guid" loads the message it names.
	 */
	private void startText(String title, String key, String value, int brand) {
		Bundle extras = new Bundle();
		extras.putString("screen title", title);
		extras.putString(key, value);
		if (brand > 0) {
			extras.putInt("brand", brand);
		}
		start(TextScreen.class, extras);
	}

	private GBApplication getApplication() {
		return GBApplication.getInstance();
	}

	private InitPayload getInitPayload() {
		GBApplication application = getApplication();
		return application.getGlobalVars().initResponse != null ? application.getGlobalVars().initResponse.getPayload() : null;
	}

	////////////////////////////////////////////////////////////////////////////
	// Start-up and home
	////////////////////////////////////////////////////////////////////////////

	/**
	 * A fresh start of the app (after a restart): the init screen opens in a new task and then
	 * opens MainScreen.
	 */
	public void startInit(boolean firstInit) {
		Intent intent = new Intent(context, InitScreen.class);
		intent.putExtra(FIRST_INIT, firstInit);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * A re-init for the calling screen: the init screen returns RESULT_OK with request code 10.
	 */
	public void startInit(boolean firstInit, boolean forced, String message) {
		Intent intent = new Intent(context, InitScreen.class);
		intent.putExtra(FIRST_INIT, firstInit);
		intent.putExtra(FORCED_REINIT, forced);
		intent.putExtra(INIT_MESSAGE, message);
		startForResult(intent, REINIT_REQUEST_CODE);
	}

	public void startMain() {
		Intent intent = new Intent(context, MainScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public void startMore() {
		start(MoreScreen.class, null);
	}

	public void startSlideScreen(int screenId, String title) {
		Bundle extras = new Bundle();
		extras.putInt("screen_id", screenId);
		extras.putString("title", title);
		start(SlideScreen.class, extras);
	}

	public void startTireCare() {
		start(TireCareScreen.class, null);
	}

	public void startSettings(boolean filtersOnly) {
		Intent intent = new Intent(context, SettingsActivity.class);
		intent.putExtra(SettingsActivity.FILTERS_ONLY, filtersOnly);
		context.startActivity(intent);
	}

	/**
	 * The state of the app for the screen that asks: screen, brand, version, device and server.
	 */
	public void startStatus(StandardActivity activity) {
		GBApplication application = getApplication();
		GBPreferenceManager prefs = new GBPreferenceManager(context);
		StringBuilder text = new StringBuilder();
		text.append("Screen: ").append(activity.getID()).append('\n');
		text.append("Brand: ").append(application.getGlobalVars().getBrandname(activity.getBrand())).append('\n');
		text.append("App version: ").append(application.getAppSettings().getAppVersion().getAppVersion()).append('\n');
		text.append("Device: ").append(prefs.getDeviceId()).append('\n');
		text.append("Server: ").append(application.getAppSettings().getWebUrl()).append('\n');
		text.append("Language: ").append(prefs.getLanguageUsed()).append('\n');
		text.append("Init: ").append(prefs.getInitSucceeded() ? "succeeded" : "failed").append('\n');
		text.append("Location: ").append(prefs.getGpsRegistry() ? "on" : "off");
		startText("Status", text.toString(), activity.getBrand());
	}

	////////////////////////////////////////////////////////////////////////////
	// Messages and text
	////////////////////////////////////////////////////////////////////////////

	/**
	 * The messages list, from a StandardActivity: the titles of the server's messages
	 * (Messages/ListAndCount) in a dialog, where a tapped one opens in TextScreen by its guid (the
	 * server then counts it as read); the count that comes with them updates the badges. An error
	 * shows the server's message; a reinit goes through the activity.
	 */
	public void startMessages() {
		final StandardActivity activity = (StandardActivity) context;
		activity.loadDialog("Loading...");
		new MessagesListQuery(activity, new ActivityQueryCallback(activity) {
			@Override
			protected void loaded(BasePayload loaded) {
				final MessagesListPayload payload = (MessagesListPayload) loaded;
				List<String> titles = new ArrayList<String>();
				if (payload != null && payload.getMessages() != null) {
					activity.getGBApplication().getGlobalVars().updateMessageCount(payload.getMessageCount());
					for (Message message : payload.getMessages()) {
						titles.add(message.getTitle());
					}
				}
				showList(new CustomDialog.Builder(activity).setTitle(getApplication().getAppSettings().getMoreMessagesLabel())
					.setMessage("No messages.").setPositiveButton(getApplication().getAppSettings().getOkString(), new SafeDialogListener())
					.setID(activity.getBrand(), "messagesdialog"), titles, new Callback() {
						@Override
						public void callback(int position, Object... values) {
							Message message = payload.getMessages().get(position);
							startText(message.getTitle(), "guid", message.getCampaignGuid(), activity.getBrand());
						}
					});
			}
		}).start();
	}

	/**
	 * A query's answer for a StandardActivity that shows its loading dialog: the payload goes to
	 * loaded; an error shows the server's message; a reinit goes through the activity.
	 */
	private abstract static class ActivityQueryCallback implements QueryCallback {

		private final StandardActivity activity;

		ActivityQueryCallback(StandardActivity activity) {
			this.activity = activity;
		}

		protected abstract void loaded(BasePayload payload);

		@Override
		public void querySuccess(int callbackCode, BaseResponse<? extends BasePayload> response) {
			activity.dismissProgressDialog();
			activity.enableButtons();
			loaded(response.getPayload());
		}

		@Override
		public void queryError(int callbackCode, BaseResponse<? extends BasePayload> response) {
			activity.dismissProgressDialog();
			activity.enableButtons();
			ToastFactory.showMessage(activity, response.getMessage(), activity.getBrand());
		}

		@Override
		public void queryInvalidRequestSigningHash(int callbackCode, BaseResponse<? extends BasePayload> response,
				BaseQuery<? extends BasePayload, ? extends BaseRequest> query) {
			activity.dismissProgressDialog();
			activity.queryInvalidRequestSigningHash(callbackCode, response, query);
		}

		@Override
		public Handler getHandler() {
			return activity.getHandler();
		}
	}

	/**
	 * No screen of the app shows NCR and nothing tells what it would show, so it opens nothing.
	 */
	public void startNcr() {
	}

	////////////////////////////////////////////////////////////////////////////
	// Stations
	////////////////////////////////////////////////////////////////////////////

	/**
	 * An empty text search: the list screen opens with its search bar.
	 */
	public void startSearch() {
		startStationList(new StationListRequest(context, SaferAutoCompleteTextView.SEARCH_REQUEST_TYPE, ""), "");
	}

	public void startStationList(StationListRequest request, String searchString) {
		startStationList(request, searchString, 0);
	}

	/**
	 * The list remembers its request as the last search; a brand above 0 styles the list.
	 */
	public void startStationList(StationListRequest request, String searchString, int brand) {
		getApplication().getGlobalVars().lastSearch = request;
		Bundle extras = new Bundle();
		extras.putSerializable("request", request);
		extras.putString("search_string", searchString);
		if (brand > 0) {
			extras.putInt("brand", brand);
		}
		start(ListScreen.class, extras);
	}

	public void startStation(int stationId, ImageFeatureGroup amenityBitmap) {
		Bundle extras = new Bundle();
		extras.putInt("station", stationId);
		extras.putSerializable("amenity_bitmap", amenityBitmap);
		start(StationScreen.class, extras);
	}

	/**
	 * The map centred on the given point; the pins are those of the extras, none here.
	 */
	public void startMap(double latitude, double longitude, int zoom, int brandId, boolean pinsClickable) {
		Bundle extras = new Bundle();
		extras.putDouble("latitude", latitude);
		extras.putDouble("longitude", longitude);
		extras.putInt("zoom", zoom);
		extras.putBoolean("pins_clickable", pinsClickable);
		if (brandId > 0) {
			extras.putInt("brand", brandId);
		}
		start(StaticMapScreen.class, extras);
	}

	public void startStaticStationMap(double latitude, double longitude, int zoom, ArrayList<StationDetailsPayload> stations,
			ImageFeatureGroup imageFeatureGroup, boolean pinsClickable) {
		Bundle extras = new Bundle();
		extras.putDouble("latitude", latitude);
		extras.putDouble("longitude", longitude);
		extras.putInt("zoom", zoom);
		extras.putSerializable("stationsInContext", stations);
		if (imageFeatureGroup != null) {
			extras.putSerializable("amenity_bitmap", imageFeatureGroup);
		}
		extras.putBoolean("pins_clickable", pinsClickable);
		start(StaticMapScreen.class, extras);
	}

	public void startFavoritesMap(StationListPayload stationList) {
		startStaticStationMap(stationList.getCenter().getLatitude(), stationList.getCenter().getLongitude(),
			stationList.getCenter().getZoomLevel(), stationList.getStations(), stationList.getImageFeatureGroup(), true);
	}

	public void startStreetview(double latitude, double longitude) {
		startSystem("google.streetview:cbll=" + latitude + "," + longitude);
	}

	public void startDirections(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
		startSystem("https://maps.google.com/maps?saddr=" + fromLatitude + "," + fromLongitude + "&daddr=" + toLatitude + ","
			+ toLongitude);
	}

	/**
	 * The station's amenities, named by the init payload's amenity filters.
	 */
	public void startStationServices(StationDetailsPayload station) {
		StringBuilder text = new StringBuilder();
		InitPayload payload = getInitPayload();
		if (station.getFeatureIds() != null && payload != null && payload.getFilterGroups() != null
			&& payload.getFilterGroups().getAmenities() != null) {
			for (FilterGroup group : payload.getFilterGroups().getAmenities()) {
				for (FeatureFilter filter : group.getFilters()) {
					if (station.getFeatureIds().contains(filter.getFeatureId())) {
						text.append(filter.getDisplayName()).append('\n');
					}
				}
			}
		}
		startText(station.getName(), text.toString().trim(), station.getBrandId());
	}

	public void startStationPrices(StationDetailsPayload station) {
		StringBuilder text = new StringBuilder();
		List<Price> prices = station.getPrices();
		if (prices != null) {
			for (int i = 0; i < prices.size(); i++) {
				Price price = prices.get(i);
				String priceType = getApplication().getGlobalVars().getPriceTypeName(price.getPriceType());
				text.append(price.getFuelName()).append(VerifyFields.isNull(priceType) ? "" : " " + priceType).append(": ")
					.append(station.getPriceString(i).toString()).append('\n');
			}
		}
		text.append('\n').append(station.getCombinedPriceDisclaimer().toString());
		startText(station.getName(), text.toString().trim(), station.getBrandId());
	}

	/**
	 * The server's feedback page for the station, posted the device fields.
	 */
	public void startStationFeedback(StationDetailsPayload station) {
		startStationPage(WebServiceAddresses.FEEDBACK_SUBMIT, station);
	}

	/**
	 * The server's check-in page for the station, in the web view as the feedback page.
	 */
	public void startStationCheckIn(StationDetailsPayload station) {
		startStationPage(CHECK_IN_PAGE, station);
	}

	private void startStationPage(String path, StationDetailsPayload station) {
		String url = getApplication().getAppSettings().getWebUrl() + path + "?StationId=" + station.getId();
		CancellingWebviewActivity.showCancellingWebView(url, CancellingWebviewActivity.NO_SUCCESS_STRING,
			CancellingWebviewActivity.NO_ERROR_STRING, new WebViewRequest(context), station.getName(), true, false, true, true,
			(Activity) context, context instanceof WebActivity ? (WebActivity) context : null);
	}

	/**
	 * The menu's content from the server's food menu (Stores/FoodMenu): its sections, each with
	 * its items, or its items when it has no sections, as text in TextScreen.
	 */
	public void startStationMenuIndex(final MenuPayload menu, int index, final int brandId) {
		final StandardActivity activity = (StandardActivity) context;
		activity.loadDialog("Loading...");
		new FoodMenuQuery(activity, new ActivityQueryCallback(activity) {
			@Override
			protected void loaded(BasePayload payload) {
				MenuPayload content = (MenuPayload) payload;
				StringBuilder text = new StringBuilder();
				if (content != null && content.getSections() != null) {
					for (FoodMenuSection section : content.getSections()) {
						text.append(section.getName()).append('\n');
						appendMenuItems(text, section.getItems());
						text.append('\n');
					}
				} else if (content != null) {
					appendMenuItems(text, content.getItems());
				}
				startText(menu.getName(), text.toString().trim(), brandId);
			}
		}, menu.getStationId(), menu.getMenuId()).start();
	}

	private void appendMenuItems(StringBuilder text, List<FoodMenuItem> items) {
		if (items != null) {
			for (FoodMenuItem item : items) {
				text.append(item.getName());
				if (!VerifyFields.isNull(item.getPrice())) {
					text.append("  ").append(item.getPrice());
				}
				text.append('\n');
				if (!VerifyFields.isNull(item.getDescription())) {
					text.append(item.getDescription()).append('\n');
				}
			}
		}
	}

	/**
	 * The station's menus by name in a list; a tapped one opens its content.
	 */
	public void startStationMenuList(final ArrayList<MenuPayload> menus, int stationId, final int brandId) {
		List<String> names = new ArrayList<String>();
		for (MenuPayload menu : menus) {
			names.add(menu.getName());
		}
		showList(new CustomDialog.Builder(context).setID(brandId, "stationmenulistdialog"), names, new Callback() {
			@Override
			public void callback(int position, Object... values) {
				startStationMenuIndex(menus.get(position), 0, brandId);
			}
		});
	}

	/**
	 * The names as a list in the dialog the builder makes (its message alone when there are none);
	 * a tapped name closes the dialog and goes to the callback as its position.
	 */
	private void showList(CustomDialog.Builder builder, List<String> names, final Callback onPick) {
		StyledListView list = new StyledListView("List", context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		final CustomDialog dialog = builder.setContentView(names.isEmpty() ? null : list).create();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				onPick.callback(position);
			}
		});
		dialog.show();
	}

	////////////////////////////////////////////////////////////////////////////
	// Deals and rewards
	////////////////////////////////////////////////////////////////////////////

	public void startPromotions() {
		startPromotions(0);
	}

	/**
	 * Deals for one station, or for all stations when the id is 0.
	 */
	public void startPromotions(int stationId) {
		Bundle extras = new Bundle();
		extras.putInt("station", stationId);
		start(DealsListScreen.class, extras);
	}

	public void startPromoDetails(Deal deal, Activity activity, int brand) {
		StringBuilder text = new StringBuilder();
		if (!VerifyFields.isNull(deal.getDescription())) {
			text.append(deal.getDescription());
		}
		if (!VerifyFields.isNull(deal.getExpirationDate())) {
			text.append("\n\n").append(deal.getExpirationDate());
		}
		startText(deal.getTitle(), text.toString().trim(), brand);
	}

	public void startRewards() {
		start(RewardsScreen.class, null);
	}

	/**
	 * Rewards sign-in for a game: the caller hears back with request code 11.
	 */
	public void startRewards(Activity activity) {
		activity.startActivityForResult(new Intent(activity, RewardsScreen.class), REWARDS_REQUEST_CODE);
	}

	public void startRewardDetails(ArrayList<Row> accountFields) {
		startText("Account Details", rowsToText(accountFields), 0);
	}

	public void startHistory(Transaction transaction) {
		startText(transaction.getTitle(), rowsToText(transaction.getRows()), 0);
	}

	/**
	 * TextScreen shows the member number as a barcode, titled by the service's text.
	 */
	public void startFullBarcodeScreen(String memberNumber) {
		int brand = getApplication().getAppSettings().getDefaultBrand();
		startText(getApplication().getAppSettings().getGenericString("ActionBarTitle.BarcodeScreen", brand), "barcode", memberNumber, 0);
	}

	private String rowsToText(List<Row> rows) {
		StringBuilder text = new StringBuilder();
		if (rows != null) {
			for (Row row : rows) {
				if (row.getFields() != null) {
					for (Field field : row.getFields()) {
						text.append(field.getName()).append(": ").append(field.getValue()).append('\n');
					}
				}
				if (!VerifyFields.isNull(row.getFooter())) {
					text.append(row.getFooter()).append('\n');
				}
				text.append('\n');
			}
		}
		return text.toString().trim();
	}

	////////////////////////////////////////////////////////////////////////////
	// Games
	////////////////////////////////////////////////////////////////////////////

	public void startGamesHomeScreen() {
		start(GamesHomeScreenOld.class, null);
	}

	public void startBubblePopGame() {
		start(BubblePopGameScreen.class, null);
	}

	public void startSpinAndWinGame() {
		start(SpinAndWinGameScreen.class, null);
	}

	public void startLeaderScreen(int gameType) {
		startGamesText(WebServiceAddresses.LEADERS, "&GameType=" + gameType, "Leaders");
	}

	public void startStats() {
		startGamesText(WebServiceAddresses.STATS, "", "My Stats");
	}

	/**
	 * The stats, after a dialog that takes the player's name for the leaders list: a name given is
	 * posted (Games/SetLeaderBoardName) before the stats load.
	 */
	public void startStatsWithLeaderName() {
		askForText("Your name for the leaders", "gamesleadernamedialog", new Callback() {
			@Override
			public void callback(int code, Object... values) {
				String name = (String) values[0];
				if (VerifyFields.isNull(name)) {
					startStats();
					return;
				}
				new GamesLoader(context, WebServiceAddresses.SET_LEADER_NAME, "&Name=" + Uri.encode(name), new Callback() {
					@Override
					public void callback(int code, Object... values) {
						startStats();
					}
				}).start();
			}
		});
	}

	/**
	 * The prize legend of a game (1 spin and win, 2 bubble pop), or the active prizes for 0.
	 */
	public void startGamePrizes(int gameType) {
		startGamesText(gameType > 0 ? WebServiceAddresses.PRIZES[gameType] : WebServiceAddresses.GAME_PRIZES, "", "Prizes");
	}

	/**
	 * A dialog that takes a credit code, sends it and shows the server's answer.
	 */
	public void startCodeEntry() {
		askForText("Enter your code", "gamescodeentrydialog", new Callback() {
			@Override
			public void callback(int code, Object... values) {
				startGamesText(WebServiceAddresses.CREDIT_CODE_ENTER, "&Code=" + Uri.encode((String) values[0]), null);
			}
		});
	}

	/**
	 * A dialog that takes one line of text; OK hands the text, trimmed, to the callback.
	 */
	private void askForText(String title, String dialogId, final Callback onText) {
		final EditText input = new EditText(context);
		input.setSingleLine();
		AppSettings settings = getApplication().getAppSettings();
		new CustomDialog.Builder(context).setTitle(title).setContentView(input)
			.setPositiveButton(settings.getOkString(), new SafeDialogListener() {
				@Override
				public void afterDismiss() {
					onText.callback(0, input.getText().toString().trim());
				}
			}).setNegativeButton(settings.getCancelText(), new SafeDialogListener()).setID(-1, dialogId).create().show();
	}

	/**
	 * Loads the games path and shows the answer in TextScreen under the title, or, without a title
	 * or when the server refuses, its message in a dialog.
	 */
	private void startGamesText(String path, String query, final String title) {
		new GamesLoader(context, path, query, new Callback() {
			@Override
			public void callback(int code, Object... values) {
				GamesLoader.Response response = (GamesLoader.Response) values[0];
				if (context instanceof StandardActivity) {
					((StandardActivity) context).enableButtons();
				}
				if (title != null && !response.failed()) {
					startText(title, response.toText(), 0);
				} else {
					new CustomDialog.Builder(context).createMessagePopup(response.getTitle(), response.getMessage(),
						getApplication().getAppSettings().getOkString(), -1, "gamesmessagedialog").create().show();
				}
			}
		}).start();
	}

	/**
	 * The server's sign-in page for the social networks: a chosen network is saved and the caller
	 * hears GamesController.RESULT_SIGNED_IN with request code 1566; leaving it gives
	 * RESULT_CANCELED.
	 */
	public void startGamesSocialNetworkLogin() {
		Intent intent = new Intent(context, CancellingWebviewActivity.class);
		intent.putExtra(CancellingWebviewActivity.URL, getApplication().getAppSettings().getWebUrl() + SOCIAL_NETWORK_LOGIN_PAGE);
		intent.putExtra(CancellingWebviewActivity.SUCCESS_URL_PART, CancellingWebviewActivity.SOCIAL_NETWORK_ID + "=");
		intent.putExtra(CancellingWebviewActivity.ERROR_URL_PART, "NoThanks");
		intent.putExtra(CancellingWebviewActivity.SHOW_TITLE_BAR, true);
		startForResult(intent, SOCIAL_NETWORK_LOGIN_REQUEST_CODE);
	}

	/**
	 * The terms page. With buttons, Agree returns RESULT_OK and Decline or back RESULT_CANCELED;
	 * without them it is read-only and leaving returns RESULT_OK. Request code 6.
	 */
	public void startAgreement(String url, int termsVersion, boolean showButtons, Activity activity) {
		Intent intent = new Intent(activity, CancellingWebviewActivity.class);
		intent.putExtra(CancellingWebviewActivity.URL, url);
		intent.putExtra(CancellingWebviewActivity.SHOW_TITLE_BAR, true);
		intent.putExtra(CancellingWebviewActivity.SHOW_PROGRESS, true);
		intent.putExtra(CancellingWebviewActivity.AGREEMENT_BUTTONS, showButtons);
		intent.putExtra(CancellingWebviewActivity.RESULT_OK_ON_BACK, !showButtons);
		intent.putExtra(CancellingWebviewActivity.TERMS_VERSION, termsVersion);
		activity.startActivityForResult(intent, AGREEMENT_REQUEST_CODE);
	}

	////////////////////////////////////////////////////////////////////////////
	// System intents
	////////////////////////////////////////////////////////////////////////////

	public static void startActionCall(Context context, String phoneNumber) {
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
	}

	/**
	 * A scanner result for a code typed by hand, in the form the scanner returns a scanned one.
	 */
	public static Intent getQRIntent(String action, String contents) {
		Intent intent = new Intent(action);
		intent.putExtra(IntentIntegrator.SCAN_RESULT, contents);
		intent.putExtra(IntentIntegrator.SCAN_RESULT_FORMAT, "QR_CODE");
		return intent;
	}

	/**
	 * The settings: language, location and distance unit, and the search filters (brand, fuel,
	 * price type, amenities) from the init payload. With FILTERS_ONLY only the filters show. Every
	 * choice is written through GBPreferenceManager at once.
	 */
	public static class SettingsActivity extends PreferenceActivity {

		public static final String FILTERS_ONLY = "filters_only";

		private GBPreferenceManager prefs;

		@SuppressWarnings("deprecation")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			prefs = new GBPreferenceManager(this);
			PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
			setPreferenceScreen(screen);

			if (!getIntent().getBooleanExtra(FILTERS_ONLY, false)) {
				addGeneralPreferences(screen);
			}
			GBApplication application = GBApplication.getInstance();
			if (application.getGlobalVars().initResponse != null && application.getGlobalVars().initResponse.getPayload() != null) {
				addFilterPreferences(screen, application.getGlobalVars().initResponse.getPayload());
			}
		}

		private void addGeneralPreferences(PreferenceScreen screen) {
			PreferenceCategory general = addCategory(screen, "Settings");

			List<String> names = new ArrayList<String>();
			List<String> codes = new ArrayList<String>();
			names.add("Default");
			codes.add(GBPreferenceManager.DEFAULT_LANGUAGE);
			// Reading the resolved language makes sure the language list exists.
			LanguageUtils.getResolvedLanguage();
			for (SupportedLanguage language : GBApplication.getInstance().getAppSettings().getLanguages().getSupportedLanguages()) {
				names.add(language.getLanguageCodeDisplayName());
				codes.add(language.getLanguageCode());
			}
			addList(general, "Language", names, codes, prefs.getLanguagePreference(), new ValueListener() {
				@Override
				public void valueChanged(String value) {
					prefs.setLanguagePreference(value);
				}
			});

			CheckBoxPreference gps = new CheckBoxPreference(this);
			gps.setPersistent(false);
			gps.setTitle("Use my location");
			gps.setChecked(prefs.getGpsRegistry());
			gps.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					prefs.setGpsRegistry((Boolean) newValue);
					return true;
				}
			});
			general.addPreference(gps);

			List<String> units = new ArrayList<String>();
			units.add("Miles");
			units.add("Kilometers");
			List<String> unitValues = new ArrayList<String>();
			unitValues.add("0");
			unitValues.add("1");
			addList(general, "Distance", units, unitValues, String.valueOf(prefs.getDistanceUsed()), new ValueListener() {
				@Override
				public void valueChanged(String value) {
					prefs.setDistanceUsed(Integer.parseInt(value));
				}
			});
		}

		private void addFilterPreferences(PreferenceScreen screen, InitPayload payload) {
			PreferenceCategory filters = addCategory(screen, "Filters");

			if (payload.getBrands() != null && payload.getBrands().size() > 1) {
				List<String> names = new ArrayList<String>();
				List<String> ids = new ArrayList<String>();
				for (Brand brand : payload.getBrands()) {
					names.add(brand.getName());
					ids.add(String.valueOf(brand.getBrandId()));
				}
				addList(filters, "Brand", names, ids, String.valueOf(prefs.getCurrentBrand()), new ValueListener() {
					@Override
					public void valueChanged(String value) {
						prefs.setCurrentBrand(Integer.parseInt(value));
					}
				});
			}
			if (payload.getFilterGroups() == null) {
				return;
			}
			if (payload.getFilterGroups().getFuelTypes() != null) {
				addFilterList(filters, "Fuel", payload.getFilterGroups().getFuelTypes(), prefs.getFuelPreference(), new ValueListener() {
					@Override
					public void valueChanged(String value) {
						prefs.setFuelPreference(Integer.parseInt(value));
					}
				});
			}
			if (payload.getFilterGroups().getPriceTypes() != null) {
				addFilterList(filters, "Price type", payload.getFilterGroups().getPriceTypes(), prefs.getPriceTypePreference(),
					new ValueListener() {
						@Override
						public void valueChanged(String value) {
							prefs.setPriceTypePreference(Integer.parseInt(value));
						}
					});
			}
			if (payload.getFilterGroups().getAmenities() != null) {
				PreferenceCategory amenities = addCategory(screen, "Amenities");
				for (FilterGroup group : payload.getFilterGroups().getAmenities()) {
					for (final FeatureFilter filter : group.getFilters()) {
						CheckBoxPreference amenity = new CheckBoxPreference(this);
						amenity.setPersistent(false);
						amenity.setTitle(filter.getDisplayName());
						amenity.setChecked(prefs.getAmenityFilters().contains(filter.getFeatureId()));
						amenity.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
							@Override
							public boolean onPreferenceChange(Preference preference, Object newValue) {
								ArrayList<Integer> chosen = prefs.getAmenityFilters();
								chosen.remove(Integer.valueOf(filter.getFeatureId()));
								if ((Boolean) newValue) {
									chosen.add(filter.getFeatureId());
								}
								prefs.setAmenityFilters(chosen);
								return true;
							}
						});
						amenities.addPreference(amenity);
					}
				}
			}
		}

		private PreferenceCategory addCategory(PreferenceScreen screen, String title) {
			PreferenceCategory category = new PreferenceCategory(this);
			category.setTitle(title);
			screen.addPreference(category);
			return category;
		}

		private void addFilterList(PreferenceCategory category, String title, FilterGroup group, int current, ValueListener listener) {
			List<String> names = new ArrayList<String>();
			List<String> ids = new ArrayList<String>();
			for (FeatureFilter filter : group.getFilters()) {
				names.add(filter.getDisplayName());
				ids.add(String.valueOf(filter.getFeatureId()));
			}
			addList(category, title, names, ids, String.valueOf(current), listener);
		}

		private void addList(PreferenceCategory category, String title, List<String> names, List<String> values, String current,
				final ValueListener listener) {
			final ListPreference list = new ListPreference(this);
			list.setPersistent(false);
			list.setTitle(title);
			list.setDialogTitle(title);
			list.setEntries(names.toArray(new CharSequence[names.size()]));
			list.setEntryValues(values.toArray(new CharSequence[values.size()]));
			list.setValue(current);
			list.setSummary(list.getEntry());
			list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					listener.valueChanged((String) newValue);
					list.setSummary(list.getEntries()[list.findIndexOfValue((String) newValue)]);
					return true;
				}
			});
			category.addPreference(list);
		}

		private interface ValueListener {
			void valueChanged(String value);
		}
	}
}
