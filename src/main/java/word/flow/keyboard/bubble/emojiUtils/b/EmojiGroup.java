/*
 * Abstract holder for five emoji categories, each an ArrayList of Integer values; each getter
 * hands back the field's own list rather than a copy, so a caller's changes show in the group.
 */
package word.flow.keyboard.bubble.emojiUtils.b;

import java.util.ArrayList;

public abstract class EmojiGroup {

    /**
     * All five lists stay null until some code assigns them.
     */
    protected ArrayList<Integer> places;
    protected ArrayList<Integer> objects;
    protected ArrayList<Integer> faces;
    protected ArrayList<Integer> symbols;
    protected ArrayList<Integer> animalsAndFood;

    public ArrayList<Integer> getAnimalsAndFood() {
        return this.animalsAndFood;
    }

    public ArrayList<Integer> getSymbols() {
        return this.symbols;
    }

    public ArrayList<Integer> getFaces() {
        return this.faces;
    }

    public ArrayList<Integer> getObjects() {
        return this.objects;
    }

    public ArrayList<Integer> getPlaces() {
        return this.places;
    }

}
