/*
 * Downloads one file per start request in an Android service and reports to Unity game objects
 * through UnityPlayer.UnitySendMessage. onStartCommand reads the url, path and name extras and
 * hands them to a DownloadFilesTask on the shared thread pool. The task first asks the server for
 * the full length. It then either reports a file that is already complete, resumes with a Range
 * request and appends, or writes from scratch. Progress, completion and failures go to the object
 * named by the file name, and completions also go to "Main".
 */
package com.evvenor.downloadplugin;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloaderTask extends Service {
	/**
	 * Written by stop() on one thread and read by the copy loop on a pool thread; volatile makes
	 * the write visible without locking. It is never reset, so once set, every later task of this
	 * instance stops at its first loop check.
	 */
	private volatile boolean stopped;
	private String url;
	private String filePath;
	private String fileName;
	private String debugTag = "DownloadPlugin";

	public void stop() {
		stopped = true;
	}

	public boolean isStopped()

	{
		return stopped;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY lets the system restart the service with a null intent, and in that case
		// there is nothing to download.
		if (intent != null) {
			Log.d(debugTag, "Intent recieved from Activity ");
			url = intent.getStringExtra("url");
			filePath = intent.getStringExtra("path");
			fileName = intent.getStringExtra("name");

			Log.d(debugTag, "Intent has been passed with values \n" + " url : " + url + " \n"
					+ " filePath : " + filePath + "\n" + " fileName : " + fileName);

			Log.d(debugTag, "Download will commence any time now");

			// An inner-class instance, so the task can read stopped and call the notify methods;
			// the argument order url, path, name fixes the indices doInBackground reads.
			DownloadFilesTask downloadFileTask = this.new DownloadFilesTask();
			downloadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, filePath, fileName);

		}
		
		return START_STICKY;

	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
	}

	class DownloadFilesTask extends AsyncTask<String, Integer, String> {
		String currentFileName = "";
		String currentFileUrl = "";
		int currentFileLength = 0;

		@Override
		protected String doInBackground(String... sUrl) {
			HttpURLConnection connection = null;
			FileOutputStream fileStream = null;
			Exception ex = null;

			try {

				// Index 0 is the URL, 1 the output path and 2 the name, which also serves as the
				// Unity game object that receives messages.
				currentFileName = sUrl[2];
				currentFileUrl = sUrl[0];

				// test for authentication, if file redirects to different domain,
				// authentication will be required by the user.
				boolean redirect = false;

				URL urll = new URL(sUrl[0]);
				// This is a separate request sent without Range, so it gives the full size, or -1
				// when the server sends none and 0 after an IOException; both the already-complete
				// check and the completion check use it.
				currentFileLength = getContentLength(urll);
				
				connection = (HttpURLConnection) urll.openConnection();
				connection.setRequestMethod("GET");

				File outputFile = new File(sUrl[1]);

				connection.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:44.0) Gecko/20100101 Firefox/44.0");
				connection.setRequestProperty("Accept","*/*");
				
				int downloadedAlready = 0;
				if (outputFile.exists()) {
					// For example, with 5000 bytes on disk and a reported length of 5000, the task
					// ends here with "name,5000,true"; with 1000 bytes on disk it resumes by
					// asking for "bytes=1000-".
					if (currentFileLength == outputFile.length()) {
						Log.d(debugTag, "file already downloaded");
						notifyDownloaded(currentFileName, currentFileLength, true);
						return null;
					}

					downloadedAlready  = (int) outputFile.length();
					connection.setRequestProperty("Range", "bytes=" + downloadedAlready + "-");
					Log.d(debugTag, "resuming download from " + downloadedAlready);
				}

				connection.connect();

				int responseCode = connection.getResponseCode();

				// 206 is the partial reply to a Range request; any other code outside 200, 206 and
				// 416 goes to the IOException path and a NetworkFailure message.
				if (responseCode != 200 && responseCode != 206 && responseCode != 416) {
					throw new IOException("ResponseCode:" + responseCode);
				}

				// a server that ignores the range sends the whole file again
				if (responseCode == 200)
					downloadedAlready = 0;

				// Appending keeps the existing bytes, so downloadedAlready counts from the start
				// of the file, on the same scale as currentFileLength.
				if (downloadedAlready == 0) {
					fileStream = new FileOutputStream(outputFile);
				} else {
					fileStream = new FileOutputStream(outputFile, true); // <-- append
				}

				InputStream input = connection.getInputStream();

				// Compares the original host with the host reached after any redirects; a
				// different host is reported as NetworkFailure, but the download still carries on.
				redirect = (urll.getHost().equals(connection.getURL().getHost())) ? false
						: true;
				if (redirect) {
					notifyError(new Exception("redirected link, authentication might be required "), currentFileName);
				}

				connection.getContentLength();

				int bufferSize = 2048;
				byte[] bf = new byte[bufferSize];
				int numberOfBytes = 0;

				notifyDownloadStarted(downloadedAlready != 0);

				boolean isThreadInterrupted = false;

				// The interrupt flag and stopped are checked before every read, so a stop takes
				// effect within one 2048-byte chunk; read returns -1 at end of stream, which ends
				// the loop.
				while (!(isThreadInterrupted = Thread.currentThread().isInterrupted()) && !stopped
						&& (numberOfBytes = input.read(bf)) > 0) {
					fileStream.write(bf, 0, numberOfBytes);
					downloadedAlready += numberOfBytes;
					// Publishes the total bytes in the file, not a percentage.
					publishProgress(downloadedAlready);
				}
				fileStream.close();

				// A stop leaves a partial file that the next start resumes from.
				ex = ((stopped || isThreadInterrupted)) ? new Exception("Explicitly stopped: ") : null;

				// with no length known, the end of the body is the end of the file
				if (ex == null && currentFileLength <= 0) {
					// For example, with a length of -1 and 3000 bytes read, currentFileLength
					// becomes 3000, the extra progress value 3000 matches it and
					// OnDownloadComplete fires.
					currentFileLength = downloadedAlready;
					publishProgress(downloadedAlready);
				}

			} catch (MalformedURLException e) {
				ex = e;
				e.printStackTrace();
				Log.d(debugTag, "MalformedURLException: " + e.getMessage());
			} catch (IOException e) {
				ex = e;
				e.printStackTrace();
				Log.d(debugTag, "IOException: " + e.getMessage());
			} finally {
				// Runs after success, after failure and after the early return for a complete
				// file; closing the stream again after the normal close has no effect.
				if (connection != null)
					connection.disconnect();
				if (fileStream != null)
					try {
						fileStream.close();
					} catch (IOException e) {
					}
			}

			if (ex != null)
				notifyError(ex, currentFileName);
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			Log.d(debugTag, "Progress of file " + currentFileName + " is : " + progress[0]);
			String progressCurrent = Integer.toString(progress[0]);
			UnityPlayer.UnitySendMessage(currentFileName, "OnProgressChange", progressCurrent);

			// Completion is detected by exact equality with the total length; this message
			// "name,length" has no third field, unlike the one from notifyDownloaded.
			if (progress[0] == currentFileLength) {
				String message = currentFileName + "," + currentFileLength;
				Log.d(debugTag, "DownloadCompleted : " + message);
				UnityPlayer.UnitySendMessage("Main", "OnDownloadComplete", message);
			}
		}
	}
	
	//checks file size from the location
	private int getContentLength(URL location) {
		int length = 0;

		try {
			// getContentLength connects implicitly with the default GET, so this costs a full
			// request before the real one.
			HttpURLConnection urlConnection = (HttpURLConnection) location.openConnection();
			length = urlConnection.getContentLength();
			if (length == -1) {
				Log.d(debugTag, "getContentLength Content length unavailable.");
			} else {
				Log.d(debugTag, "getContentLength Content-Length: " + length);
			}
			urlConnection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return length;
	}

	private void notifyError(Exception e, String fname) {
		e.printStackTrace();

		String msg = "Unknown error";
		if (e != null)
			msg = e.getMessage();

		Log.d(debugTag, "Message : " + msg);

		// The file name doubles as the Unity object that receives NetworkFailure with the
		// exception message.
		UnityPlayer.UnitySendMessage(fname, "NetworkFailure", msg);
	}

	private void notifyDownloaded(String fname, int len, boolean alreadyDownloaded) {
		// For example, "a.json,5000,true" when the file was found complete on disk.
		String msg = fname + "," + len + "," + String.valueOf(alreadyDownloaded);
		Log.d(debugTag, "notifyDownloaded : " + msg);
		UnityPlayer.UnitySendMessage("Main", "OnDownloadComplete", msg);
	}

	private void notifyDownloadProgress(int downloadedAlready, int len, String path, String fname) {

		String msg = Integer.toString(downloadedAlready);
		Log.d(debugTag, "File downloaded percentage" + msg + "  of " + fname);
		UnityPlayer.UnitySendMessage(fname, "OnProgressChange", msg);
		Log.d(debugTag, "OnProgressChange : " + fname);
		if (downloadedAlready == len) {
			msg = fname + "," + len;
			Log.d(debugTag, "DownloadCompleted : " + fname);
			UnityPlayer.UnitySendMessage("Main", "OnDownloadComplete", msg);

		}
	}

	/**
	 * Only logs whether the transfer resumed; it sends nothing to Unity.
	 */
	private void notifyDownloadStarted(boolean resumed) {
		String msg = String.valueOf(resumed);
		Log.d(debugTag, "Download Resumed : " + msg);

	}

	public String getFilePath() {
		return filePath;
	}

}
