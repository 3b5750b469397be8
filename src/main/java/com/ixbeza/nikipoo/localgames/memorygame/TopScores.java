/*
 * Fills the shared scores layout with the ten best rows of all players, from
 * DBHelper.getTopScores.
 */
package com.ixbeza.nikipoo.localgames.memorygame;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbeza.nikipoo.R;

/**
 * The best scores of all players.
 */
public class TopScores extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scores);
        ((TextView) findViewById(R.id.tvScoresTitle)).setText("بهترین امتیازها");
        ((ListView) findViewById(R.id.lvScores)).setAdapter(
                new ScoreAdapter(this, R.layout.item_score, new DBHelper(this).getTopScores()));
    }
}
