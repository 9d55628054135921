/*
 * Deprecated single-method listener receiving a parent ViewGroup, a child View, position and id.
 */
package com.norsavan.rubbish.view.cleanEnd.leanbacksource;

import android.view.View;
import android.view.ViewGroup;

@Deprecated
public interface OnChildSelectedListener {

    void onChildSelected(ViewGroup parent, View view, int position, long id);
}
