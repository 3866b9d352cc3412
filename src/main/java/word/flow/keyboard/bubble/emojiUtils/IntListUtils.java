/*
 * Boxes each int of a varargs array, in order, into a new ArrayList; no arguments give an empty
 * list.
 */
package word.flow.keyboard.bubble.emojiUtils;

import java.util.ArrayList;

public class IntListUtils {
    public static final ArrayList<Integer> toIntegerList(int... array) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i : array) list.add(i);
        return list;
    }
}
