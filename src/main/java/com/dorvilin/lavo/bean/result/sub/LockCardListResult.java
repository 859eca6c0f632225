/*
 * Holds the card list for a lock alongside the inherited Result fields. No constructor is
 * declared, so cards stays null until setCards is called.
 */
package com.dorvilin.lavo.bean.result.sub;

import com.dorvilin.lavo.bean.info.LockCardLineInfo;
import com.dorvilin.lavo.bean.result.Result;

import java.util.List;

/**
 * @description: 门锁附卡列表
 */

public class LockCardListResult extends Result {
    private List<LockCardLineInfo> cards;

    public List<LockCardLineInfo> getCards() {
        return cards;
    }

    public void setCards(List<LockCardLineInfo> cards) {
        this.cards = cards;
    }

    @Override
    public String toString() {
        // Prints the cards, then the inherited part.
        return "LockCardListResult{" +
                "cards=" + cards +
                "} " + super.toString();
    }
}
