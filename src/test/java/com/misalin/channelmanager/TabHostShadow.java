package com.misalin.channelmanager;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost shadow looks the tab widget up in the activity, where a tab host that a
 * fragment is still inflating is not yet attached; this one looks inside the tab host, as Android does.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {

    @RealObject
    private TabHost tabHost;

    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        return tabHost.findViewById(android.R.id.tabs);
    }
}
