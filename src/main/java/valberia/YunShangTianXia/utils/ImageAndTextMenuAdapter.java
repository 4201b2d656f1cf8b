/*
 * Shows grid menu items from ImageAndText entries in the gridview_menu_item layout, reusing row
 * views through a ViewCache kept in the tag. An empty path shows nopic, and four fixed names map
 * to bundled menu drawables. Any other path is treated as an uploaded image and loaded with Glide,
 * with MainActiv.ImageDomain put in front when the path lacks "http". The id, text and level then
 * fill three text views.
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

public class ImageAndTextMenuAdapter extends ArrayAdapter<ImageAndText> 
{ 
	private GridView gridView; 
	private Context context;

	public ImageAndTextMenuAdapter(Context context,  
			List<ImageAndText> imageAndTexts, GridView gridView) 
	{ 
		super(context, 0, imageAndTexts); 
		this.gridView = gridView;
		this.context = context;
	} 

	public View getView(int position, View convertView, ViewGroup parent) 
	{ 
		// getContext() must be an Activity for this cast, because its inflater builds the rows.
		final Activity activity = (Activity) getContext(); 
		View rowView = convertView; 
		ViewCache viewCache; 
		if (rowView == null) 
		{ 			
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.gridview_menu_item, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache); 
		} 
		else
		{ 
			viewCache = (ViewCache) rowView.getTag();
		} 

		ImageAndText imageAndText = getItem(position); 
		//解析图片
		String imageUrl = imageAndText.getImageUrl();
		ImageView imageView = viewCache.getImageView();
		// An empty path shows nopic without any network load, and "menu01.png" to "menu04.png" map
		// to local drawables; only other names reach Glide.
		if ("".equals(imageUrl))
			imageView.setImageResource(R.drawable.nopic);
		else if ("menu01.png".equals(imageUrl))
			imageView.setImageResource(R.drawable.menu01);
		else if ("menu02.png".equals(imageUrl))
			imageView.setImageResource(R.drawable.menu02);
		else if ("menu03.png".equals(imageUrl))
			imageView.setImageResource(R.drawable.menu03);
		else if ("menu04.png".equals(imageUrl))
			imageView.setImageResource(R.drawable.menu04);
		else{
           	//上传的图片
			if (imageUrl.indexOf("http")<0) {
				imageUrl = MainActiv.ImageDomain + imageUrl;
			}
			// nopic stays in place until Glide finishes loading the uploaded image.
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
		// Every text is rewritten on each call, so a recycled row carries no text from its
		// previous item.
		textLevel.setText(imageAndText.getLevel());
		return rowView; 
	} 
}
