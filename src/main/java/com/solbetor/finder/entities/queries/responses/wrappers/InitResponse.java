/*
 * Typed response for init whose getPayload returns an InitPayload without casts.
 */
package com.solbetor.finder.entities.queries.responses.wrappers;

import com.solbetor.finder.entities.queries.responses.BaseResponse;
import com.solbetor.finder.entities.queries.responses.payloads.InitPayload;

public class InitResponse extends BaseResponse<InitPayload> {
}
