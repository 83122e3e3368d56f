/*
 * A full-screen touch toy: each touch starts a looping frame animation at the touch point, which
 * slides down to the bottom edge and is removed when it ends. The field chosenFrame is shared by
 * the options menu, the picker grid dialog and addView. It selects one of nine animations, and 0
 * means a random one per touch. onCreate also registers with GCM when the services package is
 * present and starts loading an interstitial; displayInterstitial shows that ad when it is ready
 * and then requests a new one. Exiting shows a rating prompt until Rate stores a flag in private
 * preferences; after that, exits show the ad and call jf.showMore.
 */
package com.ralvorio.PlayFun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity {

	private Adapter adapter;
	private RelativeLayout relativeLayout;
	/**
	 * Coordinates of the last ACTION_DOWN, read by addView as the start point of the fall.
	 */
	private float x;
	private float y;
	private InterstitialAd interstitial;
	private AlertDialog dialog;
	/**
	 * 0 picks a random animation on each touch, while 1 to 9 fix frame, frame2 … frame9. It is set
	 * by the RANDOM menu item and by the picker grid.
	 */
	private int chosenFrame = 0;
	/**
	 * Rebuilt in every onResume, so ExDialog depends on onResume having run first.
	 */
	public JiFenExit jf;
	private static final String APP_MARKET = "market://details?id=com.lan.screenspider";
	public static final String KEY_IF_RATING = "rating";
	public static final String SHARED_MAIN_XML = "main.xml";
	public static final String SHARED_MAIN = "main";
	/**
	 * Opened under SHARED_MAIN (not SHARED_MAIN_XML); it holds only the rating flag under
	 * KEY_IF_RATING.
	 */
	SharedPreferences mShared = null;
	/**
	 * screenHeight is the end y of every fall.
	 */
	private int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		/* 获取屏幕大小 */
		screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		relativeLayout = findViewById(R.id.relativelayout);
		mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);

		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkManifest(this);
		// GCM registration runs only when the com.google.android.gsf package is installed;
		// otherwise it is skipped entirely.
		if(new CheckPackage().isInstall("com.google.android.gsf", this)){
			// Get GCM registration id
			final String regId = GCMRegistrar.getRegistrationId(this);
			// Check if regid already presents
			if (regId.equals("")) {
				// Registration is not present, register now with GCM
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				// Device is already registered on GCM; register on the
				// server, but not in the UI thread.
				final Context context = this;
				// The device already has a GCM id, so only the app-server registration runs, off
				// the UI thread. If every server attempt fails, the device is unregistered from
				// GCM.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// Register on our server
						boolean registered = ServerUtilities.register(context, regId);
						// All attempts to register with the app server
						// failed, so unregister the device from GCM.
						if (!registered) {
							GCMRegistrar.unregister(context);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Runs on the UI thread and clears the field, so a non-null mRegisterTask
						// means the registration is still in flight.
						mRegisterTask = null;
					}

				};
				// The three nulls become the Void varargs array passed to doInBackground.
				mRegisterTask.execute(null, null, null);
			}
		}
		
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");

		// Create ad listener.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});

		// Begin loading your interstitial.
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Holds the running server-registration task; it is set in onCreate and nulled in
	 * onPostExecute.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press, not a repeat, opens the options menu. The event is still passed to
		// super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN spawns an animation, but every event, moves and ups included, vibrates
		// for 10 ms. Returning true consumes the whole gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x = event.getX();
			y = event.getY();
			addView();
		}
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(10);
		return true;

	}

	public void addView() {

		// i is uniform in 1..9: Math.random()*9 lies in [0,9), the cast truncates to 0..8, and
		// adding 1 shifts the range.
		int i = (int) (Math.random() * 9) + 1;
		final ImageView imageView = new ImageView(this);
		AnimationDrawable drawable = null;

		// With chosenFrame 0 the random i picks the drawable. Otherwise chosenFrame maps straight
		// to it, so 1 gives frame and 9 gives frame9.
		if (chosenFrame == 0) {
			if (i == 1) {
				drawable = (AnimationDrawable) getResources().getDrawable(
						R.drawable.frame);
			} else if (i == 2) {
				drawable = (AnimationDrawable) getResources().getDrawable(
						R.drawable.frame2);
			} else if (i == 3) {
				drawable = (AnimationDrawable) getResources().getDrawable(
						R.drawable.frame3);
			} else if (i == 4) {
				drawable = (AnimationDrawable) getResources().getDrawable(
						R.drawable.frame4);
			} else if (i == 5) {
				drawable = (AnimationDrawable) getResources().getDrawable(
						R.drawable.frame5);
			} else if (i == 6) {
				drawable = (AnimationDrawable) getResources().getDrawable(
						R.drawable.frame6);
			} else if (i == 7) {
				drawable = (AnimationDrawable) getResources().getDrawable(
						R.drawable.frame7);
			} else if (i == 8) {
				drawable = (AnimationDrawable) getResources().getDrawable(
						R.drawable.frame8);
			} else if (i == 9) {
				drawable = (AnimationDrawable) getResources().getDrawable(
						R.drawable.frame9);
			}

		} else if (chosenFrame == 1) {
			drawable = (AnimationDrawable) getResources().getDrawable(
					R.drawable.frame);
		} else if (chosenFrame == 2) {
			drawable = (AnimationDrawable) getResources().getDrawable(
					R.drawable.frame2);
		} else if (chosenFrame == 3) {
			drawable = (AnimationDrawable) getResources().getDrawable(
					R.drawable.frame3);
		} else if (chosenFrame == 4) {
			drawable = (AnimationDrawable) getResources().getDrawable(
					R.drawable.frame4);
		} else if (chosenFrame == 5) {
			drawable = (AnimationDrawable) getResources().getDrawable(
					R.drawable.frame5);
		} else if (chosenFrame == 6) {
			drawable = (AnimationDrawable) getResources().getDrawable(
					R.drawable.frame6);
		} else if (chosenFrame == 7) {
			drawable = (AnimationDrawable) getResources().getDrawable(
					R.drawable.frame7);
		} else if (chosenFrame == 8) {
			drawable = (AnimationDrawable) getResources().getDrawable(
					R.drawable.frame8);
		} else if (chosenFrame == 9) {
			drawable = (AnimationDrawable) getResources().getDrawable(
					R.drawable.frame9);
		}

		// Frames loop for the whole fall rather than playing once.
		drawable.setOneShot(false);

		// 设置背景图片
		imageView.setBackgroundDrawable(drawable);
		// Motion is vertical only: x stays at the touch x minus 100, and y goes from the touch y
		// minus 100 to screenHeight. For example, a touch at (300, 400) on a 1280-high screen
		// moves from (200, 300) to (200, 1280).
		TranslateAnimation animation = new TranslateAnimation(x - 100, x - 100,
				y - 100, screenHeight);
		// The duration is random in 7000..11999 ms, so falls run at different speeds.
		int time = (int) (Math.random() * 5000) + 7000;
		animation.setDuration(time);
		imageView.setAnimation(animation);
		relativeLayout.addView(imageView);
		animation.startNow();
		drawable.start();
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is hidden, then removed after this frame, so relativeLayout keeps no
				// child for a finished touch.
				imageView.setVisibility(View.GONE);
				relativeLayout.post(new Runnable() {

					@Override
					public void run() {
						relativeLayout.removeView(imageView);
					}
				});

			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The item ids 1, 2 and 3 are the cases matched in onOptionsItemSelected.
		menu.add(0, 1, 1, "RANDOM");
		menu.add(0, 2, 2, "CHOICE ONE");
		menu.add(0, 3, 3, "EXIT");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			chosenFrame = 0;
			break;
		case 2:
			ChDialog();
			// The picker dialog opens first, then the interstitial is shown if it has loaded.
			displayInterstitial();
			break;
		case 3:
			ExDialog();
			break;

		}
		return super.onOptionsItemSelected(item);

	}
	
	public void ExDialog(){
		// Only Rate sets this flag, so every exit before rating shows the rating prompt.
		if (mShared.getBoolean(KEY_IF_RATING, false)) {
			displayInterstitial();
			jf.showMore();
		} else {
			showRateDialog();
		}
	}
	
	public void ChDialog() {
		// A new grid, adapter and dialog are built on every call, replacing the adapter and dialog
		// fields.
		GridView gridview = new GridView(this);
		gridview.setNumColumns(3);
		gridview.setVerticalSpacing(5);
		gridview.setHorizontalSpacing(5);
		gridview.setBackgroundColor(getResources().getColor(R.color.whit));
		// Grid order is not frame order. onItemClick maps position 0 to chosenFrame 4, 1 to 1, 2
		// to 3, 3 to 2, and 4 through 8 to position + 1. Reordering this array needs the switch
		// changed to match.
		adapter = new Adapter(new int[] { R.drawable.insect_1,
				R.drawable.spiwalka1, R.drawable.spiwalkb1,
				R.drawable.spiwalkc1, R.drawable.insect_2_1,
				R.drawable.insect_3_1, R.drawable.insect_4,
				R.drawable.insect_5, R.drawable.insect_6_1 });
		gridview.setAdapter(adapter);
		dialog = new AlertDialog.Builder(this).create();
		dialog.setView(gridview, 0, 0, 0, 0);
		dialog.show();

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					Log.e("POSITION1",position+"");
					chosenFrame = 4;
					dialog.dismiss();

					break;
				case 1:
					Log.e("POSITION2",position+"");
					chosenFrame = 1;
					dialog.dismiss();

					break;
				case 2:
					Log.e("POSITION3",position+"");
					chosenFrame = 3;
					dialog.dismiss();
					break;
				case 3:
					Log.e("POSITION4",position+"");
					chosenFrame = 2;
					dialog.dismiss();

					break;
				case 4:
					chosenFrame = 5;
					dialog.dismiss();

					break;
				case 5:
					chosenFrame = 6;
					dialog.dismiss();
					break;
				case 6:
					chosenFrame = 7;
					dialog.dismiss();

					break;
				case 7:
					chosenFrame = 8;
					dialog.dismiss();

					break;
				case 8:
					chosenFrame = 9;
					dialog.dismiss();

					break;
				}

			}

		});

	}

	/**
	 * "Maybe Later" shows the ad and finishes the activity; "Rate Now" calls Rate. Neither button
	 * stores a refusal, so the prompt returns on the next exit.
	 */
	public void showRateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setIcon(R.drawable.five_star);
		builder.setTitle("Rate Me");
		builder.setMessage("If this app inspire you,please rate me,thanks!");
		builder.setPositiveButton("Maybe Later",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						displayInterstitial();
						finish();
					}
				});
		builder.setNegativeButton("Rate Now",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Rate();
					}
				});
		builder.create().show();
	}

	public void Rate() {
		// Opens the market page for the package named in APP_MARKET, then sets the rating flag.
		// commit writes the flag synchronously.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_MARKET)));
		SharedPreferences.Editor editor = mShared.edit();
		editor.putBoolean(MainActivity.KEY_IF_RATING, true);
		editor.commit();

	}

	/* ========Ad======= */
	public void displayInterstitial() {
		// The ad is shown only once loaded. A new load is requested on every call, whether or not
		// it was shown.
		if (interstitial.isLoaded()) {
			interstitial.show();
			
		}
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Grid adapter over drawable resource ids: position indexes ID, and the same position is
	 * returned as the item id.
	 */
	public class Adapter extends BaseAdapter {
		private int[] ID;

		public Adapter(int[] ID) {
			this.ID = ID;
		}

		@Override
		public int getCount() {
			return ID.length;
		}

		@Override
		public Object getItem(int position) {

			return ID[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new item is inflated on every call; the recycled view argument is not reused.
			View item = LayoutInflater.from(MainActivity.this).inflate(
					R.layout.item, null);
			ImageView imageview = item.findViewById(R.id.image);
			imageview.setImageResource(ID[position]);
			imageview.setBackgroundResource(R.drawable.border1_ngang);
			return item;
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// jf is rebuilt and addJFQ is called again on every resume.
		jf = new JiFenExit(this, "http://jifen.example/api/a.php?cid=003007");
		jf.addJFQ();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The analytics pause call pairs with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);

	}


}
