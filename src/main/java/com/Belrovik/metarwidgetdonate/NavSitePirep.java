/*
 * Only sets backList, in an initializer that runs after NavSite's constructor.
 */
package com.Belrovik.metarwidgetdonate;

/**
 * The website chooser of PirepList and PirepSearch: NavSite, whose save goes back to PirepList.
 */
public class NavSitePirep extends NavSite {
	{
		backList = PirepList.class;
	}
}
