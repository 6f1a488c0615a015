/* Stand-in for the view-pager indicator library (a fork of com.viewpagerindicator with an endless pager), which no registry serves: called members only, under the names the app uses. */
package com.viewpagerindicator;

/**
 * The fork's icon pager adapter (IconPagerAdapter), under the obfuscated name the app implements.
 * Its dot count is a method of its own, apart from PagerAdapter.getCount, because an endless
 * pager's page count is Integer.MAX_VALUE: O000000o() is the number of dots, O000000o(index) the
 * drawable of dot index (a selector on the selected state).
 */
public interface O00000o0 {
    int O000000o();

    int O000000o(int index);
}
