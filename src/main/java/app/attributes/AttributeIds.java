/*
 * Holds five public static int arrays of attribute ids for reading styled attributes. The class is
 * abstract and declares nothing except these fields, so it is only used through its static arrays.
 */
package app.attributes;

/**
 * Attribute id arrays used to read styled attributes.
 */
public abstract class AttributeIds {

    public static final int[] attrsColor = {16843173, 16843551, 16844359, 2130903081, 2130903201};

    public static final int[] attrsDrawer = {2130903174, 2130903175, 2130903176, 2130903177, 2130903178,
            2130903179, 2130903180};

    public static final int[] attrsGroup = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903172,
            2130903181, 2130903182, 2130903183, 2130903322};

    public static final int[] attrsText = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] attrsMisc = {16843173, 16844052};
}
