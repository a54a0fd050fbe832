package com.velnevik.bean;

/**
 * An entry of the side index bar: the index character and the list position it jumps to.
 */
public class IndexItem {
    private int position;
    private String charactor;

    public IndexItem(int position, String charactor) {
        this.position = position;
        this.charactor = charactor;
    }

    public int getPosition() {
        return position;
    }

    public String getCharactor() {
        return charactor;
    }
}
