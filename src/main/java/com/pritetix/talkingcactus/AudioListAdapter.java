/*
 * Shows each AudioItem as a checkbox row labelled with its title. Ticking a box writes the new
 * state back into the shared item list and refreshes the list.
 */
package com.pritetix.talkingcactus;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;
import java.util.Locale;

public class AudioListAdapter extends ArrayAdapter<AudioItem> {

    Context context;

    List<AudioItem> items = null;
    private String language;
    public AudioListAdapter(Context context, List<AudioItem> items) {
        super(context, R.layout.download_audio_row, items);
        this.context = context;
        this.items = items;
        language = Locale.getDefault().getLanguage();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The context must be an Activity, since its layout inflater is used; a fresh row is
        // inflated on every call.
        Activity activity = (Activity)context;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View row = layoutInflater.inflate(R.layout.download_audio_row, parent, false);
        CheckBox checkBox = row.findViewById(R.id.checkBox1);
        // The listener is attached before setChecked below, so restoring a selected item fires it
        // and calls notifyDataSetChanged. The value it writes equals the stored one.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                items.get(position).setSelected(isChecked);
                AudioListAdapter.this.notifyDataSetChanged();


            }
        });

        checkBox.setChecked(items.get(position).isSelected());
        checkBox.setEnabled(items.get(position).isEnabled());
        checkBox.setText(items.get(position).getTitle());

        return row;
    }
}
