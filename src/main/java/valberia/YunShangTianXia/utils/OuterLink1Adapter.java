/*
 * Binds OuterLinkModel entries, each a link with an id, URL, nickname and logo, to grid cells
 * through an ArrayAdapter. The ArrayAdapter holds the list and supplies getCount and getItem.
 * getView inflates either a caller-chosen layout or new_logistics_item1, wraps the row in a
 * ViewOuterLink stored as its tag, and fills the image and three text views through it.
 * ViewOuterLink looks each child view up only on its first request and then returns the cached
 * view.
 */
package valberia.YunShangTianXia.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.Model.OuterLinkModel;
import valberia.YunShangTianXia.R;

public class OuterLink1Adapter extends ArrayAdapter<OuterLinkModel> {
	
	private Context context;
	private GridView gridView;
	/**
	 * This is the layout resource for each cell. -1 means unset, and any value that is not above
	 * zero falls back to new_logistics_item1.
	 */
	private int intItemView = -1;
	
    public OuterLink1Adapter(Context context, List<OuterLinkModel> imageAndTexts, GridView gridView) {
        // Resource id 0 is passed to the superclass because getView inflates its own layout
        // instead of relying on ArrayAdapter's.
        super(context, 0, imageAndTexts);
        this.context = context;	      
        this.gridView = gridView;  
    }
    
    public OuterLink1Adapter(Context context, List<OuterLinkModel> imageAndTexts, GridView gridView, int intItem) {
        super(context, 0, imageAndTexts);
        this.context = context;	      
        this.gridView = gridView;  
        this.intItemView = intItem;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OuterLinkModel outerLinkModel = getItem(position);

        // getContext must return an Activity, since that Activity's layout inflater is used. Any
        // other Context makes this cast throw ClassCastException.
        Activity activity = (Activity) getContext();
        View rowView = convertView;
        ViewOuterLink viewCache;
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Only the second constructor sets intItemView. A positive id selects the caller's
            // layout, which then needs the same four view ids that ViewOuterLink looks up.
            if(intItemView>0){
            	rowView = inflater.inflate(intItemView, null);
            }else{
            	rowView = inflater.inflate(R.layout.new_logistics_item1, null);
            }            
            viewCache = new ViewOuterLink(rowView);
            rowView.setTag(viewCache);
        } 
        else {
            viewCache = (ViewOuterLink) rowView.getTag();
        }
        
        String imgUrl = outerLinkModel.getLinkLogo();
        // The same relative-path rule applies: a logo string without "http" is prefixed with
        // MainActiv.ImageDomain, so "x.png" becomes ImageDomain + "x.png". Full URLs pass through
        // unchanged, and nopic shows while Glide loads.
        if(imgUrl.indexOf("http")< 0){
			imgUrl = MainActiv.ImageDomain + imgUrl;
		}
        Glide.with(context).load(imgUrl).placeholder(R.drawable.nopic).into(viewCache.getImageView());
        
        TextView textID = viewCache.getTextID();
        textID.setText(outerLinkModel.getLinkId());
        TextView textUrl = viewCache.getTextUrl();
        textUrl.setText(outerLinkModel.getLinkUrl()); 
        TextView textNick = viewCache.getTextNick();
        textNick.setText(outerLinkModel.getLinkNick()); 
        return rowView;
    }
    
    /**
     * This is a non-static inner class, so each instance also refers to its adapter. Each getter
     * finds its view by id on the first call. If the id is absent from the inflated layout,
     * findViewById returns null and the getter tries again on the next call.
     */
    public class ViewOuterLink {
        private View baseView;
        private TextView textID;
        private TextView textUrl;
        private TextView textNick;
        private ImageView imageView;
        
        public ViewOuterLink(View base) {
            this.baseView = base;
        }
        public TextView getTextID() {
            if (textID == null) {
            	textID = (TextView) baseView.findViewById(R.id.textview_LinkID);
            }
            return textID;
        }
        public TextView getTextUrl() {
            if (textUrl == null) {
            	textUrl = (TextView) baseView.findViewById(R.id.textview_LinkUrl);
            }
            return textUrl;
        }
        public TextView getTextNick() {
            if (textNick == null) {
            	textNick = (TextView) baseView.findViewById(R.id.textview_LinkNick);
            }
            return textNick;
        }
        public ImageView getImageView() {
            if (imageView == null) {
                imageView = (ImageView) baseView.findViewById(R.id.imageview_LinkLogo);
            }
            return imageView;
        }
    }

}
