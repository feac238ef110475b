package com.velreren.papaqi.userpage.entity;

/** Two texts shown together (a draft's id and its cover, for instance). */
public class TextPairEntity {

    private String firstText;
    private String secondText;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }
}
