/*
 * Binds a list of CitySortModel to item_sort_city rows, showing each row's name. The sort letter
 * is shown only on the row that getPositionForSection finds first for that letter. Same-letter
 * entries must sit next to each other for each letter to head its own group.
 */
package com.lorroto.widget.citychoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorroto.R;

import java.util.List;

/** Rows of cities sorted by letter; the first city of each letter shows the letter above it. */
public class SortAdapter extends BaseAdapter {
    private Context context;
    private List<CitySortModel> list;

    public SortAdapter(Context context, List<CitySortModel> list) {
        this.context = context;
        // The list is kept as given, so changes to it show after notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CitySortModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_city, parent, false);
        }
        TextView letter = (TextView) convertView.findViewById(R.id.sort_city_letter);
        TextView name = (TextView) convertView.findViewById(R.id.sort_city_name);
        CitySortModel model = list.get(position);
        String section = model.getSortLetters();
        // Rows with letters [A, A, B] show the letter at positions 0 and 2 only. If a letter
        // appears again after a different one, those later entries get no header.
        if (position == getPositionForSection(section.charAt(0))) {
            letter.setVisibility(View.VISIBLE);
            letter.setText(section);
        } else {
            letter.setVisibility(View.GONE);
        }
        name.setText(model.getName());
        return convertView;
    }

    /** First position listed under the letter, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
