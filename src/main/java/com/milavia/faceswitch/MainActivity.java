package com.milavia.faceswitch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * The start screen: its button asks the gallery for a photo and opens the picked one in
 * SwapFacesActivity. A cancelled pick leaves the user here.
 */
public class MainActivity extends Activity {
	private static final int PICK_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.pick_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri photo = data.getData();
			// SwapFacesActivity decodes the data and needs the extra, as File rejects a null path.
			Intent intent = new Intent(this, SwapFacesActivity.class);
			intent.setData(photo);
			intent.putExtra("image-path", photo.getPath());
			startActivity(intent);
		}
	}
}
