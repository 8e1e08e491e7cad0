/*
 * Shows a just-captured screenshot, lets the user mark it up and then save, share or delete it.
 * The image comes either from a bitmap held by the application object or from the file path in the
 * launching intent, and a local broadcast can swap in a new capture while the activity is open.
 * Failed file loads are retried on the shared Handler once a second. Pen and text settings picked
 * in dialogs go to ScreenshotPrefs at once, but reach the ScreenshotView only when that dialog's
 * OK button is pressed. Saving runs a SaveImageTask on the thread pool, and its success callback
 * scans the file, broadcasts a list update, toasts or shares, then finishes.
 */
package com.cyvelor.screenshot.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvelor.common.appwall.AppWall;
import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.customdialog.CustomDialog;
import com.cyvelor.common.skins.SkinHelper;
import com.cyvelor.screenshot.ScreenshotPrefs;
import com.cyvelor.screenshot.R;
import com.cyvelor.screenshot.FileLocker;
import com.cyvelor.screenshot.SaveImageTask;
import com.cyvelor.screenshot.ScreenshotService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quadavik.imageeditorlib.StoreBitmapApp;

import logging.DebugLog;

import java.io.File;

@SuppressLint({"InflateParams", "DefaultLocale", "SimpleDateFormat"})
public class ScreenshotConfirm extends AppCompatActivity implements View.OnClickListener, ColorPickerView.OnColorSelectedListener, Runnable, SeekBar.OnSeekBarChangeListener
{
	// Path of the screenshot file, taken from the "file_path" extra of the launch intent or of the
	// latest broadcast; delete just finishes when it is null or empty.
	String filePath;
	boolean editShot;
	// When true, loadScreenshot tries the application's stored bitmap before falling back to
	// filePath.
	boolean fromMemory;
	// Set in onCreate and cleared in onDestroy; the save callbacks return at once when it is
	// false, so they never touch views after teardown.
	boolean active = false;
	
	ScreenshotView screenshotView;
	View promoView;
	AdView adView;
    LinearLayout adContainer;
    // Only the latest save is tracked: a new save cancels the previous task, and onDestroy cancels
    // it too.
    SaveImageTask saveTask;
    
	// Set by showProgress and cleared by dismissProgress, so a non-null value means the saving
	// spinner is on screen.
	private ProgressDialog progressDialog;
    // Built while the activity is constructed on the main thread, so every load posted here runs
    // on the UI thread.
    Handler handler = new Handler();
    
	// Shared by the colour and text dialogs; it refers to whichever of the two was created last,
	// and the listeners tell them apart by view id.
	SeekBar seekBar;
	EditText watermarkEdit;
	TextView strokeWidthLabel;
	TextView textSizeLabel;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		active = true;
		// A sender must use exactly this action string; the receiver is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.cyvelor.screenshot.New_Image_Genereated");
		LocalBroadcastManager.getInstance(this).registerReceiver(newImageReceiver, filter);

		seekBar = null;
		strokeWidthLabel = null;
		textSizeLabel = null;
		
		filePath = getIntent().getStringExtra("file_path");
		editShot = getIntent().getBooleanExtra("edit_shot", false);
		fromMemory = getIntent().getBooleanExtra("from_mem", false);
		// When the activity is restored from saved state, the stored bitmap is skipped and the
		// image is read from filePath.
		if( savedInstanceState != null )
		{
			fromMemory = false;
		}
		
		DebugLog.d("UI onCreate, mEditShot=" + editShot + ", mFromMem=" + fromMemory + ", mPath=" + filePath);
		
		initViews();
	}
	
	// Overwrites the three state fields from the broadcast and then schedules loadScreenshot, so
	// the new capture replaces the one on screen.
	BroadcastReceiver newImageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			DebugLog.d("UI receive action");
			filePath = intent.getStringExtra("file_path");
			editShot = intent.getBooleanExtra("edit_shot", false);
			fromMemory = intent.getBooleanExtra("from_mem", false);
			
			// For example, on API 26 a file-based load runs 2000 ms after the broadcast, and on
			// API 23 after 500 ms; an in-memory load is posted with no delay.
			long delay = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) ? 2000 : 500;
			if( fromMemory )
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						loadScreenshot();
					}
				});
			}
			else
			{
				handler.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						loadScreenshot();
					}
				}, delay);
			}
		}
	};
	
	@Override
	public void onDestroy()
	{
		active = false;
		// Removes every pending callback: the deferred load, the 1 s retries and the Runnables
		// posted by newImageReceiver.
		handler.removeCallbacksAndMessages(null);
		if( saveTask != null )
		{
			saveTask.cancel(true);
		}
		dismissProgress();
		// Runs while screenshotView is still set; the reference is cleared a few lines below.
		screenshotView.clearBitmap();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(newImageReceiver);
		screenshotView = null;
		seekBar = null; 
		textSizeLabel = null;
		strokeWidthLabel = null;
		promoView = null;
		if( adView != null )
		{
			adView.destroy();
			adView = null;
		}
        adContainer = null;
        
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		if( adView != null )
		{
			adView.resume();
		}
		// The app wall and its button skin are set up again on every resume, after super.onResume.
		super.onResume();
		initAppWall();
	}
	
	@Override
	protected void onPause()
	{
		if( adView != null )
		{
			adView.pause();
		}
		// Each time the screen is left, the screenshot service is started again if the feature is
		// switched on and isNewerAndroid is true.
		if( CommonUtilities.isNewerAndroid() && ScreenshotPrefs.isScreenshotOn(this) )
		{
			startService(new Intent(this, ScreenshotService.class));
		}
		super.onPause();
	}	

	private void initAppWall()
	{
		AppWall.init(this);
		SkinHelper.applyButtonSkin(this, R.id.adwall_btn, 2);
	}
	
	private void setupAdView()
	{
		// Must run after setContentView, which initViews does just before calling this.
		adContainer = findViewById(R.id.ad_container);
		// Create an ad.
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		// Add the AdView to the view hierarchy.
		adContainer.addView(adView);
		// Start loading the ad in the background.
		loadAd();	
	}
	
	private AdSize createAdSize()
	{
		Display d = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		d.getMetrics(outMetrics);
		// Pixel width converted to dp; for example, 1080 px at density 2.75 gives about 392.7,
		// passed on as 392.
		float widthDp = outMetrics.widthPixels / outMetrics.density;
		AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) widthDp);
        return adSize;
    }
	
	private void loadAd()	// on UI thread
	{		
		AdRequest.Builder builder = new AdRequest.Builder();
		// The builder returned by configureAdRequest replaces the local one, so build uses
		// whatever it set up.
		builder = CommonUtilities.configureAdRequest(builder);
		AdRequest adRequest = builder.build();
		if (adRequest.isTestDevice(this)) 
		{
			// Tell the user they're in test mode.
			Toast.makeText(this, "is test", Toast.LENGTH_SHORT).show();
		}
		AdSize adSize = createAdSize();
		adView.setAdSize(adSize);
		adView.loadAd(adRequest);
		// Reserves the banner's full height in the container while the ad is still loading.
		adContainer.setMinimumHeight(adSize.getHeightInPixels(this));		
	}

	private void initViews()
	{
		setContentView(R.layout.confirm_screenshot);
        
        screenshotView = findViewById(R.id.screenshot);
        
        View btn = findViewById(R.id.original_save);
        btn.setOnClickListener(this);
        
        btn = findViewById(R.id.delete_btn);
        btn.setOnClickListener(this);
        
        btn = findViewById(R.id.shape_btn);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.brush_btn);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.crop_btn);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.text_btn);
        btn.setOnClickListener(this);
        
        btn = findViewById(R.id.save_share);
        btn.setOnClickListener(this);
		
        promoView = findViewById(R.id.bannerPromo);
        promoView.setOnClickListener(this);
		promoView.setVisibility(View.INVISIBLE);
		
		// On API 24 and up, a file-based load is deferred through run(): 10 ms when editShot is
		// set, 2000 ms otherwise. In-memory or older-API loads happen at once.
		if( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && !fromMemory )
		{
			long delay = editShot ? 10 : 2000;
			handler.postDelayed(this, delay);
		}
		else
		{
			loadScreenshot();
		}
		// Runs after setContentView, so ad_container can be found.
		setupAdView();
	}
	
	@Override
	public void onColorSelected(View view, int color)
	{
		// Both colour pickers report here, and the view id picks which preference is written; the
		// ScreenshotView is only updated when the dialog's OK is pressed.
		if( (view != null) && (view.getId() == R.id.colorPickerView) )
		{
			ScreenshotPrefs.setPenColor(this, color);
		}
		else if( (view != null) && (view.getId() == R.id.textColorPickerView) )
		{
			ScreenshotPrefs.setTextColor(this, color);
		}
	}
	
	protected void dismissProgress()
	{
	    if (progressDialog != null) 
	    {
	        progressDialog.dismiss();
	        progressDialog = null;
	    }
	}
	
	
	// Target of postDelayed(this, ...), used both for the deferred first load and for the
	// one-second retries.
	@Override
	public void run()
	{
		loadScreenshot();
	}
	
	// Any Throwable while reading the stored bitmap falls through to the file path. If decoding
	// gives null, Glide's memory cache is cleared and a retry is posted, repeating every second
	// until decode succeeds or onDestroy removes callbacks. A missing or unreadable file is passed
	// over with no retry.
	void loadScreenshot()
	{
		boolean succ = false;
		if( fromMemory )
		{
			try
			{
				Bitmap tempBM = ((StoreBitmapApp) getApplication()).getStoredBitmap();
				if( tempBM != null )
				{
					DebugLog.d("native bm ok");
					screenshotView.setBitmapWithoutCopy(tempBM);
					screenshotView.postInvalidate();
					succ = true;
				}
				else
				{
					DebugLog.d("native bm null");
				}
			}
			catch (Throwable t)
			{
				// load file if native code failed
			}
		}
		if( !succ && (filePath != null) )
		{
			try
			{
				File f = new File(filePath);
				if( f.exists() && f.canRead() )
				{
					Bitmap tempBM = BitmapFactory.decodeFile(filePath);
					if( tempBM == null )
					{				
						// Retry later.
						com.bumptech.glide.Glide.get(this).clearMemory();
						handler.postDelayed(this, 1000);
					}
					else
					{
						screenshotView.setBitmap(tempBM);
						screenshotView.postInvalidate();
						// Recycled as soon as setBitmap returns, so the view must not keep this
						// exact instance.
						tempBM.recycle();
					}
				}
			}
			catch (Exception ex)
			{
			    // After an exception the view gets a null bitmap and the same one-second retry is
			    // posted; an error inside this recovery is ignored.
			    try
			    {
					screenshotView.setBitmap(null);
					// retry later
					handler.postDelayed(this, 1000);
			    } catch (Exception ex2)
			    {
			    	
			    }
			}
		}
	}

	// Returns without any progress or message when the target path is locked. While cropping,
	// cropRectF holds fractions of the bitmap size. For example, a 1000x2000 bitmap with rect
	// (0.1, 0.25, 0.9, 0.75) gives x=100, y=500, width=800, height=1000, each cut to int before
	// createBitmap.
	void saveImage(final boolean shareAfterSave)
	{
		DebugLog.d("UI start save image");
		String path = ScreenshotPrefs.buildScreenshotPath(this);
		if( FileLocker.getInstance().isFileLocked(path) )
		{
			return;
		}
		Bitmap newBitmap = null;
		if( screenshotView.isCropping() )
		{
			Bitmap pureBitmap = screenshotView.getBitmap();
			RectF cropRectF = screenshotView.getCropRectF();
			float pureWidth = pureBitmap.getWidth();
			float pureHeight = pureBitmap.getHeight();
			float x = cropRectF.left * pureWidth;
			float y = cropRectF.top * pureHeight;
			float width = cropRectF.right * pureWidth - x;
			float height = cropRectF.bottom * pureHeight - y;
			newBitmap = Bitmap.createBitmap(pureBitmap, (int) x, (int) y, (int) width, (int) height); 
		}
		else
		{
			newBitmap = screenshotView.getBitmap();
		}
		
		// Cancelled before the spinner is shown and the new task is built, so only one save is
		// tracked at a time.
		if( saveTask != null )
		{
			saveTask.cancel(true);
		}
		showProgress(getResources().getString(R.string.saving));
		saveTask = new SaveImageTask();
		saveTask.configure(path, newBitmap, false, 5, new SaveImageTask.SaveCallback() {
			@Override
			public void onFailure(Exception error) {
				// Both callbacks start with this guard, so nothing happens if the activity is
				// already destroyed.
				if (!active) {
					return;
				}
				if (progressDialog != null) {
					dismissProgress();
				}
			}
			@Override
			public void onSaved(String localPath, long timestamp) {
				if (!active) {
					return;
				}
				DebugLog.d("UI save image OK");
				// update
				if (progressDialog != null) {
					dismissProgress();
				}
				// Use local path directly
				Intent imageScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(localPath)));
				sendBroadcast(imageScannerIntent);

				// update
				Intent mediaIntent = new Intent(ScreenshotConfirm.this, ImageViewActivity.class);
				// Sent through LocalBroadcastManager, so it stays inside this app's process.
				mediaIntent.setAction("com.cyvelor.screenshot.Image_List_Update");
				LocalBroadcastManager.getInstance(ScreenshotConfirm.this).sendBroadcast(mediaIntent);

				// show message
				{
					if (!shareAfterSave) {
						String savedTo = getResources().getString(R.string.saved_to, localPath);
						Toast saveToast = Toast.makeText(ScreenshotConfirm.this, savedTo, Toast.LENGTH_LONG);
						saveToast.show();
					} else {
						File targetFile = new File(localPath);
						Intent interIntent = new Intent(Intent.ACTION_SEND);
						Uri saveUri = null;
						// API 24 and up gets a content URI from FileProvider, whose authority must
						// match the provider declared by the app; older versions use a plain file
						// URI.
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							File fileWithinMyDir = new File(localPath);
							saveUri = FileProvider.getUriForFile(ScreenshotConfirm.this, "com.cyvelor.screenshot.fileprovider", fileWithinMyDir);
						} else {
							saveUri = Uri.fromFile(targetFile);
						}
						interIntent.putExtra(Intent.EXTRA_STREAM, saveUri);
						// If no app can handle ACTION_SEND, startActivity throws and the user gets
						// the error toast.
						try {
							interIntent.setType("image/*");
							startActivity(interIntent);
						} catch (Exception e) {
							Toast tryToast = Toast.makeText(ScreenshotConfirm.this, R.string.error_try_another, Toast.LENGTH_LONG);
							tryToast.show();
						}
					}
				}
				// Reached after either branch, so the activity closes even when sharing failed.
				// onFailure only hides the spinner and leaves the activity open.
				finish();
			}
		}, 0);
		saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	void saveAndShare() {
		saveImage(true);
	}
	
	@Override
	public void onClick(View v)
	{
		// Crop and brush set their mode right away; shape and text only open a dialog, and their
		// mode is set when that dialog's OK is pressed.
		switch(v.getId())
		{
			case R.id.brush_btn:
				// ScreenshotView's modes: 1 crop, 2 drawing (shape, after the colour dialog), 3
				// text, 4 mosaic (brush).
				screenshotView.setMode(4);
				resetButtonBackgrounds();
				findViewById(R.id.brush_btn).setBackgroundResource(R.drawable.brush_bg_selected);
				// When the pref call returns true, the brush tip dialog with id 5 is shown on top
				// of the new mode.
				if( ScreenshotPrefs.consumeFirstTouchMosaic(this) )
				{
					showDialog(5);
				}
				break;
			case R.id.crop_btn:
				screenshotView.setMode(1);
				resetButtonBackgrounds();
				findViewById(R.id.crop_btn).setBackgroundResource(R.drawable.crop_bg_selected);
				if( ScreenshotPrefs.consumeFirstTouchCrop(this) )
				{
					showDialog(3);
				}
				break;
			// Backgrounds are switched right away, even though the mode only changes if the dialog
			// is confirmed.
			case R.id.shape_btn:
				showDialog(1);
				resetButtonBackgrounds();
				findViewById(R.id.shape_btn).setBackgroundResource(R.drawable.shape_bg_selected);
				break;
			case R.id.text_btn:
				showDialog(2);
				resetButtonBackgrounds();
				findViewById(R.id.text_btn).setBackgroundResource(R.drawable.text_bg_selected);
				break;
			case R.id.save_share:
				saveAndShare();
				break;
			case R.id.original_save:
				saveImage(false);
				break;
			case R.id.bannerPromo:
				CommonUtilities.showPromoAd(this, "YOUR_FACEBOOK_PLACEMENT_ID", "YOUR_INTERSTITIAL_AD_UNIT_ID");
				break;
			case R.id.delete_btn:
				// With no file path there is nothing to delete, so the screen just closes.
				if( (filePath == null) || (filePath.length() == 0) )
				{
					finish();
					break;
				}
				// A locked file is left in place, but the activity still finishes below.
				if( !FileLocker.getInstance().isFileLocked(filePath) )
				{
					DebugLog.d("delete file, not locked");			
					File deleteImage = new File(filePath);
					deleteImage.delete();
					// The scan broadcast, so the deleted file leaves the media index, is sent only
					// when isNewerAndroid is true.
					if( CommonUtilities.isNewerAndroid() )
					{
						Intent imageScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(deleteImage));
						sendBroadcast(imageScannerIntent);
					}
					Intent imageListIntent = new Intent(this, ImageViewActivity.class);
					imageListIntent.setAction("com.cyvelor.screenshot.Image_List_Update");
					LocalBroadcastManager.getInstance(this).sendBroadcast(imageListIntent);
				}
				else
				{
					DebugLog.d("delete file, locked:" + filePath);
				}
				
				finish();
				break;
		}
	}
		
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    	// Progress 0 to 9 is stored as size 1 to 10, and only when the touch ends, not on every
    	// step.
    	if( (seekBar != null) && (seekBar.getId() == R.id.strock_width_seekbar) )
    	{
    		int progress = seekBar.getProgress();
    		ScreenshotPrefs.setPenSize(ScreenshotConfirm.this, progress + 1);
    	}
    	else if( (seekBar != null) && (seekBar.getId() == R.id.text_size_seekbar) )
    	{
    		int progress = seekBar.getProgress();
    		ScreenshotPrefs.setTextSize(ScreenshotConfirm.this, progress + 1);
    	}
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    	if( (seekBar != null) && (seekBar.getId() == R.id.strock_width_seekbar) )
    	{
    		// Label updates on every step; for example, progress 4 shows "5/10".
    		strokeWidthLabel.setText(String.format("%d/%d", (progress + 1), 10));
    	}
    	else if( (seekBar != null) && (seekBar.getId() == R.id.text_size_seekbar) )
    	{
    		textSizeLabel.setText(String.format("%d/%d", (progress + 1), 10));
    	}
    }
	
	// Built via onCreateDialog, which Activity calls once per id and then reuses the dialog. So
	// seekBar, textSizeLabel and watermarkEdit keep pointing at the views of this first instance,
	// and the values below are read from prefs only then.
	Dialog createTextDialog()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View linearLayout = inflater.inflate(R.layout.text_dialog, null);
		ColorPickerView colorPickerView = linearLayout.findViewById(R.id.textColorPickerView);
		colorPickerView.setColor(ScreenshotPrefs.getTextColor(this));
		colorPickerView.setListener(this);
		
		seekBar = linearLayout.findViewById(R.id.text_size_seekbar);
    	textSizeLabel = linearLayout.findViewById(R.id.text_size_value);
    	watermarkEdit = linearLayout.findViewById(R.id.watermark);
    	watermarkEdit.setText(ScreenshotPrefs.getTextInput(this));
		seekBar.setOnSeekBarChangeListener(this);
		// Max 9 gives ten positions, so the stored size 1 to 10 is shifted down by one; a stored 5
		// puts the thumb at 4.
		seekBar.setMax(9);
		int progress = ScreenshotPrefs.getTextSize(this);
    	seekBar.setProgress(progress - 1);
    	textSizeLabel.setText(String.format("%d/%d", progress, 10));
	      
	    return new CustomDialog.Builder(this).setView(linearLayout).setTheme(0).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				screenshotView.setTextColor(ScreenshotPrefs.getTextColor(ScreenshotConfirm.this));
				screenshotView.setMode(3);
				screenshotView.setTextSize(ScreenshotPrefs.getTextSize(ScreenshotConfirm.this));
	    		// The view gets the text even when it is empty, but only non-empty text is saved
	    		// as the next default.
	    		String watermark = watermarkEdit.getEditableText().toString();
				screenshotView.setText(watermark);
	    		if( (watermark != null) && (watermark.length() > 0) )
	    		{
	    			ScreenshotPrefs.setTextInput(ScreenshotConfirm.this, watermark);
	    		}
	    		// When the pref call returns true, text tip dialog 6 is shown after the text mode
	    		// is set.
	    		if( ScreenshotPrefs.consumeFirstTouchDrawText(ScreenshotConfirm.this) )
	    		{
	    			showDialog(6);
	    		}
			}
		}).create();
	}	
	
	
	// Built once like the text dialog. OK pushes the saved pen colour and width into the view and
	// switches it to mode 2.
	Dialog createColorDialog()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View linearLayout = inflater.inflate(R.layout.color_dialog, null);
		ColorPickerView colorPickerView = linearLayout.findViewById(R.id.colorPickerView);
		colorPickerView.setColor(ScreenshotPrefs.getPenColor(this));
		colorPickerView.setListener(this);
		
		seekBar = linearLayout.findViewById(R.id.strock_width_seekbar);
		strokeWidthLabel = linearLayout.findViewById(R.id.strock_width_value);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(9);
		int progress = ScreenshotPrefs.getPenSize(this);
		seekBar.setProgress(progress - 1);
		strokeWidthLabel.setText(String.format("%d/%d", progress, 10));
		
		return new CustomDialog.Builder(this).setView(linearLayout).setTheme(0).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	      
			public void onClick(DialogInterface dialog, int which) {
				screenshotView.setStrokeColor(ScreenshotPrefs.getPenColor(ScreenshotConfirm.this));
				screenshotView.setMode(2);
				screenshotView.setStrokeWidth(ScreenshotPrefs.getPenSize(ScreenshotConfirm.this));
				if( ScreenshotPrefs.consumeFirstTouchDrawLine(ScreenshotConfirm.this) )
				{
					showDialog(4);
				}
			}
		}).create();
	}
	
	// Ids 1 and 2 are the colour and text dialogs; 3 to 6 are the tips for crop, shape, brush and
	// text, whose OK buttons only close them.
	@Override
	protected Dialog onCreateDialog(int id)
	{
	    switch(id) 
	    {
			case 1: 
			{
		    	return createColorDialog();
			}
		    case 2:
				return createTextDialog();
		    case 3:
				return new CustomDialog.Builder(this)
					.setMessage(R.string.crop_tip)
					.setTheme(2)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
		    case 4:
				return new CustomDialog.Builder(this)
					.setMessage(R.string.rect_tip)
					.setTheme(2)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
		    case 5:
				return new CustomDialog.Builder(this)
					.setMessage(R.string.brush_tip)
					.setTheme(2)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
		    case 6:
				return new CustomDialog.Builder(this)
					.setMessage(R.string.text_tip)
					.setTheme(2)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
	
						}
					}).create();
	    }
	    // Any other id goes to the default, which creates no dialog.
	    return super.onCreateDialog(id);
	}

	// Puts all four tool buttons back to their normal background, so only the one set after this
	// call shows as selected.
	private void resetButtonBackgrounds()
	{
		findViewById(R.id.shape_btn).setBackgroundResource(R.drawable.shape_bg);
		findViewById(R.id.brush_btn).setBackgroundResource(R.drawable.brush_bg);
		findViewById(R.id.text_btn).setBackgroundResource(R.drawable.text_bg);
		findViewById(R.id.crop_btn).setBackgroundResource(R.drawable.crop_bg);
	}
	
    // The spinner cannot be cancelled by the user. It goes away only through dismissProgress,
    // called by the save callbacks or by onDestroy.
    protected void showProgress(@NonNull String message)
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
