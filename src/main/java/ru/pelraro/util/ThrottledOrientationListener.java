/*
 * Orientation listener that calls onRotationStable 500 ms after the device turns more than 130
 * degrees along the shorter arc. Events within 1 s of the last accepted change are ignored. The
 * callback is posted through DatabaseGuard.postDelayed, and disable removes any pending post.
 */
package ru.pelraro.util;

import android.app.Activity;
import android.os.SystemClock;
import android.view.OrientationEventListener;

import ru.pelraro.data.access.DatabaseGuard;

public abstract class ThrottledOrientationListener extends OrientationEventListener
{
	/**
	 * -1 means no reading has been accepted yet.
	 */
	private int lastOrientation = -1;
	private long lastChangeTime = 0L;

	private final Runnable orientationRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			onRotationStable();
		}
	};

	public ThrottledOrientationListener(Activity activity)
	{
		super(activity);
	}

	public abstract void onRotationStable();

	@Override
	public void disable()
	{
		super.disable();
		DatabaseGuard.removeCallbacks(this.orientationRunnable);
	}

	public void onOrientationChanged(int orientation)
	{
		long currentTime = SystemClock.uptimeMillis();
		if (currentTime - lastChangeTime < 1000L)
		{
			return;
		}

		// ORIENTATION_UNKNOWN: the device is lying flat.
		if (orientation != ORIENTATION_UNKNOWN)
		{
			// Groups angles into 90-degree buckets (0 to 89 is 0, 90 to 179 is 1, and so on). Only
			// a bucket change or the first reading counts as a change.
			int orientationRounded = orientation / 90;
			int lastRotationRounded = this.lastOrientation / 90;

			if (orientationRounded != lastRotationRounded || lastOrientation == -1)
			{
				lastChangeTime = currentTime;

				long oldOrientation = lastOrientation;
				lastOrientation = orientation;
				if (oldOrientation != -1)
				{
					// Takes the shorter arc. 350 to 10 gives 340, then 20, so nothing is posted.
					// 10 to 200 gives 190, then 170, so the callback is posted.
					long difference = Math.abs(oldOrientation - orientation);
					if (difference > 180L)
					{
						difference = 360L - difference;
					}
					if (difference > 130L)
					{
						DatabaseGuard.postDelayed(this.orientationRunnable, 500L);
					}
				}
			}
		}

	}

}
