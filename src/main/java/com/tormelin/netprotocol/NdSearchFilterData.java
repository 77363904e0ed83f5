/*
 * Holds a search page's tooltip and its filter groups. Each group lists its choices with their
 * selected state, how many may be chosen and the forms it shows in.
 */
package com.tormelin.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The filter groups of a search page.
 */
public class NdSearchFilterData extends SuperByteNdData<NdSearchFilterData>
{
	public String toolTip;
	public ArrayList<SearchFilter> searchFilters;

	public static class SearchFilter implements Serializable
	{
		public ArrayList<SearchFilterInfo> searchFilterInfos;
		public NdDataConst.SelectModel selectModel;
		/**
		 * Bit flags, tested with NdDataConst.ShowFormName.is against a form's name flags.
		 */
		public int showFormName;
	}

	public static class SearchFilterInfo implements Serializable
	{
		public boolean isSelected;
		public String name;
	}
}
