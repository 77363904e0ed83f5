/*
 * A plain data holder for one side-menu grid cell: its id, icon resource, label and badge flag.
 */
package com.tormelin.home.newmenu;

/**
 * One entry of the side menu's grid.
 */
public class HeadGridItem
{
	public int id;
	public int iconRes;
	public String name;
	public boolean badge;
}
