package com.solbetor.finder.entities.queries.responses.payloads;

/**
 * Common supertype of every response payload.
 */
public class BasePayload {
}
