// Stand-in for the PAX NeptuneLite DAL (the terminal device, not served).
package com.pax.dal.entity;

public enum EPiccType { INTERNAL }
