/*
 * Registers one process-wide broadcast receiver for two actions and logs each delivery to Logcat
 * and to a file through JavaUtils.saveInfoToFile. Callers must call initReceiver first, because
 * registration goes through the stored context. The receiver object and the registered flag are
 * static, so only the first successful call registers, and later calls on any instance just log. A
 * SET_VAR broadcast copies its varValue extra into TcpServer.vw_last_status, while ADD_DEBUG_TEXT
 * only logs.
 */
package eu.brivenex.brivenexAppManager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class NativeFunctionsReceiver extends Application {
    private static final String TAG = "UAM_NativeFunctionsReceiver";

    /**
     * Static, so all instances share this one receiver object, which is created at most once.
     */
    private static BroadcastReceiver mReceiver = null;
    /**
     * Static guard against registering the shared receiver a second time, even from another
     * instance.
     */
    private static boolean intentFiltersSet = false;

    /**
     * Context used for registration; it is null until initReceiver stores one.
     */
    private Context receiverContext = null;

    public static final String ADD_DEBUG_TEXT = "eu.brivenex.brivenexAppManager.ADD_DEBUG_TEXT";
    public static final String SET_VAR = "eu.brivenex.brivenexAppManager.SET_VAR";
    /** Signature permission that senders must hold, so only this app reaches the receiver. */
    public static final String PERMISSION = "eu.brivenex.brivenexAppManager.permission.NATIVE_FUNCTIONS";
    
    /**
     * The context must be stored before init runs, because init calls registerReceiver on
     * receiverContext the first time through.
     */
    public void initReceiver(Context myContext) {
        receiverContext = myContext;
        init();
    }
    
    private void init() {
        Log.i(TAG, "Try to register the NativeFunctionsReceiver broadcast receiver");
        // The file write uses this application instance as its context, not receiverContext.
        JavaUtils.saveInfoToFile(this, "Try to register the NativeFunctionsReceiver broadcast receiver");

        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    JavaUtils.saveInfoToFile(context, "NativeFunctionsReceiver receiving intent!");

                    if(intent != null) {
                        String action = intent.getAction();
                        Log.i(TAG, "NativeFunctionsReceiver, onReceive with action '" + action + "'");

                        if(ADD_DEBUG_TEXT.equals(action)){
                            Log.i(TAG, "got intent " + "ADD_DEBUG_TEXT");
                            // the extras are read but not used yet
                            if(intent.hasExtra("logCode")){
                                intent.getStringExtra("logCode");
                            }
                            if(intent.hasExtra("logText")){
                                intent.getStringExtra("logText");
                            }
                            if(intent.hasExtra("identifier")){
                                intent.getStringExtra("identifier");
                            }
                            if(intent.hasExtra("writeToLog")){
                                intent.getStringExtra("writeToLog");
                            }
                            if(intent.hasExtra("writeToConsole")){
                                intent.getStringExtra("writeToConsole");
                            }
                            if(intent.hasExtra("verbose")){
                                intent.getStringExtra("verbose");
                            }
                            if(intent.hasExtra("verboseAsToast")){
                                intent.getStringExtra("verboseAsToast");
                            }
                            if(intent.hasExtra("toastLength")){
                                intent.getStringExtra("toastLength");
                            }
                            if(intent.hasExtra("toastColor")){
                                intent.getStringExtra("toastColor");
                            }
                        }else if(SET_VAR.equals(action)){
                            // With no extras the names log as "?" and the value stays empty, so an
                            // extra-less SET_VAR still overwrites vw_last_status with "".
                            String sourceName = "?";
                            String varName = "?";
                            String varValue = "";

                            if(intent.hasExtra("sourceName")){
                                sourceName = intent.getStringExtra("sourceName");
                            }
                            if(intent.hasExtra("varName")){
                                varName = intent.getStringExtra("varName");
                            }
                            if(intent.hasExtra("varValue")){
                                varValue = intent.getStringExtra("varValue");
                            }

                            Log.i(TAG, "SET_VAR: sourceName: " + sourceName + "', varName: " + varName + "'");
                            // sourceName and varName only reach the logs; every SET_VAR writes
                            // this one field whatever varName says, e.g. varName "x" with varValue
                            // "ok" sets vw_last_status to "ok".
                            TcpServer.vw_last_status = varValue;
                            JavaUtils.saveInfoToFile(context, "SET_VAR: sourceName: " + sourceName + "', varName: " + varName + "'");
                        }else {
                            // Any other action is only logged and changes no state.
                            Log.i(TAG, "unknown intent action '" + action + "'");
                        }

                    }else{
                        Log.i(TAG, "onReceive but intent = null!");
                    }
                }
            };
        }
        // register receiver
        if(mReceiver != null) {
            if(!intentFiltersSet) {
                // One filter carrying both actions lets a single registration cover them.
                IntentFilter combinedFilter = new IntentFilter();
                combinedFilter.addAction(ADD_DEBUG_TEXT);
                combinedFilter.addAction(SET_VAR);
                // Senders must hold PERMISSION for delivery; the null scheduler makes onReceive
                // run on the process's main thread.
                receiverContext.registerReceiver(mReceiver, combinedFilter, PERMISSION, null);
                // Set only after registerReceiver returns, so if registration throws, the flag
                // stays false and a later call tries again.
                intentFiltersSet = true;
            }
        }
    }
}
