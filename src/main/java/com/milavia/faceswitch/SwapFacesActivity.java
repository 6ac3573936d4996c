package com.milavia.faceswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ads.manager.AdsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Loads the picked image and lets swapView swap faces, plain or mirrored. It saves the result and
 * hands the saved file's Uri to ShareActivity.
 */
public class SwapFacesActivity extends Activity 
{

	MySwapView swapView;
	
	private ArrayList<Float> floatList = new ArrayList<Float>();
	private ArrayList<PointF> pointList = new ArrayList<PointF>();

	ProgressDialog progressDialog;
	

	/** String denoting the path of the instance image that has been clicked or selected */
	String imagePath;

	Uri imageUri;
	Uri fileUri;

	/** Bitmap object containing the instance image selected or clicked */
	Bitmap bitmap;

	private boolean mirrorEnabled = true;
	
	private boolean swapped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// create a bitmap from the selected image
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras the bitmap stays null. No layout is set, and onStart sends the user to
		// MainActivity.
		if (extras != null) 
		{

			imagePath = extras.getString("image-path");
			Log.d("SF", "Image Path " + imagePath);
			imageUri = intent.getData();
			Log.d("SF", "Uri " + imageUri);
			Log.d("SF",
					"received uri rotation angle "
							+ getRotationAngle(SwapFacesActivity.this, imageUri));
			// The "image-path" extra must be present whenever extras exist, because File rejects a
			// null path.
			fileUri = Uri.fromFile(new File(imagePath));

			// Decoding reads the intent data Uri. imagePath only appears in error logs.
			bitmap = loadBitmap(imagePath);
		}
		
		if(bitmap!=null)
		{
			// Views exist only after the layout is set, so all button wiring stays inside this
			// null check.
			setContentView(R.layout.activity_swap_faces);
			
			 swapView = findViewById(R.id.swapview);
			 swapView.setSourceBitmap(bitmap);
			
			View swap_btn = findViewById(R.id.swap_btn);
			swap_btn.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View arg0) {//get the current selected faces and swap
					swapView.swapFaces(false);
				}
			});
			
			View saveimage_btn = findViewById(R.id.saveimage_btn);
			saveimage_btn.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View arg0) {
					saveImage();
				}
			});
			
			View swap_mirrorimg_btn = findViewById(R.id.swap_mirrorimg_btn);
			swap_mirrorimg_btn.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View arg0) 
				{

					//get the current selected faces and swap
					swapView.swapFaces(true);
					
					
				}
			});
			
		}
		AdsManager adsManager =  new AdsManager(this);
		adsManager.init(this);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 switch (v.getId()) {
			
			case R.id.swap_mirrorimg_btn:
				Log.d("SF", "swap mirror image button clicked");
				swapView.swapFaces(true);
				// swap mirror image
				break;
				
			case R.id.swap_btn:
				Log.d("SF", "swap button clicked");
				swapView.swapFaces(false);
				// swap faces
				break;
				
			case R.id.saveimage_btn:
				Log.d("SF", "Save image clicked");
				saveImage();
				break;
				
			default:
				break;
			}
		}
	};
	
	/** Returns to the main screen when no image could be loaded */
	@Override
	protected void onStart() {
		super.onStart();
		// With no image this empty activity finishes, so back from the main screen doesn't return
		// to it.
		if(bitmap == null)
		    {
		    	startActivity(new Intent(SwapFacesActivity.this, MainActivity.class));
		    	finish();
		    }
	}

	private void saveImage() 
	{
		// Dismissed in onPause and onDestroy, or when the save fails. A successful save finishes
		// the activity.
		if(progressDialog == null)
			progressDialog  = ProgressDialog.show(this, "", "Saving....");
		
		swapView.setDrawingCacheEnabled(true);
		swapView.getDrawingCache();
		// Save the bitmap using this function. It saves the bitmap somewhere in
		// the SDcard and return an Uri
		// that points to the image in the SDcard
		Uri sharedFileUri = saveBitmap(swapView.getResultBitmap());
		// A null Uri means no storage was mounted or the save threw. The activity then stays open.
		if (null != sharedFileUri) 
		{
			// Standard code for scanning the newly saved image
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));
			Intent intent = new Intent(SwapFacesActivity.this,ShareActivity.class);
			intent.setData(sharedFileUri);
			startActivity(intent);
			finish();
		} 
		else
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

	

	/*
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (progressDialog != null) // Dismiss the progress dialog if it is
									// showing
		{
			if (progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}
		}
	}

	

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if (progressDialog != null) // Dismiss the progress dialog if it is
									// showing
		{
			if (progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}
		}
	
	}

	
	/**
	 * loads a downscaled, correctly rotated bitmap from the Uri of the starting intent
	 * 
	 * @param imagePath
	 *            the image path used in error messages
	 * @return the loaded bitmap
	 */
	private Bitmap loadBitmap(String imagePath) 
	{
		InputStream in = null;
		Bitmap outputBitmap = null;
		
		Uri imageUri = getIntent().getData();
		
		/*
		 * try loading the file using the imageUri received
		 */
		try
		{
			in = getContentResolver().openInputStream(imageUri);

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight. The stream is consumed, so it is
			// reopened for the real decode.
			o.inJustDecodeBounds = true;
			o.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;

			int imageHeight = o.outHeight;
			int imageWidth = o.outWidth;

			// scale is 2 to the power round(log2(max side / 800)). Max side 3264: log2(4.08) ≈
			// 2.03, so scale is 4 and gives 816 px. Max side 1000: log2(1.25) ≈ 0.32 rounds to 0,
			// so scale is 1. Because of the rounding, the result can exceed 800.
			if (imageHeight > 800 || imageWidth > 800) 
			{
				scale = (int) Math.pow(
						2,
						Math.round(Math.log(800/ (double) Math.max(imageHeight, imageWidth))/ 
								Math.log(0.5)));
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			
			o2.inSampleSize = scale;
			in = getContentResolver().openInputStream(imageUri);
			outputBitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();

			float rotation_angle = getRotationAngle(SwapFacesActivity.this, imageUri);

			Log.d("SF", "Local image uri " + imageUri);
			Log.d("SF", "instance image uri " + this.imageUri);

			Log.d("Rotation", "rotation angle of image " + rotation_angle);

			// Angles within one degree of zero count as upright, which avoids copying the bitmap.
			if (rotation_angle > 1 || rotation_angle < -1) 
			{
				Log.d("Rotation", "produce rotated image");
				
				outputBitmap = rotateBitmap(outputBitmap,(int)rotation_angle);
			}

		} 
		catch (FileNotFoundException e) 
		{
			// Errors are only logged. The caller treats a null result as no image.
			Log.e("CropImage", "file " + imagePath + " not found");
		} 
		catch (IOException e) 
		{
			Log.e("CropImage", "file " + imagePath + " not found");
		}
	
		return outputBitmap;
	}

	/**
	 * rotate a given bitmap
	 * 
	 * @param bitmap
	 *            the bitmap to be rotated
	 * @param rotation
	 *            the angle of rotation
	 * @return the rotated bitmap
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int rotation)
	{
		// A null bitmap or zero rotation is returned unchanged.
		if (rotation != 0 && bitmap != null) {
			Matrix m = new Matrix();
			// Rotates about the centre. createBitmap sizes the result to the rotated bounds, so
			// 600x800 at 90 degrees becomes 800x600.
			m.setRotate(rotation, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);
			try {
				Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);
				// createBitmap can return the same instance. Recycling happens only when a new
				// copy exists, so the returned bitmap stays usable.
				if (bitmap != bmp2) {
					bitmap.recycle();
					bitmap = bmp2;
				}
			} catch (OutOfMemoryError ex) {
				throw ex;
			}
		}
		return bitmap;
	}
	
	/**
	 * calculate the rotation angle for a given image uri
	 * 
	 * @param context
	 *            the applicaton context
	 * @param selectedImage
	 *            the uri of the image
	 * @return the rotation angle for the image
	 */
	private static float getRotationAngle(Context context, Uri selectedImage) 
	{
		float rotationAngle = 0;

		// Only "content" and "file" Uris are read. Any other scheme yields 0.
		if (selectedImage.getScheme().equals("content")) 
		{
			String[] orientationColumn = { ImageColumns.ORIENTATION };
			Cursor cur = context.getContentResolver().query(selectedImage,orientationColumn, null, null, null);

			// The MediaStore orientation column already holds degrees.
			if (cur.moveToFirst()) 
			{
				rotationAngle = cur.getInt(0);
			}
			cur.close();
		} 
		else if (selectedImage.getScheme().equals("file")) 
		{
			try {
				ExifInterface exif = new ExifInterface(selectedImage.getPath());
				// Only the three rotate codes map to degrees. A missing tag or any flipped
				// orientation gives 0.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) 
				{
					case ExifInterface.ORIENTATION_ROTATE_90: 
						rotationAngle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180: 
						rotationAngle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270: 
						rotationAngle = 270;
						break;
				}
			} catch (IOException e) 
			{
				Log.e("Image", "Error checking exif", e);
			}
		}
		return rotationAngle;
	}

	/**
	 * given a bitmap, saves this bitmap in the Sd card
	 * 
	 * @param bitmap
	 *            Bitmap object to be saved to sd card
	 * 
	 * @return the Uri for the saved file
	 */
	private Uri saveBitmap(Bitmap bitmap) 
	{
		boolean isSDPresent;
		Uri newFileUri = null;

		try 
		{
			isSDPresent = android.os.Environment.getExternalStorageState()
					.equals(android.os.Environment.MEDIA_MOUNTED);
			if (isSDPresent) 
			{
				// The folder is named after app_name at the external storage root. mkdir creates
				// only this last level.
				File sdCardDirectory = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator
								+ getString(R.string.app_name));
				if (!sdCardDirectory.exists())
					sdCardDirectory.mkdir();

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();

				// Encoding goes to memory first, so the file is opened only after compression.
				// JPEG has no alpha channel.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

				String path = sdCardDirectory.toString();

				@SuppressLint("SimpleDateFormat")
				SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss");

				Date now = new Date();
				String filename = dateFormatter.format(now);

				File saveImageFile = new File(path, filename + ".jpg");

				FileOutputStream f = new FileOutputStream(saveImageFile);
				f.write(bytes.toByteArray());

				f.flush();
				f.close();

				// Tell the media scanner about the new file so that it is
				// immediately available to the user.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));

				newFileUri = Uri.fromFile(saveImageFile);
			} 
			else 
			{
				Toast.makeText(SwapFacesActivity.this,"You Dont have SD card!!", Toast.LENGTH_SHORT).show();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Toast.makeText(SwapFacesActivity.this,"Could not save the image", Toast.LENGTH_SHORT).show();
		}
		return newFileUri;
	}

	
	@Override
	public void onBackPressed() 
	{
	AlertDialog.Builder backDialog = new AlertDialog.Builder(this);
	// Not cancelable, so only "Yes" (finish) or "No" (stay) closes it.
	backDialog.setMessage("All changes will be lost,continue?").setCancelable(false).setPositiveButton("Yes",new DialogInterface.OnClickListener() 
	{
	@Override
	public void onClick(DialogInterface dialog, int id) 
	{
	finish();
	}
	}).setNegativeButton("No",new DialogInterface.OnClickListener() 
	{
	@Override
	public void onClick(DialogInterface dialog, int id) {
	dialog.cancel();
	}
	});
	backDialog.create().show();
	}
}// end class
