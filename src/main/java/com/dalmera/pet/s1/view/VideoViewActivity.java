/*
 * Plays one encrypted movie clip, named by the intent's "movie" extra, after making sure a
 * complete copy is stored on the device. checkVideo reads the expected byte size of
 * "<movie>.mp4.rox" from the movie_list XML resource and compares it with the stored file. A size
 * match starts DecryptThread at once; otherwise the user is asked to download, and
 * downloadHandler's final message starts DecryptThread instead. DecryptThread runs
 * MovieUtil.openMovie off the UI thread, then posts initVideo back to it. Playback end, declined
 * or cancelled downloads, no network and the focus check all end in finish.
 */
package com.dalmera.pet.s1.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.util.DownloaderTask;
import com.dalmera.pet.s1.util.MovieUtil;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class VideoViewActivity extends Activity implements View.OnClickListener {

	private ProgressDialog downloadDialog = null;
	/**
	 * Holds two entries, passed to DownloaderTask.execute in this order: the target directory,
	 * then the file name.
	 */
	private ArrayList<String> downloadList = null;
	/**
	 * Expected byte length read from movie_list; it decides whether a download is needed and is
	 * also the progress dialog's maximum.
	 */
	private int downloadSize;
	private VideoView video = null;
	private RelativeLayout layoutLoading = null;
	private ImageView imgLoading = null;
	/**
	 * Created during construction on the UI thread, so runnables posted from DecryptThread run
	 * there and may touch views.
	 */
	private Handler handler = new Handler();
	private String movie = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.video_view );
		
		layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoading);
		imgLoading = (ImageView) findViewById( R.id.imgLoading );
		
		movie = getIntent().getStringExtra( "movie" );
		
		// Runs before the click listener is set and may already show a dialog or start decryption
		// here.
		checkVideo();
		
		// The reported screen path ends with the movie name.
		GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/STAGE/MOVIE/"+movie);
		
		findViewById( R.id.buttonDownApp ).setOnClickListener( this );
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// The spinner starts only once the window has focus, because startAni pivots on
		// imgLoading's measured size, which is zero before layout; it restarts each time focus
		// returns.
		if(hasFocus) {
			startAni();

			// Repeated on every focus gain: when RootingHelper.isRooting() returns true, a message
			// is shown and the screen closes.
			if( RootingHelper.isRooting() ) {
				Toast.makeText( this, getString(R.string.msg_45), Toast.LENGTH_SHORT ).show();
				finish();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Stops playback and deletes the decrypted file before closing; the check on video means this
	 * only happens once initVideo has run. A copy still being decrypted is deleted by DecryptThread.
	 */
	@Override
	public void finish() {
		if( video != null ) {
			video.pause();
			video = null;
			
			File file = new File( MovieUtil.getSavePath( movie, this ) );
			file.delete();
		}
		
		super.finish();
	}
	/**
	 * Empty so the back key does nothing; the screen closes only through the finish calls in the
	 * dialogs, playback end or the focus check.
	 */
	@Override
	public void onBackPressed() {
		
	}
	@Override
	public void onClick(View v) {
		// Tries the market: URI first, then the Play Store web URL; the toast appears only when
		// neither can be opened.
		switch( v.getId() ) {
		case R.id.buttonDownApp:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.gtoast.fruitdashfree"));
		    if( !MyStartActivity(intent) ) {
		        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.gtoast.fruitdashfree"));
		        if( !MyStartActivity(intent) ) {
		            Toast.makeText( this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT ).show();
		        }
		    }
			break;
		}
	}
	/**
	 * Returns false instead of throwing when no installed app can handle the intent.
	 */
	private boolean MyStartActivity(Intent aIntent) {
	    try{
	        startActivity(aIntent);
	        return true;
	    }
	    catch (ActivityNotFoundException e) {
	        return false;
	    }
	}
	private boolean isOffline() {
		ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		
		// Only a missing active network counts as offline; any reported network, connected or not,
		// counts as online.
		return networkInfo == null;
	}
	@SuppressWarnings("deprecation")
	private void checkVideo() {
		// Maps each <name> text to the number in the <size> element after it, so every entry must
		// list name before size.
		HashMap<String, Integer> movieMap = new HashMap<String, Integer>();
		
		XmlPullParser xml = getResources().getXml( R.xml.movie_list );
		
		try {
			String key = null;

			while( xml.getEventType() != XmlPullParser.END_DOCUMENT ) {
				if( xml.getEventType() == XmlPullParser.START_TAG ) {
					if( xml.getName().equals("name") ) {
						key = xml.nextText();
					}
					if( xml.getName().equals("size") ) {
						movieMap.put(key, Integer.parseInt(xml.nextText()));
						
						Log.i( "PRITERIX", "key : " + key );
					}
				} else { switch( xml.getEventType() ) {
					case XmlPullParser.END_TAG:
						break;
					case XmlPullParser.TEXT:
						break;
					}
				}
				
				// nextText leaves the parser on the matching END_TAG, and this call moves past it.
				xml.next();
			}
		}
		catch( Throwable t ) {
			// A parse error is only logged; entries read before it stay in the map.
			Log.e( "PRITERIX", "ERROR" );
		}
		
		Log.i( "PRITERIX", "movie : " + movie );
		// Example: movie "abc" is looked up under the key "abc.mp4.rox".
		downloadSize = movieMap.get( movie + ".mp4.rox" );
		
		String savePath = getString( R.string.movie_root_path ) + getString( R.string.movie_app_path ) + getString( R.string.movie_ver_path );
		
		File file = new File( savePath + movie + ".mp4.rox" );
		// Only an exact byte match counts as complete; a missing file reports length 0, so a
		// missing or partial file leads to the download prompt.
		if( file != null && file.length() == downloadSize ) {
			new DecryptThread().start();
		}
		else {
			downloadList = new ArrayList<String>();
			downloadList.add( savePath );
			downloadList.add( movie + ".mp4.rox" );
			
			askDownload();
		}
	}
	private void askDownload() {
		CustomDialog.Builder alert = new CustomDialog.Builder( this );
		alert.setCancelable( false );
		alert.setTitle( getString( R.string.msg_31 ) );
		// Size in MB rounded up by adding one after integer division: 5,000,000 bytes gives 4 + 1
		// = 5, and exactly 4,194,304 bytes also shows 5. The HTML is parsed and turned back to
		// plain text.
		alert.setMessage( Html.fromHtml( getString( R.string.msg_32 ) + ((downloadSize / 1024 / 1024) + 1 ) + getString( R.string.msg_33 ) ).toString() );
		alert.setPositiveButton( R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doDownload();
				
				dialog.dismiss();
			}
		});
		alert.setNegativeButton( R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int whichButton ) {
				dialog.dismiss();
				finish();
			}
		});
		alert.create().show();
	}
	private void doDownload() {
		// Without a network, the only button on this notice closes the screen.
		if(isOffline()) {
			CustomDialog.Builder alert = new CustomDialog.Builder( this );
			alert.setTitle( getString( R.string.msg_50 ) );
			alert.setMessage( getString( R.string.msg_54 ) );
			alert.setCancelable( false );
			alert.setPositiveButton( R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					finish();
				}
			});
			alert.create().show();
		}
		else {
			// Final so the cancel button's listener can stop it.
			final DownloaderTask task = new DownloaderTask();
			task.setProgressHandler( downloadHandler );
			
			downloadDialog = new ProgressDialog( this );
			downloadDialog.setCancelable( false );
			downloadDialog.setTitle( getString( R.string.msg_31 ) );
			downloadDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
			downloadDialog.setMax( downloadSize );
			downloadDialog.setButton( getString( R.string.cancel ), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					downloadDialog.dismiss();
					task.stop();
					finish();
				}
			} );
			downloadDialog.show();
			task.execute( downloadList.toArray( new String[downloadList.size()] ) );
		}
	}
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// what == 0 reports progress; anything else means the download is done
			if( msg.what == 0 ) {
				// arg1 is added to the current value, so it is a step, not a total: three messages
				// of 4096 give 12288.
				downloadDialog.setProgress( downloadDialog.getProgress() + msg.arg1 );
			}
			else {
				downloadDialog.dismiss();
				new DecryptThread().start();
			}
		}
	};
	/**
	 * Keeps openMovie off the UI thread, then returns to it through handler, because initVideo
	 * touches views.
	 */
	class DecryptThread extends Thread {
		@Override
		public void run() {
			super.run();
			
			MovieUtil.openMovie( movie, VideoViewActivity.this );
			
			handler.post( new Runnable() {
				public void run() {
					// A screen closed while decrypting deletes the copy instead of playing it.
					if( isFinishing() ) {
						new File( MovieUtil.getSavePath( movie, VideoViewActivity.this ) ).delete();
						return;
					}
					try {
						// Runs inside the posted Runnable, so the UI thread pauses for one second
						// before initVideo.
						sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					initVideo();
				}
			});
		}
	}
	private void initVideo() {
		// Assigning video here is what lets finish stop playback and delete the decrypted file
		// from now on.
		video = (VideoView) findViewById(R.id.video);
		
		try {
			
			video.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// The loading overlay is hidden only once the player is ready, and not at all
					// if the screen is already closing.
					if( isFinishing() == false ) {
						if( mp != null ) {
							mp.start();
						}
						layoutLoading.setVisibility( View.GONE );
					}
				}
			});
			video.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if( mp != null ) {
						mp.stop();
					}
					
					// Closing at the end of playback also deletes the decrypted file through
					// finish.
					finish();
				}
			});
			
			// Listeners are set first so they are in place when the preparation started by this
			// path completes.
			video.setVideoPath( MovieUtil.getSavePath(movie, this) );
		}
        catch (Exception e) {
        	Log.d("PRITERIX", "ViewViewActity Failed initVideo:" + e );
            e.printStackTrace();
        }
	}
	/**
	 * Restarts the rotation each time a 5-second turn ends, so the spinner turns continuously.
	 */
	private Animation.AnimationListener aniHandler = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			startAni();
		}
	};
	private void startAni() {
		// Pivot is the image centre in pixels, taken from the current measured size.
		RotateAnimation ani = new RotateAnimation( 0.0f, 360.0f, imgLoading.getWidth() / 2, imgLoading.getHeight() / 2 );
		ani.setDuration( 5000 );
		ani.setAnimationListener( aniHandler );
		imgLoading.setAnimation( ani );
	}
}
