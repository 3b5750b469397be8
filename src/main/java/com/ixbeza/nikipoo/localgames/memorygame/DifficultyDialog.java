/*
 * Shows the three difficulties as a list dialog with the title given before it is shown. The
 * tapped entry's English name goes to the hosting activity, which must implement
 * DifficultyDialogListener.
 */
package com.ixbeza.nikipoo.localgames.memorygame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Offers the difficulties Game understands and hands the choice to the activity, which is the
 * DifficultyDialogListener.
 */
public class DifficultyDialog extends DialogFragment {

    private static final String[] DIFFICULTIES = {"Easy", "Medium", "Hard"};
    /**
     * The entries line up with DIFFICULTIES index for index, and the dialog's which index picks
     * from both.
     */
    private static final String[] LABELS = {"آسان", "متوسط", "سخت"};

    public interface DifficultyDialogListener {
        void onDifficultyDialogComplete(String selectedDifficulty);
    }

    private String title;

    public void setDialogTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DifficultyDialogListener) getActivity()).onDifficultyDialogComplete(DIFFICULTIES[which]);
                    }
                })
                .create();
    }
}
