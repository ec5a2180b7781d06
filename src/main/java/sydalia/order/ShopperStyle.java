package sydalia.order;

import java.awt.Checkbox;

/**
 * The shopper-style code of a vendor record (key "3"): six letters J (on) or N (off), one per
 * box, in the order Java Platinum, Java Gold, CGI Platinum, CGI Gold, Search Engine, Other.
 * The methods take the boxes in the order javaGold, cgiGold, javaPlatinum, cgiPlatinum,
 * searchEngine, other.
 */
public class ShopperStyle {

    static final char ON = 'J';
    static final char OFF = 'N';

    /**
     * Sets every box from code. A letter other than 'J', and a letter missing because code is
     * null or short, turns its box off. A null box is skipped.
     */
    public static void setBoxes(String code, Checkbox javaGold, Checkbox cgiGold,
            Checkbox javaPlatinum, Checkbox cgiPlatinum, Checkbox searchEngine, Checkbox other) {
        Checkbox[] boxes = inCodeOrder(javaGold, cgiGold, javaPlatinum, cgiPlatinum, searchEngine, other);
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] != null)
                boxes[i].setState(code != null && i < code.length() && code.charAt(i) == ON);
        }
    }

    /**
     * The six-letter code of the boxes; never null. A null box counts as off.
     */
    public static String toCode(Checkbox javaGold, Checkbox cgiGold,
            Checkbox javaPlatinum, Checkbox cgiPlatinum, Checkbox searchEngine, Checkbox other) {
        Checkbox[] boxes = inCodeOrder(javaGold, cgiGold, javaPlatinum, cgiPlatinum, searchEngine, other);
        StringBuffer code = new StringBuffer(boxes.length);
        for (int i = 0; i < boxes.length; i++) {
            code.append(boxes[i] != null && boxes[i].getState() ? ON : OFF);
        }
        return code.toString();
    }

    static Checkbox[] inCodeOrder(Checkbox javaGold, Checkbox cgiGold,
            Checkbox javaPlatinum, Checkbox cgiPlatinum, Checkbox searchEngine, Checkbox other) {
        Checkbox[] boxes = { javaPlatinum, javaGold, cgiPlatinum, cgiGold, searchEngine, other };
        return boxes;
    }

}
