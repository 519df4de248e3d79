package com.solbetor.finder.utils;

import android.util.Log;

/**
 * The utility methods to assist with logging messages.
 */
public abstract class LogUtils 
{
	/**
	 * Writes verbose messages to the log while the application is debuggable.
	 *
	 * @param tag the tag
	 * @param text the text
	 */
	public static void v(final String tag, final String text)
	{
		// Nothing is written unless UIUtils.isDebuggable() is true.
		if (UIUtils.isDebuggable())
		{
			String newTag = tag;
			// A null or empty tag or text is replaced with "null", so Log never receives null.
			if (VerifyFields.isNull(tag))
			{
				newTag = "null";
			}
			String newText = text;
			if (VerifyFields.isNull(text))
			{
				newText = "null";
			}
			Log.v(newTag, newText);
		}
	}


	
	/**
	 * Writes error messages to the log while the application is debuggable.
	 *
	 * @param tag the tag
	 * @param errorMessage The error message to write to the log.
	 */
	public static void e(final String tag, final String errorMessage)
	{
		if (UIUtils.isDebuggable())
		{
			String newTag = tag;
			if (VerifyFields.isNull(tag))
			{
				newTag = "null";
			}
			String newErrorMessage = errorMessage;
			if (VerifyFields.isNull(errorMessage))
			{
				newErrorMessage = "null";
			}
			Log.e(newTag, newErrorMessage);
		}
	}

	
	/**
	 * Writes error messages to the log while the application is debuggable.
	 *
	 * @param tag the tag
	 * @param errorMessage The error message to write to the log.
	 * @param tr the throwable to log
	 */
	public static void e(final String tag, final String errorMessage, final Throwable tr)
	{
		if (UIUtils.isDebuggable())
		{
			String newTag = tag;
			if (VerifyFields.isNull(tag))
			{
				newTag = "null";
			}
			String newErrorMessage = errorMessage;
			if (VerifyFields.isNull(errorMessage))
			{
				newErrorMessage = "null";
			}
			Throwable newTr = tr;
			if (tr == null)
			{
				// A placeholder throwable means a stack trace is always written with the message.
				newTr = new Exception("Null Exception");
			}
			Log.e(newTag, newErrorMessage, newTr);
		}
	}
}
