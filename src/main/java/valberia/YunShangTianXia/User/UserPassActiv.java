/*
 * Lets a user change their password. onClick_Submit checks the three fields in order and, if they
 * pass, sends the old and new password from a worker thread through Utils.UpdateInfo. The result
 * is stored in the shared output field, and message 0 tells the main-thread handler to read it. On
 * success the handler shows a toast and closes the screen; otherwise it shows the returned error.
 */
package valberia.YunShangTianXia.User;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import valberia.YunShangTianXia.R;
import valberia.YunShangTianXia.Utils;
import valberia.YunShangTianXia.utils.OutPut;

/**
 * 用户密码修改
 *
 */

public class UserPassActiv extends Activity{
    private EditText txtOldPass;
    private EditText txtNewPass;
    private EditText txtCfmPass;
    /**
     * Stays "0" when the starting intent has no "userid" extra, and is sent as-is in that case.
     */
    private String UserID = "0";
    
    private Handler mHandler = new Handler();
    private ProgressDialog progressDialog = null;

    /**
     * Written by the worker thread and read by the handler after message 0; it is assigned before
     * the message is sent, so the handler sees the new result.
     */
    public OutPut output = new OutPut(true, "");    //结果实体
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.user_pass);

        if(this.getIntent().hasExtra("userid")){
            this.UserID = this.getIntent().getStringExtra("userid");
        }
        
        this.txtOldPass = (EditText)this.findViewById(R.id.txtOldPass);
        this.txtNewPass = (EditText)this.findViewById(R.id.txtNewPass);
        this.txtCfmPass = (EditText)this.findViewById(R.id.txtCfmPass);
        
        this.mHandler = this.createHandler();
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    private Handler createHandler() {
        // Message 0: a true result shows a success toast and closes the screen; a false one shows
        // the error text and leaves the fields for another try.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 0:
                        if (output.getResult()) {
                            Toast.makeText(UserPassActiv.this, "修改成功", Toast.LENGTH_LONG).show();
                            UserPassActiv.this.finish();
                        }else{
                            Toast.makeText(UserPassActiv.this, output.getError(), Toast.LENGTH_LONG).show();
                        }
                }
            }
        };

        return handler;
    }
    
    public void onClick_Submit(View v){
        // Values are trimmed, so whitespace-only input counts as empty. The first empty field, or
        // a confirmation that differs from the new password, gets an error mark and focus, and no
        // request is sent.
        final String strOldPass = this.txtOldPass.getText().toString().trim();
        if("".equals(strOldPass)){
            txtOldPass.setError("您输入旧密码");
            txtOldPass.requestFocus();
        }else{
             final String strNewPass = this.txtNewPass.getText().toString().trim();
            if("".equals(strNewPass)){
                this.txtNewPass.setError("您输入新密码");
                this.txtNewPass.requestFocus();
            }else{
                 final String strCfmPass = this.txtCfmPass.getText().toString().trim();
                if("".equals(strCfmPass)){
                    this.txtCfmPass.setError("您输入确认密码");
                    this.txtCfmPass.requestFocus();
                }else if(!strNewPass.equals(strCfmPass)){
                    this.txtCfmPass.setError("确认密码与新密码不一致");
                    this.txtCfmPass.requestFocus();
                }else{

                    // The dialog is shown before the worker starts and is dismissed by the worker
                    // after it posts message 0.
                    this.progressDialog = ProgressDialog.show(UserPassActiv.this, "", "提交中,请稍候... ", true);
                    // 发送数据给服务端
                    Thread threadFirst = new Thread(new Runnable() {
	                    @Override
	                    public void run() {

	                        String methodName = "UpdateCompanyPass";

	                        HashMap<String, String> listParam = new HashMap<String, String>();
	                        listParam.put("UserID", UserID);
	                        // The user is identified by UserID alone; UserName is sent empty.
	                        listParam.put("UserName", "");
	                        listParam.put("OldPass", strOldPass);
	                        listParam.put("NewPass", strNewPass);

	                        // Blocking remote call on the worker thread.
	                        output = Utils.UpdateInfo(methodName, listParam);

	                        Message message = new Message();
	                        message.what = 0; // 获取数据完毕
	                        getHandler().sendMessage(message);
	                        progressDialog.dismiss();
	                    }
	                });
	                threadFirst.start();
                }
            }
        }
    }

    
  // 关闭界面
  public void onClick_Close(View v) {
      // Closes without sending anything; a request already running still finishes, and its result
      // is handled by the handler.
      this.finish();
  }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
