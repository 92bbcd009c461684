package com.belroto.braingames.db;

/**
 * How a pack was obtained: NON_ACHETE for a pack not yet bought, ACHAT for one bought with
 * money, COINS for one bought with coins. The value is stored in PACK_INFO.STATUT.
 */
public enum PackStatut {
    NON_ACHETE(0),
    ACHAT(1),
    COINS(2);

    private final int value;

    PackStatut(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
