/*
 * Collects author, message and receiver for a new message and hands them to SendMessage through
 * its static fields before starting that screen. Sending is refused with a dialog when any field
 * is empty, and the back key returns to SelectModel rather than to the previous screen.
 */
package org.gc.ar.chb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class InsertMessage extends Activity{
	
	private static final String TAG = InsertMessage.class.getName();
	
	EditText author;
	EditText message;
	EditText receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.insert);
		
		 author = (EditText) findViewById(R.id.author);
		 message = (EditText) findViewById(R.id.message);
		 receiver = (EditText) findViewById(R.id.receiver);
		
		Button send = (Button) findViewById(R.id.insert_send);
		final Activity activity = this;
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Values are trimmed, so a field holding only spaces counts as empty; they are
				// stored before the check, so a rejected attempt still overwrites the previous
				// values.
				SendMessage.authorSt = author.getText().toString().trim();
				SendMessage.messageSt = message.getText().toString().trim();
				SendMessage.receiverSt = receiver.getText().toString().trim();
				
				if(SendMessage.authorSt==null || SendMessage.authorSt.equals("") || 
						SendMessage.messageSt==null || SendMessage.messageSt.equals("") ||
						SendMessage.receiverSt==null || SendMessage.receiverSt.equals("")){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.setMessage(getString(R.string.all_fields_mandatory));
					alert.show();					
					
					return;
				}
				
				Intent myIntent = new Intent(activity, SendMessage.class);
				startActivity(myIntent);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts SelectModel explicitly and finishes, so back always leads there rather than to
		// whatever activity lies below this one in the stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent myIntent = new Intent(this, SelectModel.class);
			startActivity(myIntent);
			finish();
			return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	

}
