/*
 * Wraps one grid cell's view and finds its ID, text, level and image child views by id, each only
 * on its first request, keeping the result for later calls. Stored as a row tag, it lets a
 * recycled cell be refilled without repeated findViewById lookups.
 */
package valberia.YunShangTianXia.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import valberia.YunShangTianXia.R;

public class ViewCache {
    private View baseView;
    private TextView textView;
    private TextView textID;
    private TextView textLevel;
    private ImageView imageView;
    
    public ViewCache(View base) {
        this.baseView = base;
    }
    public TextView getTextID() {
        // A null result, returned when the layout lacks this id, is not kept, so the lookup runs
        // again on the next call.
        if (textID == null) {
        	textID = (TextView) baseView.findViewById(R.id.textview_GridViewID);
        }
        return textID;
    }
    public TextView getTextView() {
        if (textView == null) {
        	textView = (TextView) baseView.findViewById(R.id.textview_GridViewComm);
        }
        return textView;
    }
    public TextView getTextLevel() {
        if (textLevel == null) {
        	textLevel = (TextView) baseView.findViewById(R.id.textview_GridViewLevel);
        }
        return textLevel;
    }
    public ImageView getImageView() {
        if (imageView == null) {
            imageView = (ImageView) baseView.findViewById(R.id.imageview_GridViewComm);
        }
        return imageView;
    }
}
