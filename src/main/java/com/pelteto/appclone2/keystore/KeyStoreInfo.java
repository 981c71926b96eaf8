/*
 * Holds one key store's raw bytes together with its type, store password, alias and key password,
 * as a serializable bean. The byte data can also be read and written as Base64 text, and isEmpty
 * decides whether the object holds a key store at all.
 */
package com.pelteto.appclone2.keystore;

import android.support.annotation.Keep;
import android.util.Base64;

import java.io.Serializable;
import java.util.Arrays;

@Keep
public class KeyStoreInfo implements Serializable {

    private static final long serialVersionUID = 1;

    /**
     * A new instance reports JKS until setStoreType is called.
     */
    private StoreType mStoreType = StoreType.JKS;
    private byte[] mData;
    private String mStorePassword;
    private String mAlias;
    private String mKeyPassword;

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    /**
     * Returns null rather than an empty string when no data is set; NO_WRAP keeps the encoded text
     * on a single line with no line breaks.
     */
    public String getDataBase64() {
        if (mData == null) {
            return null;
        }

        return Base64.encodeToString(mData, Base64.NO_WRAP);
    }

    /**
     * Mirrors getDataBase64: null clears the data, and any other text is decoded with the same
     * NO_WRAP flag that encoding uses.
     */
    public void setDataBase64(String keyStoreData) {
        setData(keyStoreData == null ? null : Base64.decode(keyStoreData, Base64.NO_WRAP));
    }

    public String getKeyPassword() {
        return mKeyPassword;
    }

    public void setKeyPassword(String keyPassword) {
        mKeyPassword = keyPassword;
    }

    public String getStorePassword() {
        return mStorePassword;
    }

    public void setStorePassword(String storePassword) {
        mStorePassword = storePassword;
    }

    public StoreType getStoreType() {
        return mStoreType;
    }

    public void setStoreType(StoreType storeType) {
        mStoreType = storeType;
    }

    /**
     * Only the byte data counts, so an instance with passwords and an alias but no bytes, or a
     * zero-length array, is still empty.
     */
    public boolean isEmpty() {
        return mData == null || mData.length == 0;
    }

    @Override
    public String toString() {
        return "KeyStoreInfo{" +
                "mStoreType=" + mStoreType +
                ", mData=" + Arrays.toString(mData) +
                ", mStorePassword='" + mStorePassword + '\'' +
                ", mAlias='" + mAlias + '\'' +
                ", mKeyPassword='" + mKeyPassword + '\'' +
                '}';
    }

    @Keep
    public enum StoreType {
        JKS,
        BKS,
        PKCS12
    }
}
