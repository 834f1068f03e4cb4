/*
 * Shows a rendered bitmap of the current widget in an image view. setWidget and setTransparent
 * each store their value and redraw at once through updatePreview. updatePreview takes the preview
 * size from dimension resources, converts it to dp and asks the widget to render at that size.
 */
package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvalor.recast.R;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.views.WidgetBitmapRenderer;

public class WidgetPreviewFragment extends Fragment {

    private Widget widget;
    /**
     * Passed to the renderer on every redraw; changing it alone triggers a redraw.
     */
    private boolean transparent = false;
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View widgetPreviewView = inflater.inflate(R.layout.widgetpreview, container, false);
        
        return widgetPreviewView;
    }
    
    public final void updatePreview() {
        
        ImageView previewImageView;
        
        // With no widget set, nothing is drawn. getView() must not be null here, so updatePreview
        // can only run once the fragment's view exists.
        if(widget != null) {
            previewImageView = (ImageView) getView().findViewById(R.id.previewImg);
            
            Context c = getActivity().getApplicationContext();
            
            int wDp;
            int hDp;
            
            // getDimension returns pixels for the current screen density; these are truncated to
            // int and converted back to dp for the renderer.
            wDp = WidgetBitmapRenderer.pxToDp(c, (int) c.getResources().getDimension(R.dimen.previewEditWidgetWidth));
            hDp = WidgetBitmapRenderer.pxToDp(c, (int) c.getResources().getDimension(R.dimen.previewEditWidgetMaxHeight));
            
            // The portrait width and maximum height replace the defaults only when the widget is
            // full-portrait and the device is in portrait; otherwise the default sizes are used.
            if (widget.isFullPortrait() && c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                wDp = WidgetBitmapRenderer.pxToDp(c, (int) c.getResources().getDimension(R.dimen.previewEditWidgetPortraitWidth));
                hDp = WidgetBitmapRenderer.pxToDp(c, (int) c.getResources().getDimension(R.dimen.previewEditWidgetPortraitMaxHeight));
            }

            previewImageView.setImageBitmap(widget.renderScaledPreview(c, wDp, hDp, transparent));
        }
    }    
    
    public final void setWidget(Widget widget) {
        this.widget = widget;
        updatePreview();
    }
    
    public final void setTransparent(boolean transparent) {
        this.transparent = transparent;
        updatePreview();
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
}
