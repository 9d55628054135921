/*
 * Single-method interface that returns an Object for a requested Class key.
 */
package com.norsavan.rubbish.view.cleanEnd.leanbacksource;

public interface FacetProvider {

    Object getFacet(Class<?> facetClass);
}
