/*
 * Builds a roadside-assistance screen that stacks images, a call button and a live coordinates
 * readout inside the scrolling container, and sends access-tracker requests when the screen opens
 * and when the call button is tapped. onStart starts a background thread that polls the
 * application's location client until it connects, then registers this activity for high-accuracy
 * updates on the UI thread. onStop sets the shared stopThread flag and unregisters. Each location
 * update goes through updateCoordinatesText, which posts the text change to the handler, so
 * nothing shows until fillScreen has created coordinatesTextView.
 */
package com.solbetor.finder.screens;

import BradeVik.StyledButtonView;
import BradeVik.StyledLinearLayout;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbetor.finder.Intents;
import com.solbetor.finder.R;
import com.solbetor.finder.entities.queries.requests.AccessTrackerRequest;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.queries.AccessTrackerQuery;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.utils.LocationUtilities;
import com.solbetor.finder.utils.LogUtils;
import com.solbetor.finder.utils.UIUtils;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class TireCareScreen extends StandardActivity implements LocationListener {

    // ///////////////////////////////////////////////////////////////////////////
    // Private Members
    // ///////////////////////////////////////////////////////////////////////////

    private StyledLinearLayout superLayout;
    /**
     * Stays null until fillScreen runs, and updateCoordinatesText skips its work while it is null,
     * so location callbacks that arrive earlier are dropped.
     */
    private StandardTextView coordinatesTextView;
    /**
     * Kept as a field so onSFClick can recognise taps on it by reference comparison.
     */
    private StyledButtonView callButton;
    /**
     * Shared between the lifecycle callbacks and the polling thread; onStop sets it so the wait
     * loop and its posted runnable give up instead of registering for updates.
     */
    private boolean stopThread = false;

    /**
     * Replaced with a new thread on every onStart.
     */
    private Thread requestLocationThread;

    // ///////////////////////////////////////////////////////////////////////////
    // Protected Overrides
    // ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void setVariables(Bundle extras) {
    }

    @Override
    protected void setTitle() {
        topLayout.setBackgroundResource(R.drawable.rewards_bck);
        // Lets the layout run its own drawing, which a layout skips by default when it has no
        // background.
        topLayout.setWillNotDraw(false);
        topLayout.setTitle("TireCareScreen", brand);
        @SuppressWarnings("deprecation")
        Drawable bgDrawable = getResources().getDrawable(R.drawable.background_image);
        topLayout.setBackgroundDrawable(bgDrawable);
    }

    @Override
    protected void createScreenSpecific(Bundle extras) {
        // The views are built before the tracker request is sent, so the screen does not wait on
        // that request.
        fillScreen();
        sendTireCareOpenedToActionTracker();
    }

    @Override
    protected String getScreenName() {
        return "Roadside Assistance";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset so a screen that was stopped and then restarted polls and registers again.
        stopThread = false;

        final LocationRequest locRequest = new LocationRequest();
        locRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for updates about every 5000 ms, so the coordinates refresh roughly every five
        // seconds.
        locRequest.setInterval(5000);

        /*
         * Waits in the background until the location client is connected, then requests
         * location updates on the UI thread. Gives up once the screen has been stopped.
         */
        requestLocationThread = new Thread() {
            public void run() {
                // The loop also ends when the client is null; the posted runnable then finds no
                // client and registers nothing. With a 100 ms sleep the connection is checked
                // about ten times a second.
                while (getGBApplication().getLocationClient() != null && !getGBApplication().getLocationClient().isConnected()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked after each sleep, so a stop takes effect within about 100 ms. An
                    // interrupted sleep is only logged and the loop goes on.
                    if (stopThread) {
                        return;
                    }
                }
                // Registration is posted to the handler so it runs on the UI thread rather than on
                // this background thread.
                handler.post(new Runnable() {
                    public void run() {
                        // The stop flag and the connection are checked again because the screen may
                        // have stopped, or the client changed, between the loop ending and this
                        // runnable running.
                        if (!stopThread && getGBApplication().getLocationClient() != null && getGBApplication().getLocationClient().isConnected()) {
                            getGBApplication().getLocationClient().requestLocationUpdates(locRequest, thisActivity);
                        }
                    }
                });
            }
        };
        requestLocationThread.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopThread = true;
        // Only unregisters when the client exists and is connected.
        if (getGBApplication().getLocationClient() != null && getGBApplication().getLocationClient().isConnected()) {
            getGBApplication().getLocationClient().removeLocationUpdates(this);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Public methods
    // ///////////////////////////////////////////////////////////////////////////

    public void fillScreen() {
        // Clearing first lets fillScreen run again from onActivityResult without duplicating
        // views. superLayout must be added before the other parts because they all add into it,
        // and the order of the calls sets their order on screen.
        scrolly.removeAllViews();
        addSuperLayout();
        addLogo();
        addSubLogo();
        addCallButton();
        addCurrentLocationSection();
        addFooterImage();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Private methods
    // ///////////////////////////////////////////////////////////////////////////

    private void addSuperLayout() {
        // The container fills the whole scrolling view and centers each child horizontally.
        this.superLayout = UIUtils.addLinearToLayout(false, "tirecare_scrolly", brand, scrolly, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT), this);
        this.superLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void addLogo() {
        ImageView logoImageView = new ImageView(this);
        logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.truck_tire_care1));
        superLayout.addView(logoImageView);
    }

    private void addSubLogo() {
        ImageView subLogoImageView = new ImageView(this);
        subLogoImageView.setImageDrawable(getResources().getDrawable(R.drawable.truck_tire_care2));
        superLayout.addView(subLogoImageView);
    }

    private void addCallButton() {
        callButton = new StyledButtonView("callbutton", brand, this);
        callButton.setSingleLine(false);
        callButton.setDefaultText(getGBApplication().getAppSettings().getTruckTireCareCallButton());
        callButton.setOnClickListener(this);
        LinearLayout.LayoutParams callLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 8 dp on each side converted to pixels; at density 2.0 this gives 16 px, and the int cast
        // truncates any fraction.
        callLayoutParams.setMargins((int) (8.0f * metrics.density), (int) (8.0f * metrics.density), (int) (8.0f * metrics.density),
                (int) (8.0f * metrics.density));
        superLayout.addView(callButton, callLayoutParams);
    }

    private void addCurrentLocationSection() {
        addCurrentLocationLabel();
        addCurrentLocationCoordinates();
    }

    private void addCurrentLocationLabel() {
        StandardTextView currentLocationLabelTextView = new StandardTextView("currentlocation", brand, this);
        currentLocationLabelTextView.setTypeface(Typeface.DEFAULT_BOLD);
        currentLocationLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        currentLocationLabelTextView.setGravity(Gravity.CENTER);
        superLayout.addView(currentLocationLabelTextView);
    }

    private void addCurrentLocationCoordinates() {
        coordinatesTextView = new StandardTextView("location", brand, this);
        coordinatesTextView.setGravity(Gravity.CENTER);
        coordinatesTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        // Uses whatever location is already known. If that is null, the placeholder shows until
        // the first update arrives.
        final Location location = getLocation();
        updateCoordinatesText(location);
        superLayout.addView(coordinatesTextView);
    }

    private void addFooterImage() {
        ImageView footerImageView = new ImageView(this);
        footerImageView.setImageDrawable(getResources().getDrawable(R.drawable.truck_tire_care3));
        LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a 12 dp top margin, for example 18 px at density 1.5.
        footerLayoutParams.setMargins(0, (int) (12.0f * metrics.density), 0, 0);
        superLayout.addView(footerImageView, footerLayoutParams);
    }

    /**
     * Posting to the handler lets callers on any thread change the text on the handler's thread. A
     * null location shows the dashed placeholder instead of coordinates.
     */
    private void updateCoordinatesText(final Location location) {
        if (coordinatesTextView != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (location != null) {
                        coordinatesTextView.setDefaultText(LocationUtilities.getCoordinatesStringFromLocation(location));
                    } else {
                        coordinatesTextView.setDefaultText("---  ---");
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 rebuilds the screen; any other result leaves the current views as
        // they are.
        if (resultCode == 1) {
            fillScreen();
        }
    }

    private void sendTireCareOpenedToActionTracker() {
        AccessTrackerRequest accessTrackerRequest = new AccessTrackerRequest();
        // Sent with action type 10 each time the screen is created.
        accessTrackerRequest.setActionType(10);
        AccessTrackerQuery loader = new AccessTrackerQuery(this, this, accessTrackerRequest);
        loader.start();
    }

    @Override
    public String getID() {
        return "TireCareScreen";
    }

    @Override
    protected boolean onSFClick(View v) {
        // The tracker request goes out before the call is attempted, so the tap is recorded even
        // if the call fails. A failed call is logged and reported as unhandled.
        boolean handled = true;
        if (v == callButton) {
            AccessTrackerRequest accessTrackerRequest = new AccessTrackerRequest();
            // Action type 11 is sent for call-button taps, unlike type 10 on opening.
            accessTrackerRequest.setActionType(11);
            AccessTrackerQuery loader = new AccessTrackerQuery(this, this, accessTrackerRequest);
            loader.start();
            try {
                Intents.startActionCall(this, getGBApplication().getAppSettings().getTruckTireCarePhoneNumber());
                handled = true;
            } catch (Exception e) {
                LogUtils.e("TAG", "Failed to invoke call", e);
                handled = false;
            }
        } else {
            // Any other view is handed to the base class, and its answer is returned.
            handled = super.onSFClick(v);
        }
        return handled;
    }

    @Override
    public int getAppSectionId() {
        return AppSections.TIRE_CARE;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called by the location client after the registration made in onStart, roughly every five
        // seconds.
        updateCoordinatesText(location);
    }

}
