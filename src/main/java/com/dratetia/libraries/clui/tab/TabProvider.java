/*
 * Supplies the TabInfo describing the tab at a given position.
 */
package com.dratetia.libraries.clui.tab;

public interface TabProvider {

    TabInfo getTab(int position);
}
