/*
 * Single-method listener receiving a parent ViewGroup, a child View, its position and id.
 */
package com.norsavan.rubbish.view.cleanEnd.leanbacksource;

import android.view.View;
import android.view.ViewGroup;

public interface OnChildLaidOutListener {
    void onChildLaidOut(ViewGroup parent, View view, int position, long id);
}
