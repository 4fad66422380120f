/*
 * Runs a radio player screen: audio plays through the MeuServico2 service, which the activity
 * drives through static calls, and video is handed to an external player activity. onCreate binds
 * and starts the service, wires the views, posts a notification whose play and pause broadcasts
 * return to playbackReceiver, and starts statusLoop, which polls the service every 150 ms to
 * update the play icon, the status text and a decorative progress bar. When the service title
 * stays at its default, statusLoop fetches metadata from a URL through MetadataLoaderTask.
 * onResume applies a header colour from preferences, or fetches one through ColorLoaderTask. The
 * tray buttons either act on the player and exit, or navigate pages in an embedded WebView while
 * it is visible.
 */
package br.com.dordanex.popularfm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Random;

/**
 * onClick dispatches on the clicked view's id across the colour button, the URL label and the five
 * tray buttons, so every view handled there must be given this activity as its listener.
 */
public class MainActivity extends Activity implements View.OnClickListener
{

	/**
	 * Its range is 0 to the STREAM_MUSIC maximum, so a progress value is a stream volume index and
	 * can be passed straight to setStreamVolume.
	 */
	private SeekBar volumeBar;
	private AudioManager audioManager;

	/**
	 * Set when the bind completes and cleared on disconnect; the playback calls in this class go
	 * through MeuServico2's static methods instead.
	 */
	private MeuServico2 service;
	private ServiceConnection serviceConnection;
	/**
	 * Stays null until startPlayerService runs, and while it is null stopPlayerService sends
	 * nothing.
	 */
	private Intent serviceIntent = null;

	/**
	 * Assigned inside showNotification, so it stays null if that method throws before the
	 * assignment; cancelNotification checks for that.
	 */
	private NotificationManager notificationManager;

	// -------- interface ------------------
	private WebView webView;
	/**
	 * Created by the schedule and contacts buttons and by link clicks inside the WebView; the back
	 * key, the page callbacks and onDestroy dismiss it.
	 */
	private ProgressDialog progressDialog;
	private ImageView playButton;
	/**
	 * These three buttons and closeButton swap between the radio-tray images and the
	 * browser-navigation images whenever the WebView is shown or hidden.
	 */
	private ImageView navButton1;
	private ImageView navButton2;
	private ImageView navButton3;
	private ImageView closeButton;
	private ImageView logoImage;
	private ImageView colorButton;
	private TextView titleText;
	private TextView genreText;
	private TextView urlText;
	private TextView statusText;
	private ProgressBar progressBar;

	private RadioButton radioAudio;
	private RadioButton radioVideo;
	private TextView radioLabel;
	private TextView scheduleLabel;
	private TextView contactLabel;
	private TextView exitLabel;

	// configuracoes -------------------------------
	private Handler mainHandler;
	/**
	 * True only between a successful launch of the external video player and the next
	 * switchVideo(false).
	 */
	private boolean videoPlaying = false;
	private boolean debugLog = false;
	/**
	 * With 1 the colour button is hidden in onCreate and applyColorTheme returns before touching
	 * the layout; only 0 lets a theme reach the views.
	 */
	private int showColorPicker = 1;
	/**
	 * With 0, onCreate hides the logo image.
	 */
	private int showLogo = 1; 
	/**
	 * Set as soon as bindService is called, so onResume only binds again while no bind has been
	 * attempted.
	 */
	private boolean serviceBound = false;
	/**
	 * Passing the same code to startActivityForResult and finishActivity is what lets switchVideo
	 * and onDestroy close the player they launched.
	 */
	private final Integer videoRequestCode = 14011;
	/**
	 * notify and cancel must use the same id to address the same notification.
	 */
	private final Integer notificationId = 14011970;
	/**
	 * onCreate forces it from which stream URL is empty, and onRadioButtonClicked switches it;
	 * statusLoop and the audio controls act only while it is 0.
	 */
	private int playerMode = 0; // 0 = audio , 1 = video 

	/**
	 * Created while the activity instance is built on the main thread, so statusLoop runs on the
	 * UI thread and may touch views directly.
	 */
	Handler handler = new Handler();

	/**
	 * Each holds playButton's id while its image is the one last set by statusLoop, and 0
	 * otherwise.
	 */
	private int playIconId = 0;
	private int pauseIconId = 0;
	/**
	 * Holds the code last passed to applyColorTheme, 0 to 9; the colour button adds one, so 9 goes
	 * to 10, which falls to the default and wraps to 0.
	 */
	private int colorIndex = 0;

    /**
     * Back on release dismisses an open dialog first, otherwise sends the task to the background
     * while audio plays, otherwise finishes. Media keys act on the service on release. Volume keys
     * are not consumed; they only resync the bar with the stream volume.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		
		if(debugLog) Log.d("branco:Activity" ,"dispatchKeyEvent - codigo: "+event.getKeyCode());

		// Checking ACTION_UP makes each press act once; the matching ACTION_DOWN falls through to
		// the end of the method.
		if( KeyEvent.KEYCODE_BACK==event.getKeyCode() && event.getAction()==KeyEvent.ACTION_UP )
		{
			if( progressDialog!=null && progressDialog.isShowing()) 
			{	
				try {
					progressDialog.dismiss();
				} catch (Exception e) {}

				return true;
				   
			}else if(MeuServico2.isPlaying()) {

				moveTaskToBack(true);
				showToast("O programa está trabalhando em segundo plano.");
				return true;

			}else{

				finish();
				return true;
			}
		}

		// The headset button only pauses; it never resumes playback.
		if( KeyEvent.KEYCODE_HEADSETHOOK == event.getKeyCode() && event.getAction()==KeyEvent.ACTION_UP )
		{
			if(MeuServico2.isPlaying()) MeuServico2.pause();

			return true;
		}

		// Toggles by asking the service whether it is playing, so it also covers a pause made from
		// the notification.
		if( KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode() && event.getAction()==KeyEvent.ACTION_UP )
		{
			if( MeuServico2.isPlaying() )
			{
				MeuServico2.pause(); 
				return true;
			}else{		
				MeuServico2.play();
				return true;
			}
		}

		if(  KeyEvent.KEYCODE_MEDIA_STOP == event.getKeyCode() && event.getAction()==KeyEvent.ACTION_UP )
		{
			if(MeuServico2.isPlaying()) MeuServico2.pause();

			return true;
		}

		// Both the down and up events of a volume key refresh the bar, so it follows the stream
		// volume.
		if( KeyEvent.KEYCODE_VOLUME_UP == event.getKeyCode() )
		{
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			volumeBar.setProgress(currentVolume);
		}

		if (KeyEvent.KEYCODE_VOLUME_DOWN == event.getKeyCode()) 
		{
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			volumeBar.setProgress(currentVolume);
		}

		super.dispatchKeyEvent(event);
        return false;
    }

	/**
	 * Writes to this activity's private preferences under the same key getSavedColor reads;
	 * commit() writes synchronously before returning.
	 */
	private void saveColor(int selectedColor){
		
		// mostra a mensagem de salvando 
		Toast msg = Toast.makeText(MainActivity.this, "Salvando a cor selecionada...", Toast.LENGTH_SHORT);
		msg.setGravity(Gravity.CENTER, 0, 0);
		msg.show();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(getString(R.string.preferenciaCor),selectedColor);
		editor.commit();

	}

	private void showToast(String text){

		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();

	}

	private void switchVideo(boolean startVideo){
		
		if(startVideo == false) {

			finishActivity(videoRequestCode);
			playButton.setImageResource(R.drawable.img_play);
			colorButton.setClickable(true);
			videoPlaying = false;
			return;
		}

		// pegar a url do video
		String videoUri = getResources().getString(R.string.urlVideo);
		
		// criar a Intent para invocar o player interno ------------------
		Intent videoIntent = null;

		if(videoUri.contains("rtsp")) {
			videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUri) );
		}else if(videoUri.contains("playlist.m3u8") || videoUri.contains("manifest.mpd")) {
			videoIntent = new Intent(Intent.ACTION_VIEW);
			videoIntent.setDataAndType(Uri.parse(videoUri), "video/*");			
		}

		// If the launch throws, for example when no app handles the intent, the method returns
		// with the icon and videoPlaying unchanged.
		try{
			startActivityForResult(videoIntent, videoRequestCode);
			
			if(debugLog)Log.d("branco:Activity" ,"Invocando o player interno para tocar a url");

			}catch(Exception e){
				if(debugLog)Log.d("branco:Activity" ,"Erro invocando o player interno: "+ e.getMessage() );
				return;
			}

		//tocar o video
		playButton.setImageResource(R.drawable.img_pause);
		// Reached only when the player above was launched.
		colorButton.setClickable(true);
		videoPlaying = true;

		return;

	}

	/**
	 * Runs on the AsyncTask worker threads. It makes a GET with a 15 s connect and a 10 s read
	 * timeout, reads at most 500 characters, decodes HTML entities and trims. Any IOException,
	 * including the one getInputStream raises for an error status, reaches the calling task's
	 * catch.
	 */
	private String fetchPage(String urlString) throws IOException
	{
		InputStream inputStream = null;

		try {

			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			
			conn.connect();

			// lendo a resposta
			conn.getResponseCode();

			inputStream = conn.getInputStream();
			// converte o stream em uma string 
			String contentAsString = readStream(inputStream, 500);

			// decodificar as entidades do html --------------------------------
			return new HtmlEntityDecoder().unescape(contentAsString).trim();

		} finally {

			// The finally block closes the stream whether reading or decoding succeeded or threw.
			if( inputStream != null) {
				inputStream.close();
				inputStream = null;
			}

		}
	}

	public String readStream(InputStream stream, int maxReadSize) throws IOException {
		Reader reader = new InputStreamReader(stream, "ISO-8859-1");
		char[] rawBuffer = new char[maxReadSize];
		// A network stream may hand the body over in several reads.
		int total = 0, count;
		while( total < maxReadSize && (count = reader.read(rawBuffer, total, maxReadSize - total)) != -1 ) total += count;
		return new String(rawBuffer);
	}

	/**
	 * Sends the stop action through startService on the intent startPlayerService created,
	 * changing that intent's action in place.
	 */
	private void stopPlayerService(){

		if(debugLog)Log.d("branco:Activity" ,"Parando o servico");
		
		if( serviceIntent != null )
		{
			serviceIntent.setAction("br.com.portalradios.action.stopforeground");
			startService(serviceIntent);	
			
		}
	}

	/**
	 * Codes 1 to 9 pick a header drawable and set colorIndex to the same code; any other value,
	 * such as 0, 10 or a negative, picks the white header with index 0. colorIndex is updated even
	 * when the picker is disabled, so cycling keeps its place.
	 */
	private void applyColorTheme(int colorCode){

		colorIndex = 0;
		int theme;
		switch (colorCode) {
			case 1: theme = R.drawable.main_header_preto; colorIndex = 1;	break;
			case 2: theme = R.drawable.main_header_azul; colorIndex = 2;	break;
			case 3: theme = R.drawable.main_header_verde; colorIndex = 3;	break;
			case 4: theme = R.drawable.main_header_vermelho; colorIndex = 4;break;
			case 5: theme = R.drawable.main_header_rosa; colorIndex = 5;	break;
			case 6: theme = R.drawable.main_header_amarelo; colorIndex = 6; break;
			case 7: theme = R.drawable.main_header_marrom; colorIndex = 7; 	break;
			case 8: theme = R.drawable.main_header_cinza; colorIndex = 8; 	break;
			case 9: theme = R.drawable.main_header_roxo; colorIndex = 9; 	break;


			default:
				theme = R.drawable.main_header_branco;
				colorIndex = 0;
			break;
		}

		if(showColorPicker != 0 ) return;

		// mudando os arquivos do header
		RelativeLayout mainLayout = findViewById(R.id.lay_principal);
		LinearLayout headerLayout = findViewById(R.id.linearLayout1);
		TableRow tableButtons = findViewById(R.id.tb_row1);
		TableRow tableLabels = findViewById(R.id.tb_row_nomes);

		mainLayout.setBackgroundResource(theme);
		tableButtons.setBackgroundResource(theme);
		// The label row is made transparent instead of receiving the drawable the other three
		// views get.
		tableLabels.setBackgroundColor(Color.TRANSPARENT);
		headerLayout.setBackgroundResource(theme);

	}

	/**
	 * From API 26 the platform requires startForegroundService for a service that goes to the
	 * foreground, and the service must then call startForeground soon after; older versions use
	 * startService.
	 */
	private void startPlayerService(){

		if(debugLog)Log.d("branco:Activity" ,"Invocando o servico");

		if (serviceIntent == null)
			serviceIntent = new Intent(this, MeuServico2.class);

		serviceIntent.setAction("br.com.portalradios.action.startforeground");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(serviceIntent);
		} else {
			startService(serviceIntent);
		}

	}

	/**
	 * The binder is cast to MeuServico2.LocalBinder to reach the service instance, which is
	 * cleared again when the connection drops.
	 */
	private void createServiceConnection()
	{
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder binder) {
				service = ((MeuServico2.LocalBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				service = null;
			}
		};
	}

	/**
	 * Returns 0 when nothing is saved, and onResume reads 0 as "fetch from the network". Cycling
	 * to white saves 0 too, so after that the next resume downloads the colour again.
	 */
	private int getSavedColor(){

		// pegar o valor inteiro salvo
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		return preferences.getInt(getString(R.string.preferenciaCor),0);

	}

	/**
	 * Handles the broadcasts sent by the notification's actions. It acts only in audio mode and
	 * only when the requested state differs from the service's, so a repeated tap does nothing.
	 */
	private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if( intent.getAction().equals("br.com.portalradios.action.pause") )
			{
				if(debugLog) Log.d("branco:Activity" ,"BroadcastReceiver: PAUSE");

				if( playerMode == 0 && MeuServico2.isPlaying() ) MeuServico2.pause();	

			}else if( intent.getAction().equals("br.com.portalradios.action.play") ) {

				if(debugLog)Log.d("branco:Activity" ,"BroadcastReceiver: PLAY");

				if( playerMode == 0 && MeuServico2.isPlaying()==false ){MeuServico2.play();}

			}
		}
	};

    /**
     * Also registers playbackReceiver, which onDestroy unregisters; onCreate calls this once per
     * activity. Any exception is swallowed and logged only when debugLog is set.
     */
    private void showNotification() {

		try {

			// Both broadcast PendingIntents use request code 0, but their actions differ, so the
			// platform keeps them as two separate intents.
			Intent playIntent = new Intent("br.com.portalradios.action.play");
			PendingIntent playPending = PendingIntent.getBroadcast(
			this, 0, playIntent, 0);

			Intent pauseIntent = new Intent("br.com.portalradios.action.pause");
			PendingIntent pausePending = PendingIntent.getBroadcast(
			this, 0, pauseIntent, 0);

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("br.com.portalradios.action.pause");
			intentFilter.addAction("br.com.portalradios.action.play");
			registerReceiver(playbackReceiver, intentFilter);

			// Tapping the notification reopens MainActivity, and CLEAR_TOP closes any activities
			// stacked above an existing instance.
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Decoded at full size, then scaled to 128x128 without filtering before it is handed
			// to the builder.
			Bitmap picture = BitmapFactory.decodeResource(getResources(), R.drawable.notificacao);

			// The channel id string passed here is the same one the channel created below uses.
			android.support.v4.a.d.b mBuilder = new android.support.v4.a.d.b(this,"radioID14011970");
			mBuilder.e(Notification.VISIBILITY_PUBLIC);
			mBuilder.a(getResources().getString(R.string.app_name));

			// The drawable given here depends on the API level: notificacao from Lollipop on, the
			// launcher icon before it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mBuilder.a(R.drawable.notificacao);
			}else {

				mBuilder.a(R.drawable.ic_launcher);
			}

			picture = Bitmap.createScaledBitmap(picture, 128, 128, false);

			mBuilder.a(picture);
			mBuilder.a(pendingIntent);
			mBuilder.c(true);
			mBuilder.b(Color.WHITE);
			mBuilder.c(Notification.PRIORITY_HIGH);
			mBuilder.a(new android.support.v4.media.a.a.a_2());

			// The "Stop" label is paired with the pause broadcast, so that action pauses rather
			// than stops the service.
			mBuilder.a(R.drawable.ic_media_play, "Play", playPending);
			mBuilder.a(R.drawable.ic_media_pause, "Stop", pausePending);

			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// aviso de notificacao para o canal de OREO
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Creating a channel whose id already exists does not create a duplicate, so
				// calling this on every onCreate is harmless.
				NotificationChannel mChannel = new NotificationChannel("radioID14011970", "radioID14011970",NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(mChannel);
			}

			notificationManager.notify(notificationId, mBuilder.a());

			}catch(Exception e){

			// erro 
			if(debugLog)Log.d("branco:Activity" ,"Erro criando notificacao: "+e.getMessage() );
		}
	}

	/**
	 * Cancels only when showNotification got as far as obtaining the manager.
	 */
	private void cancelNotification(){

		if(notificationManager!=null){
			notificationManager.cancel(notificationId);
		}
	}

	/**
	 * True only when an active network exists and reports itself both connected and available; any
	 * exception gives false.
	 */
	private boolean isNetworkAvailable() {

		boolean connected = false;

		try {

			ConnectivityManager conManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo ni = conManager.getActiveNetworkInfo();

			if (ni != null) {
				connected = true;
				if (!ni.isConnected()) {
					connected = false;
				} else {
					if (!ni.isAvailable()) {
						connected = false;
					}
				}

			} else {
				connected = false;
			}

		} catch (Exception e) {
			return false;
		}

		return connected;
	}

	/**
	 * The null check on serviceConnection means only the first call on an activity instance binds.
	 * BIND_AUTO_CREATE creates the service if it is not running, and serviceBound is set before
	 * onServiceConnected arrives.
	 */
	void bindPlayerService(){

		if(debugLog)Log.d("branco:Activity" ,"doBindService invocado");
		if (serviceConnection == null) {
			createServiceConnection();
			bindService(new Intent(this,MeuServico2.class),serviceConnection, Context.BIND_AUTO_CREATE);
			serviceBound = true;
		}

	}

	// decodifica as entidades html (&amp; , &#233; , &#xE9; ...)
	private class HtmlEntityDecoder
	{
		/**
		 * Pairs each character with its entity name, covering quot, amp, lt, gt and U+00A0 to
		 * U+00FF.
		 */
		private final String[][] entities = {{"\"", "quot"}, {"&", "amp"}, {"<", "lt"}, {">", "gt"}, {"\u00a0", "nbsp"},
				{"\u00a1", "iexcl"}, {"\u00a2", "cent"}, {"\u00a3", "pound"}, {"\u00a4", "curren"}, {"\u00a5", "yen"},
				{"\u00a6", "brvbar"}, {"\u00a7", "sect"}, {"\u00a8", "uml"}, {"\u00a9", "copy"}, {"\u00aa", "ordf"},
				{"\u00ab", "laquo"}, {"\u00ac", "not"}, {"\u00ad", "shy"}, {"\u00ae", "reg"}, {"\u00af", "macr"},
				{"\u00b0", "deg"}, {"\u00b1", "plusmn"}, {"\u00b2", "sup2"}, {"\u00b3", "sup3"}, {"\u00b4", "acute"},
				{"\u00b5", "micro"}, {"\u00b6", "para"}, {"\u00b7", "middot"}, {"\u00b8", "cedil"}, {"\u00b9", "sup1"},
				{"\u00ba", "ordm"}, {"\u00bb", "raquo"}, {"\u00bc", "frac14"}, {"\u00bd", "frac12"},
				{"\u00be", "frac34"}, {"\u00bf", "iquest"}, {"\u00c0", "Agrave"}, {"\u00c1", "Aacute"},
				{"\u00c2", "Acirc"}, {"\u00c3", "Atilde"}, {"\u00c4", "Auml"}, {"\u00c5", "Aring"}, {"\u00c6", "AElig"},
				{"\u00c7", "Ccedil"}, {"\u00c8", "Egrave"}, {"\u00c9", "Eacute"}, {"\u00ca", "Ecirc"},
				{"\u00cb", "Euml"}, {"\u00cc", "Igrave"}, {"\u00cd", "Iacute"}, {"\u00ce", "Icirc"}, {"\u00cf", "Iuml"},
				{"\u00d0", "ETH"}, {"\u00d1", "Ntilde"}, {"\u00d2", "Ograve"}, {"\u00d3", "Oacute"},
				{"\u00d4", "Ocirc"}, {"\u00d5", "Otilde"}, {"\u00d6", "Ouml"}, {"\u00d7", "times"},
				{"\u00d8", "Oslash"}, {"\u00d9", "Ugrave"}, {"\u00da", "Uacute"}, {"\u00db", "Ucirc"},
				{"\u00dc", "Uuml"}, {"\u00dd", "Yacute"}, {"\u00de", "THORN"}, {"\u00df", "szlig"},
				{"\u00e0", "agrave"}, {"\u00e1", "aacute"}, {"\u00e2", "acirc"}, {"\u00e3", "atilde"},
				{"\u00e4", "auml"}, {"\u00e5", "aring"}, {"\u00e6", "aelig"}, {"\u00e7", "ccedil"},
				{"\u00e8", "egrave"}, {"\u00e9", "eacute"}, {"\u00ea", "ecirc"}, {"\u00eb", "euml"},
				{"\u00ec", "igrave"}, {"\u00ed", "iacute"}, {"\u00ee", "icirc"}, {"\u00ef", "iuml"}, {"\u00f0", "eth"},
				{"\u00f1", "ntilde"}, {"\u00f2", "ograve"}, {"\u00f3", "oacute"}, {"\u00f4", "ocirc"},
				{"\u00f5", "otilde"}, {"\u00f6", "ouml"}, {"\u00f7", "divide"}, {"\u00f8", "oslash"},
				{"\u00f9", "ugrave"}, {"\u00fa", "uacute"}, {"\u00fb", "ucirc"}, {"\u00fc", "uuml"},
				{"\u00fd", "yacute"}, {"\u00fe", "thorn"}, {"\u00ff", "yuml"}};
		/**
		 * Keyed by entity name as written, so the lookup is case-sensitive: "&Eacute;" and
		 * "&eacute;" differ, and "&AMP;" is not decoded.
		 */
		private final HashMap<String, CharSequence> entityMap = new HashMap<>();

		/**
		 * The map is built on every construction, and fetchPage creates a new decoder on every
		 * call.
		 */
		private HtmlEntityDecoder() {
			for (String[] entity : entities) {
				entityMap.put(entity[1], entity[0]);
			}
		}

		/**
		 * Returns the input unchanged when it holds no recognized entity, because the writer is
		 * only created on the first replacement. Example: "a&amp;b" becomes "a&b", while "a&foo;b"
		 * and a lone "&" pass through as they are.
		 */
		public final String unescape(String str) {
			int length = str.length();
			int copyStart = 0;
			StringWriter writer = null;
			// pos stays one past the char under test, so the loop examines charAt(pos - 1) and
			// finishes once pos reaches length.
			int pos = 1;
			while (true) {
				// A trailing '&' makes pos equal length and ends the scan, leaving it as text.
				if (pos >= length || str.charAt(pos - 1) == '&') {
					if (pos >= length) {
						if (writer != null) {
							writer.append(str.substring(copyStart, length));
							str = writer.toString();
						}
						return str;
					}

					// procura o ';' que fecha a entidade (no maximo 6 caracteres)
					int end;
					// Looks at most seven characters past the '&' for the closing ';'. For "&amp;"
					// at index 0, pos is 1 and the loop stops with end at 4.
					for (end = pos; end < length && end < pos + 6 + 1 && str.charAt(end) != ';'; end++) {}

					// Only a body of 2 to 6 characters, closed by ';' before the input ends, is
					// decoded. "&lt;" (2) and "&#65536;" (6) pass, while "&x;" (1) and "&#x10000;"
					// (7) are kept as text.
					if (end != length && end >= pos + 2 && end != pos + 6 + 1) {

						// "&#;" never gets here, because its body has only one char; "&#x;" does,
						// and it is handled by the catch below.
						if (str.charAt(pos) == '#') {
							// entidade numerica decimal ou hexadecimal
							int markerPos = pos + 1;
							// Example: for "&#x;", digitsStart equals end, so parseInt receives ""
							// and throws.
							char marker = str.charAt(markerPos);
							int radix;
							int digitsStart;
							// Any character other than 'x' or 'X' after '#' means decimal, with
							// the digits starting right after '#'. "&#233;" parses "233" in base
							// 10 and "&#xE9;" parses "E9" in base 16, both giving 233.
							if (marker != 'x' && marker != 'X') {
								radix = 10;
								digitsStart = markerPos;
							} else {
								digitsStart = markerPos + 1;
								radix = 16;
							}
							try {
								int codePoint = Integer.parseInt(str.substring(digitsStart, end), radix);
								if (writer == null) {
									writer = new StringWriter(str.length());
								}
								// Steps back onto the '&' so that only the text before the entity
								// is copied, and the entity itself is replaced.
								pos--;
								writer.append(str.substring(copyStart, pos));
								// Code points above 0xFFFF don't fit in one char and are written
								// as a surrogate pair. Within the six-character limit, only
								// decimal forms such as "&#65536;" reach this branch.
								if (codePoint > Character.MAX_VALUE) {
									char[] chars = Character.toChars(codePoint);
									writer.write(chars[0]);
									writer.write(chars[1]);
								} else {
									// write(int) writes a single char, which holds any code point
									// up to 0xFFFF.
									writer.write(codePoint);
								}
							} catch (NumberFormatException e) {
								// Nothing has been copied yet and copyStart is unchanged, so the
								// malformed entity stays in the output as text while the scan
								// resumes at the marker.
								pos = markerPos;
								continue;
							}
							// Output resumes after the ';', so the entity text itself is never
							// copied.
							copyStart = end + 1;
							pos = copyStart;
							continue;
						}

						// entidade nomeada
						CharSequence replacement = entityMap.get(str.substring(pos, end));
						if (replacement != null) {
							if (writer == null) {
								writer = new StringWriter(str.length());
							}
							pos--;
							writer.append(str.substring(copyStart, pos));
							writer.append(replacement);
							copyStart = end + 1;
							pos = copyStart;
							continue;
						}
					}
				}
				// Moves one char forward; the search for a '&' restarts from there.
				pos++;
			}
		}
	}

	/**
	 * Downloads the link_cores body and applies it as a theme code without saving it, so the
	 * download repeats on each resume while no colour is saved. If the download fails, its message
	 * does not parse, and only a log entry results.
	 */
	private class ColorLoaderTask extends AsyncTask<String, Void, String>
	{
		// executa a tarefa em background
		protected String doInBackground(String... urls) {
			
			try {
				// Only the first URL passed to execute is used.
				return fetchPage(urls[0]);
			} catch (IOException e) {
				return  "Unable to retrieve web page. URL may be invalid.";
			}
		}

		// mostra o resultado
		protected void onPostExecute(String result) {

			applyColors(result);

		}

		protected void applyColors(String str){

			try{

				// Example: a body of "3" gives applyColorTheme(3), which selects the green header.
				int number = Integer.parseInt(str.trim());
				applyColorTheme(number);

			}catch(Exception e){

				Log.d("branco:Activity", e.getMessage());
			}

		}

	}

	/**
	 * Splits the body on "<br>", putting the first part in the genre line and the second in the
	 * title line. Example: "Pop<br>Song A" gives genre "Pop" and title "Song A". A body without
	 * "<br>", including the download-failure text, throws on result[1] and restores both default
	 * texts.
	 */
	private class MetadataLoaderTask extends AsyncTask<String, Void, String>
	{
		// executa a tarefa em background
		protected String doInBackground(String... urls) {
			
			try {
				return fetchPage(urls[0]);
			} catch (IOException e) {
				return  "Nao foi possivel retorna a pagina. A URL pode ser invalida.";
			}
		}

		// mostra o resultado
		protected void onPostExecute(String result) {
			showMetadata(result);
		}

		protected void showMetadata(String str){

			try{

				String[] result = str.split("<br>");
				result[0] = result[0].trim();
				result[1] = result[1].trim();

				genreText.setText(result[0]);
				titleText.setText(result[1]);

			}catch(Exception e){

				genreText.setText(R.string.descricao2);
				titleText.setText(R.string.descricao1);

			}

		}

	}

	// tarefa periodica para ler o status da reproducao do audio
	Runnable statusLoop = new Runnable()
	{
		// Counts 150 ms ticks, so 40 ticks are about 6 s and 80 about 12 s. It is reset only after
		// a metadata request, so while the title is known it keeps rising past 80.
		private int tickCount = 0;

		// Besides the icon and the bar, a title that is still the default or empty triggers a
		// metadata download once 80 ticks have passed, and then the counter restarts.
		@Override
		public void run() {

			// Returning here skips the postDelayed at the end, so the loop stops. onCreate posts
			// it, and choosing audio again posts it anew.
			if( playerMode != 0 ) return;

			if(MeuServico2.isPlaying()) 
			{

				String str = MeuServico2.getTrackTitle() ;
				
				// Only counting happens while the title is real and non-empty, or while fewer than
				// 80 ticks have passed.
				if( (!str.equals(getResources().getString(R.string.descricao1)) && str.length()!=0) || tickCount < 80 ) 
				{
					// mostrar a segunda linha de status do audio 
					if ( tickCount == 40 ) 
					{
						// Fires once per counting cycle, about 6 s after each reset.
						statusText.setText(MeuServico2.getStatus());
					}

					tickCount++;

				}else{

					// se a descricao nao mudou faz um novo download da tag 
					// dos metadados icy
					if( isNetworkAvailable() )
					{
						new MetadataLoaderTask().execute( getResources().getString(R.string.link_web3) );
					}else{
						showToast("Sem conexão com a internet");
					}
					
					tickCount = 0;
				}

				// randomizar progressBar
				Random random = new Random();
				// nextInt(61) gives 0 to 60, so num is 20 to 80 percent of the bar's maximum.
				// Multiplying before dividing keeps integer precision: 45 with a maximum of 1000
				// gives 450.
				int num = random.nextInt(61) + 20;
				num = num*progressBar.getMax()/100;
				progressBar.setProgress(num);

				// Each flag takes the button's id when its image is set and is cleared when the
				// other image is set, so this loop sets the image once per change of state.
				if(pauseIconId != playButton.getId())
				{
					playButton.setImageResource(R.drawable.img_pause);
					pauseIconId = playButton.getId();
					playIconId = 0;
				}

			}else{
				
				if(playIconId != playButton.getId()){
					playButton.setImageResource(R.drawable.img_play);
					playIconId = playButton.getId();
					pauseIconId = 0;
				}
				
			}

			// agendar a proxima leitura
			handler.postDelayed(this, 150);
		}

	};

	/**
	 * The bind is issued before the views exist; the connection completes asynchronously and is
	 * not needed for the setup below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// cerregar a interface grafica -------------------------
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// iniciando o servico --------------
		if(playerMode == 0){
			bindPlayerService();
		}

		mainHandler = new Handler();

		// botoes de escolha entre audio e video
		radioAudio = findViewById(R.id.radioAudio);
		radioVideo = findViewById(R.id.radioVideo);

		// pegar o valor da url da radio
		String radioUrl = getResources().getString(R.string.urlRadio);
		String videoUrl = getResources().getString(R.string.urlVideo);

		// If only radioUrl is empty, the activity starts in video mode. If both are empty, the
		// next block wins and the mode becomes 0.
		if(radioUrl.isEmpty()) {

			playerMode = 1;
			radioAudio.setVisibility(View.INVISIBLE);
			radioVideo.setChecked(true);
			
		}

		if(videoUrl.isEmpty()) {

			playerMode = 0 ;
			radioVideo.setVisibility(View.INVISIBLE);
			radioAudio.setChecked(true);

		}

		// When only one stream exists, both radio buttons are hidden and disabled, so the mode
		// cannot be changed from the screen.
		if(radioUrl.isEmpty() || videoUrl.isEmpty()) {
			radioAudio.setVisibility(View.INVISIBLE);
			radioVideo.setVisibility(View.INVISIBLE);
			radioAudio.setEnabled(false);
			radioVideo.setEnabled(false);
		}

		// pegar as referencias das labels header
		radioLabel = findViewById(R.id.txt_face);
		radioLabel.setText(R.string.text_btn_radio);

		scheduleLabel = findViewById(R.id.txt_twitter);
		scheduleLabel.setText(R.string.text_btn_programacao);

		contactLabel = findViewById(R.id.txt_informacao);
		contactLabel.setText(R.string.text_btn_contatos);

		exitLabel = findViewById(R.id.txt_sair);
		exitLabel.setText(R.string.text_btn_sair);

		// pegar as referencias da interface --------------------------------
		titleText = findViewById(R.id.view_main_text_meta_title);
		genreText = findViewById(R.id.view_main_text_meta_genre);
		urlText = findViewById(R.id.view_main_text_meta_url);
		statusText = findViewById(R.id.view_main_text_status);
		progressBar = findViewById(R.id.view_main_progress);
		progressBar.setVisibility(View.VISIBLE);

		// iniciando o navegador web ----------------------------------------
		webView = findViewById(R.id.webView1);
		// The WebView starts hidden; the schedule and contacts buttons show it.
		webView.setVisibility(View.INVISIBLE);

		// habilitar javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// esconder os botoes do navegador
		webView.getSettings().setBuiltInZoomControls(false);

		// event listeners do webview
		webView.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url)
			{
				if(progressDialog.isShowing())
				{
					try {
						progressDialog.dismiss();
					} catch (Exception e) {}
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

				if(progressDialog.isShowing())
				{
					try {
						progressDialog.dismiss();
					} catch (Exception e) {}
				}
			}

			// Every link click shows the loading dialog first. Addresses containing one of the
			// listed substrings, "www" among them, open in an outside app and close the dialog.
			// Other addresses load in this same WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// mostra uma caixa de dialogo
				if(progressDialog.isShowing() == false )
				{
					progressDialog = ProgressDialog.show(MainActivity.this, getResources().getString(R.string.dlg_msg_porfavor), "Carregando...");
				}

				if( url.contains("rtsp") || url.contains("playlist.m3u8") || url.contains("facebook") || url.contains("www") || url.contains("instagram") || url.contains("twitter") || url.contains("linkedin") || url.contains("whatsapp")){
					Uri uri = Uri.parse(url);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(browserIntent);
					} catch (ActivityNotFoundException e) {}
					if(progressDialog.isShowing())
					{
						try {
							progressDialog.dismiss();
						} catch (Exception e) {}
					}
					return true;
				}

				// A market link opens in an outside app. When none can handle it, a web store page
				// built from the link's host and query loads here instead.
				if (Uri.parse(url).getScheme().equals("market")) {
					
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						view.getContext().startActivity(intent);

						if(progressDialog.isShowing())
						{
							try {
								progressDialog.dismiss();
							} catch (Exception e) {}
						}
						return true;
					} catch (ActivityNotFoundException e) {
						// Google Play app is not installed, you may want to open the app store link
						Uri uri = Uri.parse(url);
						view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());

						if(progressDialog.isShowing())
						{
							try {
								progressDialog.dismiss();
							} catch (Exception ex) {}
						}
						return false;
					}
				}

				// padrao abre na propria webview
				view.loadUrl(url);

				return true;
			}

		});

		// botoes da bandeja ------------------------------------------------
		playButton = findViewById(R.id.imageView1);
		navButton1 = findViewById(R.id.imageView2);
		navButton2 = findViewById(R.id.imageView3);
		navButton3 = findViewById(R.id.imageView4);
		closeButton = findViewById(R.id.imageView5);
		colorButton = findViewById(R.id.imageViewCores);
		logoImage = findViewById(R.id.imageLogoTipo);

		// The colour button stays clickable in the layout while hidden; only its visibility
		// changes.
		if( showColorPicker == 1 ) colorButton.setVisibility(View.INVISIBLE);
		if( showLogo == 0 ) logoImage.setVisibility(View.INVISIBLE);

		// apply default texts
		titleText.setText(R.string.descricao1);
		genreText.setText(R.string.descricao2);
		urlText.setText(R.string.httpDaRadio);
		statusText.setText(R.string.text_stopped);

		// click listener url
		urlText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// mostrar click event feedback.
				String str = getResources().getString(R.string.httpDaRadio);
				// Only addresses starting with "http" are opened, which also makes the length
				// check below always true.
				if( !str.startsWith("http") ) return;

				if (str.length() > 0) 
				{
					showToast("Por favor aguarde o carregamento do site");

					Uri uri = Uri.parse(str);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(browserIntent);
				}

			}

		});

		// seekbar audio volume 
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		volumeBar = findViewById(R.id.volbar);
		// The maximum is set before the progress because setProgress clamps to the current
		// maximum.
		volumeBar.setMax(maxVolume);
		volumeBar.setProgress(currentVolume);

		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) { }
			public void onStartTrackingTouch(SeekBar seekBar) { }

			public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
				// The flags are 0, so the system shows no volume panel while the bar is dragged.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,0);
			}
		});

		// iniciando a barra de notificacao -------------------------
		showNotification();

		getActionBar().hide();

		// iniciando e conectando com o servico -------------------------
		if(playerMode == 0){
			startPlayerService();
			handler.postDelayed(statusLoop,0);
		}

	} // end onCreate()

	/**
	 * The whole body is wrapped in a catch that swallows any exception, so a failing branch leaves
	 * the screen as it was at that point.
	 */
	@Override
	public void onClick(View view) {

		try{

			switch( view.getId() ){

			case R.id.imageViewCores:

				// Clicks are disabled during the change and enabled again afterwards. The theme
				// advances one step and the resulting index is saved: index 3 becomes 4, the red
				// header, and 4 is stored.
				colorButton.setClickable(false);

				view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anima));

				// mudando para a proxima cor da lista
				applyColorTheme(colorIndex+1);
				saveColor(colorIndex);

				colorButton.setClickable(true);

			break;

			case R.id.view_main_text_meta_url:

				// mostrar o click event feedback.
				showToast("Link da radio tocado....");

			break;

			case R.id.imageView1: // Play/Stop button

				view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anima));

				// In video mode the button only launches or closes the external player; the
				// service is not touched.
				if( playerMode == 1 && videoPlaying == false ) 
				{
					switchVideo(true);
					return;
				}

				if( playerMode == 1 && videoPlaying==true ) 
				{
					switchVideo(false);
					return;
				}

				// chamada do medianplayer para o modo de audio
				if ( playerMode == 0 && MeuServico2.isPlaying() ) {

					MeuServico2.pause();
					
					playButton.setImageResource(R.drawable.img_play);
					statusText.setText(R.string.text_stopped);

				}else if(playerMode == 0 && MeuServico2.isPlaying()==false){

					MeuServico2.play();

					playButton.setImageResource(R.drawable.img_pause);
					statusText.setText(R.string.text_playing);
					
				}

				break;

			case R.id.imageView2: // radio button

					// With the browser shown, this button closes it, clears its cache and history,
					// and restores the radio tray; otherwise it sends the app to the background.
					view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anima));

					// esconde o navegador
					if(webView.isShown())
					{
						webView.setVisibility(View.INVISIBLE);
						webView.clearCache(true);
						webView.clearHistory();
						webView.freeMemory();

						navButton1.setImageResource(R.drawable.img_radio);
						navButton2.setImageResource(R.drawable.img_mais);
						navButton3.setImageResource(R.drawable.img_sobre);
						closeButton.setImageResource(R.drawable.img_sair);

						radioLabel.setText(R.string.text_btn_radio);
						scheduleLabel.setText(R.string.text_btn_programacao);
						contactLabel.setText(R.string.text_btn_contatos);
						exitLabel.setText(R.string.text_btn_sair);

					}else{
						
						moveTaskToBack(true);
						showToast("O programa está trabalhando em segundo plano.");

					}
					
				break;

			// Opens link_web1 when the browser is hidden; otherwise it goes back one page if there
			// is history.
			case R.id.imageView3: // schedule button

					if(webView.isShown() == false)
					{
						view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anima));

						// This dialog is indeterminate and cancelable, while the one the contacts
						// button opens uses the plain show() overload, which is neither.
						progressDialog = ProgressDialog.show(
								MainActivity.this, getResources().getString(R.string.dlg_msg_porfavor), "Carregando...", true, true);

						webView.loadUrl(getResources().getString(R.string.link_web1));

						// atualiza os botoes da bandeja .................
						webView.setVisibility(View.VISIBLE);

						navButton1.setImageResource(R.drawable.img_home);
						navButton2.setImageResource(R.drawable.img_left);
						navButton3.setImageResource(R.drawable.img_right);
						closeButton.setImageResource(R.drawable.img_fechar);

						radioLabel.setText(R.string.text_btn_home);
						scheduleLabel.setText(R.string.text_btn_retornar);
						contactLabel.setText(R.string.text_btn_avancar);
						exitLabel.setText(R.string.text_btn_fechar);

					}else if( webView.canGoBack() == true ) {

						view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anima));
						webView.goBack();

					}
					
				break;

			// Opens link_web2 when the browser is hidden; otherwise it goes forward one page if
			// possible.
			case R.id.imageView4: // contacts button

					if(webView.isShown() == false)
					{
						view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anima));

						progressDialog = ProgressDialog.show(this, getResources().getString(R.string.dlg_msg_porfavor), "Carregando...");
						
						webView.loadUrl(getResources().getString(R.string.link_web2));

						// atualiza os botoes da bandeja .................
						webView.setVisibility(View.VISIBLE);

						navButton1.setImageResource(R.drawable.img_home);
						navButton2.setImageResource(R.drawable.img_left);
						navButton3.setImageResource(R.drawable.img_right);
						closeButton.setImageResource(R.drawable.img_fechar);

						radioLabel.setText(R.string.text_btn_home);
						scheduleLabel.setText(R.string.text_btn_retornar);
						contactLabel.setText(R.string.text_btn_avancar);
						exitLabel.setText(R.string.text_btn_fechar);

					}else if( webView.canGoForward() == true ) {

						view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anima));
						webView.goForward();

					}
					
				break;

			case R.id.imageView5: // close/exit button

				// Clicks are disabled while the button works; only the close-browser path enables
				// them again, since the exit path finishes the activity.
				closeButton.setClickable(false);

				// esconde o navegador ---------------------------------
				if(webView.isShown())
				{
					view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anima));

					webView.setVisibility(View.INVISIBLE);
					webView.clearCache(true);
					webView.clearHistory();
					webView.freeMemory();

					navButton1.setImageResource(R.drawable.img_radio);
					navButton2.setImageResource(R.drawable.img_mais);
					navButton3.setImageResource(R.drawable.img_sobre);
					closeButton.setImageResource(R.drawable.img_sair);

					radioLabel.setText(R.string.text_btn_radio);
					scheduleLabel.setText(R.string.text_btn_programacao);
					contactLabel.setText(R.string.text_btn_contatos);
					exitLabel.setText(R.string.text_btn_sair);

					closeButton.setClickable(true);

					return;
				}

				// fecha a aplicacao ----------------------------------
				if(playerMode == 0){
					stopPlayerService();
				}

				cancelNotification();
				finish();

			break;

			} // end switch

		}catch (Exception e) {
		}
	} // onClick


	/**
	 * Closes the video player, unregisters the receiver registered in showNotification, stops the
	 * polling and unbinds, all before super.onDestroy while the views and context are still
	 * usable.
	 */
	@Override
	protected void onDestroy() {

		if(debugLog)Log.d("branco:Activity" ,"onDestroy");

		switchVideo(false);

		// desligando o broadcasted
		unregisterReceiver(playbackReceiver);

		// parando a leitura do status e desligando do servico
		handler.removeCallbacks(statusLoop);
		unbindService(serviceConnection);

		if( progressDialog!=null && progressDialog.isShowing() )
		{
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
		}

		try {
			finishActivity(videoRequestCode);
		} catch (Exception e) {}

		super.onDestroy();
	}


	/**
	 * Choosing audio removes any queued statusLoop before posting it again, so only one polling
	 * chain runs. Choosing video pauses the service, and statusLoop stops itself on its next tick
	 * because playerMode is no longer 0.
	 */
	public void onRadioButtonClicked(View view)
	{

		// Check which radio button was clicked
		switch(view.getId()) {

			case R.id.radioAudio:
				switchVideo(false); // parar o video se estiver tocando
				playerMode= 0; playButton.setImageResource(R.drawable.img_play );statusText.setText("Parado");
				handler.removeCallbacks(statusLoop); handler.postDelayed(statusLoop,0);
				break;

			case R.id.radioVideo:
				MeuServico2.pause();
				playerMode= 1; statusText.setText("Parado");playButton.setImageResource(R.drawable.img_play );
				break;

		}
	}

	/**
	 * Rebinds if no bind has been attempted, applies the saved colour or, when none is saved and a
	 * network is up, downloads one, and syncs the play icon with the service in audio mode.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		if( debugLog ) Log.d("branco:Activity" ,"onResume invocado");

		// garante que o servico esteja conectado
		if( serviceBound == false  && playerMode == 0 ) 
		{
			bindPlayerService();
		}

		int color = getSavedColor();
		if( color == 0 ) 
		{

			if( isNetworkAvailable() ) 
			{
				new ColorLoaderTask().execute( getResources().getString(R.string.link_cores) );
			}

		}else{
			applyColorTheme(color);
		}

		// mudar o icone de play/pause
		if( playerMode == 0 ){ 

			if( MeuServico2.isPlaying() ){ 
				playButton.setImageResource(R.drawable.img_pause); 
			}else{
				playButton.setImageResource(R.drawable.img_play);
			}

		}

  	}

}
