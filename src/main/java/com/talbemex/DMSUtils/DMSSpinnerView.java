/*
 * Animates a spinner by cycling an `ImageView` through sixteen tail drawables. A `java.util.Timer`
 * ticks on its own thread, and each tick posts a runnable to a `Handler`, so image and visibility
 * changes run on the handler's thread. There the runnable, under the shared `ReentrantLock`,
 * either shows the next frame or hides the view once `mSpinnerIndex` is -1. `Start` resets the
 * index and schedules the timer. `Stop` only raises a flag, which the runnable honours after 1500
 * ms have passed since `Start`. `onDraw` paints an optional background fill, then the current
 * frame, then a centred overlay bitmap.
 */
package com.talbemex.DMSUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.talbemex.DMSDemo.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("DrawAllocation")
public class DMSSpinnerView extends ImageView 
	{
	private ArrayList<Integer> mCircleDImages = new ArrayList<Integer>()
		{
		private static final long serialVersionUID = 1L;
		{
		add(R.drawable.tail_one);
		add(R.drawable.tail_two);
		add(R.drawable.tail_three);
		add(R.drawable.tail_four);
		add(R.drawable.tail_five);
		add(R.drawable.tail_six); 
		add(R.drawable.tail_seven);
		add(R.drawable.tail_eight);
		add(R.drawable.tail_nine);
		add(R.drawable.tail_ten);
		add(R.drawable.tail_eleven);
		add(R.drawable.tail_twelve);
		add(R.drawable.tail_thirteen);
		add(R.drawable.tail_fourteen);
		add(R.drawable.tail_fifteen);
		add(R.drawable.tail_sixteen);
		}
		};

	public enum MODE
		{
		CIRCLE_D
		}

	public static int ONE_SECOND_MILLISECS = 1000;

	/**
	 * 1000 / 20 = 50 ms per frame, so one pass over the 16 images takes 800 ms.
	 */
	private int CIRCLE_D_MILLISECS = ONE_SECOND_MILLISECS / 20;

	/**
	 * -1 means stopped; `Start` sets it to 0, and `StopTimer` sets it back to -1.
	 */
	private int mSpinnerIndex = -1;
	private int mMillisecs = CIRCLE_D_MILLISECS;

	private ArrayList<Integer> mImages = mCircleDImages;
	private ReentrantLock _lock = new ReentrantLock();
	private Timer mTimer = null;

	/**
	 * The no-argument `Handler` binds to the looper of the thread that constructs the view.
	 */
	private Handler mHandler = new Handler();

	private Bitmap mOverlayImage = null;

	/**
	 * 0 means no background fill is drawn.
	 */
	private int mBackgroundColor = 0;
	/**
	 * Alpha for the background fill, 0 to 255; 255 is opaque.
	 */
	private int mBackgroundOpacity = 255;

	public DMSSpinnerView(Context context) 
		{
		super(context);
		}

	public DMSSpinnerView(Context context,AttributeSet attrs) 
		{
		super(context,attrs);
		}
	
	public DMSSpinnerView(Context context,AttributeSet attrs,int defStyle) 
		{
		super(context,attrs,defStyle);
		}

	public void SetMode(MODE aMode)
		{
		try
			{
			// Preserve the state so we can put it back the way we found it

			boolean onOff = mSpinnerIndex >= 0;
			Stop();

			// The lock is taken after `Stop` so that mode, interval and image list change together
			// with respect to the draw and tick code.
			_lock.lock();
		
			switch(aMode)
				{
				case CIRCLE_D:
					mMillisecs = CIRCLE_D_MILLISECS;
					mImages = mCircleDImages;
					break;
				}

			// Resets the view to fully opaque.
			this.setAlpha(1f);

			_lock.unlock();

			invalidate();

			// Now put it back the way you found it!
			if(onOff == true) 
				Start();	
			
			}
		catch(Exception e)
			{
			DMSDebugLog.Write("DMSSpinnerView.SetMode",e);
			}
		}

	public void SetBackgroundColor(int aBackgroundColor)
		{
		mBackgroundColor = aBackgroundColor;
		}

	public void SetBackgroundOpacity(int aAlpha)
		{
		mBackgroundOpacity = aAlpha;
		}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas)
		{
		try
			{
			_lock.lock();

			if(mBackgroundColor != 0)
				{
				Paint paint = new Paint();
				paint.setColor(mBackgroundColor);
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha(mBackgroundOpacity);
				Rect rectangle = new Rect(0,0,getWidth(),getHeight());
				canvas.drawRect(rectangle,paint);
				}

			super.onDraw(canvas);

			// Draw the overlay image centered on the canvas
			if(mOverlayImage != null)
				{
				int w = mOverlayImage.getWidth();
				int h = mOverlayImage.getHeight();

				if(w > 0 && h > 0)
					{
					Rect src = new Rect(0,0,w,h);
					// Example: a 200 px wide canvas and a 50 px bitmap give x = 75, so the overlay
					// spans 75 to 125; a bitmap wider than the canvas gets a negative x and is
					// clipped at both edges.
					int x = (canvas.getWidth() - w) / 2;
					int y = (canvas.getHeight() - h) / 2;
					Rect dst = new Rect(x,y,x + w,y + h);
					canvas.drawBitmap(mOverlayImage,src,dst,null);
					}
				}

			_lock.unlock();
			}
		catch(Exception e)
			{
			DMSDebugLog.Write("DMSSpinnerView.onDraw",e);
			}
		}

	public void SetOverlayImage(Bitmap aOverlayImage)
		{
		try
			{
			_lock.lock();
			mOverlayImage = aOverlayImage;
			_lock.unlock();
			invalidate();
			}
		catch(Exception e)
			{
			DMSDebugLog.Write("DMSSpinnerView.SetOverlayImage",e);
			}
		}

	private long mStartTime = 0;
	private boolean mStopFlag = false;

	private void TimerTick()
		{
		UpdateSpinner();
		}

	public void Start()
		{
		try
			{
			// Always stop any timer that may be running
			//
			StopTimer();
			// Clearing the flag keeps a `Stop` issued before this `Start` from ending the new run.
			mStopFlag = false;

			_lock.lock();

			// A later Stop hides the spinner no sooner than 1500 ms after this time.
			mStartTime = System.currentTimeMillis();

			mSpinnerIndex = 0;

			// The first tick fires after one interval, then every `mMillisecs`, on the timer's
			// thread.
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() 
								{
								@Override
								public void run() 
									{
									DMSSpinnerView.this.TimerTick();
									}
								},
								mMillisecs,
								mMillisecs
							);

			_lock.unlock();
			}
		catch(Exception e)
			{
			DMSDebugLog.Write("DMSSpinnerView.Start",e);
			}
		}

	public void Stop()
		{
		// The timer is stopped later by the spinner update, once 1500 ms have passed since Start
		mStopFlag = true;
		}

	/**
	 * Cancels and drops any timer and marks the spinner stopped; the next posted runnable then
	 * hides the view.
	 */
	private void StopTimer()
		{
		try
			{
			_lock.lock();

			if(mTimer != null)
				{
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
				}

			mSpinnerIndex = -1;

			_lock.unlock();
			}
		catch(Exception e)
			{
			DMSDebugLog.Write("DMSSpinnerView.StopTimer",e);
			}
		}

	private void UpdateSpinner()
		{
		// A zero delay still queues the update on the handler's thread instead of running it on
		// the timer thread.
		mHandler.postDelayed(new UpdateSpinnerRunnable(this),0);
		}

	private class UpdateSpinnerRunnable implements Runnable
		{
		private DMSSpinnerView mView = null;

		public UpdateSpinnerRunnable(DMSSpinnerView aView)
			{
			mView = aView;
			}

		@Override
		public void run()
			{
			try
				{
				if(mView != null)
					{
					_lock.lock();
					
					// Example: `Start` at t and `Stop` at t+200 ms; frames keep cycling until the
					// first run at or after t+1500, which stops the timer and hides the view in
					// that same pass.
					if(mStopFlag == true && (System.currentTimeMillis() - mStartTime) >= 1500)
						{
						mStopFlag = false;
						// `StopTimer` locks again while this thread already holds the lock, which
						// the reentrant lock permits.
						StopTimer();
						}
					
					if(mSpinnerIndex == -1)
						mView.Hide();
					else
						{
						// After the sixteenth frame the index reaches 16 and wraps back to 0.
						if(mSpinnerIndex < 0 || mSpinnerIndex >= mImages.size())
							mSpinnerIndex = 0;

						int id = mImages.get(mSpinnerIndex);
						setImageResource(id);
						mSpinnerIndex++;
						mView.Show();
						invalidate();
						}

					_lock.unlock();
					}
				}
			catch(Exception e)
			{
			DMSDebugLog.Write("DMSSpinnerView.UpdateSpinnerRunnable.run",e);
			}
			}
		}

	public void Show()
		{
		if(isShown() == false)
			this.setVisibility(View.VISIBLE);
		}
	
	public void Hide()
		{
		if(isShown() == true)
			this.setVisibility(View.INVISIBLE);
		}
	}
