package input;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.file.FileNames;

/**
 * Keeps a file name input free of the characters that FileNames.sanitizeFileName removes; the
 * cursor goes to the end after a change.
 */
public class EditTextWatcher implements TextWatcher {
    private final EditText editText;

    public EditTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String clean = FileNames.sanitizeFileName(text);
        if (!clean.equals(text)) {
            // Setting the text calls this watcher again, and the clean text then stays as it is.
            editText.setText(clean);
            editText.setSelection(clean.length());
        }
    }
}
