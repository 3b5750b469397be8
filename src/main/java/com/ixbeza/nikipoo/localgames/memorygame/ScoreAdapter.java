/*
 * Binds score Items to list rows, showing each item's name and score in two TextViews of the row
 * layout given to the constructor.
 */
package com.ixbeza.nikipoo.localgames.memorygame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbeza.nikipoo.R;

import java.util.List;

public class ScoreAdapter extends ArrayAdapter<Item> {

    int listItemLayout;

    public ScoreAdapter(Context context, int resource, List<Item> items) {
        super(context, resource, items);
        // Kept so getView can inflate the same row layout that was passed to the super
        // constructor.
        listItemLayout = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);
        String username = item.getName();
        String score = item.getScore();

        LinearLayout listItemView;

        //Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            listItemView = new LinearLayout(getContext());
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(listItemLayout, listItemView, true);
        } else {
            listItemView = (LinearLayout) convertView;
        }

        // Lookup view for data population
        TextView tvUsername = listItemView.findViewById(R.id.txt_topUsername);
        TextView tvUserScore = listItemView.findViewById(R.id.txt_topUserScore);

        // Populate the data into the template view using the data object
        tvUsername.setText(username);
        tvUserScore.setText(score);

        return listItemView;
    }
}
