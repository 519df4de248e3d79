/*
 * Request body for a scanned barcode: the barcode type and code as text, plus the game user id,
 * each set by the caller after construction.
 */
package com.solbetor.finder.entities.queries.requests;

import android.content.Context;

/**
 * A scanned barcode: ScannedBarcodeType, ScannedBarcodeCode and GameUserId.
 */
public class ProcessScannedBarcodeRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the context is kept out of the serialized body.
     */
    private transient Context context;

    private String scannedBarcodeType;
    private String scannedBarcodeCode;
    /**
     * Unlike the bubble pop requests, the constructor does not read the id; it stays 0 unless
     * setGameUserId is called.
     */
    private int gameUserId;

    public ProcessScannedBarcodeRequest(Context context) {
        this.context = context;
    }

    public void setScannedBarcodeType(String scannedBarcodeType) {
        this.scannedBarcodeType = scannedBarcodeType;
    }

    public void setScannedBarcodeCode(String scannedBarcodeCode) {
        this.scannedBarcodeCode = scannedBarcodeCode;
    }

    public void setGameUserId(int gameUserId) {
        this.gameUserId = gameUserId;
    }
}
