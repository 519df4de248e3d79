/*
 * Holds the bubble buttons and the burst animations for the bubble-pop game and draws them
 * together. At construction it finds the numbered burst drawables and decodes them into frames
 * through the hosting context. burst places a new burst over a given bubble and adds it to the
 * bursts list, and drawThis paints that list after the bubbles. animateThis steps each bubble once
 * per call.
 */
package com.solbetor.finder.screens.games.bubblepop.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.LinearLayout;

import com.solbetor.finder.screens.StandardInterface;
import com.solbetor.finder.utils.PArray;

public class BubblePopBubbleLayout extends LinearLayout
{
	private PArray bursts;

	public BubblePopBubbleLayout(Context context)
	{
		super(context);
		initializeVariables();
		// Clearing this flag lets the layout draw itself, which a ViewGroup skips by default.
		setWillNotDraw(false);
	}

	private void initializeVariables()
	{
		bursts = new PArray();
		createBurstAnimationBitmaps();
	}

	private void createBurstAnimationBitmaps()
	{
		createAnimationList();
		burstAnimation = new Bitmap[burstAnimationList.length];
		// The context must implement StandardInterface or the cast fails. Each id becomes the
		// Bitmap at the same index.
		for (int i = 0; i < burstAnimationList.length; i++)
			burstAnimation[i] = ((StandardInterface) getContext()).decodeResource(getResources(), burstAnimationList[i],
				true);
	}

	private void createAnimationList()
	{
		PArray burstArray = generateBurstImageIdArray();
		burstAnimationList = new Integer[burstArray.getLength()];
		burstArray.getArrayCopy(burstAnimationList);
	}

	// Collects gm_pb_burst1, gm_pb_burst2, ... until the next drawable is missing
	private PArray generateBurstImageIdArray()
	{
		PArray result = new PArray();
		int i = 1;
		while (true)
		{
			Integer bubbleImageId = getResources().getIdentifier("gm_pb_burst" + i, "drawable",
					getContext().getPackageName());
			// getIdentifier returns 0 for a missing name, so a gap ends the list: with burst1,
			// burst2 and burst4 present, only two frames are kept.
			if(bubbleImageId != 0)
			{
				result.add(bubbleImageId);
			}
			else
			{
				break;
			}
			i++;
		}
		return result;
	}
	
	public void burst(BubblePopButton bubbleButton)
	{
		// Centers the first frame on the bubble: left 40, width 100 and a 60-wide frame give 40 +
		// (100 - 60) / 2 = 60. The int division drops a half pixel on odd differences. Needs at
		// least one frame.
		float[] location = new float[] { bubbleButton.getLeftPos() + (bubbleButton.getWidth() - burstAnimation[0].getWidth()) / 2,
				bubbleButton.getTopPos() + (bubbleButton.getHeight() - burstAnimation[0].getHeight()) / 2 };
		// The burst receives both the frames and the list it is stored in.
		bursts.add(new BubblePopBurst(location, burstAnimation, bursts));
	}

	public void animateThis()
	{
		// A null bubbles array makes this loop do nothing.
		for (int i = 0; getBubbles() != null && i < getBubbles().length; i++)
		{
			getBubbles()[i].animateStep();
		}
	}

	public void drawThis(Canvas canvas)
	{
		for (int i = 0; getBubbles() != null && i < getBubbles().length; i++)
		{
			BubblePopButton bubblePopButton = getBubbles()[i];
			if(bubblePopButton != null)
			{
				bubblePopButton.drawThis(canvas);
			}
		}
		// Bursts are drawn after the bubbles, so they appear on top of them.
		for(int i = 0; bursts != null && i < bursts.getLength(); i++)
		{
			BubblePopBurst bubblePopBurst = (BubblePopBurst)bursts.get(i);
			if(bubblePopBurst != null)
			{
				bubblePopBurst.draw(canvas, null);
			}
		}
	}

	public BubblePopButton[] getBubbles()
	{
		return bubbles;
	}

	public void setBubbles(BubblePopButton[] bubbles)
	{
		this.bubbles = bubbles;
	}

	private Integer[] burstAnimationList;
	private Bitmap[] burstAnimation;
	private BubblePopButton[] bubbles;
}
