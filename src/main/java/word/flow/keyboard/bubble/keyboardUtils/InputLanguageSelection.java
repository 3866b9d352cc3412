/*
 * Shows the keyboard_languages array in a multiple-choice ListView, checks the names found in the
 * stored preference, and rewrites the whole preference after every tap. Stored values are the
 * language names joined with commas, so a name that itself contains a comma would come back split
 * in two.
 */
package word.flow.keyboard.bubble.keyboardUtils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import word.flow.keyboard.bubble.R;

/**
 * Lists the keyboard's languages with check boxes and stores the checked ones.
 */
public class InputLanguageSelection extends Activity {

    /**
     * Holds language names from keyboard_languages, separated by commas.
     */
    private static final String PREF_LANGUAGES = "prf_input_languages";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] languages = getResources().getStringArray(R.array.keyboard_languages);
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, languages));
        // With nothing stored, the split gives a single empty entry, which matches no language, so
        // every box starts unchecked.
        List<String> stored = Arrays.asList(KeyboardPrefs.get(PREF_LANGUAGES, this).split(","));
        for (int i = 0; i < languages.length; i++) {
            list.setItemChecked(i, stored.contains(languages[i]));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView has already toggled the tapped row before this listener runs, so
                // these states include the tap.
                SparseBooleanArray checked = list.getCheckedItemPositions();
                List<String> chosen = new ArrayList<>();
                for (int i = 0; i < languages.length; i++) {
                    // SparseBooleanArray.get returns false for positions it has no entry for.
                    if (checked.get(i)) {
                        chosen.add(languages[i]);
                    }
                }
                // Written in array order, not tap order; when nothing is checked, the join gives
                // an empty string.
                KeyboardPrefs.put(PREF_LANGUAGES, TextUtils.join(",", chosen), InputLanguageSelection.this);
            }
        });
        setContentView(list);
    }
}
