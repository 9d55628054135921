/*
 * Single-method interface returning a FacetProvider chosen by an int type argument.
 */
package com.norsavan.rubbish.view.cleanEnd.leanbacksource;

public interface FacetProviderAdapter{


    public FacetProvider getFacetProvider(int type);
}
