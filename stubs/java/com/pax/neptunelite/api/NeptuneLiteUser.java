// Stand-in for the PAX NeptuneLite DAL (the terminal device, not served): one device per process.
// Its system part keeps the navigation key and bar states it is given; its reader detects the card
// whose serial, in hex, the system property pax.picc.card names, and none when it is unset.
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;
import com.pax.dal.IPicc;
import com.pax.dal.ISys;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.ENavigationKey;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.exceptions.PiccDevException;

import java.util.EnumMap;
import java.util.Map;

public class NeptuneLiteUser {
    private static final NeptuneLiteUser instance = new NeptuneLiteUser();
    private final Dal dal = new Dal();

    public static NeptuneLiteUser getInstance() {
        return instance;
    }

    public IDAL getDal(Context context) {
        return dal;
    }

    /**
     * Only records the states; on the terminal these calls change the navigation keys and bar.
     */
    public static class Sys implements ISys {
        public final Map<ENavigationKey, Boolean> navigationKeys = new EnumMap<>(ENavigationKey.class);
        public boolean navigationBarEnabled;
        public boolean navigationBarShown;

        @Override
        public void enableNavigationKey(ENavigationKey key, boolean enable) {
            navigationKeys.put(key, enable);
        }

        @Override
        public void enableNavigationBar(boolean enable) {
            navigationBarEnabled = enable;
        }

        @Override
        public void showNavigationBar(boolean show) {
            navigationBarShown = show;
        }
    }

    private static class Dal implements IDAL {
        private final Sys sys = new Sys();
        private final IPicc picc = new IPicc() {
            @Override
            public void open() {
            }

            @Override
            public PiccCardInfo detect(EDetectMode mode) throws PiccDevException {
                String hex = System.getProperty("pax.picc.card", "");
                if (hex.isEmpty()) {
                    throw new PiccDevException("no card presented");
                }
                // The mode is ignored; "A1B2" gives 0xA1, 0xB2, and an odd last digit is dropped.
                byte[] serial = new byte[hex.length() / 2];
                for (int i = 0; i < serial.length; i++) {
                    serial[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                return new PiccCardInfo(serial);
            }
        };

        @Override
        public ISys getSys() {
            return sys;
        }

        @Override
        public IPicc getPicc(EPiccType type) {
            return picc;
        }
    }
}
