/*
 * Callback interface that receives the package name passed to installSuccess.
 */
package com.norsavan.rubbish.view.cleanEnd.broadcast;

public interface InstallListener {

    void installSuccess(String packageName);
}
