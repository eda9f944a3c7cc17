/* Stand-in for the Baidu search SDK's GeoCodeResult (com.baidu.mapapi): address to place; never asked for here. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
