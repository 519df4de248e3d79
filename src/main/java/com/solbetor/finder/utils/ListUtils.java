/*
 * Static helpers for arrays and lists: merging arrays into one, copying lists, comparing integer
 * lists regardless of order, taking the elements one list has beyond another, and checking for
 * all-zero values.
 */
package com.solbetor.finder.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListUtils
{
	@SafeVarargs
	public static <T> T[] mergeArrays(T[]... arrays)
	{
		int totalLength = 0;
		for (int i = 0 ; i < arrays.length ; i++)
		{
			totalLength += arrays[i].length;
		}
		
		@SuppressWarnings("unchecked")
		T[] returnArray = (T[]) Array.newInstance(arrays[0].getClass().getComponentType(), totalLength);
		int offset = 0;
		for (int i = 0 ; i < arrays.length ; i++)
		{
			for (int j = 0 ; j < arrays[i].length ; j++)
			{
				returnArray[offset] = arrays[i][j];
				offset++;
			}
		}		
		
		return returnArray;
	}
	
	public static <T> List<T> copyList(List<T> list)
	{
		List<T> returnList = new ArrayList<T>();
		for (int i = 0 ; i < list.size() ; i++)
		{
			returnList.add(list.get(i));
		}
		
		return returnList;
	}
	
	public static boolean equals(List<Integer> listOne, List<Integer> listTwo)
	{
		boolean equals = false;
		
		if (null != listOne && null != listTwo && listOne.size() == listTwo.size())
		{				
			// Sorting happens in place, so the caller's lists are reordered; two empty lists
			// compare equal, and null or different sizes give false.
			Collections.sort(listOne);
			Collections.sort(listTwo);
			
			equals = true;
			for (int i = 0 ; i < listOne.size() ; i++)
			{
				if (!listOne.get(i).equals(listTwo.get(i)))
				{
					return false;
				}
			}
		}
		
		return equals;
	}
	
	public static <T> ArrayList<T> difference(List<T> listOne, List<T> listTwo)
	{
		ArrayList<T> difference = new ArrayList<T>();
		
		if (null == listOne)
		{
			difference.addAll(listTwo);
		}
		else if (null == listTwo)
		{
			difference.addAll(listOne);
		}
		else if (listOne.size() > listTwo.size())
		{		
			// Subtracts the shorter list from the longer, e.g. [1,2,3] and [2] give [1,3]; at
			// equal sizes listTwo minus listOne is returned, so the argument order matters.
			difference.addAll(listOne);
			difference.removeAll(listTwo);
		}
		else
		{
			difference.addAll(listTwo);
			difference.removeAll(listOne);
		}
		
		return difference;
	}
	
	public static void addWithoutDuplication(List<Integer> list, Integer item)
	{
		if (!list.contains(item))
		{
			list.add(item);
		}
	}
	
	public static boolean isEveryValueZero(List<Integer> list)
	{
		boolean isEveryValueZero = true;
		
		// A null or empty list counts as all zeros and returns true.
		if (null != list)
		{
			for (Integer number : list)
			{
				if (number != 0)
				{
					isEveryValueZero = false;
					break;
				}
			}
		}
		
		return isEveryValueZero;
	}
}
