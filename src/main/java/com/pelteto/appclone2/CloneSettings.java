package com.pelteto.appclone2;

/**
 * The settings of one clone.
 */
public class CloneSettings {

    /**
     * The custom keystore as encrypted JSON (see KeyStoreStorage), null when there is none.
     */
    public String customCertificate;
}
