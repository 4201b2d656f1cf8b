/*
 * Shows ImageAndText items in a grid, inflating either the layout given to the constructor or
 * gridview_item by default, and keeping the child views in a ViewCache in each row's tag. The path
 * "icon_fax.png" uses a bundled drawable. Any other path is loaded with Glide, with
 * MainActiv.ImageDomain put in front when the path contains no "http". The id, text and level then
 * go into three text views.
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
import valberia.YunShangTianXia.R;

public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> 
{ 
	private GridView gridView; 
	/**
	 * -1 means no layout was given; only a positive id replaces the default gridview_item.
	 */
	private int intItemView = -1;
	private Context context;

	public ImageAndTextListAdapter(Context context,  
			List<ImageAndText> imageAndTexts, GridView gridView) 
	{ 
		super(context, 0, imageAndTexts); 
		this.gridView = gridView;
		this.context = context;
	} 

	public ImageAndTextListAdapter(Context context,  
			List<ImageAndText> imageAndTexts, GridView gridView, int intItemView) 
	{ 
		super(context, 0, imageAndTexts); 
		this.context = context;
		this.gridView = gridView;
		this.intItemView = intItemView;
	} 
   
	public View getView(int position, View convertView, ViewGroup parent) 
	{ 
		// The context given to the constructor must be an Activity, otherwise this cast throws
		// ClassCastException.
		final Activity activity = (Activity) getContext(); 
		View rowView = convertView; 
		ViewCache viewCache; 
		if (rowView == null) 
		{ 			
			LayoutInflater inflater = activity.getLayoutInflater();
			if (intItemView > 0)
				rowView = inflater.inflate(intItemView, null);
			else
				rowView = inflater.inflate(R.layout.gridview_item, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache); 
		} 
		else
		{ 
			viewCache = (ViewCache) rowView.getTag();
		} 

		ImageAndText imageAndText = getItem(position); 
		String imageUrl = imageAndText.getImageUrl();
		ImageView imageView = viewCache.getImageView();
		if ("icon_fax.png".equals(imageUrl))
			imageView.setImageResource(R.drawable.icon_fax);
		else{
			// "http" is searched anywhere in the path, so "pic/a.png" becomes ImageDomain +
			// "pic/a.png", while a full URL is used as it is.
			if (imageUrl.indexOf("http")<0) {
				imageUrl = MainActiv.ImageDomain + imageUrl;
			}
			// Glide shows nopic until the image arrives and loads into the recycled ImageView, so
			// a row does not keep an older picture.
			Glide.with(context).load(imageUrl).placeholder(R.drawable.nopic).into(imageView);
		}
		//解析编号
		TextView textID = viewCache.getTextID();
		textID.setText(imageAndText.getID());	
		//解析名称
		TextView textView = viewCache.getTextView();
		textView.setText(imageAndText.getText());			
		//解析级别
		TextView textLevel = viewCache.getTextLevel();
		// All three texts are set every time, so recycled rows show only the current item.
		textLevel.setText(imageAndText.getLevel());
		return rowView; 
	} 
}
