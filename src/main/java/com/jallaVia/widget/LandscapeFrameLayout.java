package com.jallaVia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holder for a WebView's full-screen video (video_parent_frame). The screens add the video view
 * from WebChromeClient.onShowCustomView, make this frame visible over the page, and remove the
 * view again in onHideCustomView.
 */
public class LandscapeFrameLayout extends FrameLayout {

    public LandscapeFrameLayout(Context context) {
        super(context);
    }

    public LandscapeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
