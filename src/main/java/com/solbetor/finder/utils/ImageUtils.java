/*
 * Static helpers that measure, decode, scale, rotate, encode and recycle Android bitmaps. The
 * measure-spec methods compare a StyledImageView's measured size with its background's intrinsic
 * size and compute a size that keeps the background's aspect ratio. The resource path first reads
 * only the bounds, then decodes at a power-of-two sample size and scales to the exact target,
 * retrying once with a larger sample after trimming the application's image cache on
 * OutOfMemoryError. Most transforming methods recycle their input once a different bitmap is
 * produced, so callers must switch to the returned bitmap and stop using the one passed in.
 */
package com.solbetor.finder.utils;

import BradeVik.StyledImageView;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.solbetor.finder.application.GBApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;

public abstract class ImageUtils
{
	/**
	 * True only when the view and its background exist and at least one measured size is positive
	 * and below the background's intrinsic size in that dimension; e.g. width 100 against
	 * intrinsic width 200 gives true, while sizes of 0 in both give false.
	 */
	public static boolean isImageScalable(StyledImageView view, int widthMeaseureSpec, int heightMeasureSpec)
	{
		boolean scalable = false;
		if (null != view)
		{
			Drawable background = view.getBackground();

			if (null != background)
			{	
				int width = View.MeasureSpec.getSize(widthMeaseureSpec);
				int height = View.MeasureSpec.getSize(heightMeasureSpec);
				final int intrinsicWidth = background.getIntrinsicWidth();
				final int intrinsicHeight = background.getIntrinsicHeight();

				if ((height >= 1 || width >= 1) &&
						((width > 0 && width < intrinsicWidth) ||
						(height > 0 && height < intrinsicHeight)))
				{
					scalable = true;
				}
			}
		}
			
		return scalable;
	}
	
	public static Point getScaledImageDimensions(StyledImageView view, int widthMeaseureSpec, int heightMeasureSpec)
	{
		Point dimensions = null;
		
		// view must be non-null because its background is read without a check.
		Drawable background = view.getBackground();
		
		int width = View.MeasureSpec.getSize(widthMeaseureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		if (null == background)
		{
			dimensions = new Point(width, height);
		}
		else
		{
			final int intrinsicWidth = background.getIntrinsicWidth();
			final int intrinsicHeight = background.getIntrinsicHeight();
				
			// When both sizes are 0 this branch is taken but neither inner case applies, so (0, 0)
			// is returned.
			if ((height < 1 && width < 1) ||
					(width > 0 && width < intrinsicWidth) ||
					(height > 0 && height < intrinsicHeight))
			{
				// Width wins when both sides are too small: the ratio comes from the width and
				// scales both sides, e.g. width 100 with intrinsic 400x300 gives ratio 0.25 and
				// (100, 75).
				if (width > 0 && width < intrinsicWidth)
				{				
					double ratio = (1.0 * width) / (intrinsicWidth);
					
					height = (int) Math.floor(intrinsicHeight * ratio);
					width = (int) Math.floor(intrinsicWidth * ratio);
				}
				else if (height > 0 && height < intrinsicHeight)
				{
					// Height-only case: height 150 with intrinsic 400x300 gives ratio 0.5 and
					// (200, 150).
					double ratio = (1.0 * height) / (intrinsicHeight);
					
					height = (int) Math.floor(intrinsicHeight * ratio);
					width = (int) Math.floor(intrinsicWidth * ratio);
				}
				
				dimensions = new Point(width, height);
			}
			else
			{
				// Sizes that are at least the intrinsic size in every positive dimension come back
				// unchanged, so this method never enlarges the image.
				dimensions = new Point(width, height);
			}
		}
		
		return dimensions;
	}


	public static Bitmap getBitmapFromFile(String filePath)
	{
		BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
        // Returns null when the file cannot be decoded, as BitmapFactory does; the options stay at
        // their defaults.
        return BitmapFactory.decodeFile(filePath, btmapOptions);
	}
	
	public static Bitmap getBitmapFromFileDescriptor(FileDescriptor fileDescriptor)
	{
		return BitmapFactory.decodeFileDescriptor(fileDescriptor);
	}

    /**
     * Checking first lets callers pass null or an already recycled bitmap without error.
     */
    public static void recycleBitmap(Bitmap bitmap)
    {
        if(isBitmapValid(bitmap))
        {
            bitmap.recycle();
        }
    }

    public static boolean isBitmapValid(Bitmap bitmap)
    {
        return  (bitmap != null && !bitmap.isRecycled());
    }

    /**
     * Returns the resource bitmap, scaled down to the screen width when it is wider than the screen.
     *
     * @param screenWidth the screen width
     * @param screenHeight the minimum height of the scaled bitmap
     * @param resId the bitmap resource id
     * @param res the resources
     * @return the bitmap
     */
    public static Bitmap getScaledBitmapThatFitsScreen(int screenWidth, int screenHeight, int resId, Resources res)
    {
        //Get the width of the bitmap and scale down to fit the screen

        Point bitmapSize = ImageUtils.getBitmapDimensions(resId, res);

        //Check to see if image is bigger than screen
        if(bitmapSize.x <= screenWidth )
        {
            //No resize needed
            return BitmapFactory.decodeResource(res, resId);
        }
        else
        {
            //Resize
            double scaleRatio = bitmapSize.x / (double)screenWidth ;
            int scaledWidth = screenWidth;
            // The width is fixed to the screen width and the height follows the same ratio before
            // setMinimumValue applies screenHeight; e.g. a 2000x1000 bitmap on an 800-wide screen
            // gives ratio 2.5 and a derived height of 400.
            int scaledHeight =  PrimitivesUtils.setMinimumValue((int)(bitmapSize.y / scaleRatio), screenHeight);
            // This is an exponent, the largest power of two within the ratio: ratio 2.5 gives 1, and
            // getScaledBitmapInSampleSize decodes at inSampleSize 2^1 = 2, still wider than the screen.
            int sampleSizeExponent = (int) (Math.log(scaleRatio) / Math.log(2));
            try
            {
                return getScaledBitmapInSampleSize(scaledWidth, scaledHeight, sampleSizeExponent, resId, res);
            }catch(OutOfMemoryError error)
            {
                //Trimming the cache and retrying with a larger sample size
                GBApplication.getInstance().getImageCache().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
                // Trimming the image cache and requesting garbage collection free memory before a
                // single retry; a second OutOfMemoryError is not caught and reaches the caller.
                System.gc();
                // One more exponent step doubles the sample size, quartering the decoded pixel
                // count.
                sampleSizeExponent ++;
                return getScaledBitmapInSampleSize(scaledWidth, scaledHeight, sampleSizeExponent, resId, res);
            }

        }
    }

    public static Point getBitmapDimensions(int resId, Resources res)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With bounds-only decoding no pixels are allocated: decodeResource returns null and only
        // outWidth and outHeight are filled, so the recycle call below sees null and does nothing.
        options.inJustDecodeBounds = true;
        Bitmap tempBitmap = BitmapFactory.decodeResource(res, resId, options);
        ImageUtils.recycleBitmap(tempBitmap);

        return new Point(options.outWidth, options.outHeight);
    }

    public static Bitmap getScaledBitmapInSampleSize(int scaledWidth, int scaledHeight, int sampleSizeExponent, int resId, Resources res)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Exponent 0 gives sample size 1, a full-size decode; each further step halves both
        // decoded sides before the exact scale below.
        options.inSampleSize =  (int)Math.pow(2.0, sampleSizeExponent);

        options.inMutable = true;

        Bitmap resizedTempBitmap = BitmapFactory.decodeResource(res, resId, options);

        // On the first attempt the sampled decode is still at least as wide as the target, so this
        // mostly shrinks; after the retry's extra step it may be narrower and is enlarged to the
        // target.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(resizedTempBitmap, scaledWidth, scaledHeight, true);
        ImageUtils.recycleBitmap(resizedTempBitmap);

        return resizedBitmap;
    }


	/**
	 * Takes the smaller of the two ratios so the scaled bitmap fits inside both bounds; e.g.
	 * 200x100 into 100x100 gives min(0.5, 1.0) = 0.5, and a null bitmap gives 1, meaning no
	 * scaling.
	 */
	public static float getScaledRatioMultiplierForBitmap(Bitmap bitmap, int scaledWidth, int scaledHeight)
    {
        if(bitmap == null)
        {
            return 1.0F;
        }
		double width = bitmap.getWidth();
		double height = bitmap.getHeight();
		
		double widthTimes = scaledWidth / width;
		double heightTimes = scaledHeight / height;
		
		float shouldScaleBy = (float) Math.min(widthTimes, heightTimes);
		
		return shouldScaleBy;
	}

    public static double getScaledWidthRatioMultiplierForBitmap(Bitmap bitmap, int scaledWidth)
    {
        double width = bitmap.getWidth();
        return scaledWidth / width;
    }

    /**
     * Divides by the longer side so that side fits within scaledHeight; e.g. 300x100 with
     * scaledHeight 150 gives 0.5, not 1.5.
     */
    public static double getScaledHeightRatioMultiplierForBitmap(Bitmap bitmap, int scaledHeight)
    {
        double width = bitmap.getWidth();
        double height = bitmap.getHeight();

        double heightTimes;
        if(width > height)
        {
            heightTimes = scaledHeight / width;
        }
        else
        {
            heightTimes = scaledHeight / height;
        }

        return heightTimes;
    }
	
	public static Bitmap getScaledBitmap(Bitmap bitmap, double scaleRatio, AspectScaleType aspectScaleType)
	{
		Bitmap returnBitmap = bitmap;
		
		// Ratios of 0 or below and exactly 1 are ignored, so the input comes back unchanged and is
		// not recycled.
		if (scaleRatio <= 0.0 || scaleRatio == 1.0)
		{
			returnBitmap = bitmap;
		}
		else if (aspectScaleType == AspectScaleType.SCALE_DOWN && scaleRatio < 1.0)
		{
			// SCALE_DOWN acts only on ratios below 1 and SCALE_UP only above 1; a mismatched pair,
			// e.g. 1.5 with SCALE_DOWN, falls through and returns the input untouched.
			returnBitmap = getScaledBitmap(bitmap, scaleRatio);
		}
		else if (aspectScaleType == AspectScaleType.SCALE_UP && scaleRatio > 1.0)
		{
			returnBitmap = getScaledBitmap(bitmap, scaleRatio);
		}
		else if (aspectScaleType == AspectScaleType.ALWAYS_SCALE)
		{
			// ALWAYS_SCALE applies any positive ratio other than 1; the private overload recycles
			// the input when it returns a new bitmap.
			returnBitmap = getScaledBitmap(bitmap, scaleRatio);
		}
		else
		{
			//Do Nothing
		}
		
		return returnBitmap;
	}

    public static Bitmap getStretchedBitmap(Bitmap bitmap, int width, int height)
    {
        Bitmap returnBitmap;
        // The input is copied as mutable, the copy is stretched to the exact size without keeping
        // the aspect ratio, and the input is always recycled, so the caller must not use it
        // afterwards.
        Bitmap copyBitmap = bitmap.copy(bitmap.getConfig(), true);
        returnBitmap = Bitmap.createScaledBitmap(copyBitmap, width, height, true);
        bitmap.recycle();
        return returnBitmap;

    }
	
	private static Bitmap getScaledBitmap(Bitmap bitmap, double scaleRatio)
	{
		double originalHeight = bitmap.getHeight();
		double originalWidth = bitmap.getWidth();
		
		// Sides are truncated, e.g. ratio 0.5 on 101x51 gives 50x25, and a side truncated to 0 is
		// then raised to 1.
		int width = (int) (originalWidth * scaleRatio);
		int height = (int) (originalHeight * scaleRatio);
		
		width = PrimitivesUtils.setMinimumValue(width, 1);
		height = PrimitivesUtils.setMinimumValue(height, 1);
		Bitmap returnBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// At the same size the platform may return the input itself, which must then stay usable.
		if (returnBitmap != bitmap)
			bitmap.recycle();

		return returnBitmap;
	}
	
	public static boolean isViewScalableByWidth(int widthMeaseureSpec)
	{
		int width = View.MeasureSpec.getSize(widthMeaseureSpec);
		// Only a positive width counts; a spec of size 0 gives false.
		return (width > 0);
	}
	
	public static Bitmap rotateAndScaleBitmap(Bitmap original, int deviceRotation, float ratio)
	{
		Bitmap returnBitmap = original;
		
		if (null != original && (deviceRotation != 0 || ratio != 1.0))
		{
			Matrix transformMatrix = new Matrix();
			// Rotation is applied first and scaling after it; createBitmap sizes the result to the
			// transformed bounds, so 90 degrees on a 200x100 bitmap at ratio 1 gives 100x200.
			transformMatrix.postRotate(deviceRotation);
			transformMatrix.postScale(ratio, ratio);
			
			returnBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), transformMatrix, true);
			// The original is recycled only when a transform ran; with rotation 0 and ratio 1 the
			// same bitmap is returned untouched.
			ImageUtils.recycleBitmap(original);	
		}	
		
		return returnBitmap;
	}
	
	public static String convertBitmapToBase64(Bitmap original)
	{
		String base64ImageData = "";
		
		if (null == original)
		{
			base64ImageData = "";
		}
		else
		{
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			// JPEG at quality 100 drops any alpha channel before the bytes are Base64 encoded; a
			// null bitmap yields an empty string instead.
			original.compress(Bitmap.CompressFormat.JPEG, 100, byteArray);
			byte[] imageData = byteArray.toByteArray();
			base64ImageData = Base64.encodeToString(imageData, false);
		}
		
		return base64ImageData;
	}
	
	public static Bitmap scaleDownBitmap(Bitmap original, double percentage)
	{
		Bitmap returnBitmap = original;
		
		if (null != original)
		{
			final double originalHeight = original.getHeight();
			final double originalWidth = original.getWidth();

			// Percentages outside the open range 0 to 1, including 1 itself, return the original
			// unchanged, so this method never enlarges.
			if (percentage > 0.0 && percentage < 1.0)
		    {			
				// A side truncated to 0 is raised to 1, which createScaledBitmap accepts.
				returnBitmap = Bitmap.createScaledBitmap(original, PrimitivesUtils.setMinimumValue((int) (originalWidth * percentage), 1), PrimitivesUtils.setMinimumValue((int) (originalHeight * percentage), 1), true);
				if (returnBitmap != original)
					ImageUtils.recycleBitmap(original);
		    }	
		}	
		
		return returnBitmap;
	}

    public static BitmapDrawable setDensityOnDrawable(Drawable drawable, Context context)
    {
        BitmapDrawable returnDrawable = null;

        if(drawable == null)
        {
            returnDrawable = null;
        }
        else
        {
            // drawable must be a BitmapDrawable or this throws ClassCastException. The density is changed
            // on the shared bitmap, not on a copy.
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            // DENSITY_DEFAULT is the 160 dpi baseline, so the new drawable, built with the
            // context's resources, scales the bitmap from that baseline to the display density.
            bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            returnDrawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        return returnDrawable;

    }
	
	/**
	 * Chooses which ratios getScaledBitmap applies: below 1 only, above 1 only, or any.
	 */
	public static enum AspectScaleType
	{
		SCALE_DOWN, SCALE_UP, ALWAYS_SCALE;
	}
}
