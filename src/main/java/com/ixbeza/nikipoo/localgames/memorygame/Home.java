/*
 * Menu screen for the memory game. The chosen difficulty is stored under the
 * "memory_difficulty_level" preference: DifficultyDialog reports a selection through
 * onDifficultyDialogComplete, which saves it and refreshes the difficulty icon. startGame launches
 * Game at start level 3, and Game reads that same preference. The other buttons open the score
 * screens and Help.
 */
package com.ixbeza.nikipoo.localgames.memorygame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbeza.nikipoo.R;

public class Home extends AppCompatActivity
        implements DifficultyDialog.DifficultyDialogListener {

    public static String CURRENT_TAG = "home";
    private static final String TAG_HOME = "home";
    private CommonUtils commonUtils;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commonUtils = new CommonUtils(this);

        setContentView(R.layout.activity_home_memory);
        setDifficultyIcon();
    }

    /**
     * The dialog calls back into onDifficultyDialogComplete, which this activity implements.
     */
    public void selectDifficultyDialog(View view) {
        DifficultyDialog difficultyDialog = new DifficultyDialog();
        difficultyDialog.setCancelable(true);
        difficultyDialog.setDialogTitle("Select Difficulty");
        difficultyDialog.show(getSupportFragmentManager(), "Difficulty Dialog");
    }

    @Override
    public void onDifficultyDialogComplete(String selectedDifficulty) {
        // Written with apply, which updates the in-memory preferences at once, so
        // setDifficultyIcon on the next line already reads the new value.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("memory_difficulty_level", selectedDifficulty).apply();
        setDifficultyIcon();
    }

    public void startGame(View view) {
        Intent intent = new Intent(this, Game.class);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String difficulty = sharedPreferences.getString("memory_difficulty_level", "Medium");
        intent.putExtra("difficulty", difficulty);
        // Every game started from this menu begins at level 3, which gives 45 seconds on Easy and
        // Medium.
        intent.putExtra("startLevel", 3);
        startActivity(intent);

    }

    /**
     * Only the English keys select an icon; any other stored value leaves the icon unchanged. The
     * default is "Medium", as in Game.
     */
    public void setDifficultyIcon() {
        ImageView ivDifficultyIcon = findViewById(R.id.ivDifficulty);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String difficulty = sharedPreferences.getString("memory_difficulty_level", "Medium");
        if (difficulty.equals("Easy")) {
            ivDifficultyIcon.setImageResource(R.drawable.mem_easy);
        } else if (difficulty.equals("Medium")) {
            ivDifficultyIcon.setImageResource(R.drawable.mem_medium);
        } else if (difficulty.equals("Hard")) {
            ivDifficultyIcon.setImageResource(R.drawable.mem_hard);
        }
    }

    public void showMyScore(View view) {
        startActivity(new Intent(this, MyScore.class));
    }

    public void showTopScores(View view) {
        startActivity(new Intent(this, TopScores.class));
    }

    public void showHelp(View view) {
        Intent intent = new Intent(this, Help.class);
        intent.putExtra("parent", "home");
        startActivity(intent);
    }

    /**
     * Overload with a View parameter so a layout click can trigger the normal back navigation.
     */
    public void onBackPressed(View view) {
        this.onBackPressed();
    }
}
