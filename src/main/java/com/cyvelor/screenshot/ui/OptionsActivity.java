/*
 * Shows a screen of option buttons that open settings, an about dialog, rating, app listings and a
 * privacy page. A permission-guide button appears only when the device check passes for version 11
 * or above. onCreate wires the clicks, starts a spinner and requests one native ad; when the ad
 * arrives, the loader callback swaps the spinner for the inflated ad view. Skin colours are
 * applied at create time and again on every resume. The guide's OK goes through
 * onPositiveButtonClicked, which clears a first-run preference and opens the vendor's permission
 * editor.
 */
package com.cyvelor.screenshot.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvelor.common.admob.NativeAdBinder;
import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.customdialog.CustomDialogListener;
import com.cyvelor.common.materialdlg.DialogUtils;
import com.cyvelor.common.skins.SkinSettings;
import com.cyvelor.screenshot.ScreenshotPrefs;
import com.cyvelor.screenshot.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import kotlin.Unit;
import util.DeviceUtils;

public class OptionsActivity extends AppCompatActivity implements View.OnClickListener, CustomDialogListener
{
	@Override
    public void onPositiveButtonClicked(int id, View view)
	{
		// This matches the id passed by the permission dialog's OK in onClick, so only the MIUI
		// permission dialog reaches this path.
		if(id == 269519242) {
			// The first-run flag is cleared before the launch, so it stays cleared even if the
			// editor cannot be opened.
			ScreenshotPrefs.setMiuiFirstRun(this, false);

			// xiaomi devices
			try {
				// Anything thrown while building or starting this intent is swallowed, for example
				// when the editor activity does not exist on the device, so the tap does nothing
				// instead of crashing.
				Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
				intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
				intent.putExtra("extra_pkgname", getPackageName());
				startActivity(intent);
			} catch (Exception e) {}
		}
	}
	
	@Override
	public void onNegativeButtonClicked(int id, View view) {	}

	/**
	 * Recolours the title area, the separators and the button text from the skin settings using
	 * style 2. It looks views up by id, so it works only after setContentView.
	 */
	void applySkin()
	{
		SkinSettings.setTitleAndBg(this, 2131231136, R.id.divider1, 2);

		SkinSettings.setSeparator(this, R.id.divider, 2);

		SkinSettings.setSeparator(this, 2131231008, 2);
		SkinSettings.setSeparator(this, 2131231077, 2);
		SkinSettings.setSeparator(this, 2131230915, 2);
		SkinSettings.setSeparator(this, 2131231026, 2);

		// One text colour is fetched once and reused for every option button.
		int color = SkinSettings.getNormalTextColor(this, 2);

		Button btn;

		// This button is recoloured even when it is hidden, so it must exist in the layout on
		// every device.
		btn = findViewById(R.id.screen_capture_permission);
		btn.setTextColor(color);

		btn = findViewById(R.id.general_settings);
		btn.setTextColor(color);
		btn = findViewById(R.id.settings);
		btn.setTextColor(color);
		btn = findViewById(R.id.cleanup_data);
		btn.setTextColor(color);
        btn = findViewById(R.id.more_apps);
        btn.setTextColor(color);
		btn = findViewById(R.id.privacy_policy);
		btn.setTextColor(color);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		int id = view.getId();
		switch(id) {
		case R.id.cleanup_data:
			CommonUtilities.showMoreApps(this);
			break;
		case R.id.settings:
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.exit:
			finish();
			break;
		case R.id.screen_capture_permission:
			// The guide's confirm callback reuses onPositiveButtonClicked with the permission id;
			// as a Kotlin function type, the lambda must return Unit.INSTANCE.
			DialogUtils.showPermissionGuideDialog(this, d -> { onPositiveButtonClicked(269519242, null); return Unit.INSTANCE; });
			break;
		case R.id.general_settings:
			CommonUtilities.showAboutDialog(this);
			break;
		case R.id.more_apps:
			CommonUtilities.rateApp(this);
			break;
		case R.id.privacy_policy:
			// With no browser installed, startActivity throws ActivityNotFoundException, and the
			// catch shows a long toast instead of crashing.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy-policy.html")));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "No application can handle this request."
                        + " Please install a webbrowser", Toast.LENGTH_LONG).show();
				ex.printStackTrace();
			}
			break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.options_activity);

		findViewById(R.id.general_settings).setOnClickListener(this);
		findViewById(R.id.settings).setOnClickListener(this);
		findViewById(R.id.cleanup_data).setOnClickListener(this);
		// The permission button is not wired here; its listener is set below only when the device
		// check passes.
		findViewById(R.id.exit).setOnClickListener(this);
		findViewById(R.id.more_apps).setOnClickListener(this);
		findViewById(R.id.privacy_policy).setOnClickListener(this);

		adContainer = findViewById(R.id.ad_container);

		// The linear interpolator keeps the spinner turning at a steady speed until
		// hideLoadingIndicator clears it.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.progress_rotation);
		anim.setInterpolator(new LinearInterpolator());
		findViewById(R.id.loading_indicator).startAnimation(anim);

		// Example: version 11 or 12 on the matching system shows the button and its divider, while
		// version 10 or any other system hides both with GONE so they take no space.
		if (DeviceUtils.isMiui() && (DeviceUtils.getMiuiVersion() >= 11)) {
			findViewById(R.id.screen_capture_permission).setVisibility(View.VISIBLE);
			findViewById(R.id.divider).setVisibility(View.VISIBLE);

			findViewById(R.id.screen_capture_permission).setOnClickListener(this);
		} else {
			findViewById(R.id.screen_capture_permission).setVisibility(View.GONE);
			findViewById(R.id.divider).setVisibility(View.GONE);
		}

		applySkin();

		loadNativeAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nulling adContainer first lets a late load callback see null and drop its ad.
		adContainer = null;
		if(nativeAd != null) {
			// Destroying releases the ad's resources, and nulling the field prevents a second
			// destroy.
			nativeAd.destroy();
			nativeAd = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reapplied on each resume so a skin chosen on another screen shows when the user returns
		// here.
		applySkin();
	}

	/**
	 * Set in onCreate and nulled in onDestroy; the load callback treats null as the activity being
	 * gone.
	 */
	LinearLayout adContainer;
	/**
	 * The ad currently on screen; this activity destroys it when it is replaced or when the
	 * activity is torn down.
	 */
	private UnifiedNativeAd nativeAd;

	private void loadNativeAd() {
		AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");

		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
				// Ignore ads that arrive after the activity has been destroyed.
				if(adContainer == null)
					return;

				// A newer ad replaces the old one, so the old one is destroyed before the field is
				// overwritten.
				if(nativeAd != null)
					nativeAd.destroy();

				nativeAd = ad;

				// Inflated with no parent and added to the container below; removeAllViews first
				// keeps at most one ad view in it.
				UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
						.inflate(R.layout.admob_native, null);
				NativeAdBinder.populateAdView(nativeAd, adView);

				hideLoadingIndicator();
				adContainer.removeAllViews();
				adContainer.setVisibility(View.VISIBLE);
				adContainer.addView(adView);
			}
		});

		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(true)
				.build();

		NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();

		// The AdChoices badge goes top-left when the leftToRight resource is true and top-right
		// otherwise.
		if(getResources().getBoolean(R.bool.leftToRight)) {
			adOptionsBuilder.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT);
		} else {
			adOptionsBuilder.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT);
		}

		NativeAdOptions adOptions = adOptionsBuilder.setVideoOptions(videoOptions).build();

		builder.withNativeAdOptions(adOptions);

		// The failure callback does nothing, so if no ad loads the spinner keeps turning.
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		}).build();

		// Load the native ad.
		AdRequest adRequest = CommonUtilities.configureTestDevices(new AdRequest.Builder()).build();
		adLoader.loadAd(adRequest);
		// A short toast appears when the request treats this device as a test device.
		if (adRequest.isTestDevice(this)) {
			Toast.makeText(this, "is test", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The null check skips layouts that have no indicator view.
	 */
	private void hideLoadingIndicator() {
		View loadingIndicator = findViewById(R.id.loading_indicator);
		if(loadingIndicator != null) {
			loadingIndicator.clearAnimation();
			loadingIndicator.setVisibility(View.GONE);
		}
	}
}
