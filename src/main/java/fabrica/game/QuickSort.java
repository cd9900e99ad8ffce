/*
 * Sorts list[left..right] in place into ascending compareTo order. It partitions around the middle
 * element and recurses into each side that still holds two or more elements; both bounds are
 * inclusive indices.
 */
package fabrica.game;

import fabrica.g3d.Renderable;

public class QuickSort
{
	public static void quickSort(Renderable[] list, int left, int right)
	{
		int i, j;
		Renderable pivot;

		i = left;
		j = right;
		pivot = list[left + (right - left) / 2];
		while (true)
		{
			while (list[i].compareTo(pivot) < 0)
				i++;

			while (list[j].compareTo(pivot) > 0)
				j--;

			if (i <= j)
			{
				Renderable temp = list[i];
				list[i] = list[j];
				list[j] = temp;

				i++;
				j--;
			}

			if (i > j)
			{
				if (left < j)
					quickSort(list, left, j);

				if (i < right)
					quickSort(list, i, right);

				return;
			}
		}
	}
}
