// Stand-in for the MSA OAID SDK's identifier listener: only the members this SDK calls.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupported, IdSupplier supplier);
}
