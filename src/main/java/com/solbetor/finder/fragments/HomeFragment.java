/*
 * Base fragment that frees and rebuilds large images on memory events through four subclass hooks.
 * Bitmap creation and recycling run on new threads, while setting and clearing view drawables are
 * posted to the fragment's handler. A trim aimed at this fragment's activity clears softly, then
 * force-recycles after the delay if the activity is still not in the foreground. A trim for
 * another context forces at once. The image cache is trimmed in both cases.
 */
package com.solbetor.finder.fragments;

import com.solbetor.finder.objects.models.events.memory.RestoreMemoryEvent;
import com.solbetor.finder.objects.models.events.memory.TrimMemoryEvent;

abstract public class HomeFragment extends StandardFragment {

	public static final boolean DO_NOT_FORCE_RECYCLE = false;
	public static final boolean FORCE_RECYCLE = true;

	/**
	 * Milliseconds, passed to postDelayed.
	 */
	public static final int RECYCLE_DELAY = 2500;

	public abstract void createLargeBitmaps();
	public abstract void setLargeBitmaps();
	public abstract void clearLargeViewDrawables(boolean force);
	public abstract void recycleLargeBitmaps(boolean force);

	public void onEvent(RestoreMemoryEvent event)
	{
		refreshLargeImages();
	}

	public void onEvent(TrimMemoryEvent event)
	{
		// Reference comparison: only the very same activity instance takes the soft path.
		if (event.getContext() == getActivity())
		{
			recycleViews(DO_NOT_FORCE_RECYCLE);
			recycleBitmaps(DO_NOT_FORCE_RECYCLE);
			recycleLargeImagesAfterDelay();
		} else {
			recycleViews(FORCE_RECYCLE);
			recycleBitmaps(FORCE_RECYCLE);
		}
		trimImageCache(event.getTrimLevel());
	}

	private void recycleViews(final boolean force)
	{
    	getHandler().post(new Runnable() { @Override
			public void run() { clearLargeViewDrawables(force); }});
	}

	private void recycleBitmaps(final boolean force)
	{
		Thread recycleBitmapsThread = new Thread(new Runnable() { @Override
			public void run() { recycleLargeBitmaps(force); } });
		
		recycleBitmapsThread.start();
	}

	protected void refreshLargeImages()
	{
		Thread refreshImagesThread = new Thread(new Runnable() { @Override
			public void run() {

				createLargeBitmaps();
				// Posted only after createLargeBitmaps returns, so views receive the newly built
				// bitmaps.
				getHandler().post(new Runnable() { @Override
					public void run() { setLargeBitmaps(); }});
			}
		});

		refreshImagesThread.start();
	}

	private void recycleLargeImagesAfterDelay()
	{
		getHandler().postDelayed(new Runnable() { @Override
			public void run() {
			// Checked when the runnable fires, not when it is scheduled.
			if (!getStandardActivity().isInForeground)
			{
				recycleViews(FORCE_RECYCLE);
				recycleBitmaps(FORCE_RECYCLE);
			}
		}}, RECYCLE_DELAY);
	}

	private void trimImageCache(int level)
	{
		imageCache.onTrimMemory(level);
	}
}
