/*
 * On desktop only, sums (x / 10) * (y / 10) for each touch over four-minute slots, five to a
 * cycle. The first call in a new slot returns true when a stored slot sum lies within 5% of the
 * finished sum, for example 100 against 98.
 */
package fabrica.game;

import fabrica.C;
import fabrica.g2d.Resolution;

public class TouchMonitor
{
	private static final int INTERVAL = 1000 * 60 * 4;
	private final float[] sum = new float[5];
	private float currentSum;
	private byte minute;

	public boolean isRepeatingPattern(float x, float y)
	{
		if (C.resolution != Resolution.Desktop)
			return false;

		boolean result = false;

		final byte now = (byte) ((System.currentTimeMillis() / INTERVAL) % sum.length);
		if (now != minute)
		{
			if (currentSum != 0)
			{
				// Compare the finished interval's sum against the recorded sums
				for (int i = 0; i < sum.length; i++)
				{
					final float diff = sum[i] / currentSum;
					if (diff > 0.95f && diff < 1.05f)
					{
						result = true;
						break;
					}
				}
			}

			sum[minute] = currentSum;
			minute = now;
			currentSum = 0;
		}

		final int ix = (int) (x / 10);
		final int iy = (int) (y / 10);
		currentSum += (ix * iy);

		return result;
	}
}
