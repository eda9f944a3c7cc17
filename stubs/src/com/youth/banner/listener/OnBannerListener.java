/* Stand-in for Banner's OnBannerListener (com.youth.banner): a tap on a page. */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
