/*
 * Builds and runs the side navigation drawer for a StandardActivity. It inflates the drawer layout
 * and fills a styled list with one row model per section in the app settings' drawer button order.
 * It also opens, closes, locks and badges the drawer. Row models live in the static
 * drawerRowModelList and are added only while the static isModelCreated flag is false, so later
 * controllers reuse them until reset() clears them. setStandardActivity must supply the second
 * activity reference before createDrawerLayoutContent, setDrawer or updateBadges run. Web view
 * icons load on background threads and post back through the activity's handler, and the static
 * lastState lets a new screen restore the drawer as the user left it.
 */
package com.solbetor.finder.controllers;

import BradeVik.StyledViewInterface.DrawableHolder;

import BradeVik.StyledDrawerLayout;
import BradeVik.StyledImageView;
import BradeVik.StyledLinearLayout;
import BradeVik.StyledListView;
import BradeVik.ViewStyler;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solbetor.finder.R;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.entities.styledviewdata.StyledView;
import com.solbetor.finder.entities.unsorted.WebViewDescription;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.objects.models.drawer.DrawerArrayList;
import com.solbetor.finder.objects.models.drawer.DrawerRowModel;
import com.solbetor.finder.objects.models.drawer.DrawerSection;
import com.solbetor.finder.objects.models.drawer.DrawerSectionFactory;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.SearchBar;
import com.solbetor.finder.ui.lists.adapters.DrawerAdapter;
import com.solbetor.finder.ui.lists.views.DrawerRowView;
import com.solbetor.finder.utils.KeyboardUtilities;
import com.solbetor.finder.utils.UIUtils;
import com.solbetor.finder.utils.VerifyFields;
import com.solbetor.finder.utils.drawable.StateListDrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawerController {
	/**
	 * Values held in lastState, written by open(), close() and the toggle callbacks and read by
	 * setToLastKnownState.
	 */
	public final static int STATE_CLOSED = 2;
	public final static int STATE_OPENED = 1;
	/**
	 * Values of the settings' side bar state, read by setInitialState; UNKNOWN and any unlisted
	 * value fall through to closing the drawer.
	 */
	public final static int SIDE_BAR_STATE_UNKNOWN = 0;
	public final static int SIDE_BAR_STATE_ALWAYS_OPENED = 1;
	public final static int SIDE_BAR_STATE_OPEN_UNTIL_MANUAL = 2;
	public final static int SIDE_BAR_STATE_ALWAYS_CLOSED = 3;
	/**
	 * Returned when a section has no known row or the adapter is absent; updateBadgeOnRow ignores
	 * any index not above it.
	 */
	private static final int UNKNOWN_ROW = -1;
	/**
	 * Static, so it outlives a controller: once true, addDrawerRow ignores new rows until reset()
	 * clears it.
	 */
	private static boolean isModelCreated = false;
	/**
	 * Static; after the first setInitialState on a drawer-enabled app, later screens restore
	 * lastState instead of re-reading the side bar setting.
	 */
	private static boolean hasInitialStateBeenSet = false;
	private static int lastState = STATE_CLOSED;

	/**
	 * Reference from the constructor; reset() nulls it, which is why many methods check it first.
	 */
	private StandardActivity standardActivity;
	/**
	 * Set only through setStandardActivity; the list, search bar, toggle and badge code read this
	 * reference.
	 */
	private StandardActivity safeStandardActivity;
	/**
	 * Lets the anonymous Runnable in setDrawerAdapter pass the outer controller, since this inside
	 * it would be the Runnable.
	 */
	private DrawerController thisDrawerController = this;
	private View.OnClickListener clickListener;
	//UI
	private StyledDrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private StyledListView drawerListView;
	private StyledLinearLayout drawerSuperLayout;
	private StyledLinearLayout drawerContentLayout;
	private SearchBar drawerSearchBar;
	private DrawerAdapter drawerAdapter;
	//Drawer data

	private List<WebViewDescription> webviewDescriptionList;
	/**
	 * Section ids in drawer order; the badge rules check it to see whether a MESSAGES row exists.
	 */
	private List<Integer> drawerOrderList;
	/**
	 * Static and public, so every controller instance and its adapter share the same row models.
	 */
	public static DrawerArrayList drawerRowModelList;

	/**
	 * Stores the activity and prepares data only; no views exist until createDrawerLayout and
	 * createDrawerLayoutContent run.
	 */
	public DrawerController(StandardActivity standardActivity) {
		this.standardActivity = standardActivity;
		setDrawerOrder();
		setVariables();
	}

	/**
	 * Also called by reset(); the row list is created only when null, so an existing shared list
	 * survives new controllers.
	 */
	private void setVariables() {
		clickListener = new DrawerClickListener();
		webviewDescriptionList = new ArrayList<WebViewDescription>();
		setDrawerOrder();

		if (drawerRowModelList == null) {
			drawerRowModelList = new DrawerArrayList();
		}

	}

	/**
	 * Inflates with no parent, so the caller must attach the layout; it starts unlocked, and
	 * createDrawerContent locks it closed when the app has no drawer.
	 */
	public void createDrawerLayout() {
		setDrawerLayout((StyledDrawerLayout) ((LayoutInflater) standardActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer, null));
		getDrawerLayout().setDrawerLockMode(StyledDrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Needs createDrawerLayout and setStandardActivity first, because it looks up views in the
	 * inflated layout and its helpers read safeStandardActivity. The list view must exist before
	 * createSearchBar adds a header to it.
	 */
	public void createDrawerLayoutContent() {
		drawerContentLayout = (StyledLinearLayout) getDrawerLayout().findViewById(R.id.drawer_content);
		drawerContentLayout.setID("");

		drawerSuperLayout = (StyledLinearLayout) getDrawerLayout().findViewById(R.id.left_drawer);
		drawerSuperLayout.setID("Drawer");
		drawerSuperLayout.setOnClickListener(standardActivity);
		ViewStyler.styleView(drawerSuperLayout);

		addListView();
		createSearchBar();

		// Badges need the adapter, so rows change only once setDrawerAdapter has run.
		updateBadges();
	}

	/**
	 * Back navigation follows the activity, then is forced on when this screen's section is a
	 * drawer button, because the toggle works through the home button.
	 */
	public void setDrawer() {
		safeStandardActivity.getActionBar().setDisplayHomeAsUpEnabled(safeStandardActivity.hasBackButton());

		if (shouldShowDrawerIcon()) {
			drawerToggle = new ActionBarDrawerToggle(safeStandardActivity, getDrawerLayout(), getDrawerPattyImage(), R.string.open_drawer, R.string.closed_drawer) {

				@Override
				public void onDrawerClosed(View view) {
					safeStandardActivity.getActionBar().setTitle(safeStandardActivity.getActionBar().getTitle());
					lastState = STATE_CLOSED;
					KeyboardUtilities.hideKeyboard(safeStandardActivity);
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					// Recorded so SIDE_BAR_STATE_OPEN_UNTIL_MANUAL stops auto-opening the drawer
					// on later screens.
					safeStandardActivity.getPrefs().setSidebarOpenedByUserState(true);
					safeStandardActivity.getActionBar().setTitle(safeStandardActivity.getActionBar().getTitle());
					lastState = STATE_OPENED;
					KeyboardUtilities.hideKeyboard(safeStandardActivity);
				}
			};

			getDrawerLayout().setDrawerListener(drawerToggle);

			safeStandardActivity.getActionBar().setDisplayHomeAsUpEnabled(true);
			safeStandardActivity.getActionBar().setHomeButtonEnabled(true);
		}
	}

	/**
	 * Dark icon when the settings say the action bar uses black icons, otherwise the white one.
	 */
	private int getDrawerPattyImage() {
		return standardActivity.getGBApplication().getAppSettings().getHasBlackActionBarIcons() ? R.drawable.ic_navigation_drawer : R.drawable.ic_navigation_drawer_white;
	}

	/**
	 * Runs only with a valid init payload. A WEBVIEW id becomes one row per matching web view, and
	 * every other id becomes one standard row. Icon downloads start only when rows exist. The
	 * adapter is set in both branches, so a locked drawer still gets a list.
	 */
	public void createDrawerContent() {
		GBApplication application = GBApplication.getInstance();
		if (standardActivity != null && standardActivity.isInitPayloadValid()) {
			if (application.getAppSettings().getHasDrawer()) {
				for (Integer sectionId : application.getAppSettings().getDrawerButtonOrder()) {
					if (sectionId == AppSections.WEBVIEW) {
						addWebviewRows(sectionId, application);
					} else {
						addStandardRow(sectionId, application);
					}
				}

				// Marks the shared model as built, so a second call or a later controller adds no
				// rows.
				if (drawerRowModelList != null && drawerRowModelList.size() > 0) {
					isModelCreated = true;
					startRetrievingWebViewImages();
				}
			} else {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			setDrawerAdapter();
		}
	}

	/**
	 * The list background uses the separator color, so gaps between rows show it. The weight of 1
	 * lets the list take the remaining height.
	 */
	private void addListView() {
		drawerListView = new StyledListView("", safeStandardActivity);

		drawerListView.setBackgroundColor(safeStandardActivity.getGBApplication().getAppSettings().getSideBarSeparatorColor());

		drawerListView.setCacheColorHint(Color.TRANSPARENT);
		drawerListView.setFadingEdgeLength(0);
		styleSeparator();

		drawerContentLayout.addView(drawerListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		// An empty footer, together with footer dividers enabled in styleSeparator, gives a
		// divider under the last row.
		drawerListView.addFooterView(new View(safeStandardActivity));
	}

	/**
	 * Posted to the UI thread because the list view may only be touched there; the adapter shows
	 * whatever rows the shared list holds at that moment.
	 */
	private void setDrawerAdapter() {
		if (standardActivity != null) {
			standardActivity.runOnUiThread(new Runnable() {
				public void run() {
					drawerAdapter = new DrawerAdapter(thisDrawerController, drawerRowModelList, standardActivity, clickListener);
					drawerListView.setAdapter(drawerAdapter);
				}
			});
		}
	}

	/**
	 * The search bar sits in a list header, so it scrolls with the rows; its near-me and refresh
	 * buttons stay hidden in the drawer.
	 */
	private void createSearchBar() {
		if (safeStandardActivity.getGBApplication().getAppSettings().hasDrawerSearchBar()) {
			StyledLinearLayout drawerSearchBarBack = new StyledLinearLayout(safeStandardActivity);
			drawerSearchBarBack.setID("Header");
			drawerListView.addHeaderView(drawerSearchBarBack);
			drawerSearchBar = SearchBar.addSearchBarToLayout(drawerSearchBarBack, safeStandardActivity.getBrand(), clickListener, safeStandardActivity);
			drawerSearchBar.getNearMeButton().setVisibility(View.GONE);
			drawerSearchBar.getRefreshButton().setVisibility(View.GONE);
		}
	}

	private void addStandardRow(int sectionId, GBApplication application) {
		addDrawerRow(getDrawerSection(sectionId, application), sectionId, null);
	}

	private DrawerSection getDrawerSection(int sectionId, GBApplication application) {
		return DrawerSectionFactory.getSectionForId(sectionId, application.getAppSettings());
	}

	/**
	 * Keeps only web views whose display location is 6. Each match gets a fresh section lookup
	 * carrying its title, subtitle and normal icon URL. Each kept description is also queued for
	 * the icon threads. A missing response, payload or list adds nothing.
	 */
	private void addWebviewRows(int sectionId, GBApplication application) {
		if (application.getGlobalVars().initResponse != null && application.getGlobalVars().initResponse.getPayload() != null && application.getGlobalVars().initResponse.getPayload().getWebViews() != null) {
			List<WebViewDescription> webViews = application.getGlobalVars().initResponse.getPayload().getWebViews();

			for (int i = 0; i < application.getGlobalVars().initResponse.getPayload().getWebViews().size(); i++) {
				WebViewDescription webviewDescription = webViews.get(i);
				if (webviewDescription.getDisplayLocation() == 6) {
					DrawerSection webDrawerSection = getDrawerSection(sectionId, application);
					webDrawerSection.setTitle(webviewDescription.getTitle());
					webDrawerSection.setSubtitle(webviewDescription.getSubtitle());
					webDrawerSection.setImageUrl(webviewDescription.getIconImageUrls().getNormal());
					addDrawerRow(webDrawerSection, sectionId, webViews.get(i));
					addWebViewDescription(webviewDescription);
				}
			}
		}
	}

	/**
	 * Adds nothing unless the section and shared list exist, the model isn't built yet, and
	 * settings and activity are present. A throwaway styled image view, named from the section's
	 * style id, is styled so the row can copy its drawable, rounded corner and border.
	 */
	public void addDrawerRow(DrawerSection drawerSection, int id, Object extra) {
		GBApplication application = GBApplication.getInstance();

		if (drawerSection != null && drawerRowModelList != null && !isModelCreated && application.getAppSettings() != null && standardActivity != null) {
			int[] icons = new int[]{drawerSection.getImageId()};
			String iconName = "Drawer" + drawerSection.getStyleId() + "drawer_icon";
			StyledImageView buttonIconImageView = new StyledImageView(iconName, standardActivity);
			ViewStyler.setBackground(buttonIconImageView, new DrawableHolder(icons, UIUtils.NO_DRAWABLE, iconName));
			ViewStyler.styleView(buttonIconImageView);

			DrawerRowModel drawerRowModel = new DrawerRowModel();
			drawerRowModel.setClickListener(clickListener);
			drawerRowModel.setExtra(extra);
			drawerRowModel.setId(id);
			drawerRowModel.setImageUrl(drawerSection.getImageUrl());
			drawerRowModel.setShowBadge(shouldRowShowBadge(id));
			// Title and subtitle come from the settings, given the style id and the section's own
			// text.
			drawerRowModel.setTitle(application.getAppSettings().getSidebarTitle(drawerSection.getStyleId(), drawerSection.getTitle()));
			drawerRowModel.setSubtitle(application.getAppSettings().getSidebarSubtitle(drawerSection.getStyleId(), drawerSection.getSubtitle()));
			drawerRowModel.setStyleId(drawerSection.getStyleId());
			drawerRowModel.setBadgeText(getBadgeText(id));
			drawerRowModel.setImageDrawable(buttonIconImageView.getDrawable());
			// Relies on styling having stored a StyledView under the style_tag key of the view.
			drawerRowModel.setImageRoundedCorner(((StyledView) buttonIconImageView.getTag(R.id.style_tag)).getRoundedCorner());
			drawerRowModel.setImageBorder(buttonIconImageView.getBorder());

			drawerRowModelList.add(drawerRowModel);
		}
	}

	/**
	 * Divider height is the setting in dp times screen density, so 1 × 2.0 gives 2 px; the cast
	 * drops any fraction. Header dividers are off, so no line appears under the search bar header.
	 */
	public void styleSeparator() {
		drawerListView.setDivider(new ColorDrawable(safeStandardActivity.getGBApplication().getAppSettings().getSideBarSeparatorColor()));
		drawerListView.setDividerHeight((int) (safeStandardActivity.getGBApplication().getAppSettings().getSideBarSeparatorHeight() * safeStandardActivity.getMetrics().density));
		drawerListView.setCacheColorHint(Color.TRANSPARENT);
		drawerListView.setHeaderDividersEnabled(false);
		drawerListView.setFooterDividersEnabled(true);
	}

	/**
	 * Closing runs 50 ms later through the activity handler while lastState changes at once.
	 * Nothing happens if the activity, handler or layout is missing.
	 */
	public void close() {
		if (standardActivity != null && standardActivity.getHandler() != null && drawerLayout != null) {
			standardActivity.getHandler().postDelayed(new Runnable() {
				public void run() {
					drawerLayout.closeDrawer(drawerSuperLayout);
				}
			}, 50);
			lastState = STATE_CLOSED;
		}
	}

	/**
	 * Unlike close(), opening runs at once and needs no activity.
	 */
	public void open() {
		if (drawerLayout != null && drawerSuperLayout != null) {
			drawerLayout.openDrawer(drawerSuperLayout);
			lastState = STATE_OPENED;
		}
	}

	public void enable() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public void disable() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Only LOCK_MODE_LOCKED_CLOSED counts as disabled; any other lock mode reports enabled.
	 */
	public boolean isEnabled() {
		return drawerLayout.getDrawerLockMode(drawerSuperLayout) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
	}

	/**
	 * True only when an open drawer is being closed, so the caller can treat the back press as
	 * handled.
	 */
	public boolean backButtonPressed() {
		boolean isOpen = false;
		if (drawerLayout != null && drawerSuperLayout != null && drawerLayout.isDrawerOpen(drawerSuperLayout)) {
			close();
			isOpen = true;
		}
		return isOpen;
	}

	/**
	 * False when setDrawer created no toggle because this screen shows no drawer icon.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return drawerToggle != null && drawerToggle.onOptionsItemSelected(item);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	public void syncState() {
		if (drawerToggle != null) {
			drawerToggle.syncState();
		}
	}

	/**
	 * Refreshes the three rows that can carry badges; skipped until setStandardActivity has
	 * supplied the activity.
	 */
	public void updateBadges() {
		if (safeStandardActivity != null) {
			safeStandardActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					updateBadgeOnRow(AppSections.MORE);
					updateBadgeOnRow(AppSections.MESSAGES);
					updateBadgeOnRow(AppSections.DEALS);
				}
			});


		}
	}

	/**
	 * Touches only rows on screen: getChildAt counts visible children, so an off-screen row gives
	 * null and is skipped. For example, adapter index 3, one header and first visible position 0
	 * give child 3 − 1 + 1 − 0 = 3.
	 */
	public void updateBadgeOnRow(final int id) {
		if (standardActivity != null && drawerListView != null && drawerAdapter != null) {
			int index = getDrawerAdapterIndexForSection(id);
			if (index > UNKNOWN_ROW) {
				// The adapter keeps position + 1; the list's children count its header views too.
				final DrawerRowView drawerRowView = (DrawerRowView) drawerListView.getChildAt(index - 1 + drawerListView.getHeaderViewsCount() - drawerListView.getFirstVisiblePosition());
				if (drawerRowView != null) {
					standardActivity.getHandler().post(new Runnable() {
						public void run() {
							drawerRowView.updateBadge(getBadgeText(id));
						}
					});
				}
			}
		}
	}

	/**
	 * MORE, DEALS and MESSAGES map to indices the adapter keeps; any other id, or no adapter,
	 * gives UNKNOWN_ROW.
	 */
	private int getDrawerAdapterIndexForSection(int sectionId) {
		int index = UNKNOWN_ROW;
		if (drawerAdapter != null) {
			switch (sectionId) {
				case AppSections.MORE:
					index = drawerAdapter.getMoreButtonIndex();
					break;
				case AppSections.DEALS:
					index = drawerAdapter.getDealsButtonIndex();
					break;
				case AppSections.MESSAGES:
					index = drawerAdapter.getMessagesButtonIndex();
			}
		}

		return index;
	}

	/**
	 * Skips empty URLs and missing drawables. The update is posted to the handler because the
	 * shown caller runs on a background thread.
	 */
	public void updateWebIconOnRow(final String url, final StateListDrawable iconDrawable) {
		if (standardActivity != null && drawerAdapter != null && !VerifyFields.isNull(url) && iconDrawable != null) {
			standardActivity.getHandler().post(new Runnable() {
				public void run() {
					// The row is matched by the normal icon URL, which addWebviewRows also stored
					// as the row's image URL.
					drawerAdapter.updateIconOnRow(AppSections.WEBVIEW, url, iconDrawable);
				}
			});
		}
	}

	/**
	 * MESSAGES and DEALS always show a badge. MORE shows one only when the order has no MESSAGES
	 * row, so the count appears once; with a null order, MORE shows none.
	 */
	public boolean shouldRowShowBadge(int id) {
		return (id == AppSections.MORE && drawerOrderList != null && !drawerOrderList.contains(AppSections.MESSAGES)) || id == AppSections.MESSAGES || id == AppSections.DEALS;
	}

	/**
	 * Empty when the order is unknown or the id carries no badge. MESSAGES, and MORE when there is
	 * no MESSAGES row, read the more-badge text; DEALS reads the deals text.
	 */
	private String getBadgeText(int id) {
		String badgeCount = "";
		if (drawerOrderList == null) {
			return "";
		} else if (id == AppSections.MORE && !drawerOrderList.contains(AppSections.MESSAGES)) {
			badgeCount = standardActivity.getGBApplication().getGlobalVars().getMoreBadgeText();
		} else if (id == AppSections.MESSAGES) {
			badgeCount = standardActivity.getGBApplication().getGlobalVars().getMoreBadgeText();
		} else if (id == AppSections.DEALS) {
			badgeCount = standardActivity.getGBApplication().getGlobalVars().getDealsBadgeText();
		}
		return badgeCount;
	}

	/**
	 * Leaves drawerOrderList untouched when the activity or its settings are missing, and badge
	 * code then treats the order as unknown.
	 */
	private void setDrawerOrder() {
		if (standardActivity != null && standardActivity.getGBApplication().getAppSettings() != null) {
			setDrawerOrderList(standardActivity.getGBApplication().getAppSettings().getDrawerButtonOrder());
		}
	}

	private void addWebViewDescription(WebViewDescription webviewDescription) {
		webviewDescriptionList.add(webviewDescription);
	}

	/**
	 * One thread per queued web view. Each re-checks the size before reading, then downloads the
	 * icon and hands it to its row.
	 */
	private void startRetrievingWebViewImages() {
		// The threads keep the list and activity they start with: reset() drops both.
		final List<WebViewDescription> webviewDescriptions = webviewDescriptionList;
		final StandardActivity activity = standardActivity;
		for (int i = 0; i < webviewDescriptions.size(); i++) {
			final int index = i;
			Thread webImageViewThread = new Thread() {
				public void run() {
					if (webviewDescriptions.size() > index) {
						WebViewDescription webviewDescription = webviewDescriptions.get(index);
						if (webviewDescription != null && !VerifyFields.isNull(webviewDescription.getUrl())) {
							StateListDrawable webImageDrawableList = StateListDrawableUtils.retrieveDrawable(webviewDescription, activity);
							setWebviewButtonImage(webviewDescription, webImageDrawableList);
						}
					}
				}
			};
			webImageViewThread.start();

		}
	}

	/**
	 * Shows the toggle only when the app has a drawer and this screen's section is one of the
	 * drawer buttons.
	 */
	private boolean shouldShowDrawerIcon() {
		return safeStandardActivity.getGBApplication().getAppSettings().getHasDrawer() ? UIUtils.intIsInArray(safeStandardActivity.getAppSectionId(), safeStandardActivity.getGBApplication().getAppSettings().getDrawerButtonOrder()) : false;
	}

	/**
	 * Settings apply only on the first call after start or reset(). ALWAYS_OPENED opens;
	 * OPEN_UNTIL_MANUAL opens until the user has once opened the drawer; anything else closes.
	 * With no drawer it closes and leaves the flag false, so the settings are read again next
	 * time.
	 */
	public void setInitialState() {
		if (hasInitialStateBeenSet) {
			setToLastKnownState();
		} else {
			if (!standardActivity.getGBApplication().getAppSettings().getHasDrawer()) {
				close();
			} else {
				int sideBarState = standardActivity.getGBApplication().getAppSettings().getSideBarState();
				if (sideBarState == SIDE_BAR_STATE_ALWAYS_OPENED) {
					open();
				} else if (sideBarState == SIDE_BAR_STATE_OPEN_UNTIL_MANUAL && !standardActivity.getPrefs().getSidebarOpenedByUserState()) {
					open();
				} else if (sideBarState == SIDE_BAR_STATE_ALWAYS_CLOSED) {
					close();
				} else {
					close();
				}
				hasInitialStateBeenSet = true;
			}
		}
	}

	private void setToLastKnownState() {
		if (lastState == STATE_OPENED) {
			open();
		} else {
			close();
		}
	}

	public StyledDrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	public void setDrawerLayout(StyledDrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
	}

	public StyledLinearLayout getDrawerContent() {
		return drawerContentLayout;
	}

	public void setDrawerContent(StyledLinearLayout drawerContent) {
		this.drawerContentLayout = drawerContent;
	}

	public SearchBar getDrawerSearchBar() {
		return drawerSearchBar;
	}

	public void setDrawerSearchBar(SearchBar drawerSearchBar) {
		this.drawerSearchBar = drawerSearchBar;
	}

	private void setWebviewButtonImage(WebViewDescription webviewDescription, StateListDrawable iconDrawable) {
		if (webviewDescription != null && iconDrawable != null) {
			updateWebIconOnRow(webviewDescription.getIconImageUrls().getNormal(), iconDrawable);
		}
	}

	public List<Integer> getDrawerOrderList() {
		return drawerOrderList;
	}

	public void setDrawerOrderList(List<Integer> drawerOrderList) {
		this.drawerOrderList = drawerOrderList;
	}

	/**
	 * Drops the activity, order, listener and shared rows, then setVariables creates a new
	 * listener and empty lists. drawerOrderList stays null because the activity is already gone.
	 * Clearing the static flags lets the next createDrawerContent rebuild rows and setInitialState
	 * re-read the settings.
	 */
	public void reset() {
		standardActivity = null;
		drawerOrderList = null;
		clickListener = null;
		webviewDescriptionList = null;
		drawerRowModelList = null;
		setVariables();
		isModelCreated = false;
		hasInitialStateBeenSet = false;
	}

	/**
	 * Sets only the second reference; the constructor's reference is unchanged.
	 */
	public void setStandardActivity(StandardActivity thisActivity) {
		this.safeStandardActivity = thisActivity;
	}


	/**
	 * Re-enables buttons only when onDrawerSFClick returns false; when it returns true,
	 * re-enabling is left to the activity.
	 */
	private class DrawerClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			//Disable buttons here to prevent double taps from firing the button twice
			if (standardActivity.isButtonsEnabled()) {
				standardActivity.disableButtons();
				if (!standardActivity.onDrawerSFClick(view)) {
					standardActivity.enableButtons();
				}
			}
		}
	}
}
