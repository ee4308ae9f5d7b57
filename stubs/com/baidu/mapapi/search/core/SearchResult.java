// Stand-in for the Baidu map search result base (the results share it).
package com.baidu.mapapi.search.core;

/**
 * Baidu's SearchResult has a public error field giving the search's outcome; this stub has none,
 * so no result can report a failure.
 */
public class SearchResult {
}
