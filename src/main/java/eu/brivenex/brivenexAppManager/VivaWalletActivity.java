/*
 * Receives a data URI in its launch intent, passes it to the rest of the app as a broadcast, then
 * closes itself. onCreate stores the URI text in mData. onStart, if mData was filled, broadcasts
 * SET_VAR with source "vivaWallet" and name "data", waits about one second and calls finish.
 * Problems are reported through ADD_DEBUG_TEXT broadcasts rather than thrown.
 */
package eu.brivenex.brivenexAppManager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public  class VivaWalletActivity extends Activity{
    private static final String TAG = "UAM_VivaWalletActivity";
    /**
     * Actions of the broadcasts this activity sends; receivers must listen for the same strings.
     */
    public static final String SET_VAR = "eu.brivenex.brivenexAppManager.SET_VAR";
    public static final String ADD_DEBUG_TEXT = "eu.brivenex.brivenexAppManager.ADD_DEBUG_TEXT";

    /**
     * Stays empty when no URI arrived, and onStart then skips the SET_VAR broadcast.
     */
    private String mData = "";

    @Override
    public  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Log.d(TAG, "VivaWalletActivity onCreate.");
        try{
            final Bundle extras = getIntent().getExtras();
            // Extras are only logged; the data URI is read either way.
            if(extras != null){
                addDebugText("2900", "VivaWalletActivity -> extras: " + extras.toString(), "VivaWalletActivity::VivaWalletActivity:onCreate","1", "1", "0","0","3000","#222222");
            }
            Uri data = getIntent().getData();

            Log.d(TAG, "VivaWalletActivity data: " + (data == null ? "none" : "received"));
            JavaUtils.saveInfoToFile(this, "VivaWalletActivity data: " + (data == null ? "none" : "received"));

            // A missing URI makes toString throw here; the catch reports it through
            // ADD_DEBUG_TEXT, and mData keeps its initial empty value.
            mData = data.toString();
        }catch(Exception e){
            addDebugText("2900", "VivaWalletActivity -> extras -> exception: " + e.toString(), "VivaWalletActivity::VivaWalletActivity:onCreate","1", "1", "0","0","3000","#222222");
        }


    }

    protected void onStart() {
        super.onStart();

        Log.d(TAG, "VivaWalletActivity onStart.");

        // Runs on every start, but only a stored URI is broadcast.
        if(mData != ""){
            Log.d(TAG, "onStart -> do setVarFromJava_1");
            setVarFromJava("vivaWallet", "data", mData);
        }
        // Holds onStart for about one second before finish; an interrupted sleep is ignored and
        // the activity still finishes.
        try{
            Thread.sleep(1000);
        }catch(Exception e){

        }

        finish();
    }

    /**
     * Packs all nine values as string extras under their parameter names; unlike setVarFromJava,
     * no target package is set on this broadcast.
     */
    private void addDebugText(final String logCode, final String logText, final String identifier, final String writeToLog, final String writeToConsole, final String verbose, final String verboseAsToast, final String toastLength, final String toastColor){
        Intent intent = new Intent();
        intent.setAction(ADD_DEBUG_TEXT);
        intent.putExtra("logCode", logCode);
        intent.putExtra("logText", logText);
        intent.putExtra("identifier", identifier);
        intent.putExtra("writeToLog", writeToLog);
        intent.putExtra("writeToConsole", writeToConsole);
        intent.putExtra("verbose", verbose);
        intent.putExtra("verboseAsToast", verboseAsToast);
        intent.putExtra("toastLength", toastLength);
        intent.putExtra("toastColor", toastColor);
        sendBroadcast(intent);
    }

    /**
     * Broadcasts SET_VAR with source, name and value to this app alone, after writing the source and
     * name (not the value) to the log and the info file.
     */
    private void setVarFromJava(final String sourceName, final String varName, final String varValue){

            Log.d(TAG, "setVarFromJava_1 sourceName: " + sourceName + ", varName: " + varName);
            JavaUtils.saveInfoToFile( this,"setVarFromJava_1 sourceName: " + sourceName + ", varName: " + varName);

        Intent intent = new Intent();
        intent.setAction(SET_VAR);
        intent.setPackage(getPackageName());
        intent.putExtra("sourceName", sourceName);
        intent.putExtra("varName", varName);
        intent.putExtra("varValue", varValue);
        sendBroadcast(intent);

    }

}
