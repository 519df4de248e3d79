package com.solbetor.finder.screens;

/**
 * Implemented by screens that open CancellingWebviewActivity. webActivityReturn is called when the
 * web view closes, with its result code and whether it ended on the success URL.
 */
public interface WebActivity {

	void webActivityReturn(int resultCode, boolean success);
}
