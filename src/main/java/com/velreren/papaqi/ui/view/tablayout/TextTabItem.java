package com.velreren.papaqi.ui.view.tablayout;

/** A tab that shows a text. */
public class TextTabItem implements TabItem {

    private final String text;

    public TextTabItem(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }
}
