/*
 * Orders String-array rows by subtracting the sortHash.get values for their first elements,
 * passing 0 as fallback.
 */
package com.hr.oa;

import com.hr.util.MyHash;

import java.util.Comparator;

class SortMember implements Comparator
{
		private MyHash sortHash = null;
		public SortMember(MyHash sorthash)
		{
			this.sortHash = sorthash;
		}
		public int compare(Object o1,Object o2)
		{
				String[] a1 = (String[])o1;
				String[] a2 = (String[])o2;
				return (sortHash.get(a1[0],0)-sortHash.get(a2[0],0));
		}
}
