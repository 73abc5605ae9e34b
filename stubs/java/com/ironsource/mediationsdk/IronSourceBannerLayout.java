// Stand-in for IronSource's banner view (com.ironsource.sdk:mediationsdk): an empty frame that
// IronSource.loadBanner fills with a blank view.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout
{
    private final ISBannerSize size;
    BannerListener listener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size)
    {
        super(activity);
        this.size = size;
    }

    public void setBannerListener(BannerListener listener)
    {
        this.listener = listener;
    }

    public ISBannerSize getSize()
    {
        return size;
    }
}
