/*
 * Fetches deals and coupons from the server, optionally for one station, and shows them as a
 * clickable list, or as a centred message when there are none. Each onResume rereads the station
 * and any preloaded payload from the intent extras, then starts a PromotionsListQuery.
 * querySuccess hands the response to processPromotionsListPayload, which rebuilds the list and
 * copies the message count into global state. The isLoading flag blocks a second query until a
 * successful response clears it. Missing extras, a missing payload, no network or a query error
 * finish the screen, and finish posts a RestoreMemoryEvent and cancels any pending query.
 */
package com.solbetor.finder.screens.deals;

import BradeVik.StyledListView;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solbetor.finder.GcmNotificationIntentService;
import com.solbetor.finder.Intents;
import com.solbetor.finder.controllers.ToastFactory;
import com.solbetor.finder.entities.promotions.Deal;
import com.solbetor.finder.entities.queries.requests.PromotionsListRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.BasePayload;
import com.solbetor.finder.entities.queries.responses.payloads.PromotionsListPayload;
import com.solbetor.finder.entities.queries.responses.wrappers.PromotionsListResponse;
import com.solbetor.finder.objects.models.AppSections;
import com.solbetor.finder.objects.models.events.memory.RestoreMemoryEvent;
import com.solbetor.finder.queries.PromotionsListQuery;
import com.solbetor.finder.screens.StandardActivity;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.ui.lists.adapters.DealsListAdapter;
import com.solbetor.finder.utils.ConnectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DealsListScreen extends StandardActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Key under which a serialized PromotionsListPayload may arrive in the extras; setVariables
	 * reads it so the list can be drawn before any query returns.
	 */
	public static final String PROMOTIONS_LIST_KEY = "promotions_list";    
    public static final boolean IS_FIRST_SCREEN = true;
    public static final boolean IS_NOT_FIRST_SCREEN = false;
    public static final boolean PROMOTIONS_SCREEN = false;
    public static final boolean DEALS_SCREEN = true;
    public static final int NO_INITIAL_PROMOTION = -1;
    public static final int NO_INITIAL_STATION = 0;
    
    private StyledListView listView;
    private StandardTextView noPromotionsTextView;
    private PromotionsListPayload promotionsListPayload;
    private DealsListAdapter listAdapter;
    /**
     * Set just before a query starts and cleared only in processPromotionsListPayload, so a
     * repeated onResume or section tap cannot start a second request while one is running.
     */
    private boolean isLoading = false;
    private PromotionsListQuery query;
    /**
     * Any value that is not positive, including this -1 default, means getPromotionsListRequest
     * sends an empty station list.
     */
    private int stationID = NO_INITIAL_PROMOTION;
	
	@Override
    protected void onResume()
    {
        // Extras are reread on every resume, so returning to the screen fetches a fresh list, and
        // stationID is current before the request is built.
        super.onResume();
        
        setVariables(getIntent().getExtras());
        startLoadingPromotions();
	}
	
	
	/**********************************************
     *
     *
     * Create
     *
     * 
     **********************************************/
	@Override
	protected void createScreenSpecific(Bundle extras)
	{
		//If you got to here without any data then close the screen
        if (extras == null)
        	finish();
		else
		{
			// This may itself finish the screen and open the promotions screen when topLayout is
			// null.
			createInitialScreenLayout();
			
	        // The payload is non-null here only when the extras carried one; otherwise the list
	        // waits for the query result.
	        if (promotionsListPayload != null)
	        	populateScreenFromExtras();
		}
	}
	
	@Override
	protected void setVariables(Bundle extras)
	{
        //If you got to here without any data then close the screen
        if (extras == null)
        	finish();
		else
		{
            // Bundle.getInt returns 0 when "station" is absent, which equals NO_INITIAL_STATION
            // and leads to a request with no station filter.
            stationID = extras.getInt("station");
            // Null when the key is absent, which leaves the screen showing the loading view until
            // the query answers.
            promotionsListPayload = (PromotionsListPayload)extras.getSerializable(PROMOTIONS_LIST_KEY);
		}
	}
	
	@Override
	protected void setTitle() {}


	/**********************************************
     *
     *
     * Populate the screen from the extras
     *
     * 
     **********************************************/
    private void populateScreenFromExtras()
    {
        populateList();
    }
	
	/**********************************************
     *
     *
     * Create Methods
     *
     * 
     **********************************************/
	private void createInitialScreenLayout()
	{
        GcmNotificationIntentService.cancelNotification(this);
        setTopLayout();
	}
	
	
    /**********************************************
     *
     *
     * Setup the top layout
     *
     * 
     **********************************************/
    private void setTopLayout()
    {
        // topLayout is inherited from StandardActivity; without it nothing can be shown, so the
        // user is sent to the promotions screen.
        if (topLayout == null)
        {
        	// Fall back to the promotions screen
            Intents intents = new Intents(this);
        	intents.startPromotions();
        	finish();
        }
        else
        {
            topLayout.setTitle("PromotionScreen", brand);
            
            // Clearing the will-not-draw flag lets this layout draw itself, so the white
            // background set next is painted.
            topLayout.setWillNotDraw(false);
            topLayout.setBackgroundColor(Color.WHITE);
        }
    }
    
    
    /**********************************************
     *
     *
     * Fill the list with information
     *
     * 
     **********************************************/
    private void populateList()
    {
        //Without a topLayout there is nothing to fill, so fall back to the promotions screen
        if (topLayout == null)
        {
        	// Fall back to the promotions screen
            Intents intents = new Intents(this);
        	intents.startPromotions();
        	finish();
        }
        else if (promotionsListPayload != null)
        {
            //Remove our standard waiting scrolly
            topLayout.removeView(scrolly);
            // Both removals run on every refresh, so a new result clears the loading indicator and
            // any earlier empty-state text before exactly one of the two outcomes is added.
            topLayout.removeView(noPromotionsTextView);
            
            //Is there anything in the list?  If so add it to the screen
            if (promotionsListPayload.hasCoupons() || promotionsListPayload.hasDeals())
            {
            	// addListView builds the list view only once, so on a refresh the existing view is
            	// kept and only its adapter is replaced.
            	addListView();
            	setListAdapter();
            }
            else
            {
            	// Nulling the field makes a later non-empty response build and add a fresh list
            	// view, since addListView checks for null.
            	topLayout.removeView(listView);
            	listView = null;
            	addNoPromotionsText();
            }
        }
    }
    
    
    /**********************************************
     *
     *
     * Add the list view to the screen
     *
     * 
     **********************************************/
    private void addListView()
    {
    	if (listView == null)
    	{
    		listView = new StyledListView("List", this);
    		listView.setCacheColorHint(Color.WHITE);
            // Fading edge length is in pixels, so it is not scaled by screen density.
            listView.setFadingEdgeLength(10);
    		// A weight of 1 with fill-parent sizes lets the list take the space left in topLayout.
    		topLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
    	}
    }
    
    
    /**********************************************
     *
     *
     * Setup the list adapter
     *
     * 
     **********************************************/
    private void setListAdapter()
    {
    	// A new adapter is built from the current payload on every populate, with the screen
    	// density passed for scaling.
    	listAdapter = new DealsListAdapter(promotionsListPayload, brand, metrics.density, this);

        listView.setAdapter(listAdapter);
        // Item taps come back to onItemClick on this screen.
        listView.setOnItemClickListener(this);
    }
    
    
    /**********************************************
     *
     *
     * Add the no promotions text
     *
     * 
     **********************************************/
    private void addNoPromotionsText()
    {
    	noPromotionsTextView = new StandardTextView("promotionScreenNoPromotionAvailable", brand, thisActivity);
    	// The size is read and set in pixels, so it grows by exactly half with no unit conversion;
    	// for example 20px becomes 30px.
    	noPromotionsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(noPromotionsTextView.getTextSize() * 1.5));
    	// Horizontal padding of 10dp converted to pixels; at density 2.0 that is 20px on each
    	// side.
    	noPromotionsTextView.setPadding((int)(10 * metrics.density), 0, (int)(10 * metrics.density), 0);
    	noPromotionsTextView.setGravity(Gravity.CENTER);
        topLayout.addView(noPromotionsTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
    }
    
    /******************************************
     *
     *
     * Query back and fail events
     * 
     * These methods need to handle reporting any query results
     * and causing any other screen to show itself in response to the query
     *
     *
     ******************************************/
	@Override
	public void querySuccess(int callbackCode, BaseResponse<? extends BasePayload> response)
	{
		super.querySuccess(callbackCode, response);
		
		// Only the promotions query is handled here; responses with other callback codes are left
		// to the base class.
		if (callbackCode == PromotionsListQuery.CALLBACK_CODE)
		{
            PromotionsListResponse promotionsListResponse = (PromotionsListResponse) response;
            processPromotionsListPayload(promotionsListResponse);
		}
	}
	
	@Override
	public void queryError(int callbackCode, BaseResponse<? extends BasePayload> response)
	{
		super.queryError(callbackCode, response);
		
		if (callbackCode == PromotionsListQuery.CALLBACK_CODE)
		{
            // A failed load shows the server's message and closes the screen, so isLoading is not
            // reset on this path.
            ToastFactory.showMessage(thisActivity, response.getMessage(), Toast.LENGTH_LONG);
        	finish();
		}
	}
	
	/**********************************************
     *
     *
     * Query success response
     *
     * 
     **********************************************/
    private void processPromotionsListPayload(PromotionsListResponse promotionResponse)
    {
        promotionsListPayload = promotionResponse.getPayload();
        // An empty response body closes the screen, yet the loading flag is still cleared and
        // badges updated below.
        if (promotionsListPayload == null)
            finish();
        else
            populateList();
        isLoading = false;
        // Runs after populating so the global message count follows the newest payload.
        updateBadges();
    }
    

	private void startLoadingPromotions()
	{
		 // Without a network the screen closes before isLoading is set, so no query object is
		 // created.
		 if (!ConnectionUtils.hasNetworkConnection(this))
        {
			ToastFactory.showMessage(this, "internet_error", getGBApplication().getAppSettings().getDefaultBrand());
            finish();
            return;
        }
        else if (isLoading)
            return;
        
        // Marked before the query starts, so calls from onResume or currentSectionClicked that
        // arrive meanwhile return early.
        isLoading = true;
        loadDialog();
        // The screen is passed as both context and callback, so results arrive in querySuccess or
        // queryError.
        query = new PromotionsListQuery(this, this, getPromotionsListRequest());
        query.start();
	}
	
	private void updateBadges()
	{
        // The message count is copied only when present with a positive timestamp, so a missing or
        // zero-stamped count leaves the global count unchanged.
        if (promotionsListPayload != null && promotionsListPayload.getMessageCount() != null && promotionsListPayload.getMessageCount().getTimestampTicks() > 0)
        {
            getGBApplication().getGlobalVars().setMessageCount(promotionsListPayload.getMessageCount());
        }
    }
	
    private PromotionsListRequest getPromotionsListRequest()
    {
        PromotionsListRequest promotionRequest = new PromotionsListRequest();
        List<Integer> stationIds = new ArrayList<Integer>();
        // Only a positive station ID is sent; for example stationID 0 or -1 yields an empty list.
        if (stationID > 0)
        	stationIds.add(stationID);
        promotionRequest.setStationIds(stationIds);
        promotionRequest.setPromoType(3);	
        return promotionRequest;
    }
	
	
	/**********************************************
     *
     *
     * List Item click
     *
     * 
     **********************************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // The row view's tag is cast to Deal; a null tag is ignored by clickPromo.
        clickPromo((Deal)v.getTag());
    }
    
    /**********************************************
     *
     *
     * Click on the list items
     *
     * 
     **********************************************/
    private boolean clickPromo(Deal deal)
    {
    	// Returns true when the details screen was opened, false when there was no deal to show.
    	if (deal != null)
    	{
        	Intents intents = new Intents(this);
            intents.startPromoDetails(deal, this, brand);
            return true;
    	}
    	else
    		return false;
    }
    
    
    /******************************************
     *
     *
     * Cleanup and Exit methods
     *
     *
     ******************************************/
	@Override
	protected void cleanup()
	{
		super.cleanup();
	}
	
    @Override
    public void finish()
    {        	
        // Posted before the query is cancelled and before the base finish runs.
        EventBus.getDefault().post(new RestoreMemoryEvent());
        
        // Null when no load was ever started, for example when the network check failed first.
        if (query != null)
            query.cancel();
        
        delayFinish(300);
        
    	super.finish();
    }
	
	
	/******************************************
     *
     *
     * ID Methods
     *
     *
     ******************************************/
	@Override
	public String getID() { return "PromotionScreen"; }
	
	
	/******************************************
     *
     *
     * Section Methods
     *
     *
     ******************************************/
	@Override
	public int getAppSectionId() { return AppSections.DEALS; }
	
	/**
	 * Tapping the section the user is already in reloads the list, unless a load is still running.
	 */
	@Override
	public void currentSectionClicked(int userSection)
	{
		startLoadingPromotions();
	}
	
	
	/**********************************************
	 * 
	 * 
	 * Overridden on screen methods
	 * 
	 * 
	 **********************************************/
    @Override
    protected String getScreenName() { return "Deals List"; }
}
