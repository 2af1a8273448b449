package com.yf.lib.ui.views.stickylistheaders;

/**
 * Tells a {@link SectionBar} where each section starts.
 */
public interface SectionIndexProvider {

    /**
     * @param section one of the bar's letters, or "#"
     * @return the list position to show for it, or -1 when there is none
     */
    int getPositionForSection(String section);
}
