/*
 * Links native code to PAX terminal services: store SDK setup and terminal info, sale transactions
 * and reports through PosIntegrate, navigation bar control through the system DAL, and reading a
 * contactless card's serial number. The static methods share thisContext, so setContext must run
 * before any of them. The store callbacks report results back to native code by setting named
 * string flags through native_setVarFromJava, and they clear the matching busy flag on success and
 * failure alike. The NFC part uses instance state: getPaxNfcSerialNum fetches the DAL and reader
 * on first use, opens the reader, detects a card and returns its UID in hex.
 */
package eu.brivenex.brivenexAppManager;

import android.app.Application;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.brivaro.libpositive.PosIntegrate;
import com.brivaro.libpositive.wrappers.PositiveError;
import com.pax.dal.IDAL;
import com.pax.dal.IPicc;
import com.pax.dal.ISys;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.ENavigationKey;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.exceptions.PiccDevException;
import com.pax.market.android.app.sdk.BaseApiService;
import com.pax.market.android.app.sdk.StoreSdk;
import com.pax.market.android.app.sdk.dto.TerminalInfo;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.util.HashMap;

public class Pax extends Application {
    private static final String TAG = "Brivenex_Pax";
    public static final String CHOOSE_OPTION_FRAGMENT = "ChooseOptionFragment";
    public static final String RESPONSE_FRAGMENT = "ResponseFragment";
    public static final String INPUT_AMOUNT_FRAGMENT = "InputAmountFragment";
    public static final int SALE = 0, REFUND = 1, REVERSE_LAST = 2, REVERSE_BY_UTI = 3, PREAUTH = 4, COMPLETION = 5, QUERY_TRANSACTION = 6, CANCEL_TRANSACTION = 7;

    /**
     * One context shared by every static method here; it stays null until setContext is called.
     */
    private static Context thisContext;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    public static void setContext(Context context){
        thisContext = context;
    }

    /**
     * The outcome arrives later through the callback: paxSdkStoreInitDone becomes "1" on success
     * and "0" on failure, and paxStoreInitBusy is reset to "0" on both paths.
     */
    private static void initPaxStore(String appKey, String appSecret) {
        Log.i(TAG, "Init PaxStore...");

        StoreSdk.getInstance().init(thisContext, appKey, appSecret, new BaseApiService.Callback() {
            @Override
            public void initSuccess() {
                Log.i(TAG, "Success with init of PAX Store SDK.");
                native_setVarFromJava("paxSdkStoreInitDone", "1");
                native_setVarFromJava("paxStoreInitBusy", "0");
            }

            @Override
            public void initFailed(RemoteException e) {
                Log.i(TAG, "Failed to init PAX Store SDK! Cannot get API URL from PAXSTORE, Please install PAXSTORE first.");
                native_setVarFromJava("paxSdkStoreInitDone", "0");
                native_setVarFromJava("paxStoreInitBusy", "0");
            }
        });
    }

    /**
     * On success native code receives the TerminalInfo's toString text. On error it receives
     * "[_ERROR_]" followed by the exception text, so that prefix marks a failure.
     * getPaxTerminalInfoDone is set to "1" or "0", and paxStoreCallBackBusy is cleared on both
     * paths.
     */
    private static void getPaxTerminalInfo() {
        StoreSdk.getInstance().getBaseTerminalInfo(thisContext, new BaseApiService.ICallBack() {
            @Override
            public void onSuccess(Object object) {
                TerminalInfo terminalInfo = (TerminalInfo) object;
                Log.i("onSuccess: ", terminalInfo.toString());

                native_setTerminalInfo(terminalInfo.toString());
                native_setVarFromJava("getPaxTerminalInfoDone", "1");
                native_setVarFromJava("paxStoreCallBackBusy", "0");
            }

            @Override
            public void onError(Exception exception) {
                Log.i("onError: ", exception.toString());

                native_setTerminalInfo("[_ERROR_]" + exception.toString());
                native_setVarFromJava("getPaxTerminalInfoDone", "0");
                native_setVarFromJava("paxStoreCallBackBusy", "0");
            }
        });
    }

    /**
     * Always runs a sale, passing amount and language through as the given strings. The method
     * returns after the executeTransaction call and reports nothing back.
     */
    public static void lib_executeTransaction(String amount, String language) {
        Log.i(TAG, "Run lib_executeTransaction, amount: " + amount + ", language: " + language);

        HashMap<PosIntegrate.CONFIG_TYPE, String> config = new HashMap<>();
        config.put(PosIntegrate.CONFIG_TYPE.CT_AMOUNT, amount);
        config.put(PosIntegrate.CONFIG_TYPE.CT_LANGUAGE, language);
        PosIntegrate.executeTransaction(thisContext, PosIntegrate.TRANSACTION_TYPE.TRANSACTION_TYPE_SALE, config);

        Log.i(TAG, "Done with lib_executeTransaction");
    }

    // reportType: 1 = xreport, 2 = zreport, 3 = historyreport
    public static void lib_executeReport(int reportType) {
        Log.i(TAG, "Run lib_executeReport (type: " + reportType + ")");

        HashMap<PosIntegrate.CONFIG_TYPE, String> config = new HashMap<>();
        // NO_ERROR stays in place for any reportType other than 1 to 3, e.g. 4, so no report runs
        // and the log shows NO_ERROR.
        PositiveError positiveError = PositiveError.NO_ERROR;

        // All three report kinds use the reconciliation transaction type and differ only in which
        // config key is set to "true".
        if(reportType == 1) {
            config.put(PosIntegrate.CONFIG_TYPE.CT_XREPORT, "true");
            positiveError = PosIntegrate.executeReport(thisContext, PosIntegrate.TRANSACTION_TYPE.TRANSACTION_TYPE_RECONCILIATION, config);
        }else if(reportType == 2){
            config.put(PosIntegrate.CONFIG_TYPE.CT_ZREPORT, "true");
            positiveError = PosIntegrate.executeReport(thisContext, PosIntegrate.TRANSACTION_TYPE.TRANSACTION_TYPE_RECONCILIATION, config);
        }else if(reportType == 3){
            config.put(PosIntegrate.CONFIG_TYPE.CT_HISTORYREPORT, "true");
            positiveError = PosIntegrate.executeReport(thisContext, PosIntegrate.TRANSACTION_TYPE.TRANSACTION_TYPE_RECONCILIATION, config);
        }
        Log.i(TAG, "positiveError: " + positiveError.toString());

        Log.i(TAG, "Done with lib_executeReport");
    }

    public static void pax_showNavBar() {
        Log.i(TAG, "Starting with pax_showNavBar");
        try {
            // iSys is fetched once and cached; if getDal or getSys throws, it stays null and the
            // navigation calls below are skipped.
            if(iSys == null) {
                Log.i(TAG, "Doing with pax_showNavBar -> set iSys");
                iSys = NeptuneLiteUser.getInstance().getDal(thisContext).getSys();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Exception with pax_showNavBar -> set iSys: " + e.toString());
        }
        if (iSys != null) {
            // Back and Home are enabled and Recent is disabled. Each helper catches its own
            // exceptions, so one failing key does not stop the rest, and their results are
            // ignored.
            showBackButton(true);
            showHomeNavButton(true);
            showRecentNavButton(false);
            iSys.enableNavigationBar(true);
            iSys.showNavigationBar(true);
        }

        Log.i(TAG, "Done with pax_showNavBar");
    }

    /**
     * JNI entry points whose native library must be loaded before these callbacks run, or the
     * calls throw UnsatisfiedLinkError.
     */
    private static native void native_setTerminalInfo(String terminalInfoCombinedStr);
    private static native void native_setVarFromJava(String varName, String varVal);

    /**
     * Static system handle shared by the navigation helpers and filled in lazily by
     * pax_showNavBar.
     */
    private static ISys iSys;

    public static boolean showBackButton(boolean enable) {
        return enableNavigationKey(ENavigationKey.BACK, enable);
    }

    public static boolean showRecentNavButton(boolean enable) {
        return enableNavigationKey(ENavigationKey.RECENT, enable);
    }

    public static boolean showHomeNavButton(boolean enable) {
        return enableNavigationKey(ENavigationKey.HOME, enable);
    }

    /**
     * Returns true only when the call completes without throwing. Called before iSys is set, it
     * hits a NullPointerException, which is caught, and returns false.
     */
    private static boolean enableNavigationKey(ENavigationKey eNavigationKey, boolean enable) {
        boolean functionSucceeded = false;
        try {
            iSys.enableNavigationKey(eNavigationKey, enable);

            functionSucceeded = true;
            Log.i(TAG, "Done with enableNavigationKey");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Exception with enableNavigationKey: " + e.toString());
        }

        return functionSucceeded;
    }

    //**********************************
    //           NFC reader
    //**********************************
    private static EPiccType piccType = EPiccType.INTERNAL;
    /**
     * Instance fields kept across calls, so later reads reuse the DAL and reader obtained the
     * first time.
     */
    private IDAL idal = null;
    private IPicc picc=null;
    /**
     * Holds the card from the most recent detect that returned one.
     */
    PiccCardInfo piccCardInfo = null;

    private final int PRINT_X = 8;
    private final int PRINT_Z = 9;
    private final int PRINT_HISTORY = 10;
    private final int EXIT = 11;

    /**
     * A failure is logged, not thrown; idal stays null and the next call tries again.
     */
    private void InitPaxNfc_idal() {
        Log.i(TAG, "[InitPaxNfc_idal] start");
        try {
            if(idal == null){
                Log.i(TAG, "[InitPaxNfc_idal] getDal");
                idal = NeptuneLiteUser.getInstance().getDal(thisContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "[InitPaxNfc_idal] getDal exception: " + e.toString());
        }
        if(idal == null){
            Log.i(TAG, "[InitPaxNfc_idal] idal still null!");
        }
        Log.i(TAG, "[InitPaxNfc_idal] end");
    }
    /**
     * Must run after InitPaxNfc_idal. If idal is null, getPicc throws a NullPointerException that
     * is caught here, leaving picc null so the caller returns "-2".
     */
    private void InitPaxNfc_picc() {
        Log.i(TAG, "[InitPaxNfc_picc] start");
        try {
            if(picc == null) {
                Log.i(TAG, "[InitPaxNfc_picc] getPicc");
                picc = idal.getPicc(piccType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "[InitPaxNfc_picc] getPicc exception: " + e.toString());
        }
        if(picc == null){
            Log.i(TAG, "[InitPaxNfc_picc] picc still null!");
        }
        Log.i(TAG, "[InitPaxNfc_picc] done");
    }

    // returns the card UID as hex, "-2" if the reader is unavailable, "-1" if no card was detected
    public String getPaxNfcSerialNum() {
        Log.i(TAG, "[getPaxNfcSerialNum] start");

        InitPaxNfc_idal();
        InitPaxNfc_picc();

        if(picc == null){
            Log.i(TAG, "[getPaxNfcSerialNum] picc = null!");
            return "-2";
        }

        // A failure to open is reported as "-2", the same value as an unavailable reader.
        try {
            Log.i(TAG, "[getPaxNfcSerialNum] do picc.open()");
            picc.open();
        } catch (PiccDevException e) {
            Log.i(TAG, "[getPaxNfcSerialNum] exception on picc.open()");
            e.printStackTrace();
            return "-2";
        } catch (Exception e) {
            Log.i(TAG, "[getPaxNfcSerialNum] exception on picc.open()");
            e.printStackTrace();
            return "-2";
        }

        // Begins as a non-zero marker; only a detect call that returns without throwing sets it to
        // 0x00.
        int piccDetect = 0x15;
        try {
            Log.i(TAG, "[getPaxNfcSerialNum] picc.detect start");
            piccCardInfo = picc.detect(EDetectMode.ONLY_M);
            piccDetect = 0x00;
        } catch (PiccDevException e) {
            Log.i(TAG, "[getPaxNfcSerialNum] picc.detect exception");
            e.printStackTrace();
        }

        // A detect that returns null still counts as no card, giving "-1".
        if(piccCardInfo == null){
            piccDetect = 0x15;
            Log.i(TAG, "[getPaxNfcSerialNum] piccDetect = 0x" + Integer.toHexString(piccDetect));
        }

        // Each UID byte becomes two uppercase hex digits, e.g. bytes 0x04 and 0xA1 give "04A1".
        if (piccDetect == 0x00) {
            Log.i(TAG, String.format("[getPaxNfcSerialNum] piccDetect = 0x%02X", (byte) piccDetect));
            String uid = "";
            Log.i(TAG, "[getPaxNfcSerialNum] UID:");
            byte[] uidBuff = piccCardInfo.getSerialInfo();
            for (int i = 0; i < uidBuff.length; i++) {
                Log.i(TAG, String.format("%02X", uidBuff[i]));
                uid += String.format("%02X", uidBuff[i]);
            }
            return uid;
        }

        // Reached only when the reader opened but no card was detected.
        return "-1";
    }
}
