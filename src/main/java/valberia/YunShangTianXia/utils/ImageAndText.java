/*
 * Holds the id, image path, text and level of one grid item. Its constructor takes them in that
 * order, and the two grid adapters read them through its getters.
 */
package valberia.YunShangTianXia.utils;

public class ImageAndText {
	private String id;
	private String imageUrl;
	private String text;
	private String level;//级别
	
	public ImageAndText(String id, String imageUrl, String text, String level) {
		super();
		this.imageUrl = imageUrl;
		this.text = text;
		this.id = id;
		this.level = level;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	public String getText() {
		return text;
	}	
	public String getID() {
		return id;
	}		
	public String getLevel() {
		return level;
	}	
	
}
