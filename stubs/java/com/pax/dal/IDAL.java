// Stand-in for the PAX NeptuneLite DAL (the terminal device, not served): the device's interfaces.
package com.pax.dal;

import com.pax.dal.entity.EPiccType;

public interface IDAL {
    ISys getSys();

    IPicc getPicc(EPiccType type);
}
