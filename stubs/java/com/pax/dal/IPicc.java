// Stand-in for the PAX NeptuneLite DAL (the terminal device, not served): the contactless reader.
package com.pax.dal;

import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.exceptions.PiccDevException;

public interface IPicc {
    void open() throws PiccDevException;

    PiccCardInfo detect(EDetectMode mode) throws PiccDevException;
}
