package com.zenrorio.bank.bean;

import java.io.Serializable;

/**
 * A goods item of the home page; Serializable because it is passed as the "goods" extra.
 */
public class GoodsBean implements Serializable {

    /**
     * Drawable resource of the picture.
     */
    private int img;

    private String title;

    private int count;

    /**
     * Whether the item shows the "dz" mark.
     */
    private boolean dz;

    private String price;

    public GoodsBean(int img, String title, int count, boolean dz, String price) {
        this.img = img;
        this.title = title;
        this.count = count;
        this.dz = dz;
        this.price = price;
    }

    public int getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public boolean isDz() {
        return dz;
    }

    public String getPrice() {
        return price;
    }
}
