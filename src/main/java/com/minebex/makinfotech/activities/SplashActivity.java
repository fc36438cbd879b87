/*
 * Decides the startup path and then opens MainActivity. onCreate starts GenerateKeyTask, and when
 * online it calls getData. If the PIP master table is empty, getData fetches settings JSON with
 * Volley; otherwise it starts DownloadService and goes straight to MainActivity, which is also
 * what happens offline. A fetched response is kept in responseAppData and decoded in two stages,
 * AppMaster then TodayTrandingMaster, each written to SQLite by a DecodeAppSettingData task whose
 * onPostExecute triggers the next step. callHome opens MainActivity after 500 ms and finishes this
 * activity.
 */
package com.minebex.makinfotech.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gcm.GCMRegistrar;
import com.minebex.makinfotech.R;
import com.minebex.makinfotech.Services.DownloadService;
import com.minebex.makinfotech.Utils.AppPrefs;
import com.minebex.makinfotech.Utils.BASEKey;
import com.minebex.makinfotech.Utils.ConnectionDetector;
import com.minebex.makinfotech.Utils.ImageUrl;
import com.minebex.makinfotech.adapter.DatabaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Set while the registration task runs and cleared in its onPostExecute, so onDestroy only
     * cancels a task that has not finished.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
    private ProgressDialog mProgress;
    SQLiteDatabase myDatabase;
    DatabaseAdapter objDb;
    Handler mHandler;
    AppPrefs objPref;
    private RequestQueue mVolleyQueue;
    private static final String TAG_REQUEST = "MY_TAG";
    /**
     * Filled from the launching intent's "name" and "email" extras in registerGCM.
     */
    public static String name = "", email = "";
    ConnectionDetector cd;
    /**
     * responseAppData holds the settings response between onResponse and the later decoding
     * stages.
     */
    JSONObject response, responseAppData;
    JsonObjectRequest jsonObjRequest;
    JSONArray jsonAppData, jsonTrandingData;
    /**
     * Flags read from the response; a stage's array is decoded only when its flag equals "1".
     */
    String AppDataSuccess, TodayTrandingSuccess;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        objDb = new DatabaseAdapter(this);
        objPref = new AppPrefs(this);
        mVolleyQueue = Volley.newRequestQueue(this);
        cd = new ConnectionDetector(this);

        // Key generation runs in the background alongside the network or navigation work below;
        // nothing waits for it to finish.
        new GenerateKeyTask().execute();

        try {
            if (cd.isConnectingToInternet()) {
                getData();
            } else {
                callHome();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getData() {

        // An empty PIP master table triggers the settings fetch; otherwise downloading is handed
        // to DownloadService and the app moves on without waiting for it.
        if (objDb.getPIPMasterSize() == 0) {
            objPref.setIsFirstTimeLoading("false");
            getAppSettingData();
        } else {
            Log.e("Service", "Started from splash");
            startService(new Intent(this, DownloadService.class));
            callHome();

        }
    }

    //***************************************** Decode App Setting Data *******************************************//

    private void getAppSettingData() {

        // The amid value is appended as plain text, with no separator added here. The last stored
        // AMID is sent, or 0 when it is empty or a single space, so a stored "57" produces
        // "amid=57".
        String url = ImageUrl.SettingUrl;

        if (objPref.getLastAMID().equals("") || objPref.getLastAMID().equals(" ")) {
            url = url + "amid=0";
        } else {
            url = url + "amid=" + objPref.getLastAMID();
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        Log.e("URl ", url);
        jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            responseAppData = response;
                            AppDataSuccess = responseAppData.getString("AppDataSuccess");
                            TodayTrandingSuccess = responseAppData.getString("TodayTrandingSuccess");
                            // Decoding always begins with the AppMaster stage, which then leads on
                            // to the trending stage.
                            startDecodingAppSettingData("AppMaster");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error type falls through to callHome, so a failed fetch still leads to
                // MainActivity.
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
                callHome();
            }
        });

        // A 30-second initial timeout with Volley's default retry count and backoff multiplier.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        jsonObjRequest.setTag(TAG_REQUEST);
        mVolleyQueue.add(jsonObjRequest);
    }

    /**
     * Chooses the next step. The AppMaster stage decodes its array when AppDataSuccess is "1" and
     * otherwise moves straight to TodayTrandingMaster. The TodayTrandingMaster stage decodes when
     * its flag is "1" and otherwise calls callHome, and any other type also calls callHome. With
     * flags "0" and "1", for example, only the trending table is written before MainActivity
     * opens.
     */
    public void startDecodingAppSettingData(String type) {

        try {
            if (type.equalsIgnoreCase("AppMaster")) {
                if (AppDataSuccess.equals("1")) {
                    jsonAppData = responseAppData.getJSONArray("AppMaster");
                    new DecodeAppSettingData(jsonAppData, type).execute();
                } else {
                    startDecodingAppSettingData("TodayTrandingMaster");
                }
            } else if (type.equalsIgnoreCase("TodayTrandingMaster")) {
                if (TodayTrandingSuccess.equals("1")) {
                    jsonTrandingData = responseAppData.getJSONArray("TodayTrandingMaster");
                    new DecodeAppSettingData(jsonTrandingData, type).execute();
                } else {
                    callHome();
                }
            } else {
                callHome();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one JSON array into SQLite on a background thread; type selects the table, and
     * onPostExecute continues the chain begun in startDecodingAppSettingData.
     */
    public class DecodeAppSettingData extends AsyncTask<Object, Integer, String> {
        JSONArray jsonArr;
        String type;

        public DecodeAppSettingData(JSONArray response, String type) {
            jsonArr = response;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Object... params) {

            try {
                // Opens the database directly by DatabaseAdapter's name rather than through objDb;
                // the finally block closes it.
                myDatabase = openOrCreateDatabase(DatabaseAdapter.DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);

                JSONObject jObj;

                if (type.equalsIgnoreCase("AppMaster")) {

                    if (AppDataSuccess.equals("1")) {
                        String InsertAppMasterQuery = "INSERT INTO AppMaster(AMID, DAID, PackageName, AppName, IconPath, FullScreenPath, Category, Status) VALUES (?,?,?,?,?,?,?,?);";
                        // One compiled statement is reused for every row, with its bindings
                        // cleared before each; all eight columns are bound as strings in the
                        // listed order.
                        SQLiteStatement InsertAppMasterStatement = myDatabase.compileStatement(InsertAppMasterQuery);
                        myDatabase.beginTransaction();
                        try {
                            for (int i = 0; i < jsonArr.length(); i++) {
                                jObj = jsonArr.getJSONObject(i);

                                InsertAppMasterStatement.clearBindings();
                                InsertAppMasterStatement.bindString(1, jObj.getString("AMID"));
                                InsertAppMasterStatement.bindString(2, jObj.getString("DAID"));
                                InsertAppMasterStatement.bindString(3, jObj.getString("PackageName"));
                                InsertAppMasterStatement.bindString(4, jObj.getString("AppName"));
                                InsertAppMasterStatement.bindString(5, jObj.getString("IconPath"));
                                InsertAppMasterStatement.bindString(6, jObj.getString("FullScreenPath"));
                                InsertAppMasterStatement.bindString(7, jObj.getString("Category"));
                                InsertAppMasterStatement.bindString(8, jObj.getString("Status"));
                                InsertAppMasterStatement.execute();
                            }
                            // The last row's AMID becomes LastAMID, which getAppSettingData sends
                            // next time; rows with AMIDs 10, 11 and 12 store "12". An empty array
                            // makes getJSONObject(-1) throw here, which is caught and leaves
                            // LastAMID unchanged.
                            jObj = jsonArr.getJSONObject(jsonArr.length() - 1);
                            objPref.setLastAMID(jObj.getString("AMID"));
                            Log.e("AMID ", " :: " + objPref.getLastAMID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        InsertAppMasterStatement.close();
                    }

                } else if (type.equalsIgnoreCase("TodayTrandingMaster")) {

                    if (TodayTrandingSuccess.equals("1")) {

                        // Trending rows are replaced: all existing rows are deleted and the new
                        // array is inserted within the same transaction.
                        String DeleteData = "DELETE FROM TodayTrandingMaster WHERE 1";
                        SQLiteStatement DeleteDataStatement = myDatabase.compileStatement(DeleteData);

                        String InsertTodayTrandingQuery = "INSERT INTO TodayTrandingMaster(TTID, AMID) VALUES (?,?);";
                        SQLiteStatement InsertTodayTrandingStatement = myDatabase.compileStatement(InsertTodayTrandingQuery);
                        myDatabase.beginTransaction();
                        try {

                            DeleteDataStatement.clearBindings();
                            DeleteDataStatement.execute();

                            for (int i = 0; i < jsonArr.length(); i++) {
                                jObj = jsonArr.getJSONObject(i);

                                InsertTodayTrandingStatement.clearBindings();
                                InsertTodayTrandingStatement.bindString(1, jObj.getString("TTID"));
                                InsertTodayTrandingStatement.bindString(2, jObj.getString("AMID"));
                                InsertTodayTrandingStatement.execute();
                            }
                            jObj = jsonArr.getJSONObject(jsonArr.length() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DeleteDataStatement.close();
                        InsertTodayTrandingStatement.close();
                    }
                }

                // The commit comes after the inner catch blocks, so rows inserted before a failing
                // row are still kept.
                myDatabase.setTransactionSuccessful();
                myDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
            } finally {
                Log.e("Insert ", "Success");
                // Runs even after an exception, so "Success" is logged in every case.
                myDatabase.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The AppMaster stage leads to the trending stage, and the trending stage leads to
            // MainActivity.
            if (type.equalsIgnoreCase("AppMaster")) {
                startDecodingAppSettingData("TodayTrandingMaster");
            } else if (type.equalsIgnoreCase("TodayTrandingMaster")) {
                callHome();
            }

        }
    }

    /**
     * finish follows startActivity, so the splash screen does not remain on the back stack.
     */
    public void callHome() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }, 500);
    }

    /**
     * Reads name and email from the launching intent, checks GCM support and manifest setup, and
     * registers mHandleMessageReceiver. It then requests a registration ID when none is stored, or
     * runs mRegisterTask when an ID exists but is not yet registered on the server.
     */
    private void registerGCM() {
        Intent i = getIntent();
        name = i.getStringExtra("name");
        email = i.getStringExtra("email");
        // register a device

        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        // The receiver listens for the action "com.minebex.makinfotech" and is unregistered in
        // onDestroy.
        registerReceiver(mHandleMessageReceiver, new IntentFilter("com.minebex.makinfotech"));

        final String regId = GCMRegistrar.getRegistrationId(this);

        if (regId.equals("")) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 2000);
        } else {

            if (GCMRegistrar.isRegisteredOnServer(this)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 2000);
            } else {
                mRegisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        mRegisterTask = null;
                    }
                };
                mRegisterTask.execute(null, null, null);
            }

        }

    }

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString("message");
        }
    };

    @Override
    protected void onDestroy() {
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered; the catch logs it, and GCMRegistrar.onDestroy is skipped in that case.
        try {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Receiver", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Calls BASEKey.generateKey with fixed arguments and the application context off the main
     * thread; failures are only printed.
     */
    public class GenerateKeyTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                BASEKey.generateKey("oauthentication_base64_hash64", "MODE_BASE_24_PRIVATE", getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
