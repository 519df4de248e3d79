/*
 * Holds a station id and a menu id from the constructor and copies them into a new FoodMenuRequest
 * each time fillParameters runs; the MenuPayload reply type is fixed by getResponseType through a
 * Gson TypeToken.
 */
package com.solbetor.finder.queries;

import android.content.Context;

import com.solbetor.finder.entities.queries.requests.BaseRequest;
import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.MenuPayload;
import com.solbetor.finder.interfaces.QueryCallback;
import com.solbetor.finder.objects.models.WebServiceAddresses;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Loads the content of one of a station's food menus; the server answers with the menu as the
 * payload.
 */
public class FoodMenuQuery extends BaseQuery<MenuPayload, FoodMenuQuery.FoodMenuRequest> {

    public static final int CALLBACK_CODE = 2398762;

    /**
     * Plain ints with no checks, so 0 or a negative id is sent as given.
     */
    private int stationId;
    private int menuId;

    public FoodMenuQuery(Context context, QueryCallback callback, int stationId, int menuId) {
        super(context, callback);
        this.stationId = stationId;
        this.menuId = menuId;
    }

    @Override
    protected String getQueryName() {
        return getClass().getSimpleName();
    }

    @Override
    protected int getCallbackCode() {
        return CALLBACK_CODE;
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<BaseResponse<MenuPayload>>() {
        }.getType();
    }

    @Override
    protected String generateUrlString(Context context) {
        return WebServiceAddresses.MENU;
    }

    @Override
    protected FoodMenuRequest fillParameters() {
        // A new request per call means nothing is shared between repeated builds of the same
        // query.
        FoodMenuRequest request = new FoodMenuRequest();
        request.stationId = stationId;
        request.menuId = menuId;

        return request;
    }

    // Sent as StationId and MenuId beside the base fields.
    public static class FoodMenuRequest extends BaseRequest {
        private static final long serialVersionUID = 1L;

        /**
         * Private and without accessors; FoodMenuQuery can still assign them because a nested
         * class's private members are reachable from the enclosing class.
         */
        private int stationId;
        private int menuId;
    }
}
