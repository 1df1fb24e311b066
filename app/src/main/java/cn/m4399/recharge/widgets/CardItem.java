package cn.m4399.recharge.widgets;

/**
 * A card type in the provider dropdown: its pay type id and the name shown.
 */
public class CardItem {
    public int typeId;
    public String name;

    public CardItem(int typeId, String name) {
        this.typeId = typeId;
        this.name = name;
    }
}
