// Stand-in for the MSA OAID SDK's id supplier: only the members this SDK calls.
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
