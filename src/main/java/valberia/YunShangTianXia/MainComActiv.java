/*
 * Shows the maincom layout and does nothing else.
 */
package valberia.YunShangTianXia;

import android.app.Activity;
import android.os.Bundle;

public class MainComActiv extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.maincom);
	}
}
