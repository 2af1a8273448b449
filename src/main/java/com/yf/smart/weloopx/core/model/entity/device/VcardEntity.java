/*
 * Plain holder of the four card texts (name, phone, email and company), each with a setter and
 * getter that store and return the value unchanged; no field is checked, so null or empty text
 * passes through as is.
 */
package com.yf.smart.weloopx.core.model.entity.device;

/**
 * The fields of a business card (vCard) that the card screen shows.
 */
public class VcardEntity {

    private String cardName;
    private String cardPhone;
    private String cardEmail;
    private String cardCompany;

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardPhone() {
        return cardPhone;
    }

    public void setCardPhone(String cardPhone) {
        this.cardPhone = cardPhone;
    }

    public String getCardEmail() {
        return cardEmail;
    }

    public void setCardEmail(String cardEmail) {
        this.cardEmail = cardEmail;
    }

    public String getCardCompany() {
        return cardCompany;
    }

    public void setCardCompany(String cardCompany) {
        this.cardCompany = cardCompany;
    }
}
