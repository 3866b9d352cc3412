package word.flow.keyboard.bubble.emojiUtils.b;

import java.util.ArrayList;

/**
 * Subclasses fill these lists. The getters hand out the lists themselves, not copies, so a
 * caller's changes alter this group.
 */
public abstract class EmojiGroup {

    protected ArrayList<Integer> ids;
    protected ArrayList<Integer> keys;
    protected ArrayList<Integer> codes;
    protected ArrayList<Integer> hints;
    protected ArrayList<Integer> tags;

    public ArrayList<Integer> getTags() {
        return this.tags;
    }

    public ArrayList<Integer> getHints() {
        return this.hints;
    }

    public ArrayList<Integer> getCodes() {
        return this.codes;
    }

    public ArrayList<Integer> getKeys() {
        return this.keys;
    }

    public ArrayList<Integer> getIds() {
        return this.ids;
    }

}
