/*
 * Holds the request addresses the app calls as string constants, grouped by feature: two complete
 * addresses with scheme and host, and many relative paths. Every path except the .ashx handlers
 * (AUTOCOMPLETE, the two terms constants, VEGAS_HELP, MODE and FEEDBACK_SUBMIT) sits under the
 * shared mobile-app services prefix.
 */
package com.solbetor.finder.objects.models;

public class WebServiceAddresses {
	/**
	 * These two carry their own scheme and host; every other constant is a path beginning with
	 * "/", so a host has to be put in front of it before it can be requested.
	 */
	public static final String GOOGLE_DIRECTIONS = "http://maps.googleapis.com/maps/api/directions";
	public static final String SUPPORT = "https://www.vendor-portal.example/Services/MobileApp/SubmitSupportRequest";
	
	/**
	 * App-level paths for init, autocomplete, action tracking and the store list, detail and
	 * favourite services.
	 */
	public static final String APP_INIT	= "/Services/MobileApp/Init";
	public static final String AUTOCOMPLETE	= "/sdservices/MobileAutoComplete.ashx";
	public static final String ACCESS_TRACKER	= "/Services/MobileApp/TrackAction";
	public static final String STATION_LIST	= "/Services/MobileApp/Stores/List";
	public static final String STATION	= "/Services/MobileApp/Stores/Detail";
	public static final String FAVORITE_INPUT	= "/Services/MobileApp/Stores/Favourite";
	
	/**
	 * Loyalty account paths, all under the Loyalty segment: init, login, account details and
	 * logout.
	 */
	public static final String REWARDS_INIT	= "/Services/MobileApp/Loyalty/Init";
	public static final String REWARDS_LOGIN	= "/Services/MobileApp/Loyalty/Login";
	public static final String REWARDS_DETAILS	= "/Services/MobileApp/Loyalty/AccountDetails";
	public static final String REWARDS_LOGOUT	= "/Services/MobileApp/Loyalty/Logout";
	
	/**
	 * Entry 0 is empty; entries 1 and 2 are the prize and credit legend paths for the VegasEffect
	 * and PopBubble games.
	 */
	public static final String[] PRIZES = {"", "/Services/MobileApp/Games/VegasEffect/PrizeAndCreditLegend", "/Services/MobileApp/Games/PopBubble/PrizeAndCreditLegend"};
	/**
	 * The spin-and-win paths use the VegasEffect game segment, and SPIN_AND_WIN_TERM_LOAD holds
	 * the same path as VEGAS_TERMS.
	 */
	public static final String SPIN_AND_WIN_INIT	= "/Services/MobileApp/Games/VegasEffect/Init";
	public static final String SPIN_AND_WIN_TERM_LOAD	= "/TermsAndConditions.ashx";
	public static final String SPIN_AND_WIN_SPIN	= "/Services/MobileApp/Games/VegasEffect/Spin";
	
	public static final String VEGAS_TERMS = "/TermsAndConditions.ashx";
	public static final String VEGAS_HELP = "/Help.ashx";
	/**
	 * PopBubble game paths come first, followed by check-in, loyalty barcode, active prizes and
	 * credit code redemption.
	 */
	public static final String BUBBLE_POP_INIT	= "/Services/MobileApp/Games/PopBubble/Init";
	public static final String BUBBLE_POP_CARD	= "/Services/MobileApp/Games/PopBubble/Card";
	public static final String CHECK_IN_LIST	= "/Services/MobileApp/Stores/CheckInCandidates";
	public static final String CHECK_IN	= "/Services/MobileApp/Stores/CheckIn";
	public static final String LOYALTY_BARCODE	= "/Services/MobileApp/Loyalty/Barcode";
	public static final String GAME_PRIZES	= "/Services/MobileApp/Games/ActivePrizes";
	public static final String CREDIT_CODE_ENTER	= "/Services/MobileApp/Games/RedeemCreditCode";
	
	/**
	 * Cross-game paths under the Games segment: statistics, leaderboard, terms agreement,
	 * leaderboard name, authentication and the games home screen.
	 */
	public static final String STATS	= "/Services/MobileApp/Games/UserStatistics";
	public static final String LEADERS	= "/Services/MobileApp/Games/LeaderBoard";
	public static final String GAMES_TERMS_AGREE	= "/Services/MobileApp/Games/AgreeToTermsAndConditions";
	public static final String SET_LEADER_NAME	= "/Services/MobileApp/Games/SetLeaderBoardName";
	public static final String GAMES_AUTHENTICATE	= "/Services/MobileApp/Games/Authenticate";
	public static final String GAMES_INIT = "/Services/MobileApp/Games/HomeScreen";
	
	/**
	 * Paths that set and clear the Android registration ID for notifications.
	 */
	public static final String NOTIFICATIONS_REGISTER	= "/Services/MobileApp/Notifications/AndroidRegistrationIdSet";
	public static final String NOTIFICATIONS_UNREGISTER	= "/Services/MobileApp/Notifications/AndroidRegistrationIdClear";
	
	public static final String PROMOTIONS	= "/Services/MobileApp/Promotions/SearchResults";
	public static final String MODE	= "/SDServices/MobileAppUpdateMode.ashx";
	/**
	 * Message paths cover count, list with count, delete, mark as opened and details; SEE_COUPON
	 * uses the same MarkAsOpened ending under Promotions.
	 */
	public static final String MESSAGE_COUNT	= "/Services/MobileApp/Messages/Count";
	public static final String MESSAGE_LIST_LOAD	= "/Services/MobileApp/Messages/ListAndCount";
	public static final String MESSAGE_LIST_DELETE	= "/Services/MobileApp/Messages/Delete";
	public static final String MESSAGE_LIST_READ	= "/Services/MobileApp/Messages/MarkAsOpened";
	public static final String MESSAGE_DETAILS	= "/Services/MobileApp/Messages/Details";
	public static final String SEE_COUPON	= "/Services/MobileApp/Promotions/MarkAsOpened";
	public static final String SINGLE_PROMO	= "/Services/MobileApp/Promotions/GetByCampaignGuidOrPromoId";
	
	public static final String MENU	= "/Services/MobileApp/Stores/FoodMenu";
	
	public static final String REDEEM_COUPON_GET_BARCODE = "/Services/MobileApp/Promotions/RedeemCouponGetBarcode";
	public static final String FEEDBACK_SUBMIT	= "/SDServices/MobileAppSubmitCustomerFeedback.ashx";

	public static final String RETRIEVE_STRINGS	= "/Services/MobileApp/Configurations/Strings";

	/**
	 * Path for processing a scanned barcode.
	 */
	public static final String QR_SCANNER_PROCESS	= "/Services/MobileApp/ProcessScannedBarcode";
		
	public static final String BEACONS_SUBMIT_DETECTION	= "/Services/MobileApp/Beacons/SubmitDetection";
	public static final String WEBVIEW_BY_ID	= "/Services/MobileApp/WebViews/GetDetailsById";
	/**
	 * The three slide paths differ only in their last segment: ScheduleIds, Home and Screen.
	 */
	public static final String SLIDES_BY_SCHEDULE_IDS	= "/Services/MobileApp/Slides/ScheduleIds";
	public static final String SLIDES_HOME	= "/Services/MobileApp/Slides/Home";
	public static final String SLIDES_SCREEN	= "/Services/MobileApp/Slides/Screen";

	public static final String SOCIAL_MEDIA_SIGN_OUT = "/Services/MobileApp/SocialMedia/SignOut";
}
