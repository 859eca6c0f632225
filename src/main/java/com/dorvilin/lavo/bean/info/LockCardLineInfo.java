/*
 * Holds one card entry of a lock as a plain mutable record, with its id, the sub-lock uuid, its
 * index, name and label id; no value is checked.
 */
package com.dorvilin.lavo.bean.info;

/**
 * Lock Card Line Info
 */
public class LockCardLineInfo {
    private String cardId;
    private String subLockUuid;
    private int cardIndex;
    private String cardName;
    private int labelId;

    /**
     * cardIndex and labelId stay 0, and the Strings stay null, until they are set.
     */
    public LockCardLineInfo() {
    }

    /**
     * The arguments follow field order; cardId, subLockUuid and cardName are all Strings, so a
     * swap among them compiles unnoticed.
     */
    public LockCardLineInfo(String cardId, String subLockUuid, int cardIndex,
                            String cardName, int labelId) {
        this.cardId = cardId;
        this.subLockUuid = subLockUuid;
        this.cardIndex = cardIndex;
        this.cardName = cardName;
        this.labelId = labelId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getSubLockUuid() {
        return subLockUuid;
    }

    public void setSubLockUuid(String subLockUuid) {
        this.subLockUuid = subLockUuid;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    public void setCardIndex(int cardIndex) {
        this.cardIndex = cardIndex;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    @Override
    public String toString() {
        // cardId is printed without quotes even though it is a String, unlike subLockUuid and
        // cardName.
        return "LockCardLineInfo{" +
                "cardId=" + cardId +
                ", subLockUuid='" + subLockUuid + '\'' +
                ", cardIndex=" + cardIndex +
                ", cardName='" + cardName + '\'' +
                ", labelId=" + labelId +
                '}';
    }
}
