/*
 * Declares bitmap creation and decoding methods that each take a save flag, for which SAVE and
 * DO_NOT_SAVE are the named values, plus a method to recycle a bitmap.
 */
package com.solbetor.finder.screens;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.InputStream;

public interface StandardInterface {
	boolean SAVE = true;
	boolean DO_NOT_SAVE = false;
	Bitmap createBitmap(int width, int height, Bitmap.Config config, boolean save);
	Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter, boolean save);
	Bitmap decodeByteArray(byte[] data, int offset, int length, boolean save);
	Bitmap decodeResource(Resources resources, int id, boolean save);
	Bitmap decodeStream(InputStream inputStream, boolean save);
	void recycleImage(Bitmap bitmap);
}
