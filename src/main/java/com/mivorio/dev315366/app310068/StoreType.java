/*
 * Lists three app stores with numeric ids; detectStore returns the first constant whose id is 0,
 * which with the ids declared here is always GOOGLE_PLAY.
 */
package com.mivorio.dev315366.app310068;

public enum StoreType {
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1),
    SAMSUNG_APP_STORE(2);
    
    private final int storeId;

    private StoreType(int storeId) {
        this.storeId = storeId;
    }

    public static StoreType detectStore() {
        if (GOOGLE_PLAY.storeId == 0) {
            return GOOGLE_PLAY;
        }
        if (AMAZON_APP_STORE.storeId == 0) {
            return AMAZON_APP_STORE;
        }
        if (SAMSUNG_APP_STORE.storeId == 0) {
            return SAMSUNG_APP_STORE;
        }
        return GOOGLE_PLAY;
    }
}
