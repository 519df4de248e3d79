/*
 * Typed response whose getPayload returns one StationDetailsPayload for a single station's
 * details.
 */
package com.solbetor.finder.entities.queries.responses.wrappers;

import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.StationDetailsPayload;

public class StationDetailsResponse extends BaseResponse<StationDetailsPayload> {
}
