/*
 * List adapter that keeps the parent's row views and only assigns each row a background by
 * position. A styleMode or styleCount of 0 gives every row the default selector. Stretched mode
 * uses a top piece for row 0 and a middle piece elsewhere. Otherwise rows get single, top, middle
 * or bottom panels based on the parent's count.
 */
package com.mivorio.dev315366.app310068;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class StyledListAdapter extends PlaylistAdapter {
    private int bottomBackground = R.drawable.selector_panel_list_bottom_000;
    private int defaultBackground = R.drawable.dash_list_selector_holo_light_000;
    private int middleBackground = R.drawable.selector_panel_list_middle_000;
    private int singleBackground = R.drawable.selector_panel_list_single_000;
    private boolean stretched;
    private int stretchedMiddleBackground = R.drawable.selector_panel_list_middle_when_stretched_000;
    private int stretchedTopBackground = R.drawable.selector_panel_list_top_when_stretched_000;
    private int styleCount = 3;
    private int styleMode = 0;
    private int topBackground = R.drawable.selector_panel_list_top_000;

    public StyledListAdapter(Context c) {
        super(c);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Backgrounds are set on every call because a recycled convertView keeps the one from its
        // previous position.
        View v = super.getView(position, convertView, parent);
        if (v != null) {
            if (this.styleMode == 0 || this.styleCount == 0) {
                v.setBackgroundResource(this.defaultBackground);
            } else if (this.stretched) {
                if (position == 0) {
                    v.setBackgroundResource(this.stretchedTopBackground);
                } else {
                    v.setBackgroundResource(this.stretchedMiddleBackground);
                }
            } else if (position == 0) {
                if (super.getCount() == 1) {
                    v.setBackgroundResource(this.singleBackground);
                } else {
                    v.setBackgroundResource(this.topBackground);
                }
            } else if (position == super.getCount() - 1) {
                v.setBackgroundResource(this.bottomBackground);
            } else {
                v.setBackgroundResource(this.middleBackground);
            }
        }
        return v;
    }
}
