/*
 * Company-profile menu screen: onCreate inflates the layout and wires the back button and six menu
 * rows to onClick, but only when the shared MainActiv.UserID is not "0". onClick then acts by view
 * id: it opens detail screens, shows notices for two rows, or closes.
 */
package valberia.YunShangTianXia.User;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;

public class UserCompActiv extends Activity implements View.OnClickListener {

	private Button button_Back;
	
	private LinearLayout layout_MenuItem1,layout_MenuItem2,layout_MenuItem3;
	private LinearLayout layout_MenuItem4,layout_MenuItem5,layout_MenuItem6;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_company);
		
		// The literal is on the left, so a null UserID is simply not "0" and the views still get
		// wired. With UserID "0" no view gets a listener, so taps on this screen do nothing.
		if(!"0".equals(MainActiv.UserID))
			initView();
	}
	
	private void initView(){
		button_Back = (Button)findViewById(R.id.button_Back);
		
		layout_MenuItem1 = (LinearLayout)findViewById(R.id.layout_MenuItem1);
		layout_MenuItem2 = (LinearLayout)findViewById(R.id.layout_MenuItem2);
		layout_MenuItem3 = (LinearLayout)findViewById(R.id.layout_MenuItem3);
		layout_MenuItem4 = (LinearLayout)findViewById(R.id.layout_MenuItem4);
		layout_MenuItem5 = (LinearLayout)findViewById(R.id.layout_MenuItem5);
		layout_MenuItem6 = (LinearLayout)findViewById(R.id.layout_MenuItem6);
		
		// All seven views share one listener, and onClick tells them apart by id.
		button_Back.setOnClickListener(this);
		layout_MenuItem1.setOnClickListener(this);
		layout_MenuItem2.setOnClickListener(this);
		layout_MenuItem3.setOnClickListener(this);
		layout_MenuItem4.setOnClickListener(this);
		layout_MenuItem5.setOnClickListener(this);
		layout_MenuItem6.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.button_Back:
			finish();
			break;
		case R.id.layout_MenuItem1:
			intent = new Intent(this,UserCompBaseActiv.class);  
			// Rows 1 to 3 pass the id as it is at click time, under the key "userid".
			intent.putExtra("userid",MainActiv.UserID);
			startActivity(intent);
			break;
		case R.id.layout_MenuItem2:
			intent = new Intent(this,UserCompAboutActiv.class); 
			intent.putExtra("userid",MainActiv.UserID);
			startActivity(intent);
			break;
		case R.id.layout_MenuItem3:
			intent = new Intent(this,UserCompLocatSetActiv.class);
			intent.putExtra("userid",MainActiv.UserID);
			startActivity(intent);
			break;
		case R.id.layout_MenuItem4:
			// Rows 4 and 5 open nothing; each shows a long toast saying that field can't be
			// changed yet.
			Toast.makeText(this, "暂不支持<企业类别>的修改", Toast.LENGTH_LONG).show();
			break;
		case R.id.layout_MenuItem5:
			Toast.makeText(this, "暂不支持<企业地区>的修改", Toast.LENGTH_LONG).show();
			break;
		case R.id.layout_MenuItem6:
			// Unlike rows 1 to 3, this row attaches no "userid" extra.
			intent = new Intent(this,UserAdvertInfoActiv.class); 
			startActivity(intent);
			break;
		}
	}
	
	
	
	

	
}
