// Stand-in for the PAX NeptuneLite DAL (the terminal device, not served): system settings.
package com.pax.dal;

import com.pax.dal.entity.ENavigationKey;

public interface ISys {
    void enableNavigationKey(ENavigationKey key, boolean enable);

    void enableNavigationBar(boolean enable);

    void showNavigationBar(boolean show);
}
