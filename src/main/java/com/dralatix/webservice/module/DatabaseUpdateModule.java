package com.dralatix.webservice.module;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.quickstart.model.Event;
import com.dralatix.webservice.MyDefaultHttpPost;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class DatabaseUpdateModule extends WebServiceModule {

	/**
	 * Progress is reported in whole percent, tagged with the phase it belongs to.
	 */
	public static interface DatabaseUpdateProgressInterface {
		public void onDatabaseDownloadStart();
		public void onDatabaseDownloadCompleted(String pathToDb, String ctxName);
		public void onDatabaseUpdateProgress(UPDATE_STATUS updateType, int percentComplete);
		public void onDatabaseUpdateCompleted();
		public void onDatabaseUpdateFailed(String message);
	}

	public static enum UPDATE_STATUS{
		DownloadingDb, UpdatingDb, DownloadingUpdates
	}

	private static final String TAG = DatabaseUpdateModule.class.getSimpleName();
	private DatabaseUpdateProgressInterface mDbUpCb; //Interface reference that receives the progress callbacks
	private String mLastUpdateTimestamp; //Last updated timestamp in Unix timestamp.  e.g. (1414187338)
	private String mDbContextName; //Name of the db context name
	private long mInitialDownloadLoadStartingTime = 0; //Timestamp of when the getDatabaseUpdateParams begins

	private static final String LOG_TAG_UPDATE_JSON = "JSON Update";
	private static final String LOG_TAG_UPDATE_DOWNLOAD_DB = "DB Download";

	/**
	 * This constructor is private so it can only be called through the startUpdate(...)/startDownload(...) methods.
	 */
	private DatabaseUpdateModule(DatabaseUpdateProgressInterface cb, String lastUpdateTime, String dbContextName) {
		mLastUpdateTimestamp = lastUpdateTime;
		mDbUpCb = cb;
		mDbContextName = TextUtils.isEmpty(dbContextName) ? DatabaseInfo.getCurrentContextName("Default") : dbContextName; //If the dbContextName is empty, the current DB context name is used instead.
	}

	private DatabaseUpdateModule() {
	}

	/**
	 * This method is used to initiate a JSON update from the server
	 *
	 * @param ws The WebService instance that will make the webservice call
	 * @param cb The object that implements {@link DatabaseUpdateProgressInterface}
	 * @param lastUpdateTime String/Timestamp representation of the last time the db was updated
	 */
	public static void startUpdate(WebService ws, DatabaseUpdateProgressInterface cb, String lastUpdateTime, String dbCtxName) {
		if(cb == null){
			Log.e(TAG, "A DatabaseUpdateProgressInterface is required to initiate db update");
		}
		// Type 257 must match the cases in getRequestParams and handleResponse.
		ws.requestAsynchronously(METHOD_TYPES.DATABASE_UPDATE, new DatabaseUpdateModule(cb, lastUpdateTime, dbCtxName), false);
	}

	/**
	 * This method is used to initiate the download of a gzipped sqlite file from the server. The
	 * file is extracted to newFilePath and then encrypted into the conference db.
	 *
	 * @param ws The WebService instance that will make the webservice call
	 * @param cb The object that implements {@link DatabaseUpdateProgressInterface}
	 * @param lastUpdateTime String/Timestamp representation of the last time the db was updated
	 */
	public static void startDownload(final WebService ws, final DatabaseUpdateProgressInterface cb, final String lastUpdateTime, final String dbCtxName, final String newFilePath) {
		//If the path is empty, silently fail because this is where the file needs to be extracted to before encryption
		if(!TextUtils.isEmpty(newFilePath)){
			final DatabaseUpdateModule module = new DatabaseUpdateModule(cb, lastUpdateTime, dbCtxName);
			new Thread(new Runnable() {
				@Override
				public void run() {
					long startingTime = System.currentTimeMillis();
					Log.i(LOG_TAG_UPDATE_DOWNLOAD_DB, String.format("DB Download started [startTime=%sms]", startingTime));
					cb.onDatabaseDownloadStart();

					// This returns -1 on any failure. A Last-Modified header that cannot be parsed
					// gives the current time, which still counts as success here.
					long dbVintageTimestamp = module.downloadDBFile(newFilePath);
					long timeOfDBDownloadComplete = System.currentTimeMillis();
					long elapsedTimeForDBDownload = timeOfDBDownloadComplete - startingTime;

					Log.i(LOG_TAG_UPDATE_DOWNLOAD_DB, String.format("DB Download ended [DBDownloadElapsedTime=%sms]", elapsedTimeForDBDownload));

					if(dbVintageTimestamp > 0){
						// The extracted file is encrypted into "ConferenceDB.db" first, so the
						// Events query below runs against the encrypted database.
						Database.encryptDatabase(Globals.context, new File(newFilePath), "ConferenceDB.db", DatabaseInfo.getCurrentContextName(null));

						boolean eventsTableAvailable = false;
						try{
							//If this query fails for whatever reason, then the db is considered invalid
							ActiveRecord.QueryBuilder qbEvents = new ActiveRecord.QueryBuilder().setSelect("*").setFrom(Event.TABLE_NAME);
							Cursor cursorEvents = Database.getInstance(Globals.context, "ConferenceDB.db").runQuery(qbEvents.buildQueryString());
							cursorEvents.close();
							eventsTableAvailable = true;
						}
						catch(Exception ex){
							Log.e(LOG_TAG_UPDATE_DOWNLOAD_DB, "Unable to perform query on Events table. Failed to download a proper Conference DB.", ex);
						}

						if(eventsTableAvailable){
							// The completion callback runs before the new vintage timestamp is
							// marked.
							cb.onDatabaseDownloadCompleted(newFilePath, dbCtxName);
							Database.markSwapDBNewVintageTimestamp(dbVintageTimestamp);
							Log.i(LOG_TAG_UPDATE_DOWNLOAD_DB, String.format("DB Download ended - download successful"));
						}
						else{
							cb.onDatabaseUpdateFailed("Data update failed. Please try again later.");
						}

						long timeOfDBDownloadAndEncryptionComplete = System.currentTimeMillis();
						long elapsedTimeForEncryption = timeOfDBDownloadAndEncryptionComplete - timeOfDBDownloadComplete;
						long elapsedTimeForDownloadAndEncryption = timeOfDBDownloadAndEncryptionComplete - startingTime;

						Log.i(LOG_TAG_UPDATE_DOWNLOAD_DB, String.format("DB Download and Encryption ended [DBEncryptionElapsedTime=%sms, DBDownloadAndEncryptionElapsedTime=%sms]",
								elapsedTimeForEncryption, elapsedTimeForDownloadAndEncryption));
					}
					else{
						Log.i(LOG_TAG_UPDATE_DOWNLOAD_DB, String.format("DB Download ended - download failed."));

						//Unzip/Download fail
						cb.onDatabaseUpdateFailed("Data update failed. Please try again later.");
					}
				}
			}).start();

		}
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		RequestBundle bundle = null;
		switch(type) {
		case METHOD_TYPES.DATABASE_UPDATE:
			bundle = getDatabaseUpdateParams(type);
			break;
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
			break;
		}

		return bundle;
	}

	/**
	 * This method uses the db context name and the last updated time as the request arguments.
	 *
	 * @param moduleType The int indicated the calling method. This is passed through to other client-side
	 *  implementable interface methods for tracking
	 * @return {@link RequestBundle}
	 */
	private RequestBundle getDatabaseUpdateParams(int moduleType) {
		// Start of the JSON timing. handleDatabaseUpdateResponse subtracts this to log how long
		// the download took.
		mInitialDownloadLoadStartingTime = System.currentTimeMillis();

		Object[] arguments = new Object[] { mDbContextName, mLastUpdateTimestamp };
		return new RequestBundle("downloadDeltaDB", moduleType, "", arguments);
	}

	@Override
	public void handleResponse(int type, JSONObject data, WebServiceCallback callback, Bundle requestBundle) throws JSONException {
		if (data.has("isError")) {
			callback.webServiceFail(data.get("isError").toString(), null);
		} else {
			switch(type) {
			case METHOD_TYPES.DATABASE_UPDATE:
				handleDatabaseUpdateResponse(data, callback);
				break;
			}
		}
	}

	/**
	 * This method is used for parsing JSON and managing the transaction for the database.
	 * It loops over the JSON keys, creating an {@link ActiveRecord} for every individual JSON object,
	 * saving the record and then invalidating the {@link ActiveRecord}.
	 *
	 * All records are saved within a single transaction. If an error occurs, processing stops and
	 * the failed callback is called; otherwise the new vintage is stored and the completed callback is called.
	 */
	private void handleDatabaseUpdateResponse(JSONObject data, WebServiceCallback callback){
		long startingTimestamp = System.currentTimeMillis();
		long elapsedTimeDownloadJSON = startingTimestamp - mInitialDownloadLoadStartingTime;
		long totalNumberOfRecordsProcessed = 0; //Number of records, processed to be saved through each JSON array

		if(data != null){

			Database db = Database.getInstance(Globals.context, "ConferenceDB.db");

			boolean errorDuringUpdate = false;
			String vintage = "0";

			// This count includes skipped keys and non-array keys such as "vintage", so the posted
			// percentage can stop below 100.
			int totalNumberOfJSONObjectKeys = data.length(); //This is used for calculating the progress % of the JSON call
			Log.i(LOG_TAG_UPDATE_JSON, String.format("Update started for JSON [size=%s bytes, # of keys=%s, elapsedTimeToDownloadJSON=%sms]", data.toString().length(), totalNumberOfJSONObjectKeys, elapsedTimeDownloadJSON));

			//Start looping through JSON
			Iterator<String> keys = data.keys();
			int objectCounter = 0;
			db.beginTransaction();
			try {
				while(true) {
					String key;
					try {
						//Mark the transaction successful once all keys are processed; after an error it rolls back
						if(!keys.hasNext() || errorDuringUpdate) {
							if (db.inTransaction() && !errorDuringUpdate)
								db.setTransactionSuccessful();
							break;
						}
						key = keys.next();

						//Skip the "Participant", "ImportArticles" and "AttendeeTrackLinks" keys in the JSON.
						if(key.contains("Participant") || key.contains("ImportArticles") || key.contains("AttendeeTrackLinks")){
							Log.d(TAG, "Ignoring Participant, ImportArticles or AttendeeTrackLinks from JSON");
							continue;
						}

						//Calculating and posting progress of update
						objectCounter++;
						// The third counted key of 12 gives 3 / 12 * 100 = 25. The float cast
						// keeps the division from truncating to 0 before scaling.
						int progressPercentage =  (int) ((float)objectCounter / totalNumberOfJSONObjectKeys  * 100);
						mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.UpdatingDb, progressPercentage);
					} catch(Exception e) {
						//Stop without marking the transaction successful
						break;
					}

					try {
						Log.d(LOG_TAG_UPDATE_JSON, "Updating Object type = " + key );
						// A key whose value is not an array gives null here and falls through to
						// the vintage check.
						JSONArray curTable = data.optJSONArray(key);

						if(curTable != null){

							final int size = curTable.length();
							for(int i = 0; i < size && !errorDuringUpdate; i++) {
								try {
									JSONObject row = curTable.getJSONObject(i);

									long startTimeBeforeCreateAR = System.currentTimeMillis();
									// The key is used as the table name. Each record is saved and
									// invalidated before the next one is created.
									ActiveRecord record = new ActiveRecord(row, key);

									long startTimeBeforeSaveAR = System.currentTimeMillis();
									record.save();

									long startTimeBeforeInvalidate = System.currentTimeMillis();
									record.invalidate();
									long endTimeAfterInsert = System.currentTimeMillis();

									long createElapsedTime = startTimeBeforeSaveAR - startTimeBeforeCreateAR;
									long saveElapsedTime = startTimeBeforeInvalidate - startTimeBeforeSaveAR;
									long closeElapsedTime = endTimeAfterInsert - startTimeBeforeInvalidate;
									long totalSaveTime = endTimeAfterInsert - startTimeBeforeCreateAR;

									Log.d(LOG_TAG_UPDATE_JSON, String.format("%s/%s of %s inserted [createAR=%s, saveAR=%s, closeAR=%s, totalTime=%s]", (i+1), size, key, createElapsedTime, saveElapsedTime, closeElapsedTime, totalSaveTime));
									totalNumberOfRecordsProcessed++;
								} catch(NullPointerException e) {
									Log.d(TAG, "NullPointerException: Could not find table in Database: " + key, e);
									//Skip the remaining records of this table
									break;
								} catch(Exception e){
									Log.d(TAG, "Could not initialize or commit JSON update: " + e.getMessage(), e);
									errorDuringUpdate = true;
								}

								//Yield the sqlite db to other threads waiting.
								//yieldIfContendedSafely will return immediatly if no other thread is waiting
								db.yieldIfContendedSafely(5000L);
							}
						}else if(!key.equalsIgnoreCase("count") && key.equalsIgnoreCase("vintage")){
							// The vintage is kept as a string and parsed after the transaction. It
							// stays "0" when the key is absent.
							vintage =  data.get(key).toString();
						}
					} catch(Exception e) {
						Log.e(TAG, e.getMessage(), e);
						errorDuringUpdate = true;
					}
				}
			} finally{
				// Runs on every exit path, including exceptions that escape the key loop.
				if (db.inTransaction())
					db.endTransaction();
			}

			//Notify the callback of the update result
			if (errorDuringUpdate) {
				Log.i(LOG_TAG_UPDATE_JSON, String.format("Update failed for JSON [size=%s bytes, # of records=%s]", data.toString().length(), totalNumberOfRecordsProcessed));
				mDbUpCb.onDatabaseUpdateFailed("Data update failed. Please try again later.");
			}else {
				/*
				 * The System.currentTimeMillis is retrieved here to have the time logged after the entire transaction for the update has processed. This will include data like elapsedTimeForUpdate, elapsedTimeToDownloadJSON, and totalElapsedTime.
				 */
				long elapsedTimeForUpdate = System.currentTimeMillis() - startingTimestamp;
				long totalElapsedTimeForJSONDownloadAndUpdate = elapsedTimeForUpdate + elapsedTimeDownloadJSON;
				Log.i(LOG_TAG_UPDATE_JSON, String.format("Update finished for JSON [size=%s bytes, # of records=%s, vintageTime=%s, elapsedTimeForUpdate=%sms, elapsedTimeToDownloadJSON=%sms, totalElapsedTime=%sms]",
						data.toString().length(), totalNumberOfRecordsProcessed, vintage, elapsedTimeForUpdate, elapsedTimeDownloadJSON, totalElapsedTimeForJSONDownloadAndUpdate));

				//Save the new vintage time as the last server update
				Database.setLastServerUpdate(Long.parseLong(vintage));
				mDbUpCb.onDatabaseUpdateCompleted();
			}
		}
	}

	/**
	 * This is used for downloading the newest .gz file and extracting it to newFile. This will return the
	 * last modified unix timestamp of the downloaded db or -1 on failure.
	 * @param newFile
	 * @return
	 */
	private long downloadDBFile(String newFile) {
		long vintageTimestamp = -1;
		HttpURLConnection conn = null;
		InputStream input = null;
		FileOutputStream myOutput = null;

		try {
			// DownloadingDb at 0% is posted before connecting, so listeners see it even when the
			// request fails.
			mDbUpCb.onDatabaseUpdateProgress(UPDATE_STATUS.DownloadingDb, 0);
			URL url = new URL(Globals.CUSTOM.DB_DOWNLOAD_URL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
			conn.setRequestProperty("User-Agent", "Android");
			conn.setRequestProperty("Authorization", MyDefaultHttpPost.getAuthenticationHeader());
			conn.setDoOutput(true);

			int status = conn.getResponseCode();

			// Any status other than 200, or a body that is not gzip, leaves the result at -1 and writes
			// no file.
			if (status != HttpURLConnection.HTTP_OK)
				conn.disconnect();
			else{
				//Get the lastModifiedTime of the newest db (when the db on the server was last updated)
				String dbVintageTime = conn.getHeaderField("Last-Modified");
				// The timestamp is taken from the response header before the body is read.
				vintageTimestamp = getDatabaseDownloadLastModifiedUnixTimestamp(dbVintageTime);

				String encoding = conn.getContentEncoding();
				int contentLen = conn.getContentLength();

				// Only a gzip-encoded body is decompressed and written to newFile.
				if(encoding != null && encoding.toLowerCase().compareTo("gzip") == 0)
				{
					//Initialize all variables and directories needed for unzipping the file
					int bytesRead;
					int bufferByteArraySize = 1024;
					input = new GZIPInputStream(conn.getInputStream());

					File f = new File(Globals.CUSTOM.DB_LOCATION);
					if (!f.exists()) {
						// mkdir creates only the last level of the path, so its parent must
						// already exist.
						f.mkdir();
					}
					myOutput = new FileOutputStream(newFile);
					byte buffer[] = new byte[bufferByteArraySize];
					int progress = 0;
					int old_progress = -1;

					//Loops through buffer array and writes it to the file stream
					while((bytesRead = input.read(buffer)) > 0) {
						progress += bytesRead;
						myOutput.write(buffer, 0, bytesRead);

						// contentLen counts compressed bytes, but progress counts decompressed
						// ones, so the percentage can pass 100. For example, 300 KB from a 100 KB
						// body gives 300. An unknown length of -1 makes it negative, and no
						// DownloadingDb update is posted.
						int curProgress = (int) ((float)progress * 100 / contentLen);

						//Above 99% report UpdatingDb, otherwise report DownloadingDb
						//in steps larger than 15%
						if (curProgress > 99) {
							curProgress = 99;
							if (curProgress != old_progress) {
								mDbUpCb.onDatabaseUpdateProgress(
										UPDATE_STATUS.UpdatingDb, curProgress);
								old_progress = curProgress;
							}
						} else if (curProgress != old_progress && curProgress - old_progress > 15) {
							mDbUpCb.onDatabaseUpdateProgress(
									UPDATE_STATUS.DownloadingDb, curProgress);
							old_progress = curProgress;
						}
					}

					Log.i(LOG_TAG_UPDATE_DOWNLOAD_DB, String.format("DB Download finished downloading GZIP file [bytesRead=%s bytes, dbVintagetTime=%s]", progress, vintageTimestamp));

					//Closes the stream and destroys the objects
					myOutput.flush();
					myOutput.close();
					input.close();
				} else {
					// No file was written, so the download failed.
					vintageTimestamp = -1;
				}
			}
		}catch(IOException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			// Any failure, such as an unreachable URL or a broken gzip stream, returns -1, and the
			// caller then reports a failed download.
			vintageTimestamp = -1;
		} catch (Exception e) {
			e.printStackTrace();
			vintageTimestamp = -1;
		} finally {
			// Releases the streams after a failed read, and the connection in every case
			try {
				if (myOutput != null) myOutput.close();
				if (input != null) input.close();
			} catch (IOException e) {
				// nothing more can be released
			}
			if (conn != null) conn.disconnect();
		}

		return vintageTimestamp;
	}

	/** This will convert the Last-Modified header of the db download to a unix timestamp (e.g. 1414187338)
	 * <br>
	 * <br>
	 * 		Header scheme: Last-Modified
	 * <br>
	 * 		Header format: EEE, dd MMM yyyy HH:mm:ss ZZZZ (e.g. Fri, 24 Oct 2014 19:08:58 GMT)
	 *
	 * @param dbLastModifiedTimeString Value of the Last-Modified header
	 *
	 * @return Unix timestamp of the last modified date of the database, or of the current time if it can't be parsed (e.g. 1414187338)
	 */
	private long getDatabaseDownloadLastModifiedUnixTimestamp(String dbLastModifiedTimeString){
		if(TextUtils.isEmpty(dbLastModifiedTimeString)){
			// A null or empty header becomes "". Parsing "" throws ParseException, so the current
			// time is kept.
			dbLastModifiedTimeString = "";
		}

		// Locale.US keeps day and month names in English, as HTTP dates use, whatever the device
		// locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.US);
		Date dblastModifiedDate = new Date();
		try {
			dblastModifiedDate = sdf.parse(dbLastModifiedTimeString);

			Log.i(LOG_TAG_UPDATE_DOWNLOAD_DB, String.format("dblastModifiedDate=%s", dblastModifiedDate.toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Dividing milliseconds by 1000 truncates to whole seconds.
		return dblastModifiedDate.getTime()/1000L; //Get unix timestamp
	}
}
