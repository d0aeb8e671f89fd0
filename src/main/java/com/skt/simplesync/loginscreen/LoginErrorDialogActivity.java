/*
 * Shows a login or registration message picked from two int extras of the starting intent.
 * "ERROR_SCREEN" chooses the title and "ERROR_CODE" chooses the body. When an extra is missing it
 * reads as 0, which no case handles, so the layout's own text stays. The OK button returns
 * RESULT_OK with an empty intent. Because onKeyDown is not overridden, Back uses Activity's
 * default handling and sets no result.
 */
package com.skt.simplesync.loginscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.skt.simplesync.R;

public class LoginErrorDialogActivity extends Activity{
	
	private ImageButton	ibOk;
	private	TextView	tvTitle;
	private TextView	tvTitleLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.layout_login_error_popup_screen );
		
		tvTitleLogin	= (TextView)	findViewById(R.id.tv_title_login);
		tvTitle			= (TextView)	findViewById(R.id.tv_message_login);
		
		//title을 set한다.
		int screenName = getIntent().getIntExtra( "ERROR_SCREEN", 0 );
		// For example, 1 gives the member-registration title, 2 gives the terms title, and any
		// other value keeps the layout's title.
		switch ( screenName ) {
			case 1:	tvTitleLogin.setText( getResources().getString( R.string.regist_member_text ) );		  	break;
			case 2:	tvTitleLogin.setText( getResources().getString( R.string.regist_member_terms_text ) );		break;
		}
		
		//Message를 Set 한다.
		int errorMessage = getIntent().getIntExtra( "ERROR_CODE", 0 );

		// Many codes share one message through fall-through. For example, 770 and 1029 both reach
		// the pw_wrong case.
		switch ( errorMessage ) {

			// A value of -1 shows the network error, unlike 0 or a missing extra, which show
			// nothing new.
			case -1:	tvTitle.setText( getResources().getString( R.string.network_error ) );    	break;

			case 1:
			case 257:
			case 513:
			case 769:
			case 771:
			case 1025:
				tvTitle.setText( getResources().getString( R.string.id_empty ) );              				break;

			case 2:
			case 5:
			case 258:
			case 770:
			case 772:
			case 774:
			case 1026:
			case 1029:
				tvTitle.setText( getResources().getString( R.string.pw_wrong ) );                   		    break;

			case 3:
			case 259:
			case 514:
			case 1027:
				tvTitle.setText( getResources().getString( R.string.id_invalid ) );   				        break;

			case 4:
			case 773:
			case 1028:
				tvTitle.setText( getResources().getString( R.string.id_fail ) );               				break;

			case 6:		tvTitle.setText( getResources().getString( R.string.cpns_server_error ) ); 	break;

			case 260:
			case 515:
				tvTitle.setText( getResources().getString( R.string.id_already_exists ) );   				 	break;

			case 261:
			case 775:
				tvTitle.setText( getResources().getString( R.string.phone_number ) );   			  				break;

			case 268:	tvTitle.setText( getResources().getString( R.string.regist_member_invalid_pw ) );      		 	break;

			case 279:	tvTitle.setText( getResources().getString( R.string.regist_member_fail ) );   				 		break;

			case 280:	tvTitle.setText( getResources().getString( R.string.regist_member_no_consent ) );      		 	break;

			// setText(int) resolves the string resource itself, giving the same result as the
			// getString calls used above.
			case 512:	tvTitle.setText( R.string.email_is_available );        										break;
			
			case 768:	tvTitle.setText( R.string.change_password_success );      									break;  
			
			case 1024:	tvTitle.setText( R.string.account_deletion_successful );      								break;

			// An unlisted code leaves the layout's default message in place.
			default:
				break;
		}

		ibOk = (ImageButton)	findViewById(R.id.ib_ok_login);

		ibOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent();
				// The OK result is returned whichever message was shown, so the caller cannot tell
				// the cases apart from the result alone.
				setResult( RESULT_OK, newIntent );
				
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyLongPress( int keyCode, KeyEvent event ) {
		// Consume long presses of MENU, CALL and ENDCALL
		if( ( keyCode == KeyEvent.KEYCODE_MENU ) || ( keyCode == 5 ) || ( keyCode == 6 ) )
			return true;

		return super.onKeyLongPress( keyCode, event );
	}
}
