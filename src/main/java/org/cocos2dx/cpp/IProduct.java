package org.cocos2dx.cpp;

/**
 * One entry of res/raw/products.json. iSKU is the id the native side uses, gSKU the Google Play
 * product id and aSKU the Amazon one.
 */
public class IProduct
{
    public final int id;
    public final String iSKU;
    public final String gSKU;
    public final String aSKU;
    public final String title;
    public final boolean consumable;
    public final String type;
    public final double price;
    public final int amount;

    public IProduct(int id, String iSKU, String gSKU, String aSKU, String title, boolean consumable, String type, double price, int amount)
    {
        this.id = id;
        this.iSKU = iSKU;
        this.gSKU = gSKU;
        this.aSKU = aSKU;
        this.title = title;
        this.consumable = consumable;
        this.type = type;
        this.price = price;
        this.amount = amount;
    }
}
