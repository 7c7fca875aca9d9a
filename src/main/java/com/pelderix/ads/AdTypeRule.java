/*
 * Immutable value that AdConfig builds from one "rules" entry. AdConfig indexes rules by typeId,
 * and AdReporter turns typeId "0" into a null slot.
 */
package com.pelderix.ads;

/**
 * One network of a placement's waterfall: type id ("0" house, "1" admob ...), its unit id and its
 * rate 0-100.
 */
public class AdTypeRule {
    private final String typeId;
    private final String unitId;
    private final int rate;

    public AdTypeRule(String typeId, String unitId, int rate) {
        this.typeId = typeId;
        this.unitId = unitId;
        this.rate = rate;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getUnitId() {
        return unitId;
    }

    public int getRate() {
        return rate;
    }
}
