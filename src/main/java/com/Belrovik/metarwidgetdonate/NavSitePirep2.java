/*
 * Only sets backList, in an initializer that runs once NavSite2's constructor is done.
 */
package com.Belrovik.metarwidgetdonate;

/**
 * The website chooser of PirepList2 and PirepSearch2: NavSite2, whose save goes back to PirepList2.
 */
public class NavSitePirep2 extends NavSite2 {
	{
		backList = PirepList2.class;
	}
}
