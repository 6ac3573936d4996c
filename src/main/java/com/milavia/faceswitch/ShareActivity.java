/*
 * Shows a saved image taken from the launching intent's Uri and offers share buttons. Each button
 * hands that Uri to one shared ShareHelper with a different numeric target. The "again" button
 * simply finishes. A back press first asks for a rating, tracked by an integer flag in private
 * preferences, before leaving.
 */
package com.milavia.faceswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ads.manager.AdsManager;
import com.sharing.lib.ShareHelper;

public class ShareActivity extends Activity {
	/**
	 * Stays null when the intent carries no data, and share clicks then pass null to the helper.
	 */
	Uri imageUri = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		imageUri = this.getIntent().getData();
		if(imageUri != null)
		{
			ImageView finalImage = findViewById(R.id.finalImage);
			// The Uri's path is read as a local file path, so a Uri whose path is not a readable
			// file gives a null bitmap and an empty view.
			Bitmap myBitmap = BitmapFactory.decodeFile(imageUri.getPath());
			finalImage.setImageBitmap(myBitmap);
		}
		
		// One helper serves every button, and each click sets both target and Uri again right
		// before share, so an earlier click's target never carries over.
		final ShareHelper sharer = new ShareHelper(this,getString(R.string.app_name));
		
		findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				sharer.setTarget(4);
			    sharer.setImageUri(imageUri);
			    sharer.share();
			}
		});
		
		findViewById(R.id.btnWhatsapp).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sharer.setTarget(5);
					sharer.setImageUri(imageUri);
					sharer.share();
				}
		});
		
		findViewById(R.id.btnEmail).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharer.setTarget(3);
				sharer.setImageUri(imageUri);
				sharer.share();
			}
	});
		
		findViewById(R.id.btnOthers).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharer.setTarget(0);
				sharer.setImageUri(imageUri);
				sharer.share();
			}
		});
		findViewById(R.id.btnAgain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		 // init is called on the same manager before show.
		 AdsManager adsManager = new AdsManager(this);
		 adsManager.init(this);
		
		adsManager.show();
		
	}


	@Override
	public void onBackPressed() 
	{
		// The "rated" flag defaults to 0, so the dialog appears on every back press until the rate
		// button has stored 1.
		SharedPreferences prefs = getSharedPreferences("add",MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
			 if(prefs.getInt("rated", 0) == 0)
				 {
				 AlertDialog.Builder dialog = new AlertDialog.Builder(ShareActivity.this);
				dialog.setMessage("Hey,please rate us 5 stars on the app store. Thanks a lot");
				dialog.setIcon(R.drawable.ic_launcher);
				dialog.setTitle(getString(R.string.app_name));
				// The dialog can't be cancelled, so the user must pick a button, and either button
				// finishes the activity.
				dialog.setCancelable(false);
				 dialog.setNegativeButton("Rate 5 stars!",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editor.putInt("rated", 1);
						// commit writes the flag before the store page opens, so later back
						// presses go straight to super.onBackPressed.
						editor.commit();
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						dialog.cancel();
						finish();
					}
				
				});
				 
				 // Declining stores nothing, so the prompt returns on the next back press.
				 dialog.setPositiveButton("No Thanks!",new DialogInterface.OnClickListener() {
						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				
				});
				dialog.create().show();
				 }
			 else
				 super.onBackPressed();
		}
	
	
}
