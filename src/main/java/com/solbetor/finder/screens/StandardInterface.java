package com.solbetor.finder.screens;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.InputStream;

/**
 * Bitmap creation and decoding calls, each taking an extra boolean. SAVE and DO_NOT_SAVE name true
 * and false.
 */
public interface StandardInterface {
	boolean SAVE = true;
	boolean DO_NOT_SAVE = false;
	Bitmap createBitmap(int width, int height, Bitmap.Config config, boolean bool);
	Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter, boolean bool);
	Bitmap decodeByteArray(byte[] data, int offset, int length, boolean bool);
	Bitmap decodeResource(Resources resources, int id, boolean bool);
	Bitmap decodeStream(InputStream inputStream, boolean bool);
	void recycleImage(Bitmap bit);
}
