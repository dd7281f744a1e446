/*
 * One sliding-menu entry: a title, an optional icon that SlidingListViewAdapter hides when it is
 * null, and a fragment that getFragments collects.
 */
package src.schimi.basicslidingmenuapp.ui.fragments;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

public class  SampleItem {
    public String title;
    public Drawable icon;
    public Fragment fragment;

    public SampleItem(String title, Drawable icon, Fragment fragment) {
        this.title = title;
        this.icon = icon;
        this.fragment = fragment;
    }
}
