/*
 * A list row, inflated from the station_menu layout, that shows an icon, a text and, for price
 * models only, a posted price and an optional discount price. The constructor inflates the layout
 * and looks up the child views once. update rebinds those views whenever the row is reused for
 * another model. A click on the row goes to the listener with the model from the last update.
 */
package com.solbetor.finder.ui.lists.views;

import BradeVik.StyledRelativeLayout;
import BradeVik.ViewStyler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.solbetor.finder.R;
import com.solbetor.finder.interfaces.IStationDetailsScreenClickListener;
import com.solbetor.finder.objects.models.StationDetailsAdapterModel;
import com.solbetor.finder.objects.models.StationDetailsPricesAdapterModel;
import com.solbetor.finder.ui.StandardTextView;
import com.solbetor.finder.utils.LogUtils;

public class StationDetailsRowView extends StyledRelativeLayout implements View.OnClickListener {
    

    private final int brand;

    private StationDetailsAdapterModel stationDetailsModel;

    private ImageView stationMenuIconImageView;

    private StandardTextView stationMenuTextView;

    private final IStationDetailsScreenClickListener clickListener;

    private View pricesLayout;

    private View discountLayout;

    private StandardTextView discountPrice;

    private StandardTextView postedPrice;

    private final float density;


	/**
	 * The context is cast to Activity to read display metrics, so only an Activity context works
	 * here.
	 */
	public StationDetailsRowView(int position, int brand, IStationDetailsScreenClickListener clickListener, Context context) {
		super("", brand, context);
		
        this.brand = brand;
        this.clickListener = clickListener;

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true puts the children inside this view, which is why
        // createLayout, run after it, can find them by ID.
        inflater.inflate(R.layout.station_menu, this, true);
        
        final DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

		createLayout();

		this.setOnClickListener(this);
	}

	private void createLayout() {
	    
	    // AbsListView layout params are used because the row is placed in a list view.
	    setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
	    setBackgroundColor(Color.RED); 
	    
	    stationMenuIconImageView = (ImageView)findViewById(R.id.station_menu_icon);
	    
	    stationMenuTextView = (StandardTextView)findViewById(R.id.station_menu_text);
	    
	    pricesLayout = findViewById(R.id.prices_layout);
	    
	    discountLayout = findViewById(R.id.discount_price_layout);

	    postedPrice = (StandardTextView)findViewById(R.id.posted_price);
	    
	    discountPrice = (StandardTextView)findViewById(R.id.discount_price);
	    
		ViewStyler.styleView(stationMenuTextView, brand);
	}

	/**
	 * The model is kept so onClick can pass it on; a click before any update passes null.
	 */
	public void update(StationDetailsAdapterModel stationDetails) {

		this.stationDetailsModel = stationDetails;
		
		// Logs the current IDs next to the new one before they are replaced.
		LogUtils.e("layout", getID()+ stationDetails.getId());
		LogUtils.e("text", stationMenuTextView.getID()+ stationDetails.getId());
        setID(stationDetails.getId());
		stationMenuTextView.setID(stationDetails.getId());
		// Styled after the ID is set, so the lookup uses the row-specific ID.
		ViewStyler.styleView(this, brand);

		stationMenuTextView.setDefaultText(stationDetails.getText());
		stationMenuIconImageView.setImageResource(stationDetails.getIconResouce());

	    // Hidden blocks are set to GONE, not INVISIBLE, so a row without prices or discount takes
	    // no space for them.
	    if (!(stationDetails instanceof StationDetailsPricesAdapterModel)) {
	        pricesLayout.setVisibility(View.GONE);
	    } else {
	        pricesLayout.setVisibility(View.VISIBLE);

	        postedPrice.updateDefaultText(((StationDetailsPricesAdapterModel) stationDetails).getPrice());
	        
	        if (((StationDetailsPricesAdapterModel) stationDetails).getHasDiscount()) {
	            discountLayout.setVisibility(View.VISIBLE);
	            discountPrice.updateDefaultText(((StationDetailsPricesAdapterModel) stationDetails).getDiscount());
	        } else {
	            discountLayout.setVisibility(View.GONE);
	        }
	    }
	}

	@Override
	public void onClick(View view) {
		// Sends the model bound by the latest update, not the one the row was built with.
		clickListener.onRowClicked(stationDetailsModel, view);
	}

}
