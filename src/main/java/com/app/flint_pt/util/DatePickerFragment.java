/*
 * Receives the field and the follow-up action through its constructor and keeps them while the
 * dialog is open. onCreateDialog builds the dialog with this fragment as its listener, so onPicked
 * runs only after the user confirms a date, and it runs on the main thread.
 */
package com.app.flint_pt.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** A date picker that starts at the field's MM/dd/yyyy date and writes the picked date back in that form, then runs onPicked. */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private final EditText editText;
    private final Runnable onPicked;
    /**
     * SimpleDateFormat is lenient by default, so out-of-range text such as 13/01 rolls into the
     * following year instead of failing to parse.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");

    public DatePickerFragment(EditText editText, Runnable onPicked) {
        this.editText = editText;
        this.onPicked = onPicked;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        try {
            // Empty or unparsable text makes parse throw, so c stays at the current time and the
            // dialog opens on today.
            c.setTime(format.parse(editText.getText().toString().trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it passes
        // through unchanged.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // The picker's month is also zero-based, which matches Calendar.set. The time of day stays
        // at now, and the MM/dd/yyyy format drops it.
        c.set(year, month, dayOfMonth);
        editText.setText(format.format(c.getTime()));
        onPicked.run();
    }
}
