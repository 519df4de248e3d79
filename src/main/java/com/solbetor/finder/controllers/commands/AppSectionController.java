/*
 * Turns a section id into the matching screen or action for a StandardActivity. clickedView reads
 * the id from the view, and clickedId catches a click on the section already shown. openSection
 * then dispatches on the id, either to an Intents starter or to the private helpers for favorites,
 * web views, the scanner, the store page and sharing. Each path returns whether it opened
 * something, and the caller reads false as an unhandled click. Texts come from the AppSettings of
 * the activity's application for the default brand, with built-in English text when a key has no
 * value.
 */
package com.solbetor.finder.controllers.commands;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solbetor.finder.Intents;
import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.controllers.SafeDialogFactory;
import com.solbetor.finder.controllers.ToastFactory;
import com.solbetor.finder.entities.queries.requests.StationListRequest;
import com.solbetor.finder.entities.queries.requests.WebViewRequest;
import com.solbetor.finder.entities.unsorted.WebViewDescription;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.screens.CancellingWebviewActivity;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.dialogs.SafeDialogListener;
import com.solbetor.finder.utils.Favorites;

import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;

import java.util.List;

/**
 * Opens the app sections. A clicked view names its section by its view id (drawer rows, home
 * buttons, the near-me button) and may carry a tag, such as the WebViewDescription of a web view
 * row. Clicking the section the activity already shows is handed back to the activity.
 */
public class AppSectionController {

    /**
     * Request type numbers given to StationListRequest for the near-me list and the favorites
     * list.
     */
    private static final int NEAR_ME_REQUEST_TYPE = 3;
    private static final int FAVORITES_REQUEST_TYPE = 4;
    /**
     * Web store page prefix with the package name appended. It is the fallback when no app handles
     * the market: link, and it is also the link in the default share text.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * The activity supplies the current section id, the drawer, the location and the app settings,
     * and it is the context for every intent, dialog and toast started here.
     */
    private final StandardActivity activity;
    private final Intents intents;

    public AppSectionController(StandardActivity activity) {
        this.activity = activity;
        // Built once over the same activity, so every Intents starter below opens its screen from
        // this activity.
        this.intents = new Intents(activity);
    }

    /**
     * Returns false when the view opens no section, so the caller treats the click as unhandled.
     */
    public boolean clickedView(View view) {
        return clickedId(view.getId(), view);
    }

    public boolean clickedId(int id, View view) {
        // A click on the section already on screen opens nothing new. The drawer closes, the
        // activity gets the id to handle itself, and the click always counts as handled.
        if (id == activity.getAppSectionId()) {
            activity.closeDrawer();
            activity.currentSectionClicked(id);
            return true;
        }
        // A null view passes no extra, so a web view section reached this way returns false.
        return openSection(id, view != null ? view.getTag() : null);
    }

    /**
     * The extra is what the clicked view carried; only web view sections need it.
     */
    public boolean openSection(int id, Object extra) {
        // Sections that start a screen through Intents return true. Near me, favorites and web
        // view return whether anything opened, and an unknown id returns false.
        switch (id) {
        case AppSections.NEAR_ME:
            return clickNearMe();
        case AppSections.FAVORITES:
            return openFavorites();
        case AppSections.GAMES:
            intents.startGamesHomeScreen();
            return true;
        case AppSections.DEALS:
            intents.startPromotions();
            return true;
        case AppSections.REWARDS:
            intents.startRewards();
            return true;
        case AppSections.SEARCH:
            intents.startSearch();
            return true;
        case AppSections.WEBVIEW:
            return openWebView(extra);
        case AppSections.MORE:
            intents.startMore();
            return true;
        case AppSections.TIRE_CARE:
            intents.startTireCare();
            return true;
        case AppSections.MESSAGES:
            intents.startMessages();
            return true;
        case AppSections.HOME:
            intents.startMain();
            return true;
        case AppSections.SCANNER:
            openScanner();
            return true;
        case AppSections.RATE:
            openStorePage();
            return true;
        case AppSections.SHARE:
            shareApp();
            return true;
        case AppSections.NCR:
            // NCR opens nothing, so the click stays unhandled and the buttons stay enabled.
            intents.startNcr();
            return false;
        default:
            return false;
        }
    }

    /**
     * Lists the stations around the device, nearest first. Without a location a toast says so and
     * false tells that nothing opened.
     */
    public boolean clickNearMe() {
        if (activity.getLocation() == null) {
            // The message is a settings key, so ToastFactory shows its translation for the default
            // brand, or the key text itself when the settings have none.
            ToastFactory.showMessage(activity, "listscreen|gps_error", getAppSettings().getDefaultBrand());
            return false;
        }
        intents.startStationList(new StationListRequest(activity, NEAR_ME_REQUEST_TYPE, ""), "");
        return true;
    }

    /**
     * IntentIntegrator starts the zxing scan on the given activity, and that activity is the one
     * that receives the scan result.
     */
    public void startQRScan(Activity scanningActivity) {
        IntentIntegrator.initiateScan(scanningActivity);
    }

    private boolean openFavorites() {
        // With no favorites, a toast explains why nothing opens and false is returned. Otherwise
        // the stored station ids go into the request, so the list holds just those stations.
        List<Integer> favorites = Favorites.getFavorites();
        if (favorites.isEmpty()) {
            ToastFactory.showMessage(activity, "StationList.Toast.NoFavorites", "You have no favorites to display.", getAppSettings().getDefaultBrand(), new Object[0]);
            return false;
        }
        StationListRequest request = new StationListRequest(activity, FAVORITES_REQUEST_TYPE, "");
        request.setStationList(favorites);
        intents.startStationList(request, "");
        return true;
    }

    private boolean openWebView(Object extra) {
        // Only a WebViewDescription tag can open a web view, so any other tag, or a null one,
        // leaves the click unhandled.
        if (!(extra instanceof WebViewDescription)) {
            return false;
        }
        WebViewDescription webView = (WebViewDescription) extra;
        // A method value of 1 counts as a post. A post sends a WebViewRequest built on the
        // activity, while any other value sends null and passes true in the !post slot.
        boolean post = webView.getHttpMethod() == 1;
        // Stacked navigation is requested only when the page stays in the app; an external open
        // passes false there, whatever isNavigationShouldStack returns.
        CancellingWebviewActivity.showCancellingWebView(webView.getUrl(), CancellingWebviewActivity.NO_SUCCESS_STRING,
                CancellingWebviewActivity.NO_ERROR_STRING, post ? new WebViewRequest(activity) : null, webView.getTitle(),
                !webView.isOpenUrlExternally() && webView.isNavigationShouldStack(), webView.isOpenUrlExternally(), !post,
                webView.isShowTitleBar(), activity, activity);
        return true;
    }

    /**
     * The scanner warning comes first; its OK starts the scan.
     */
    private void openScanner() {
        // The scan is started from afterDismiss, so it begins only once the dialog has been
        // dismissed.
        SafeDialogFactory.createScannerDialog(activity, new SafeDialogListener() {
            @Override
            public void afterDismiss() {
                startQRScan(activity);
            }
        }).show();
    }

    private void openStorePage() {
        String packageName = activity.getPackageName();
        try {
            // The market: URI opens the store app directly. When no activity handles it, the catch
            // opens the same package page through the web URL instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + packageName)));
        }
    }

    private void shareApp() {
        AppSettings appSettings = getAppSettings();
        int brand = appSettings.getDefaultBrand();
        // Each text is a settings string for the default brand with an English default. The
        // default share text is built from the resolved subject, e.g. "Check out this app: "
        // followed by STORE_URL and the package name.
        String subject = getText("share_subject", "Check out this app", brand);
        String text = getText("share_text", subject + ": " + STORE_URL + activity.getPackageName(), brand);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser lets the user pick the receiving app, and the chooser title is the "share"
        // string.
        activity.startActivity(Intent.createChooser(share, getText("share", "Share", brand)));
    }

    private String getText(String key, String defaultText, int brand) {
        // Only a null value falls back to defaultText; any other value from the settings is used
        // as it is.
        String text = getAppSettings().getGenericString(key, brand);
        return text != null ? text : defaultText;
    }

    private AppSettings getAppSettings() {
        // Looked up through the activity's application on each call rather than cached in a field.
        return activity.getGBApplication().getAppSettings();
    }
}
