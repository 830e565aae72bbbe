/*
 * Full-screen overlay that acts on finger lifts in two regions. A close corner hides the view, and
 * a download area opens the game's market URI and logs a click. The regions depend on orientation,
 * judged from the DisplayMetrics given to the constructor. setFeatureGame must be called before a
 * tap reaches the download area. The one-argument constructor leaves context null and metrics
 * empty.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;

public class DFullScreenLayout extends RelativeLayout
{
	private DisplayMetrics metrics = new DisplayMetrics();
	private DFullScreenGame fsg = null;
	private Context context = null;
	
	public DFullScreenLayout(Context context)
	{
		super(context);
	}

	public DFullScreenLayout(Context context, AttributeSet attrs, DisplayMetrics metrics)
	{
		super(context, attrs);
		try
		{	
			this.context = context;
			this.metrics = metrics;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty metrics (0 by 0) count as portrait.
	 */
	public boolean isLandscape()
	{
		if(metrics.widthPixels>metrics.heightPixels){
			return true;
		} else {
			return false;
		}	
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if( event.getAction() == MotionEvent.ACTION_UP )
		{
			if( isLandscape() )
			{
				// On a 1280x720 screen, close needs x > 1152 and y < 144, and download needs 213.3
				// < x < 640 and y > 480.
				if( event.getX() > metrics.widthPixels*9/10f && event.getY() < metrics.heightPixels/5f )
				{
					setVisibility(View.GONE);
				}
				else if( event.getX() < metrics.widthPixels/2f && event.getX() > metrics.widthPixels/6f && event.getY() > metrics.heightPixels*2/3f )
				{
					try
					{
						Uri uri = Uri.parse(fsg.getMarketURI());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(it);
						setVisibility(View.GONE);
					}
					catch (Exception e)
					{
						Toast.makeText(context, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					// The click is logged whether or not the market activity started, using the
					// text after the first '=' in the URI.
					DoodleMobileAnaylise.logEvent( 2, fsg.getMarketURI().split("=")[1], "Clicks", "FullScreen", false );
				}
			}
			else
			{
				// On a 720x1280 screen, close needs x > 576 and y < 128, and download needs x <
				// 360 and y > 1024.
				if( event.getX() > metrics.widthPixels*4/5f && event.getY() < metrics.heightPixels/10f )
				{
					setVisibility(View.GONE);
				}
				else if( event.getX() < metrics.widthPixels/2f && event.getY() > metrics.heightPixels*4/5f )
				{
					try
					{
						Uri uri = Uri.parse(fsg.getMarketURI());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(it);
						setVisibility(View.GONE);
					}
					catch (Exception e)
					{
						Toast.makeText(context, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					DoodleMobileAnaylise.logEvent( 2, fsg.getMarketURI().split("=")[1], "Clicks", "FullScreen", false );
				}
			}
		}
		// Consuming every event, including ACTION_DOWN, is what makes Android deliver the later
		// ACTION_UP to this view.
		return true;
	}

	public void setFeatureGame(DFullScreenGame fsg)
	{
		this.fsg = fsg;
	}
}
