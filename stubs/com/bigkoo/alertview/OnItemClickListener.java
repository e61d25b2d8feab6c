package com.bigkoo.alertview;

/** Stand-in for the AlertView library's listener (the library is not served): the tapped button's position. */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
