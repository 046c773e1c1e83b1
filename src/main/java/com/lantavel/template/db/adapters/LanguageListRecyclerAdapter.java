/*
 * Binds a list of language names, each ending in a bracketed two-letter code, to rows whose
 * background shows whether that code is checked. The checked state lives in the static
 * LanguageSelectionActivity.checkedLanguagesArray. A tap toggles the code in that map and moves
 * LanguageSelectionActivity.numberOfSelectedLanguages up or down by one. A fifth selection is
 * refused with a toast, so the selection is read from those shared statics rather than from the
 * adapter.
 */
package com.lantavel.template.db.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavel.template.db.R;
import com.lantavel.template.db.activities.LanguageSelectionActivity;

public class LanguageListRecyclerAdapter extends RecyclerView.Adapter<LanguageListRecyclerAdapter.ItemHolder> {

    Context context;
    String[] languageNames;
    /**
     * Scratch value for the last code parsed; binding and every click overwrite it.
     */
    String lang = "en";

    public LanguageListRecyclerAdapter(Context c, String[] languages) {
        context = c;
        languageNames = languages;
    }

    @Override
    public LanguageListRecyclerAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_recycler_item, parent, false);

        return new LanguageListRecyclerAdapter.ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LanguageListRecyclerAdapter.ItemHolder holder, final int position) {
        holder.languageText.setText(languageNames[position]);

        // The language code is the two characters before the closing bracket at the end of the name
        lang = languageNames[position].substring(languageNames[position].length() - 3, languageNames[position].length() - 1);
        // For "English (en)", which is 12 characters long, substring(9, 11) yields "en"; a name
        // shorter than three characters would throw StringIndexOutOfBoundsException.
        if (LanguageSelectionActivity.checkedLanguagesArray.get(lang)) {
            holder.languageText.setBackgroundResource(R.drawable.list_item_bg_sel);
        } else {
            holder.languageText.setBackgroundResource(R.drawable.list_item_bg);
        }

        holder.languageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is recomputed from the position captured at bind time, because the lang
                // field may by now hold the code of whichever row was bound last.
                lang = languageNames[position].substring(languageNames[position].length() - 3, languageNames[position].length() - 1);

                TextView tw = (TextView) v;
                if (LanguageSelectionActivity.checkedLanguagesArray.get(lang)) {
                    tw.setBackgroundResource(R.drawable.list_item_bg);
                    LanguageSelectionActivity.checkedLanguagesArray.put(lang, false);
                    LanguageSelectionActivity.numberOfSelectedLanguages--;
                } else {
                    // A new selection needs fewer than four already selected, so at most four
                    // codes can be checked; with four checked, a tap shows the toast and the row
                    // stays unselected.
                    if (LanguageSelectionActivity.numberOfSelectedLanguages < 4) {
                        tw.setBackgroundResource(R.drawable.list_item_bg_sel);
                        LanguageSelectionActivity.checkedLanguagesArray.put(lang, true);
                        LanguageSelectionActivity.numberOfSelectedLanguages++;
                    } else {
                        Toast.makeText(context, R.string.languages_select_max_4_lang, Toast.LENGTH_SHORT).show();
                        tw.setBackgroundResource(R.drawable.list_item_bg);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return languageNames.length;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        TextView languageText;

        public ItemHolder(View itemView) {
            super(itemView);
            languageText = (TextView) itemView.findViewById(R.id.lang_text_item);
        }
    }
}
